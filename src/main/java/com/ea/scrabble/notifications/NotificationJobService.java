/*
 * Delivers a local notification through JobScheduler after a delay. schedule serialises the
 * notification to JSON in the job extras and uses the notification's id as the job id. onStartJob
 * later rebuilds the notification and passes it to NotificationManagerHelper.issue, unless the
 * Unity activity has window focus. cancel removes one pending job by that id, and CancelAll
 * removes all of them.
 */
package com.ea.scrabble.notifications;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NotificationJobService extends JobService
{
    public static void schedule(StackableNotification notification, long fireTime, Context context)
    {
        ComponentName serviceComponent = new ComponentName(context, NotificationJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(notification.getId(), serviceComponent);
        // The job may run from one second before the delay up to the delay itself: a fireTime of
        // 60,000 gives a window of 59,000 to 60,000 ms after scheduling.
        builder.setMinimumLatency(fireTime - 1000);
        builder.setOverrideDeadline(fireTime);

        if (notification != null)
        {
            PersistableBundle bundle = new PersistableBundle();
            Gson gson = new Gson();
            String notificationJson = gson.toJson(notification);
            bundle.putString(StackableNotification.KEY, notificationJson);
            builder.setExtras(bundle);
        }

        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    public static void cancel(int jobId, Context context)
    {
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (jobScheduler != null)
        {
            jobScheduler.cancel(jobId);
        }
    }

    public static void CancelAll(Context context)
    {
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancelAll();
    }

    @Override
    public boolean onStartJob(JobParameters params)
    {
        PersistableBundle bundle = params.getExtras();
        Gson gson = new Gson();
        StackableNotification notification = gson.fromJson(bundle.getString(StackableNotification.KEY), StackableNotification.class);

        notification.isShown = true;

        // While the game activity has window focus the notification is dropped rather than posted;
        // either way the job finishes.
        if(UnityPlayer.currentActivity != null && UnityPlayer.currentActivity.hasWindowFocus())
        {
            Log.d("SynergyID", "onStartJob(): activity has focus, not showing notification");
        }
        else
        {
            Log.d("SynergyID", "onStartJob(): notification shown");
            NotificationManagerHelper.issue(this, notification);
        }

        // The work is done synchronously, so the job is marked finished, without a reschedule,
        // before returning.
        jobFinished(params, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        // Do not reschedule the job when it is stopped
        return false;
    }
}

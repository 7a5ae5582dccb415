/*
 * Sets up a push-notification service from environment data and manifest meta-data, starts device
 * registration, and keeps registration tracking records until they can be logged. restore() first
 * flushes any stored tracking records. It then builds the push service either at once, when
 * product ID, sell ID and device ID are all present, or when the startup-requests-finished
 * broadcast arrives. startWithDefaults() depends on that setup having produced pushService, and
 * otherwise reports a connection error with code 0. On registration success a wrapping listener
 * stores one record per registration ID, which sendPendingTrackingRequests() later logs as a
 * tracking event before clearing the store.
 */
package com.ea.nimble.pushtng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ea.eadp.deviceid.api.IDeviceIdService;
import com.ea.eadp.http.services.api.IHttpService;
import com.ea.eadp.http.services.impl.HttpService;
import com.ea.eadp.pushnotification.listeners.IPushListener;
import com.ea.eadp.pushnotification.models.PushNotificationConfig;
import com.ea.eadp.pushnotification.services.api.IPushService;
import com.ea.eadp.pushnotification.services.impl.PushService;
import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Component;
import com.ea.nimble.ISynergyEnvironment;
import com.ea.nimble.Log;
import com.ea.nimble.LogSource;
import com.ea.nimble.SynergyEnvironment;
import com.ea.nimble.Utility;
import com.ea.nimble.tracking.ITracking;
import com.ea.nimble.tracking.Tracking;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PushNotificationImpl extends Component implements IPushNotification, LogSource {

    public static final String COMPONENT_ID = "com.ea.nimble.pushtng";

    /**
     * Stays null until onComponentSetupCompleted() finds manifest meta-data; startWithDefaults()
     * checks it to decide whether the component can be used yet.
     */
    private IPushService pushService;

    @Override
    public void restore() {
        // Logs records persisted earlier, such as a registration that completed while the main
        // application was not running, before any new setup happens.
        this.sendPendingTrackingRequests();

        // Set up the push service once the Synergy environment data is available
        ISynergyEnvironment synergyComponent = SynergyEnvironment.getComponent();
        // Setup passes the product and sell IDs to the service, and tracking events carry the
        // device ID, so setup is deferred to the broadcast if any of the three is null.
        if (synergyComponent.getProductId() != null && synergyComponent.getSellId() != null && synergyComponent.getEADeviceId() != null) {
            // Startup data is already present, so set up now
            onComponentSetupCompleted();
        } else {
            // Need to wait for server startup requests to finish before setting up
            Utility.registerReceiver("nimble.environment.notification.startup_requests_finished", new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onComponentSetupCompleted();
                }
            });
        }
    }

    /**
     * Builds the push service from the "ens.url" server URL, the product ID as game ID, the sell
     * ID as app ID, and sender ID and auth key/secret strings looked up through resource IDs
     * stored in manifest meta-data. If the meta-data is absent or the package lookup fails,
     * pushService keeps its previous value and only a warning is logged.
     */
    private void onComponentSetupCompleted() {

        Context context = ApplicationEnvironment.getComponent().getApplicationContext();

        IHttpService httpService = new HttpService();
        IDeviceIdService nimbleDeviceIdService = new NimbleDeviceIdService();

        ISynergyEnvironment synergyComponent = SynergyEnvironment.getComponent();

        String nimbleServerUrl = synergyComponent.getServerUrlWithKey("ens.url");
        String nimbleGameId = synergyComponent.getProductId();
        String nimbleAppId = synergyComponent.getSellId();

        String bundleGCMSenderId = null;
        String bundleAuthApiKey = null;
        String bundleAuthApiSecret = null;
        int bundleGCMSenderIdResourceID = -1;
        int bundleAuthApiKeyResourceID = -1;
        int bundleAuthApiSecretResourceID = -1;

        Bundle applicationMetaData = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            applicationMetaData = applicationInfo.metaData;
            if (applicationMetaData != null) {
                // The meta-data entries hold resource IDs of the actual string values
                bundleGCMSenderIdResourceID = applicationMetaData.getInt("com.ea.nimble.pushtng.gcm.sender.id");
                bundleAuthApiKeyResourceID = applicationMetaData.getInt("com.ea.nimble.pushtng.auth.api.key");
                bundleAuthApiSecretResourceID = applicationMetaData.getInt("com.ea.nimble.pushtng.auth.api.secret");

                bundleGCMSenderId = context.getResources().getString(bundleGCMSenderIdResourceID);
                bundleAuthApiKey = context.getResources().getString(bundleAuthApiKeyResourceID);
                bundleAuthApiSecret = context.getResources().getString(bundleAuthApiSecretResourceID);

                pushService = new PushService(
                        GoogleCloudMessaging.getInstance(context),
                        httpService,
                        nimbleDeviceIdService,
                        context,
                        null,
                        bundleGCMSenderId,
                        nimbleServerUrl,
                        nimbleGameId,
                        nimbleAppId,
                        bundleAuthApiKey,
                        bundleAuthApiSecret,
                        0);

                // Sent only after the service is assigned, so listeners of this broadcast can rely
                // on startWithDefaults() finding a service.
                Utility.sendBroadcast("nimble.pushtng.componentSetupComplete", null);
            }
            else
            {
                Log.Helper.LOGW(this, "Configuration data not loaded. Push component not initialized.");
            }
        } catch (final PackageManager.NameNotFoundException e) {
            Log.Helper.LOGW(this, "Configuration data not loaded. Push component not initialized.");
        }
    }

    /**
     * Starts the service with the given alias and birth date. The caller's listener may be null,
     * so every forwarding callback checks it first.
     */
    @Override
    public void startWithDefaults(String inUserAlias, Date inDateOfBirth, final IPushListener listener) {

        if (pushService == null) {
            if (listener != null) {
                listener.onConnectionError(0, "Nimble Component has not yet been initialized.");
            }
        }
        else {
            final PushNotificationConfig config = new PushNotificationConfig();
            config.setUserAlias(inUserAlias);

            // The pattern keeps only year and month; for example, 15 March 2001 is formatted as
            // "2001-03".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
            config.setDateOfBirth(sdf.format(inDateOfBirth));

            final Context context = ApplicationEnvironment.getComponent().getApplicationContext();

            // Forwards three callbacks unchanged and adds a persistence step to registration
            // success.
            IPushListener listenerWrapper = new IPushListener() {

                @Override
                public void onTrackingSuccess(int httpResponseCode, String httpResponseBody) {
                    if (listener != null) {
                        listener.onTrackingSuccess(httpResponseCode, httpResponseBody);
                    }
                }

                @Override
                public void onRegistrationSuccess(int httpResponseCode, String gcmRegistrationId) {
                    final String DOB_KEY = "NIMBLESTANDARD::KEY_PN_DATE_OF_BIRTH";
                    final String DISABLED_FLAG_KEY = "NIMBLESTANDARD::KEY_PN_DISABLED_FLAG";
                    final String TRACKING_TYPE = "trackingType";

                    // Holds the date of birth, the disabled flag as "true" or "false", and the
                    // event name under "trackingType", which sendPendingTrackingRequests() later
                    // removes and uses as the event type.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put(DOB_KEY, config.getDateOfBirth());
                    map.put(DISABLED_FLAG_KEY, config.isDisabled() ? "true" : "false");
                    map.put(TRACKING_TYPE, "NIMBLESTANDARD::PN_DEVICE_REGISTERED");

                    // The GCM registration ID is the storage key, so a repeat registration with
                    // the same ID replaces the earlier record instead of adding a second one.
                    PushNotificationImpl.persistTrackingData(context, map, gcmRegistrationId);

                    // Records are logged at once only while the main application runs; otherwise
                    // they stay stored until the next restore() or an explicit flush.
                    if (ApplicationEnvironment.isMainApplicationRunning())
                        sendPendingTrackingRequests();

                    if (listener != null) {
                        listener.onRegistrationSuccess(httpResponseCode, gcmRegistrationId);
                    }
                }

                @Override
                public void onGetInAppSuccess(int httpResponseCode, String inAppMessagesJson) {
                    if (listener != null) {
                        listener.onGetInAppSuccess(httpResponseCode, inAppMessagesJson);
                    }
                }

                @Override
                public void onConnectionError(int httpResponseCode, String exceptionStacktrace) {
                    if (listener != null) {
                        listener.onConnectionError(httpResponseCode, exceptionStacktrace);
                    }
                }
            };

            // The listener is set before startWithConfig() so that callbacks raised by the start
            // reach the wrapper.
            pushService.setPushListener(listenerWrapper);
            pushService.startWithConfig(config, null);
        }
    }

    @Override
    public String getComponentId() {
        return COMPONENT_ID;
    }

    @Override
    public void sendPendingTrackingRequests() {
        final Context applicationContext = ApplicationEnvironment.getComponent().getApplicationContext();

        ITracking trackingService = Tracking.getComponent();
        Gson gson = new Gson();

        String trackingStorageKey = "PushTNGTracking";
        SharedPreferences prefs = applicationContext.getSharedPreferences(trackingStorageKey, Context.MODE_PRIVATE);

        Map<String, ?> map = prefs.getAll();
        Set<String> keys = map.keySet();

        for (String key : keys) {
            String trackingDataJson = prefs.getString(key, null);
            if (trackingDataJson != null) {
                // The records were written from a Map of strings by persistTrackingData(), so the
                // parsed values are read back as strings.
                Map<String, String> attributes = gson.fromJson(trackingDataJson, HashMap.class);
                // Null or empty records are not logged, but the clear below still deletes them.
                if (attributes != null && !attributes.isEmpty()) {
                    String trackingType = attributes.remove("trackingType");
                    // The current device ID is added at send time rather than when the record is
                    // stored.
                    attributes.put("NIMBLESTANDARD::KEY_PN_DEVICE_ID", SynergyEnvironment.getComponent().getEADeviceId());
                    trackingService.logEvent(trackingType, attributes);
                }
            }
        }

        // Removes every record after the loop, whether or not it was logged; commit() writes
        // synchronously before the method returns.
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Static so it can be called without a component instance. Each key holds one JSON record in
     * the "PushTNGTracking" preferences, and a later write for the same key replaces it.
     */
    public static void persistTrackingData(Context context, Map<String, String> attributes, String key) {

        String trackingStorageKey = "PushTNGTracking";
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(trackingStorageKey, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        Gson gson = new Gson();
        // commit() blocks until the record is written, so the following
        // sendPendingTrackingRequests() call in the registration callback reads it back.
        editor.putString(key, gson.toJson(attributes));
        editor.commit();
    }

    @Override
    public String getLogSourceTitle() {
        // Name under which this component's log messages, such as the setup warnings, are
        // reported.
        return "PushTNG";
    }
}

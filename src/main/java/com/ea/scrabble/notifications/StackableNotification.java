/*
 * Holds one scheduled notification: an id and fire time fixed at construction, optional display
 * fields set through chained setters, and public flags recording whether it was shown, opened or
 * dismissed. It is Parcelable so it can travel inside intents under KEY, and the Parcel
 * constructor reads fields in exactly the order writeToParcel writes them. Equality and hashing
 * use only id and reason, while ordering uses fire time and then id.
 */
package com.ea.scrabble.notifications;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Locale;

public class StackableNotification implements Comparable<StackableNotification>, Parcelable {

    /**
     * Bundle key under which NotificationReceiver stores and reads the parcelled object.
     */
    public static final String KEY = "StackableNotification";

    public static final int DEFAULT_ID = 0;

    /**
     * Fields that are never set keep -1 or null; the Parcel constructor overwrites every one of
     * them.
     */
    private int mId = -1;
    private long mFireTime = -1;
    private String mReason = null;
    private int mIconId = -1;
    private Uri mSound = null;
    private String mTitle = null;
    private String mMessage = null;
    private String mStackedTitle = null;
    private String mStackedMessage = null;
    private int mBadgeNumber = -1;

    /**
     * Public lifecycle flags that the receiver sets directly; they are carried through parcelling
     * as the first three bytes.
     */
    public boolean isShown = false;
    public boolean isOpened = false;
    public boolean isDismissed = false;

    public StackableNotification(int id, long fireTime) {
        mId = id;
        mFireTime = fireTime;
    }

    /**
     * Must mirror writeToParcel field for field: the three flag bytes, then id, fire time, reason,
     * icon, sound, title, message, stacked title, stacked message and badge. Adding or reordering
     * a field on only one side would shift every later read.
     */
    public StackableNotification(@NonNull Parcel in) {
        isShown = in.readByte() == 1;
        isOpened = in.readByte() == 1;
        isDismissed = in.readByte() == 1;

        mId = in.readInt();
        mFireTime = in.readLong();
        mReason = in.readString();
        mIconId = in.readInt();
        mSound = in.readParcelable(Uri.class.getClassLoader());
        mTitle = in.readString();
        mMessage = in.readString();
        mStackedTitle = in.readString();
        mStackedMessage = in.readString();
        mBadgeNumber = in.readInt();
    }

    public int getId() {
        return mId;
    }

    public long getFireTime() {
        return mFireTime;
    }

    public String getReason() {
        return mReason;
    }

    /**
     * Setters return this, so a notification can be built in one chained expression.
     */
    public StackableNotification setReason(String reason) {
        mReason = reason;
        return this;
    }

    public int getIconId() {
        return mIconId;
    }

    public StackableNotification setIconId(int iconId) {
        mIconId = iconId;
        return this;
    }

    public Uri getSound() {
        return mSound;
    }

    public StackableNotification setSound(Uri sound) {
        mSound = sound;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public StackableNotification setTitle(String title) {
        mTitle = title;
        return this;
    }

    public String getMessage() {
        return mMessage;
    }

    public StackableNotification setMessage(String message) {
        mMessage = message;
        return this;
    }

    public String getStackedTitle() {
        return mStackedTitle;
    }

    public StackableNotification setStackedTitle(String stackedTitle) {
        mStackedTitle = stackedTitle;
        return this;
    }

    public String getStackedMessage() {
        return mStackedMessage;
    }

    public StackableNotification setStackedMessage(String stackedMessage) {
        mStackedMessage = stackedMessage;
        return this;
    }

    public int getBadgeNumber() {
        return mBadgeNumber;
    }

    public StackableNotification setBadgeNumber(int badgeNumber) {
        mBadgeNumber = badgeNumber;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof StackableNotification)) {
            return false;
        }

        StackableNotification notification = (StackableNotification) o;
        // TextUtils.equals treats two null reasons as equal, so notifications with the same id and
        // no reason match.
        return mId == notification.mId && TextUtils.equals(mReason, notification.mReason);
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields that equals compares, so equal objects hash alike; e.g. id 3
        // with a null reason gives (17*31+3)*31 = 16430.
        int result = 17;
        result = result * 31 + mId;
        result = result * 31 + (null == mReason ? 0 : mReason.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH,
                "ID = %d, fireTime = %d, reason = %s, title = %s, message = %s, badge = %d, isShown = %b", mId,
                mFireTime, mReason, mTitle, mMessage, mBadgeNumber, isShown);
    }

    /**
     * Sorts by fire time first, then puts id 0 (DEFAULT_ID) ahead of every non-zero id, then
     * compares ids numerically; a null argument sorts after this object.
     */
    public int compareTo(StackableNotification another) {
        // 0 indicates equality, negative indicates the current object is
        // smaller, and positive indicates it's larger.

        if (this == another) {
            return 0;
        }

        if (null == another) {
            return -1;
        }

        // firstly examine period in which notification has to be shown
        int fireTimeCmp = mFireTime < another.mFireTime ? -1 : mFireTime == another.mFireTime ? 0 : 1;
        if (fireTimeCmp != 0) {
            return fireTimeCmp;
        }

        // then look at ids
        int idCmp =
                (mId == 0 ? another.mId == 0 ? 0 : -1 : another.mId == 0 ? 1 : 0);

        if (idCmp != 0) {
            return idCmp;
        }
        return mId < another.mId ? -1 : mId == another.mId ? 0 : 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as a single byte, 1 for true, and read back by comparing with 1.
        dest.writeByte((byte) (isShown ? 1 : 0));
        dest.writeByte((byte) (isOpened ? 1 : 0));
        dest.writeByte((byte) (isDismissed ? 1 : 0));

        dest.writeInt(mId);
        dest.writeLong(mFireTime);
        dest.writeString(mReason);
        dest.writeInt(mIconId);
        dest.writeParcelable(mSound, flags);
        dest.writeString(mTitle);
        dest.writeString(mMessage);
        dest.writeString(mStackedTitle);
        dest.writeString(mStackedMessage);
        dest.writeInt(mBadgeNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<StackableNotification> CREATOR = new Parcelable.Creator<StackableNotification>() {
        @Override
        public StackableNotification createFromParcel(Parcel in) {
            return new StackableNotification(in);
        }

        @Override
        public StackableNotification[] newArray(int size) {
            return new StackableNotification[size];
        }
    };
}

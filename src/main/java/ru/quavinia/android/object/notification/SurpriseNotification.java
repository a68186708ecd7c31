/*
 * Models a surprise notification on top of the base notification, with two extra strings carried
 * through an Android Parcel. The key getters return fixed names prefixed with surprise_owner_.
 * Most other accessors are aliases: setSurpriseUrl and setSurpriseMessage write imageUrl2 and
 * message, getGiftId, getPictureUrl and getObjectId read them back, and the gift getters forward
 * to inherited base values. The Parcel order is the base fields, then imageUrl2, then message, in
 * both directions.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SurpriseNotification extends BaseNotification {

    private String imageUrl2;
    /**
     * Written by setMessage2 and setSurpriseMessage and read back only by getObjectId.
     */
    private String message;

    @Override
    public String getAvatarKey() {
        return "surprise_owner_avatar_180";
    }

    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }

    @Override
    public String getLoginKey() {
        return "surprise_owner_login";
    }

    public void setMessage2(String message) {
        this.message = message;
    }

    @Override
    public String getNameKey() {
        return "surprise_owner_name";
    }

    @Override
    public String getAgeKey() {
        return "surprise_owner_age";
    }

    @Override
    public String getSexKey() {
        return "surprise_owner_sex";
    }

    @Override
    public String getStateKey() {
        return "surprise_owner_state";
    }

    @Override
    public String getCityKey() {
        return "surprise_owner_city";
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    /** The sender's account states, as the gift dialog takes them. */
    public List<String> getMessage() {
        // Returns the inherited tag list rather than the message field, so the surprise text has
        // to be read through getObjectId.
        return getTags();
    }

    public static final Parcelable.Creator<SurpriseNotification> CREATOR = new Parcelable.Creator<SurpriseNotification>() {
        public SurpriseNotification createFromParcel(Parcel in) {
            return new SurpriseNotification(in);
        }

        public SurpriseNotification[] newArray(int size) {
            return new SurpriseNotification[size];
        }
    };

    public SurpriseNotification(Parcel in) {
        // The reads mirror writeToParcel: the base fields first, then imageUrl2, then message. A
        // mismatch would shift every later value.
        super(in);
        imageUrl2 = in.readString();
        message = in.readString();
    }

    public SurpriseNotification() {
        super();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(imageUrl2);
        out.writeString(message);
    }

    public void setSurpriseUrl(String surpriseUrl) {
        setImageUrl2(surpriseUrl);
    }

    public void setSurpriseMessage(String surpriseMessage) {
        setMessage2(surpriseMessage);
    }

    public String getPictureUrl() {
        return imageUrl2;
    }

    /*
     * The gift dialog builds a Gift from these: the surprise url, the message, the sender's city,
     * sex and the avatar flags (moderated, strawberry).
     */
    public String getGiftId() {
        // Returns the same value as getPictureUrl, the surprise url stored in imageUrl2.
        return imageUrl2;
    }

    public String getObjectId() {
        return message;
    }

    public String getGiftImage() {
        // Forwards to the inherited footer value; nothing in this class sets it.
        return getFooter();
    }

    public String getGiftTitle() {
        return getPreview();
    }

    public boolean getPrice() {
        // The price comes from the inherited default-avatar flag, so it is a boolean and not an
        // amount.
        return hasDefaultAvatar();
    }

    public boolean getCategory() {
        // Returns the inherited avatar flag.
        return hasAvatar();
    }
}

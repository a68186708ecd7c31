/*
 * Holds a photo-rating notification that adds three values to the base notification and can be
 * passed through an Android Parcel. The key getters return fixed names, each prefixed with
 * rate_owner_. The photo setters are aliases that write the same fields as the generic setters, so
 * both sets of names share one state. The parcel constructor and writeToParcel must stay in step:
 * the base fields first, then photoUrl, rating and comment.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoRateNotification extends BaseNotification {

    /**
     * Also written by setPhotoOwnerAvatar, since both setter names store into this one field.
     */
    private String photoUrl;
    /**
     * Read back through getRating and getObjectId, which return the same int.
     */
    private int rating;
    /**
     * Stays null until a setter runs, and while it is null getLogin falls back to the base login.
     */
    private String comment;

    @Override
    public String getAvatarKey() {
        return "rate_owner_avatar_180";
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    @Override
    public String getLoginKey() {
        return "rate_owner_login";
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public String getNameKey() {
        return "rate_owner_name";
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    @Override
    public String getAgeKey() {
        return "rate_owner_age";
    }

    @Override
    public String getSexKey() {
        return "rate_owner_sex";
    }

    @Override
    public String getStateKey() {
        return "rate_owner_state";
    }

    @Override
    public String getCityKey() {
        return "rate_owner_city";
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getRating() {
        return rating;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Android calls this to rebuild instances and arrays when unparcelling, and it delegates to
     * the parcel constructor.
     */
    public static final Parcelable.Creator<PhotoRateNotification> CREATOR = new Parcelable.Creator<PhotoRateNotification>() {
        public PhotoRateNotification createFromParcel(Parcel in) {
            return new PhotoRateNotification(in);
        }

        public PhotoRateNotification[] newArray(int size) {
            return new PhotoRateNotification[size];
        }
    };

    public PhotoRateNotification(Parcel in) {
        // The base fields must be read first because writeToParcel writes them first. A new field
        // must be added at the same position in both methods, or every later read shifts.
        super(in);
        photoUrl = in.readString();
        rating = in.readInt();
        comment = in.readString();
    }

    public PhotoRateNotification() {
        super();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(photoUrl);
        out.writeInt(rating);
        out.writeString(comment);
    }

    /** The photo preview (photoUrl), the photo id (rating) and the photo owner's login (comment). */
    public void setPhotoOwnerAvatar(String photoOwnerAvatar) {
        setPhotoUrl(photoOwnerAvatar);
    }

    public void setPhotoId(int photoId) {
        setRating(photoId);
    }

    public void setPhotoOwnerLogin(String photoOwnerLogin) {
        setComment(photoOwnerLogin);
    }

    /** The photo id. */
    public int getObjectId() {
        return getRating();
    }

    /** The photo owner's login when known, else the rater's. */
    @Override
    public String getLogin() {
        // For example, with comment set to "owner1" this returns "owner1", and with comment null
        // it returns the inherited login.
        return comment != null ? comment : super.getLogin();
    }
}

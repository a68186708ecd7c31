/*
 * Describes a notification about a comment on a user's photo, adding three strings and an int to
 * BaseNotification. Its Parcel form is the base fields followed by photo, comment, likeCount and
 * caption, and its key getters return comment_owner key names. The setters near the end store
 * parsed values in fields named otherwise, and getObjectId and getLogin read them back with their
 * actual meanings.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoCommentNotification extends BaseNotification {

    private String photo;
    private String comment;
    private int likeCount;
    private String caption;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The base writes first, matching super(parcel) at the start of the Parcel constructor.
        super.writeToParcel(parcel, i);
        parcel.writeString(this.photo);
        parcel.writeString(this.comment);
        // likeCount goes in as an int between the two pairs of strings; reading it back with any
        // other call would misalign every later field.
        parcel.writeInt(this.likeCount);
        parcel.writeString(this.caption);
    }

    public PhotoCommentNotification(Parcel parcel) {
        super(parcel);
        this.photo = parcel.readString();
        this.comment = parcel.readString();
        this.likeCount = parcel.readInt();
        this.caption = parcel.readString();
    }

    public PhotoCommentNotification() {
    }

    @Override
    public String getAvatarKey() {
        return "comment_owner_avatar_180";
    }

    @Override
    public String getLoginKey() {
        return "comment_owner_login";
    }

    @Override
    public String getNameKey() {
        return "comment_owner_name";
    }

    @Override
    public String getAgeKey() {
        return "comment_owner_age";
    }

    @Override
    public String getSexKey() {
        return "comment_owner_sex";
    }

    @Override
    public String getStateKey() {
        return "comment_owner_state";
    }

    @Override
    public String getCityKey() {
        return "comment_owner_city";
    }

    public static final Parcelable.Creator<PhotoCommentNotification> CREATOR = new Parcelable.Creator<PhotoCommentNotification>() {
        @Override
        public PhotoCommentNotification createFromParcel(Parcel in) {
            // createFromParcel rebuilds through the Parcel constructor, and newArray returns a
            // typed array of nulls.
            return new PhotoCommentNotification(in);
        }

        @Override
        public PhotoCommentNotification[] newArray(int size) {
            return new PhotoCommentNotification[size];
        }
    };

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getLikeCount() {
        return this.likeCount;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getCaption() {
        return this.caption;
    }

    /**
     * Comment text (photo), the photo preview (comment, shown as the picture), the photo id
     * (likeCount) and the photo owner's login (caption).
     */
    public void setCommentText(String commentText) {
        setPhoto(commentText);
    }

    public void setPhotoOwnerAvatar(String photoOwnerAvatar) {
        // The value lands in comment and is read back through getComment.
        setComment(photoOwnerAvatar);
    }

    public void setPhotoId(int photoId) {
        // The photo id lands in likeCount, where getObjectId reads it.
        setLikeCount(photoId);
    }

    public void setPhotoOwnerLogin(String photoOwnerLogin) {
        // A non-null value set here makes getLogin return it instead of the commenter's login.
        setCaption(photoOwnerLogin);
    }

    /** The photo id. */
    public int getObjectId() {
        return getLikeCount();
    }

    /** The photo owner's login when known, else the commenter's. */
    @Override
    public String getLogin() {
        // Any non-null caption wins, even an empty string; only null falls back to the commenter's
        // login that the base keeps in link.
        return caption != null ? caption : super.getLogin();
    }
}

/*
 * Describes a notification about a comment on a photo in a community, adding four strings to
 * BaseNotification. Its Parcel form is the base fields followed by photo, comment, author and
 * caption, and its key getters return comment_owner key names. The setters at the end store parsed
 * values in fields whose names differ, and the getters read them back from those fields.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class CommunityPhotoCommentNotification extends BaseNotification {

    private String photo;
    private String comment;
    private String author;
    private String caption;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Base state first, then the four strings in the order the Parcel constructor reads them;
        // since all four are strings, a reordering on one side would go unnoticed and swap their
        // values.
        super.writeToParcel(parcel, i);
        parcel.writeString(this.photo);
        parcel.writeString(this.comment);
        parcel.writeString(this.author);
        parcel.writeString(this.caption);
    }

    public CommunityPhotoCommentNotification(Parcel parcel) {
        // The base must read first because writeToParcel writes it first.
        super(parcel);
        this.photo = parcel.readString();
        this.comment = parcel.readString();
        this.author = parcel.readString();
        this.caption = parcel.readString();
    }

    public CommunityPhotoCommentNotification() {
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

    /**
     * createFromParcel rebuilds through the Parcel constructor, and newArray returns a typed array
     * of nulls.
     */
    public static final Parcelable.Creator<CommunityPhotoCommentNotification> CREATOR = new Parcelable.Creator<CommunityPhotoCommentNotification>() {
        @Override
        public CommunityPhotoCommentNotification createFromParcel(Parcel in) {
            return new CommunityPhotoCommentNotification(in);
        }

        @Override
        public CommunityPhotoCommentNotification[] newArray(int size) {
            return new CommunityPhotoCommentNotification[size];
        }
    };

    public String getPhoto() {
        return this.photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor (String author) {
        this.author = author;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return this.caption;
    }

    /** Comment text (photo), bb map (comment), preview (author) and community title (caption). */
    public void setCommentText(String commentText) {
        // The comment text is read back through getPhoto.
        setPhoto(commentText);
    }

    public void setCommentBbMap(String commentBbMap) {
        // The value lands in comment, which the parcel carries along with the other three strings.
        setComment(commentBbMap);
    }

    public void setPhotoPreview(String photoPreview) {
        // The preview is read back through getAuthor.
        setAuthor(photoPreview);
    }

    public void setCommunityTitle(String communityTitle) {
        // The community title is read back through getCaption.
        setCaption(communityTitle);
    }
}

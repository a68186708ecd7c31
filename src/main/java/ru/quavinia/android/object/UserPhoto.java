/*
 * Holds one photo's data as a Parcelable bean. The Parcel constructor reads twelve fields in
 * exactly the order writeToParcel writes them, so a field added to one must go into the other at
 * the same place. Several fields double as carriers for other values that the named accessors near
 * the end read back, and some accessors at the end return fixed values rather than stored state.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

public class UserPhoto implements Parcelable {

  /**
   * Android rebuilds photos from a Parcel through this static CREATOR; createFromParcel delegates
   * to the Parcel constructor and newArray returns a null-filled typed array.
   */
  public static final Creator<UserPhoto> CREATOR = new Creator<UserPhoto>() {

    @Override
    public UserPhoto createFromParcel(Parcel parcel) {
      return new UserPhoto(parcel);
    }

    @Override
    public UserPhoto[] newArray(int size) {
      return new UserPhoto[size];
    }
  };

  private String title;
  private long fileSize;
  private long timestamp;
  private String url;
  private String thumbnailUrl;
  private boolean cover;
  private boolean approved;
  private boolean visible;
  private boolean moderated;
  private boolean flagged;
  private String caption;
  private String description;
  private boolean deleted;

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Leaves every field at its default: null strings, zero numbers and false flags.
   */
  public UserPhoto() {

  }

  public UserPhoto(Parcel parcel) {
    // Parcel values carry no names, so these reads must follow writeToParcel step by step;
    // swapping two reads of the same type would silently put each value into the other's field.
    this.title = parcel.readString();
    this.fileSize = parcel.readLong();
    this.timestamp = parcel.readLong();
    this.url = parcel.readString();
    this.thumbnailUrl = parcel.readString();
    // Each flag is written as 1 or 0, and any int other than 1 reads back as false.
    this.cover = parcel.readInt() == 1;
    this.approved = parcel.readInt() == 1;
    this.visible = parcel.readInt() == 1;
    this.moderated = parcel.readInt() == 1;
    this.flagged = parcel.readInt() == 1;
    this.caption = parcel.readString();
    this.description = parcel.readString();
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(this.title);
    parcel.writeLong(this.fileSize);
    parcel.writeLong(this.timestamp);
    parcel.writeString(this.url);
    parcel.writeString(this.thumbnailUrl);
    parcel.writeInt(this.cover ? 1 : 0);
    parcel.writeInt(this.approved ? 1 : 0);
    parcel.writeInt(this.visible ? 1 : 0);
    parcel.writeInt(this.moderated ? 1 : 0);
    parcel.writeInt(this.flagged ? 1 : 0);
    parcel.writeString(this.caption);
    parcel.writeString(this.description);
  }

  public String getTitle() {
    return this.title;
  }

  public long getFileSize() {
    return this.fileSize;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public String getUrl() {
    return this.url;
  }

  public String getThumbnailUrl() {
    return this.thumbnailUrl;
  }

  public boolean isCover() {
    return this.cover;
  }

  public boolean isApproved() {
    return this.approved;
  }

  public boolean isVisible() {
    return this.visible;
  }

  public boolean isModerated() {
    return this.moderated;
  }

  public String getCaption() {
    return this.caption;
  }

  public String getDescription() {
    return this.description;
  }

  public boolean isDeleted() {
    return this.deleted;
  }

  /**
   * fileSize also carries the comment count, so this setter changes what getCommentsCount returns.
   */
  public void setFileSize(long fileSize) {
    this.fileSize = fileSize;
  }

  /**
   * timestamp also carries the like count, so this setter changes what getLikesCount returns.
   */
  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setThumbnailUrl(String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
  }

  public void setCover(boolean cover) {
    this.cover = cover;
  }

  public void setApproved(boolean approved) {
    this.approved = approved;
  }

  public void setModerated(boolean moderated) {
    this.moderated = moderated;
  }

  /**
   * caption also carries the big photo URL, so this setter changes what getBigUrl returns.
   */
  public void setCaption(String caption) {
    this.caption = caption;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  /** photo_big; UserPhotoOperation keeps it in caption. */
  public String getBigUrl() {
    return this.caption;
  }

  /** likes; UserPhotoOperation keeps it in timestamp. */
  public long getLikesCount() {
    return this.timestamp;
  }

  /** comments_count; UserPhotoOperation keeps it in fileSize. */
  public long getCommentsCount() {
    return this.fileSize;
  }

  /** The single-photo answer carries no album, size, avatar or hidden data. */
  public String getAlbumId() {
    return null;
  }

  public int getWidth() {
    // Returns 0 whatever the stored state, as getHeight does.
    return 0;
  }

  public int getHeight() {
    return 0;
  }

  public boolean isAvatar() {
    // Returns false whatever the stored state, as isHidden does.
    return false;
  }

  public boolean isHidden() {
    return false;
  }
}

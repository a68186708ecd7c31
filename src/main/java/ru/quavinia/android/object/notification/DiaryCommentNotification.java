/*
 * Describes a notification about a comment on a diary, adding an author and a diary string to
 * BaseNotification. Its Parcel form is the base fields followed by author and then diary, and its
 * key getters return comment_owner key names for the actor's fields.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;

public class DiaryCommentNotification extends BaseNotification {

  private String author;
  private String diary;

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // Base state first, then author and diary, matching the Parcel constructor; both are strings,
    // so a reordering on one side would swap them silently.
    super.writeToParcel(parcel, i);
    parcel.writeString(this.author);
    parcel.writeString(this.diary);
  }

  public DiaryCommentNotification(Parcel parcel) {
    // The base must read first because writeToParcel writes it first.
    super(parcel);
    this.author = parcel.readString();
    this.diary = parcel.readString();
  }

  public DiaryCommentNotification() {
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
  public static final Creator<DiaryCommentNotification> CREATOR = new Creator<DiaryCommentNotification>() {
    @Override
    public DiaryCommentNotification createFromParcel(Parcel in) {
      return new DiaryCommentNotification(in);
    }

    @Override
    public DiaryCommentNotification[] newArray(int size) {
      return new DiaryCommentNotification[size];
    }
  };

  public String getDiary() {
    return this.diary;
  }

  public String getAuthor() {
    return this.author;
  }

  public void setDiary(String diary) {
    this.diary = diary;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  /** The comment is shown as the text (author), the diary title in the row title (diary). */
  public void setCommentText(String commentText) {
    // The comment text comes back through getAuthor.
    setAuthor(commentText);
  }

  public void setDiaryTitle(String diaryTitle) {
    // The diary title comes back through getDiary.
    setDiary(diaryTitle);
  }
}

/*
 * Describes a notification about a diary in a community, adding an author and a diary string to
 * BaseNotification. Its Parcel form is the base fields followed by author and then diary, and its
 * key getters return diary_owner key names for the actor's fields.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class CommunityDiaryNotification extends BaseNotification {

  private String author;
  private String diary;

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // Base state first, then author and diary, in the order the Parcel constructor reads them
    // back; changing either side alone misreads both strings.
    super.writeToParcel(parcel, i);
    parcel.writeString(this.author);
    parcel.writeString(this.diary);
  }

  public CommunityDiaryNotification(Parcel parcel) {
    // The base must read first because writeToParcel writes it first.
    super(parcel);
    this.author = parcel.readString();
    this.diary = parcel.readString();
  }

  public CommunityDiaryNotification() {
  }

  @Override
  public String getAvatarKey() {
    return "diary_owner_avatar_180";
  }

  @Override
  public String getLoginKey() {
    return "diary_owner_login";
  }

  @Override
  public String getNameKey() {
    return "diary_owner_name";
  }

  @Override
  public String getAgeKey() {
    return "diary_owner_age";
  }

  @Override
  public String getSexKey() {
    return "diary_owner_sex";
  }

  @Override
  public String getStateKey() {
    return "diary_owner_state";
  }

  @Override
  public String getCityKey() {
    return "diary_owner_city";
  }

  /**
   * createFromParcel rebuilds through the Parcel constructor, and newArray returns a typed array
   * of nulls.
   */
  public static final Parcelable.Creator<CommunityDiaryNotification> CREATOR = new Parcelable.Creator<CommunityDiaryNotification>() {
    @Override
    public CommunityDiaryNotification createFromParcel(Parcel in) {
      return new CommunityDiaryNotification(in);
    }

    @Override
    public CommunityDiaryNotification[] newArray(int size) {
      return new CommunityDiaryNotification[size];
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

  /** The community title goes into the row title (author), the diary title into the text. */
  public void setCommunityTitle(String communityTitle) {
    setAuthor(communityTitle);
  }

  public void setDiaryTitle(String diaryTitle) {
    // The title is read back through getDiary.
    setDiary(diaryTitle);
  }
}

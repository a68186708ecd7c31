/*
 * Describes a notification about a diary, adding one diary string to BaseNotification; its Parcel
 * form is the base fields followed by that string, and its key getters return diary_owner key
 * names.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;

public class DiaryNotification extends BaseNotification {

  private String diary;

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    super.writeToParcel(parcel, i);
    // The diary string follows the base state, the same position at which the Parcel constructor
    // reads it.
    parcel.writeString(this.diary);
  }

  public DiaryNotification(Parcel parcel) {
    super(parcel);
    this.diary = parcel.readString();
  }

  public DiaryNotification() {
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
  public static final Creator<DiaryNotification> CREATOR = new Creator<DiaryNotification>() {
    @Override
    public DiaryNotification createFromParcel(Parcel in) {
      return new DiaryNotification(in);
    }

    @Override
    public DiaryNotification[] newArray(int size) {
      return new DiaryNotification[size];
    }
  };

  public String getDiary() {
    return this.diary;
  }

  public void setDiary(String diary) {
    this.diary = diary;
  }

  public void setDiaryTitle(String diaryTitle) {
    // Only forwards to setDiary; getDiary reads the title back.
    setDiary(diaryTitle);
  }
}

/*
 * Provides shared state and Parcel handling for notification rows, implementing Parcelable and
 * HasAvatar. Subclasses call the Parcel constructor and writeToParcel first and then append their
 * own fields, so the base order is the prefix of every subclass's parcel and can't change without
 * changing them all. The list-row setters near the end store values in fields whose names don't
 * match, and the getters after them read those fields back, so link, for instance, holds the
 * actor's login. Subclasses supply seven fixed key strings through the abstract getters.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.utils.HasAvatar;

public abstract class BaseNotification implements Parcelable, HasAvatar {

  /**
   * Written by both setType(int) and setId; whichever of them runs last wins.
   */
  private int type;
  /**
   * Written by both setMessage and setType(String), so the two overwrite each other.
   */
  private String message;
  private String title;
  private long timestamp;
  private boolean isNew;
  private boolean isHidden;
  private String imageUrl;
  private String link;
  private String thumbnail;
  private String preview;
  private String extra;
  private String footer;
  private int count;
  /**
   * An empty LinkedList until replaced, so getTags on a fresh instance returns an empty list
   * rather than null.
   */
  private List<String> tags = new LinkedList<>();
  private boolean archived;
  private boolean muted;

  public void setType(int type) {
    this.type = type;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setTags(List<String> tags) {
    this.tags = tags;
  }

  public void setNew(boolean isNew) {
    this.isNew = isNew;
  }

  public void setHidden(boolean isHidden) {
    this.isHidden = isHidden;
  }

  public void setImageUrl(String s) {
    imageUrl = s;
    // Stores null for missing values: TextUtils.isEmpty is true for null and "", and the check
    // short-circuits before equalsIgnoreCase, so null input can't throw. For example "NULL" and ""
    // both store null, while "a.jpg" is kept as given.
    if (TextUtils.isEmpty(s) || s.equalsIgnoreCase("null")) imageUrl = null;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public void setThumbnail(String thumbnail) {
    this.thumbnail = thumbnail;
  }

  public void setPreview(String preview) {
    this.preview = preview;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public void setFooter(String footer) {
    this.footer = footer;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setArchived(boolean archived) {
    this.archived = archived;
  }

  public void setMuted(boolean muted) {
    this.muted = muted;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public BaseNotification(Parcel parcel) {
    // Reads must follow writeToParcel exactly, because values carry no names; subclass
    // constructors read their own fields right after this one returns.
    this.type = parcel.readInt();
    this.message = parcel.readString();
    this.title = parcel.readString();
    this.timestamp = parcel.readLong();
    // Flags arrive as ints, and only 1 reads back as true.
    this.isNew = parcel.readInt() == 1;
    this.isHidden = parcel.readInt() == 1;
    this.imageUrl = parcel.readString();
    this.link = parcel.readString();
    this.thumbnail = parcel.readString();
    this.preview = parcel.readString();
    this.extra = parcel.readString();
    this.footer = parcel.readString();
    this.count = parcel.readInt();
    // readStringList fills a list it is given, so a new empty list is made first and replaces
    // whatever tags held.
    this.tags = new LinkedList<>();
    parcel.readStringList(this.tags);
    this.archived = parcel.readInt() == 1;
    this.muted = parcel.readInt() == 1;
  }

  public BaseNotification() {
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // Subclasses call this first and write their own fields after it, so nothing may be appended
    // here without shifting every subclass's data.
    parcel.writeInt(this.type);
    parcel.writeString(this.message);
    parcel.writeString(this.title);
    parcel.writeLong(this.timestamp);
    parcel.writeInt(this.isNew ? 1 : 0);
    parcel.writeInt(this.isHidden ? 1 : 0);
    parcel.writeString(this.imageUrl);
    parcel.writeString(this.link);
    parcel.writeString(this.thumbnail);
    parcel.writeString(this.preview);
    parcel.writeString(this.extra);
    parcel.writeString(this.footer);
    parcel.writeInt(this.count);
    parcel.writeStringList(tags);
    parcel.writeInt(this.archived ? 1 : 0);
    parcel.writeInt(this.muted ? 1 : 0);
  }

  public String getTitle() {
    return this.title;
  }

  public String getImageUrl() {
    return this.imageUrl;
  }

  public String getLink() {
    return this.link;
  }

  public String getThumbnail() {
    return this.thumbnail;
  }

  public String getPreview() {
    return this.preview;
  }

  public String getFooter() {
    return this.footer;
  }

  public int getCount() {
    return this.count;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  /**
   * Truncates timestamp to local midnight in the default time zone; a timestamp at 09:05:00.000
   * local time gives the millisecond value of 00:00:00.000 that same day.
   */
  public long getDayStart() {
    Date date = new Date(timestamp);
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTimeInMillis();
  }

  public List<String> getTags() {
    return this.tags;
  }

  @Override
  public boolean hasAvatar() {
    return muted;
  }

  @Override
  public boolean hasDefaultAvatar() {
    return archived;
  }

  /**
   * Each concrete notification returns a constant key name per actor field: the comment
   * notifications use comment_owner keys, the diary ones diary_owner keys.
   */
  public abstract String getAvatarKey();

  public abstract String getLoginKey();

  public abstract String getNameKey();

  public abstract String getAgeKey();

  public abstract String getSexKey();

  public abstract String getStateKey();

  public abstract String getCityKey();

  /*
   * Setters of the notifications list (GetNotificationOperation). Each stores into the field the
   * list rows read: id in type, the object type in message, tms in title, the time in timestamp,
   * the read flag in isHidden, the actor's avatar, login, name, sex, city and age in imageUrl,
   * link, thumbnail, preview, footer and count, the actor's state text in extra and the avatar
   * flags in archived (moderated) and muted (strawberry).
   */
  public void setId(int id) {
    // Shares the type field with setType(int).
    this.type = id;
  }

  public void setType(String type) {
    this.message = type;
  }

  public void setTms(String tms) {
    this.title = tms;
  }

  public void setTime(long time) {
    this.timestamp = time;
  }

  public void setReaded(boolean readed) {
    this.isHidden = readed;
  }

  public void setAvatar(String avatar) {
    // Goes through setImageUrl, so an empty or "null" avatar is stored as null.
    setImageUrl(avatar);
  }

  public void setLogin(String login) {
    this.link = login;
  }

  public void setName(String name) {
    this.thumbnail = name;
  }

  public void setSex(String sex) {
    this.preview = sex;
  }

  public void setState(String state) {
    this.extra = state;
  }

  public void setCity(String city) {
    this.footer = city;
  }

  public void setAge(int age) {
    this.count = age;
  }

  public void setAvatarModerated(boolean moderated) {
    this.archived = moderated;
  }

  public void setAvatarStrawberry(boolean strawberry) {
    this.muted = strawberry;
  }

  /** The actor's account states. */
  public void setOwnerState(List<String> states) {
    // Replaces tags with the caller's list by reference, so the caller's later changes show
    // through getTags.
    this.tags = states;
  }

  public String getLogin() {
    return this.link;
  }

  public String getName() {
    return this.thumbnail;
  }

  public int getAge() {
    return this.count;
  }

  public String getAvatar() {
    // Returns null rather than an empty or "null" string, because setImageUrl has already turned
    // those into null.
    return this.imageUrl;
  }
}

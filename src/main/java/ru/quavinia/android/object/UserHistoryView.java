/*
 * Carries one entry of a user's visit history as a Parcelable bean built on BaseUserInfo. The
 * Parcel constructor and writeToParcel move the fields in one fixed order and then hand off to
 * readBase and writeBase for the base-class state, so the two methods must change together. The
 * timestamp field serves getTimestamp, setTimestamp and setLastVisitTime alike, and getDayStart
 * reduces it to the start of its local day. One tags list backs both the states accessors
 * (getStatus, setStates) and the tags accessors, so each pair sees the other's writes.
 */
package ru.quavinia.android.object;

import android.os.Parcel;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class UserHistoryView extends BaseUserInfo {

  /**
   * Android rebuilds instances from a Parcel through this static CREATOR; createFromParcel
   * delegates to the Parcel constructor, and newArray returns a typed array of the requested size
   * filled with nulls.
   */
  public static final Creator<UserHistoryView> CREATOR = new Creator<UserHistoryView>() {
    @Override
    public UserHistoryView createFromParcel(Parcel parcel) {
      return new UserHistoryView(parcel);
    }

    @Override
    public UserHistoryView[] newArray(int size) {
      return new UserHistoryView[size];
    }
  };

  private String name;
  private String login;
  private String city;
  private String avatar;
  private int age;
  private String state;
  private String status;
  private String location;
  private long timestamp;
  private boolean online;
  private boolean recent;
  private boolean favorite;
  private boolean blocked;
  private String about;
  private boolean verified;
  /**
   * Starts as an empty LinkedList, so a bean made with the no-argument constructor reports no tags
   * rather than null.
   */
  private List<String> tags = new LinkedList<>();
  private String lastVisit;
  private boolean onlineHidden;

  public UserHistoryView() {
  }

  /** Reads in the order writeToParcel writes. */
  public UserHistoryView(Parcel in) {
    name = in.readString();
    login = in.readString();
    city = in.readString();
    avatar = in.readString();
    age = in.readInt();
    state = in.readString();
    status = in.readString();
    location = in.readString();
    timestamp = in.readLong();
    // createStringArrayList returns a new ArrayList, or null when writeStringList was given null,
    // so tags can be null after a round trip even though it starts non-null.
    tags = in.createStringArrayList();
    // Booleans travel as ints: writeToParcel writes 1 or 0, and any value other than 1 reads back
    // as false.
    online = in.readInt() == 1;
    recent = in.readInt() == 1;
    favorite = in.readInt() == 1;
    blocked = in.readInt() == 1;
    about = in.readString();
    verified = in.readInt() == 1;
    lastVisit = in.readString();
    onlineHidden = in.readInt() == 1;
    // Base-class state is read last, matching writeBase at the end of writeToParcel; Parcel values
    // carry no names, so reading it earlier would shift every value after it into the wrong field.
    readBase(in);
  }

  @Override
  public int getAge() {
    return age;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(name);
    parcel.writeString(login);
    parcel.writeString(city);
    parcel.writeString(avatar);
    parcel.writeInt(age);
    parcel.writeString(state);
    parcel.writeString(status);
    parcel.writeString(location);
    parcel.writeLong(timestamp);
    // The tags list sits between the timestamp and the online flag in the stream, at the same
    // point where the constructor reads it.
    parcel.writeStringList(tags);
    parcel.writeInt(online ? 1 : 0);
    parcel.writeInt(recent ? 1 : 0);
    parcel.writeInt(favorite ? 1 : 0);
    parcel.writeInt(blocked ? 1 : 0);
    parcel.writeString(about);
    parcel.writeInt(verified ? 1 : 0);
    parcel.writeString(lastVisit);
    parcel.writeInt(onlineHidden ? 1 : 0);
    writeBase(parcel);
  }

  public String getName() {
    return this.name;
  }

  @Override
  public String getLogin() {
    return this.login;
  }

  @Override
  public String getCity() {
    return this.city;
  }

  @Override
  public String getAvatar() {
    return this.avatar;
  }

  @Override
  public boolean isVerified() {
    return this.verified;
  }

  /** The account states; this class keeps them in tags. */
  @Override
  public List<String> getStatus() {
    return this.tags;
  }

  @Override
  public void setStates(List<String> states) {
    // Keeps the caller's list itself rather than a copy, so later changes to that list show up
    // through getStatus and getTags.
    this.tags = states;
  }

  /** The visit time as the server sent it (yyyy-MM-dd HH:mm:ss). */
  public String getLastVisit() {
    return lastVisit;
  }

  public void setLastVisit(String lastVisit) {
    this.lastVisit = lastVisit;
  }

  /** The visit time in milliseconds; the same value as the timestamp. */
  public void setLastVisitTime(long lastVisitTime) {
    this.timestamp = lastVisitTime;
  }

  public boolean isOnlineHidden() {
    return onlineHidden;
  }

  public void setOnlineHidden(boolean onlineHidden) {
    this.onlineHidden = onlineHidden;
  }

  public String getLocation() {
    return this.location;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  @Override
  public List<String> getTags() {
    return this.tags;
  }

  @Override
  public boolean isOnline() {
    return this.online;
  }

  @Override
  public boolean isRecent() {
    return this.recent;
  }

  public boolean isFavorite() {
    return this.favorite;
  }

  public boolean isBlocked() {
    return this.blocked;
  }

  @Override
  public String getAbout() {
    return this.about;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setLogin(String login) {
    this.login = login;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setAge(int age) {
    this.age = age;
  }

  public void setState(String state) {
    this.state = state;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setTags(List<String> tags) {
    // Replaces the same list that setStates replaces; whichever of the two runs last decides what
    // both getters return.
    this.tags = tags;
  }

  /**
   * Finds the start of the local day that holds timestamp: a default-zone Calendar keeps year,
   * month and day and zeroes hour, minute, second and millisecond. A timestamp at 14:35:20.500
   * local time yields the millisecond value of 00:00:00.000 that same day; a timestamp of 0 yields
   * 0 in UTC and a negative value in any other zone, since local midnight then lies before the
   * epoch.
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

  public void setOnline(boolean online) {
    this.online = online;
  }

  public void setRecent(boolean recent) {
    this.recent = recent;
  }

  public void setFavorite(boolean favorite) {
    this.favorite = favorite;
  }

  public void setBlocked(boolean blocked) {
    this.blocked = blocked;
  }

  public void setAbout(String about) {
    this.about = about;
  }

  public void setVerified(boolean verified) {
    this.verified = verified;
  }
}

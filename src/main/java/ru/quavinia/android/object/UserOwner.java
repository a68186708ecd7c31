/*
 * Holds the user's own profile on top of User, adding counters, flags and session data that travel
 * with it through a Parcel. Both the Parcel constructor and writeToParcel let User handle its part
 * first and then move this class's ten fields in one order, so a new field has to be appended to
 * both at the same position. The long constructor hands most values to User and keeps the rest
 * here. The accessors at the end read these stored fields back under the meanings the own-user
 * data gives them.
 */
package ru.quavinia.android.object;

import android.os.Parcel;

import java.util.ArrayList;

import ru.quavinia.android.model.configuration.Counters;

public class UserOwner extends User {

  private int friendCount2;
  private int rating2;
  private ArrayList<String> interests2;
  private boolean married;
  private boolean premium2;
  private boolean banned;
  private boolean hidden;
  private int level;
  private String sessionToken;
  private String deviceId;

  public int getFriendCount2() {
    return friendCount2;
  }

  public int getRating2() {
    return rating2;
  }

  public boolean isHidden() {
    return hidden;
  }

  public boolean isPremium() {
    return premium2;
  }

  public UserOwner(Parcel in) {
    super(in);

    this.friendCount2 = in.readInt();
    this.rating2 = in.readInt();
    // readStringList fills a list it is given, so an empty ArrayList is created before the call.
    this.interests2 = new ArrayList<>();
    in.readStringList(this.interests2);
    // Flags arrive as ints; only 1 reads back as true, any other value as false.
    this.married = in.readInt() == 1;
    this.premium2 = in.readInt() == 1;
    this.banned = in.readInt() == 1;
    this.hidden = in.readInt() == 1;
    this.level = in.readInt();
    this.sessionToken = in.readString();
    this.deviceId = in.readString();
  }

  public UserOwner(String id, String name, short age, String city, Long lastVisit, String smallAvatar, String largeAvatar, String mediumAvatar, String avatar, String sex, String relationshipType, String status, String sexuality, boolean hasAvatar, int visits, boolean onVisit, int friendCount, int rating, ArrayList<String> topInterests, String about, ArrayList<String> interests, boolean showInterestsCount, boolean showSexuality, boolean showRelationshipType, boolean married, boolean premium, boolean showPremium, boolean showAge, int distance, int villageMemberCount, int interestsCount, String birthDate, boolean banned, boolean hidden, int level, String sessionToken, String deviceId) {
    // friendCount, rating, interests, married, premium, banned, hidden, level, sessionToken and
    // deviceId stay in this class; User gets topInterests, not interests, and none of these ten
    // values.
    super(id, name, age, city, lastVisit, smallAvatar, largeAvatar, mediumAvatar, avatar, sex, relationshipType, status, sexuality, hasAvatar, visits, onVisit, topInterests, about, showInterestsCount, showSexuality, showRelationshipType, showPremium, showAge, distance, villageMemberCount, interestsCount, birthDate);
    this.friendCount2 = friendCount;
    this.rating2 = rating;
    // The list is stored by reference, so changes the caller makes to it later are visible here.
    this.interests2 = interests;
    this.married = married;
    this.premium2 = premium;
    this.banned = banned;
    this.hidden = hidden;
    this.level = level;
    this.deviceId = deviceId;
    this.sessionToken = sessionToken;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // User writes first, mirroring super(in) as the first step of the Parcel constructor; this
    // class's fields follow in the order that constructor reads them.
    super.writeToParcel(dest, flags);

    dest.writeInt(this.friendCount2);
    dest.writeInt(this.rating2);
    dest.writeStringList(this.interests2);
    dest.writeInt(this.married ? 1 : 0);
    dest.writeInt(this.premium2 ? 1 : 0);
    dest.writeInt(this.banned ? 1 : 0);
    dest.writeInt(this.hidden ? 1 : 0);
    dest.writeInt(this.level);
    dest.writeString(this.sessionToken);
    dest.writeString(this.deviceId);
  }

  /**
   * createFromParcel builds a UserOwner through the Parcel constructor, though the Creator and the
   * arrays from newArray are typed as User.
   */
  public static final Creator<User> CREATOR = new Creator<User>() {
    @Override
    public User createFromParcel(Parcel in) {
      return new UserOwner(in);
    }

    @Override
    public User[] newArray(int size) {
      return new User[size];
    }
  };

  /*
   * Own-user data by meaning (see UserInfoOperation): the place in search is rating (friendCount2),
   * in_search is hidden, money is rating2, recommend_extend_vip is premium2.
   */
  public String getAvatar() {
    // Callers of this getAvatar receive the large avatar variant from the base class.
    return getAvatarLarge();
  }

  public int getCash() {
    return rating2;
  }

  public Counters getCounters() {
    // A new Counters built from rating2 is returned on every call, so callers never share one
    // instance.
    return new Counters(rating2);
  }

  public int getPlace() {
    return friendCount2;
  }

  public boolean hasPlace() {
    return hidden;
  }

  public boolean isSuggestVip() {
    return premium2;
  }

  public String getVipStatus() {
    // String.valueOf turns the result of isVip into the text "true" or "false".
    return String.valueOf(isVip());
  }

  /** Whether the phone is confirmed (has_phone). */
  public String getVerifyStatus() {
    // The boolean becomes the text "true" or "false".
    return String.valueOf(isVerified());
  }
}

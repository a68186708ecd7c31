/*
 * Models a user profile that Gson fills from JSON keys and that Android components can pass to
 * each other as a Parcelable. writeToParcel and the Parcel constructor go through the fields in
 * one fixed sequence, so each write must be matched by a read at the same position. Booleans
 * travel as 1 or 0, and the video-chat value travels as a single int. A second constructor builds
 * a partial profile from a ChatContact, the state checks look up tags in the states list, and
 * several getters return the same field under different names.
 */
package ru.quavinia.android.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.model.chat.ChatContact;
import ru.quavinia.android.utils.HasAvatar;

public class Uinfo implements Parcelable, HasAvatar {

    /**
     * Status tags such as admin, banned, deleted and anonymous. The is* checks call contains on
     * this list without a null check, so it must be non-null when they run; Gson leaves it null if
     * the JSON has no states key.
     */
    @Expose
    @SerializedName(value = "states")
    private List<String> states = null;

    @Expose
    @SerializedName(value = "login")
    private String login;

    @Expose
    @SerializedName(value = "name")
    private String name;

    @Expose
    @SerializedName(value = "age")
    private int age;

    @Expose
    @SerializedName(value = "sex")
    private String sex;

    @Expose
    @SerializedName(value = "avatar")
    private long avatar;

    @Expose
    @SerializedName(value = "avatar_100")
    private String avatar100;

    @Expose
    @SerializedName(value = "avatar_180")
    private String avatar180;

    @Expose
    @SerializedName(value = "avatar_360")
    private String avatar360;

    @Expose
    @SerializedName(value = "avatar_540")
    private String avatar540;

    @Expose
    @SerializedName(value = "avatar_big")
    private String avatarBig;

    @Expose
    @SerializedName(value = "country")
    private String country;

    @Expose
    @SerializedName(value = "region")
    private String region;

    @Expose
    @SerializedName(value = "city")
    private String city;

    @Expose
    @SerializedName(value = "metro")
    private String metro;

    @Expose
    @SerializedName(value = "zodiac")
    private String zodiac;

    @Expose
    @SerializedName(value = "birth")
    private String birth;

    @Expose
    @SerializedName(value = "is_vip")
    private boolean vip;

    @Expose
    @SerializedName(value = "photos_count")
    private int photosCount;

    @Expose
    @SerializedName(value = "has_phone")
    private boolean hasPhone;

    /**
     * Gson fills this array, but an object rebuilt from a parcel keeps the initializer value null,
     * because its constructor never assigns the array it reads.
     */
    @Expose
    @SerializedName(value = "location")
    private double[] location = null;

    @Expose
    @SerializedName(value = "interest")
    private List<String> interests = null;

    @Expose
    @SerializedName(value = "interest_age")
    private String interestAge;

    @Expose
    @SerializedName(value = "is_blocked")
    private boolean blocked;

    @Expose
    @SerializedName(value = "is_favorite")
    private boolean favorite;

    @Expose
    @SerializedName(value = "is_notify_online")
    private boolean notifyOnline;

    @Expose
    @SerializedName(value = "moderated")
    private boolean moderated;

    @Expose
    @SerializedName(value = "strawberry")
    private boolean strawberry;

    @Expose
    @SerializedName(value = "city_id")
    private int cityId;

    @Expose
    @SerializedName(value = "region_id")
    private int regionId;

    @Expose
    @SerializedName(value = "country_id")
    private int countryId;

    @Expose
    @SerializedName(value = "zodiac_sign")
    private String zodiacSign;

    @Expose
    @SerializedName(value = "last_up")
    private String lastUp;

    @Expose
    @SerializedName(value = "in_community")
    private boolean inCommunity;

    @Expose
    @SerializedName(value = "lang_code")
    private String langCode;

    @Expose
    @SerializedName(value = "sex_state")
    private String sexState;

    @Expose
    @SerializedName(value = "email")
    private String email;

    @Expose
    @SerializedName(value = "email_status")
    private int emailStatus;

    @Expose
    @SerializedName(value = "in_search")
    private boolean inSearch;

    @Expose
    @SerializedName(value = "is_invisible")
    private boolean invisible;

    @Expose
    @SerializedName(value = "target")
    private List<String> targets = null;

    @Expose
    @SerializedName(value = "last_seen")
    private String lastSeen;

    @Expose
    @SerializedName(value = "is_online")
    private boolean online;

    @Expose
    @SerializedName(value = "metro_id")
    private int metroId;

    @Expose
    @SerializedName(value = "width")
    private int width;

    @Expose
    @SerializedName(value = "height")
    private int height;

    @Expose
    @SerializedName(value = "crop_x")
    private int cropX;

    @Expose
    @SerializedName(value = "crop_y")
    private int cropY;

    @Expose
    @SerializedName(value = "crop_w")
    private int cropW;

    @Expose
    @SerializedName(value = "crop_h")
    private int cropH;

    @Expose
    @SerializedName(value = "cnt_visitors_day")
    private int visitorsDay;

    @Expose
    @SerializedName(value = "cnt_visitors_week")
    private int visitorsWeek;

    @Expose
    @SerializedName(value = "rating")
    private int rating;

    @Expose
    @SerializedName(value = "recommend_up")
    private boolean recommendUp;

    @Expose
    @SerializedName(value = "is_vip_no_hidden")
    private boolean vipNoHidden;

    @Expose
    @SerializedName(value = "videochat_allow")
    private String videochatAllow;

    /**
     * Carries no Gson annotations. It is set from ChatContact.isDeletedAllowMail, through
     * setExtraFlag or from the parcel, and isDeletedPermanently reads it.
     */
    private boolean extraFlag;

    /**
     * No-argument constructor: every field starts at its default (null lists and strings, zero
     * numbers, false flags) until deserialization assigns it.
     */
    public Uinfo() {}

    /**
     * Reads the fields in exactly the sequence writeToParcel writes them; moving, adding or
     * dropping a single read here makes every later read take the value meant for its neighbour.
     */
    protected Uinfo(Parcel in) {
        this.login = in.readString();
        this.name = in.readString();
        this.age = in.readInt();
        this.sex = in.readString();
        this.avatar = in.readLong();
        this.avatar100 = in.readString();
        this.avatar180 = in.readString();
        this.avatar360 = in.readString();
        this.avatar540 = in.readString();
        this.avatarBig = in.readString();
        // Each list gets a fresh ArrayList before readStringList fills it, so states, interests
        // and targets are never null on an unparceled copy, and the state checks can run on it.
        this.states = new ArrayList<String>();
        in.readStringList(this.states);
        this.country = in.readString();
        this.region = in.readString();
        this.city = in.readString();
        this.metro = in.readString();
        this.zodiac = in.readString();
        this.birth = in.readString();
        // Booleans were written as 1 or 0, so comparing with 1 restores them; any other int reads
        // as false.
        this.vip = in.readInt() == 1;
        this.photosCount = in.readInt();
        this.hasPhone = in.readInt() == 1;
        // the location array is consumed from the parcel but not kept
        in.createDoubleArray();
        this.interests = new ArrayList<String>();
        in.readStringList(this.interests);
        this.interestAge = in.readString();
        this.blocked = in.readInt() == 1;
        this.favorite = in.readInt() == 1;
        this.notifyOnline = in.readInt() == 1;
        this.moderated = in.readInt() == 1;
        this.strawberry = in.readInt() == 1;
        this.cityId = in.readInt();
        this.regionId = in.readInt();
        this.countryId = in.readInt();
        this.zodiacSign = in.readString();
        this.lastUp = in.readString();
        this.inCommunity = in.readInt() == 1;
        this.langCode = in.readString();
        this.sexState = in.readString();
        this.email = in.readString();
        this.emailStatus = in.readInt();
        this.inSearch = in.readInt() == 1;
        this.invisible = in.readInt() == 1;
        this.targets = new ArrayList<String>();
        in.readStringList(this.targets);
        this.lastSeen = in.readString();
        this.online = in.readInt() == 1;
        this.metroId = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.cropX = in.readInt();
        this.cropY = in.readInt();
        this.cropW = in.readInt();
        this.cropH = in.readInt();
        this.visitorsDay = in.readInt();
        this.visitorsWeek = in.readInt();
        this.rating = in.readInt();
        this.recommendUp = in.readInt() == 1;
        this.vipNoHidden = in.readInt() == 1;
        this.extraFlag = in.readInt() == 1;
        // The int is turned back into a string: 1 becomes "t" and anything else becomes "f". So
        // only "t" survives a round trip unchanged; for example, a null or "x" value before
        // parceling comes back as "f".
        this.videochatAllow = in.readInt() == 1 ? "t" : "f";
    }

    /**
     * The static CREATOR rebuilds Uinfo objects from a parcel. Both overrides hand off to helper
     * methods, which call the protected constructor or allocate an array whose elements start as
     * null.
     */
    public static final Parcelable.Creator<Uinfo> CREATOR = new Creator<Uinfo>() {
        @Override
        public Uinfo createFromParcel(Parcel source) {
            return createUinfo(source);
        }

        @Override
        public Uinfo[] newArray(int size) {
            return createUinfoArray(size);
        }

        public Uinfo createUinfo(Parcel in) {
            return new Uinfo(in);
        }

        public Uinfo[] createUinfoArray(int size) {
            return new Uinfo[size];
        }
    };

    /**
     * Builds a partial profile from a chat contact. Only login, name, sex, the two small avatars,
     * states, the video-chat value and extraFlag are copied, and blocked is forced to false. Every
     * other field keeps its default, such as age 0, online false, and null interests and targets.
     */
    public Uinfo(ChatContact chatContact) {
        this.login = chatContact.getLogin();
        this.name = chatContact.getName();
        this.sex = chatContact.getSex();
        this.avatar100 = chatContact.getAvatar100();
        this.avatar180 = chatContact.getAvatar180();
        this.states = chatContact.getState();
        this.blocked = false;
        this.videochatAllow = chatContact.getVideochatAllow();
        this.extraFlag = chatContact.isDeletedAllowMail();
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * True only for the exact, case-sensitive tag "admin"; isBanned, isDeleted and isAnonymous
     * below test "banned", "deleted" and "anonymous" the same way.
     */
    public boolean isAdmin() {
        return states.contains("admin");
    }

    public void setExtraFlag(boolean extraFlag) {
        this.extraFlag = extraFlag;
    }

    public boolean isBanned() {
        return states.contains("banned");
    }

    public boolean isDeleted() {
        return states.contains("deleted");
    }

    public boolean isAnonymous() {
        return states.contains("anonymous");
    }

    /**
     * Returns 0 because only strings, numbers, string lists and a double array go into the parcel,
     * with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unlike the other getters, this one fails fast: a null login throws NullPointerException with
     * a message naming the method, instead of returning null.
     */
    public String getLogin() {
        if (login == null) {
            throw new NullPointerException("return login is null at method getLogin()");
        }
        return login;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    /**
     * For the HasAvatar interface, hasAvatar reports the strawberry flag and hasDefaultAvatar
     * reports the moderated flag, so both answers come straight from those two JSON values.
     */
    @Override
    public boolean hasAvatar() {
        return isStrawberry();
    }

    @Override
    public boolean hasDefaultAvatar() {
        return isModerated();
    }

    public String getSex() {
        return sex;
    }

    public boolean isStrawberry() {
        return strawberry;
    }

    public boolean isModerated() {
        return moderated;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public boolean isOnline() {
        return online;
    }

    public String getCity() {
        return city;
    }

    public List<String> getStates() {
        return states;
    }

    public String getAvatar100() {
        return avatar100;
    }

    public String getAvatar180() {
        return avatar180;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean getExtraFlag() {
        return extraFlag;
    }

    /**
     * Aliases share fields: getVideochatAllow and getVideoChatAccess return the same value, as do
     * getRights and getStates, getLastVisit and getLastSeen, and getOnlineStatus and isOnline.
     */
    public String getVideochatAllow() {
        return videochatAllow;
    }

    /** "t" when the contact accepts video calls. */
    public String getVideoChatAccess() {
        return videochatAllow;
    }

    /** The account states, which carry the rights (e.g. "admin"). */
    public List<String> getRights() {
        return states;
    }

    /** Deleted without keeping mail (extraFlag holds the allow-mail flag of a deleted account). */
    public boolean isDeletedPermanently() {
        // Example: states ["deleted"] with extraFlag false gives true; with extraFlag true, or
        // with no deleted tag, the result is false.
        return isDeleted() && !extraFlag;
    }

    public String getLastVisit() {
        return lastSeen;
    }

    public boolean getOnlineStatus() {
        return online;
    }

    /** The 180 px avatar, else the 100 px one. */
    public String getAvatarUrl() {
        // If both small avatars are null the result is null; avatar360, avatar540 and avatarBig
        // are never consulted.
        return avatar180 != null ? avatar180 : avatar100;
    }

    /** The sex, which picks the placeholder avatar. */
    public String getAvatarType() {
        return sex;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them; the flags argument is not
     * used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.login);
        dest.writeString(this.name);
        dest.writeInt(this.age);
        dest.writeString(this.sex);
        dest.writeLong(this.avatar);
        dest.writeString(this.avatar100);
        dest.writeString(this.avatar180);
        dest.writeString(this.avatar360);
        dest.writeString(this.avatar540);
        dest.writeString(this.avatarBig);
        dest.writeStringList(this.states);
        dest.writeString(this.country);
        dest.writeString(this.region);
        dest.writeString(this.city);
        dest.writeString(this.metro);
        dest.writeString(this.zodiac);
        dest.writeString(this.birth);
        dest.writeInt(this.vip ? 1 : 0);
        dest.writeInt(this.photosCount);
        dest.writeInt(this.hasPhone ? 1 : 0);
        // The array sits between hasPhone and interests, so the reading side must consume it at
        // that spot even though it does not keep it.
        dest.writeDoubleArray(this.location);
        dest.writeStringList(this.interests);
        dest.writeString(this.interestAge);
        dest.writeInt(this.blocked ? 1 : 0);
        dest.writeInt(this.favorite ? 1 : 0);
        dest.writeInt(this.notifyOnline ? 1 : 0);
        dest.writeInt(this.moderated ? 1 : 0);
        dest.writeInt(this.strawberry ? 1 : 0);
        dest.writeInt(this.cityId);
        dest.writeInt(this.regionId);
        dest.writeInt(this.countryId);
        dest.writeString(this.zodiacSign);
        dest.writeString(this.lastUp);
        dest.writeInt(this.inCommunity ? 1 : 0);
        dest.writeString(this.langCode);
        dest.writeString(this.sexState);
        dest.writeString(this.email);
        dest.writeInt(this.emailStatus);
        dest.writeInt(this.inSearch ? 1 : 0);
        dest.writeInt(this.invisible ? 1 : 0);
        dest.writeStringList(this.targets);
        dest.writeString(this.lastSeen);
        dest.writeInt(this.online ? 1 : 0);
        dest.writeInt(this.metroId);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.cropX);
        dest.writeInt(this.cropY);
        dest.writeInt(this.cropW);
        dest.writeInt(this.cropH);
        dest.writeInt(this.visitorsDay);
        dest.writeInt(this.visitorsWeek);
        dest.writeInt(this.rating);
        dest.writeInt(this.recommendUp ? 1 : 0);
        dest.writeInt(this.vipNoHidden ? 1 : 0);
        dest.writeInt(this.extraFlag ? 1 : 0);
        // The check is written as "t".equals, so a null field writes 0 without throwing.
        dest.writeInt("t".equals(this.videochatAllow) ? 1 : 0);
    }

}

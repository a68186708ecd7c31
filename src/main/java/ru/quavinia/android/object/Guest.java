/*
 * Holds one guest entry on top of BaseUserInfo: profile fields, a list of interests, five flags, a
 * visit time in epoch milliseconds, a separate lastTms string and a source name. writeToParcel and
 * the Parcel constructor walk the same nineteen own fields in the same order, then hand the rest
 * of the parcel to writeBase and readBase. getVisitDay derives a start-of-day value from
 * visitTime, while getTimestamp and setTimestamp are a second name for that same field.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.utils.HasAvatar;

public class Guest extends BaseUserInfo implements HasAvatar {

	private String name;
	private String avatarUrl;
	private String city;
	private String thumbnailUrl;
	private int age;
	private String status;
	private String nickname;
	private String signature;
	private String occupation;
	private String birthplace;
	private List<String> interests;
	private boolean online;
	private boolean verified;
	private boolean blocked;
	private boolean favorite;
	private boolean premium;
	private long visitTime;
	private String sourceName;
	private String lastTms;

	public Guest() {
	}

	/**
	 * Own fields come first and readBase comes last, mirroring writeToParcel; moving readBase
	 * earlier would make the base class read this class's strings.
	 */
	public Guest(Parcel in) {
			this.name = in.readString();
			this.avatarUrl = in.readString();
			this.city = in.readString();
			this.thumbnailUrl = in.readString();
			this.age = in.readInt();
			this.status = in.readString();
			this.nickname = in.readString();
			this.signature = in.readString();
			this.occupation = in.readString();
			this.birthplace = in.readString();
			this.interests = new LinkedList<>();
			// readStringList fills the empty list made just above.
			in.readStringList(interests);
			this.online = in.readInt() == 1;
			this.verified = in.readInt() == 1;
			this.blocked = in.readInt() == 1;
			this.favorite = in.readInt() == 1;
			this.premium = in.readInt() == 1;
			this.visitTime = in.readLong();
			this.sourceName = in.readString();
			this.lastTms = in.readString();
			readBase(in);
	}

	@Override
	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setVisitTime(long visitTime) {
		this.visitTime = visitTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Keeps the caller's list itself; getInterests hands back that same object, so changes on
	 * either side are shared.
	 */
	public void setInterests(List<String> interests) {
		this.interests = interests;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	@Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	@Override
	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	@Override
	public List<String> getInterests() {
		return interests;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}

	@Override
	public boolean isBlocked() {
		return blocked;
	}

	@Override
	public String getCity() {
		return city;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public String getBirthplace() {
		return birthplace;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

    @Override
    public boolean isVerified() {
		return verified;
    }

    public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

    @Override
    public boolean isOnline() {
		return online;
    }

    public void setBirthplace(String birthplace) {
		this.birthplace = birthplace;
	}

	@Override
	public String getNickname() {
		return nickname;
	}


	public String getName() {
		return name;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public long getVisitTime() {
		return visitTime;

	}

	/** The visit time moved to the start of its day. */
	public long getVisitDay() {
		// Calendar.getInstance uses the default time zone, so the day boundary is local midnight.
		// A visit at 14:30:15.250 local time becomes 00:00:00.000 of that date, and every visit on
		// the same local day gives the same value.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(visitTime);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/** Same value as the visit time. */
	public long getTimestamp() {
		return visitTime;
	}

	/**
	 * Writes visitTime, so getVisitTime, getTimestamp and getVisitDay all change; lastTms is not
	 * touched.
	 */
	public void setTimestamp(long timestamp) {
		this.visitTime = timestamp;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	/** The visit time as the server sent it (yyyy-MM-dd HH:mm:ss). */
	public String getLastTms() {
		return lastTms;
	}

	/**
	 * Kept apart from visitTime; setting one never updates the other.
	 */
	public void setLastTms(String lastTms) {
		this.lastTms = lastTms;
	}

	public boolean isPremium() {
		return premium;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.avatarUrl);
		dest.writeString(this.city);
		dest.writeString(this.thumbnailUrl);
		dest.writeInt(this.age);
		dest.writeString(this.status);
		dest.writeString(this.nickname);
		dest.writeString(this.signature);
		dest.writeString(this.occupation);
		dest.writeString(this.birthplace);
		dest.writeStringList(this.interests);
		dest.writeInt(this.online ? 1 : 0);
		dest.writeInt(this.verified ? 1 : 0);
		dest.writeInt(this.blocked ? 1 : 0);
		dest.writeInt(this.favorite ? 1 : 0);
		dest.writeInt(this.premium ? 1 : 0);
		dest.writeLong(this.visitTime);
		dest.writeString(this.sourceName);
		dest.writeString(this.lastTms);
		// Base fields go last, after this class's nineteen values, matching readBase at the end of
		// the Parcel constructor.
		writeBase(dest);
	}

	/**
	 * Android looks up this public static field by name to rebuild Guest objects from a Parcel;
	 * newArray supplies typed arrays.
	 */
	public static final Creator<Guest> CREATOR = new Creator<Guest>() {
		@Override
		public Guest createFromParcel(Parcel source) {
			return new Guest(source);
		}

		@Override
		public Guest[] newArray(int size) {
			return new Guest[size];
		}
	};
}

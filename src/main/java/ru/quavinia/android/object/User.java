/*
 * Holds one user's profile fields and parcels them in a fixed order, which the Parcel constructor
 * reads back field by field. The long constructor also pushes the interest list into the
 * AppPreferences instance, so building a User that way changes app-wide preferences; unparcelling
 * does not. The getters at the end read the same fields under other names. getDisplayName picks an
 * avatar URL by screen density.
 */
package ru.quavinia.android.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashSet;

import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.HasAvatar;

public class User implements Parcelable, HasAvatar {
	private String userId;
	private String name;
	/**
	 * Age is stored as a short but parcelled as an int and narrowed back on read.
	 */
	private short age;
	private String city;
	private Long lastSeenTime;
	private String avatarSmall;
	private String avatarLarge;
	private String country;
	private String regionName;
	private String status;
	private String relationship;
	private String education;
	private String job;
	private String about;
	private boolean online;
	private boolean verified;
	private int visits = 0;
	private boolean favorite;
	private boolean visible;
	private boolean newUser;
	private ArrayList<String> interests = new ArrayList<>();
	private boolean canMessage;
	private boolean premium;
	private String avatarMedium;
	private int rating;
	private int photoCount;
	private int friendCount;
	private String bio;

	public User() {
	}

	public User(String userId, String name, short age, String city, Long lastSeenTime,
			String avatarSmall, String avatarLarge, String country, String regionName,
			String status, String relationship, String education, String job, boolean online, int visits,
			boolean verified, ArrayList<String> interests, String about, boolean favorite,
			boolean visible, boolean newUser, boolean canMessage, boolean premium, int rating, int photoCount,
			int friendCount, String bio) {
		this.userId = userId;
		this.name = name;
		this.age = age;
		this.city = city;
		this.lastSeenTime = lastSeenTime;
		this.avatarSmall = avatarSmall;
		this.avatarLarge = avatarLarge;
		this.country = country;
		this.regionName = regionName;
		this.status = status;
		this.relationship = relationship;
		this.education = education;
		this.job = job;
		this.online = online;
		this.visits = visits;
		this.verified = verified;
		this.interests = interests;
		this.about = about;
		this.favorite = favorite;
		this.visible = visible;
		this.newUser = newUser;
		this.canMessage = canMessage;
		this.premium = premium;
		this.rating = rating;
		this.photoCount = photoCount;
		this.friendCount = friendCount;
		this.bio = bio;

		// This runs for every use of this constructor, including from UserCommon. It sets the
		// shared flag and, when the list is non-null, the shared search interests.
		saveInterests(interests);
	}

	/**
	 * Sets the achtung preference to true when the list contains any of the three listed keys, and
	 * to false otherwise, including for a null list. A non-null list is also stored as a set, so
	 * duplicates collapse. Example: ["interest_guys", "x", "x"] stores {interest_guys, x} and sets
	 * achtung to true.
	 */
	private void saveInterests(ArrayList<String> interests) {
		boolean achtung = false;
		if (interests != null) {
			if (interests.contains("interest_maried")
					|| interests.contains("interest_lesby")
					|| interests.contains("interest_guys")) {
				achtung = true;
			}

			HashSet<String> set = new HashSet<>(interests);
			AppPreferences.getInstance().setSearchInterests(set);
		}

		AppPreferences.getInstance().setAchtung(achtung);
	}

	/**
	 * Reads in the exact order writeToParcel writes. bio occupies two slots, and the later read
	 * overwrites the earlier one with the same value.
	 */
	public User(Parcel parcel) {
		userId = parcel.readString();
		name = parcel.readString();
		age = (short) parcel.readInt();
		city = parcel.readString();
		long readLastSeenTime = parcel.readLong();
		// -1 is the null marker, so a stored time of -1 itself comes back as null.
		lastSeenTime = readLastSeenTime == -1 ? null : readLastSeenTime;
		avatarSmall = parcel.readString();
		avatarLarge = parcel.readString();
		avatarMedium = parcel.readString();
		bio = parcel.readString();
		country = parcel.readString();
		regionName = parcel.readString();
		status = parcel.readString();
		relationship = parcel.readString();
		education = parcel.readString();
		job = parcel.readString();
		// online and verified travel as bytes, unlike the later flags, which travel as ints; the
		// reads must keep these widths.
		online = parcel.readByte() != 0;
		visits = parcel.readInt();
		verified = parcel.readByte() != 0;
		interests = new ArrayList<>();
		// A failure while reading the interest list is logged to Crashlytics instead of aborting
		// the whole unparcel, and reading then moves on to about.
		try {
			parcel.readStringList(interests);
		} catch (Exception e) {
			Crashlytics.log(Log.DEBUG, "user_interests_error", e.getMessage());
			Crashlytics.logException(e);
		}
		about = parcel.readString();
		favorite = parcel.readInt() == 1;
		visible = parcel.readInt() == 1;
		newUser = parcel.readInt() == 1;
		canMessage = parcel.readInt() == 1;
		premium = parcel.readInt() == 1;
		rating = parcel.readInt();
		photoCount = parcel.readInt();
		friendCount = parcel.readInt();
		bio = parcel.readString();
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Returns an avatar URL, not a name. At densityDpi 320 or above it prefers the large avatar
	 * and falls back to the small one; below 320 it does the reverse. Example: at 480 with only a
	 * small avatar set it returns the small URL, and with neither set it returns null.
	 */
	public String getDisplayName(final Context context) {
		final int screenDensity = context.getResources().getDisplayMetrics().densityDpi;

		String displayName;
		if (screenDensity >= 320) {
			displayName = getAvatarLarge();
			if (displayName == null) {
				displayName = getAvatarSmall();
			}
		} else {
			displayName = getAvatarSmall();
			if (displayName == null) {
				displayName = getAvatarLarge();
			}
		}

		return displayName;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getName() {
		return name;
	}

	public void setNewUser(boolean newUser) {
		this.newUser = newUser;
	}

	public short getAge() {
		return age;
	}

	public void setFavorite(boolean favorite) {
		this.visible = favorite;
	}

	public String getCity() {
		return city;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAvatarSmall() {
		return avatarSmall;
	}

	public String getAvatarLarge() {
		return avatarLarge;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * hasAvatar reports premium and hasDefaultAvatar reports canMessage, the fields the mapping
	 * below calls strawberry and moderated.
	 */
	@Override
	public boolean hasAvatar() {
		return premium;
	}

	@Override
	public boolean hasDefaultAvatar() {
		return canMessage;
	}

	/** has_phone. */
	public boolean isVerified() {
		return verified;
	}

	public String getEducation() {
		return education;
	}

	public String getJob() {
		return job;
	}

	public boolean isOnline() {
		return online;
	}

	public ArrayList<String> getInterests() {
		return interests;
	}

	public String getAbout() {
		return about;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isNewUser() {
		return newUser;
	}

	public boolean isFavorite() {
		return visible;
	}

	public int getRating() {
		return rating;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public int getFriendCount() {
		return friendCount;
	}

	public Long getLastSeenTime() {
		return lastSeenTime;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(userId);
		parcel.writeString(name);
		parcel.writeInt(age);
		parcel.writeString(city);
		// A null time is written as -1, the marker the Parcel constructor turns back into null.
		parcel.writeLong(lastSeenTime == null ? -1 : lastSeenTime);
		parcel.writeString(avatarSmall);
		parcel.writeString(avatarLarge);
		parcel.writeString(avatarMedium);
		parcel.writeString(bio);
		parcel.writeString(country);
		parcel.writeString(regionName);
		parcel.writeString(status);
		parcel.writeString(relationship);
		parcel.writeString(education);
		parcel.writeString(job);
		parcel.writeByte((byte) (online ? 1 : 0));
		parcel.writeInt(visits);
		parcel.writeByte((byte) (verified ? 1 : 0));
		// The list is read back into the fresh ArrayList the Parcel constructor creates, inside
		// its try block.
		parcel.writeStringList(interests);
		parcel.writeString(about);
		parcel.writeInt(favorite ? 1 : 0);
		parcel.writeInt(visible ? 1 : 0);
		parcel.writeInt(newUser ? 1 : 0);
		parcel.writeInt(canMessage ? 1 : 0);
		parcel.writeInt(premium ? 1 : 0);
		parcel.writeInt(rating);
		parcel.writeInt(photoCount);
		parcel.writeInt(friendCount);
		// This second copy of bio matches the final read in the Parcel constructor. UserCommon
		// appends its own fields after it.
		parcel.writeString(bio);
	}

	/**
	 * Builds plain User objects; UserCommon declares its own CREATOR for its longer layout.
	 */
	public static final Creator<User> CREATOR = new Creator<User>() {

		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	/*
	 * Getters by meaning. UserInfoOperation fills the fields in constructor order, so the login is
	 * in userId, the sex in city, the main photo id in lastSeenTime, the birthday in job, is_vip in
	 * online, the acquaintance ages in about, is_blocked in favorite, is_notify_online in newUser,
	 * moderated in canMessage and strawberry in premium.
	 */
	public String getLogin() {
		return userId;
	}

	public String getSex() {
		return city;
	}

	public String getGender() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getBirthday() {
		return job;
	}

	public Long getMainPhotoId() {
		return lastSeenTime;
	}

	/**
	 * Makes the same density-based choice as getDisplayName.
	 */
	public String getAvatarUrl(Context context) {
		return getDisplayName(context);
	}

	public boolean isVip() {
		return online;
	}

	public boolean isBlocked() {
		return favorite;
	}

	public void setBlocked(boolean blocked) {
		this.favorite = blocked;
	}

	/** Whether the viewer is told when this user comes online. */
	public boolean isSubscribed() {
		return newUser;
	}

	/**
	 * Writes newUser, the same field that isSubscribed and isNewUser read.
	 */
	public void setSubscribed(boolean subscribed) {
		this.newUser = subscribed;
	}

	public boolean isModerated() {
		return canMessage;
	}

	public boolean isStrawberry() {
		return premium;
	}

	public ArrayList<String> getAcquaintanceInterests() {
		return interests;
	}

	public String getAcquaintanceAges() {
		return about;
	}
}

/*
 * Abstract parcelable base for user-list rows: it stores login, sex, zodiac, avatar, last-seen
 * time, account states and two flags, while subclasses supply name, city, age and online. A
 * subclass's parcel constructor reads its own fields and then calls readBase. Its writeToParcel
 * writes its own fields and then calls writeBase, so both sides keep one order. The optional
 * getters return null or false until a subclass overrides them.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.utils.HasAvatar;

/**
 * Common base of the user lists (guests, likers, favourites, blocked, view history). It keeps the
 * fields every list row carries; subclasses parcel them with readBase/writeBase after their own.
 */
public abstract class BaseUserInfo implements Parcelable, HasAvatar {

	private String login;
	private String sex;
	private String zodiac;
	private String avatar;
	private String lastSeen;
	/**
	 * Starts empty so that isVisible sees no states; setStates or readBase can replace it with
	 * null.
	 */
	private List<String> states = new ArrayList<>();
	private boolean moderated;
	private boolean strawberry;

	public abstract int getAge();

	public abstract String getCity();

	public abstract String getName();

	public abstract boolean isOnline();

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getZodiac() {
		return zodiac;
	}

	public void setZodiac(String zodiac) {
		this.zodiac = zodiac;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Both avatar getters return the same single stored URL; no separate thumbnail is kept.
	 */
	public String getAvatarUrl() {
		return avatar;
	}

	public String getThumbnailUrl() {
		return avatar;
	}

	public String getLastSeen() {
		return lastSeen;
	}

	public void setLastSeen(String lastSeen) {
		this.lastSeen = lastSeen;
	}

	/** The account states from the server ("deleted", "banned", …). */
	public List<String> getStatus() {
		return states;
	}

	public void setStates(List<String> states) {
		this.states = states;
	}

	/**
	 * Returns the same list object as getStatus, not a copy.
	 */
	public List<String> getTags() {
		return states;
	}

	/** False for a deleted or banned account. */
	public boolean isVisible() {
		// A null state list counts as visible. For example, ["banned"] gives false, while
		// ["online"] gives true.
		List<String> s = getStatus();
		return s == null || !(s.contains("deleted") || s.contains("banned"));
	}

	public boolean isModerated() {
		return moderated;
	}

	public void setModerated(boolean moderated) {
		this.moderated = moderated;
	}

	public boolean isStrawberry() {
		return strawberry;
	}

	public void setStrawberry(boolean strawberry) {
		this.strawberry = strawberry;
	}

	/** Avatar presence comes from the strawberry flag, as in Uinfo and SearchResult. */
	@Override
	public boolean hasAvatar() {
		return strawberry;
	}

	/**
	 * hasDefaultAvatar is driven by the moderated flag.
	 */
	@Override
	public boolean hasDefaultAvatar() {
		return moderated;
	}

	/** Not stored for every list; subclasses that have it override. */
	public String getAbout() {
		return null;
	}

	public String getBirthplace() {
		return null;
	}

	public List<String> getInterests() {
		return null;
	}

	public String getNickname() {
		return null;
	}

	public boolean isBlocked() {
		return false;
	}

	public boolean isRecent() {
		return false;
	}

	public boolean isVerified() {
		return false;
	}

	/**
	 * Reads in exactly the order writeBase writes. It must run after the subclass has read its own
	 * fields, and each boolean is an int where 1 means true.
	 */
	protected void readBase(Parcel in) {
		login = in.readString();
		sex = in.readString();
		zodiac = in.readString();
		avatar = in.readString();
		lastSeen = in.readString();
		// createStringArrayList returns null when a null list was written, so states can be null
		// after unparcelling.
		states = in.createStringArrayList();
		moderated = in.readInt() == 1;
		strawberry = in.readInt() == 1;
	}

	protected void writeBase(Parcel dest) {
		dest.writeString(login);
		dest.writeString(sex);
		dest.writeString(zodiac);
		dest.writeString(avatar);
		dest.writeString(lastSeen);
		dest.writeStringList(states);
		dest.writeInt(moderated ? 1 : 0);
		dest.writeInt(strawberry ? 1 : 0);
	}
}

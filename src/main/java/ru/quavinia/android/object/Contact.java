/*
 * Parcelable message-list row that wraps a nested Person and adds counters, the last message id,
 * account states and the video flag. The public constructor builds the Person from flat values.
 * writeToParcel flattens Person back out in the same order in which the parcel constructor passes
 * reads to Person, so the two must change together. Only unreadCount can change after
 * construction.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.utils.HasAvatar;

/**
 * Row of a message folder (messages/contact-list): the other user, message counters, the last
 * message id and whether the user accepts video calls. model.chat.ChatContact is the same row for
 * the Retrofit chat list.
 */
public class Contact implements Parcelable {

	private final Person user;
	private final String videochatAllow;
	private final int totalCount;
	/**
	 * The only non-final field, so setUnreadCount can update the count on an existing row.
	 */
	private int unreadCount;
	private final long lastMessageId;
	private final ArrayList<String> states;

	public Contact(String login, String name, short age, String sex, boolean online, String videochatAllow,
			String lastSeen, String avatar100, String avatar180, int totalCount, int unreadCount,
			long lastMessageId, ArrayList<String> states, boolean moderated, boolean strawberry) {
		this.user = new Person(login, name, age, sex, online, lastSeen, avatar100, avatar180, moderated, strawberry);
		this.videochatAllow = videochatAllow;
		this.totalCount = totalCount;
		this.unreadCount = unreadCount;
		this.lastMessageId = lastMessageId;
		this.states = states;
	}

	public Contact(Parcel in) {
		// Java evaluates arguments left to right, so the reads follow Person's parameter order:
		// login, name, age, sex, online, lastSeen, avatar100, avatar180, moderated, strawberry.
		// The age was written as an int and is narrowed back to short here.
		this.user = new Person(in.readString(), in.readString(), (short) in.readInt(), in.readString(),
				in.readInt() == 1, in.readString(), in.readString(), in.readString(), in.readInt() == 1,
				in.readInt() == 1);
		this.videochatAllow = in.readString();
		this.totalCount = in.readInt();
		this.unreadCount = in.readInt();
		this.lastMessageId = in.readLong();
		// Null when a null list was written, so getUserStatus can return null.
		this.states = in.createStringArrayList();
	}

	public Person getUser() {
		return user;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public long getLastMessageId() {
		return lastMessageId;
	}

	/** The other user's account states ("deleted", "banned", …). */
	public List<String> getUserStatus() {
		return states;
	}

	/** videochat_allow "t". */
	public boolean isVideochatEnabled() {
		// Any other value, including null, means disabled; putting the constant first avoids a
		// NullPointerException on null.
		return "t".equals(videochatAllow);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Contact may read Person's private fields directly because an enclosing class can access
		// its nested class's private members.
		dest.writeString(user.login);
		dest.writeString(user.name);
		// The short age widens to int here; the parcel constructor casts it back with (short).
		dest.writeInt(user.age);
		dest.writeString(user.sex);
		dest.writeInt(user.online ? 1 : 0);
		dest.writeString(user.lastSeen);
		dest.writeString(user.avatar100);
		dest.writeString(user.avatar180);
		dest.writeInt(user.moderated ? 1 : 0);
		dest.writeInt(user.strawberry ? 1 : 0);
		dest.writeString(videochatAllow);
		dest.writeInt(totalCount);
		dest.writeInt(unreadCount);
		dest.writeLong(lastMessageId);
		dest.writeStringList(states);
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		@Override
		public Contact createFromParcel(Parcel source) {
			return new Contact(source);
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};

	/** The other user of a contact row. */
	public static class Person implements HasAvatar {
		private final String login;
		private final String name;
		private final short age;
		private final String sex;
		private final boolean online;
		private final String lastSeen;
		private final String avatar100;
		private final String avatar180;
		private final boolean moderated;
		private final boolean strawberry;

		Person(String login, String name, short age, String sex, boolean online, String lastSeen,
				String avatar100, String avatar180, boolean moderated, boolean strawberry) {
			this.login = login;
			this.name = name;
			this.age = age;
			this.sex = sex;
			this.online = online;
			this.lastSeen = lastSeen;
			this.avatar100 = avatar100;
			this.avatar180 = avatar180;
			this.moderated = moderated;
			this.strawberry = strawberry;
		}

		/** The login, which identifies the user. */
		public String getId() {
			return login;
		}

		public String getName() {
			return name;
		}

		/**
		 * Widens the stored short to int.
		 */
		public int getAge() {
			return age;
		}

		public String getSex() {
			return sex;
		}

		public boolean isOnline() {
			return online;
		}

		public String getLastSeen() {
			return lastSeen;
		}

		/** The 180 px avatar, else the 100 px one. */
		public String getAvatarUrl() {
			// For example, if avatar180 is null and avatar100 is set, the result is avatar100; if
			// both are null, the result is null.
			return avatar180 != null ? avatar180 : avatar100;
		}

		@Override
		public boolean hasAvatar() {
			return strawberry;
		}

		@Override
		public boolean hasDefaultAvatar() {
			return moderated;
		}
	}
}

/*
 * Holds five long-poll connection strings, set once by a constructor and never changed, since
 * there are no setters. All five are parcelled as strings in field order: host, channelPrefix,
 * channelSuffix, queryParam, login. The parcel constructor must read them in that same order. No
 * value is checked, so any of them may be null.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Comet (long poll) connection settings from info/comet: host, channel prefix and suffix, the
 * query parameter name and the initial cursor (login).
 */
public class Comet implements Parcelable {

	private String host;
	private String channelPrefix;
	private String channelSuffix;
	private String queryParam;
	private String login;

	public Comet(String host, String channelPrefix, String channelSuffix, String queryParam, String login) {
		this.host = host;
		this.channelPrefix = channelPrefix;
		this.channelSuffix = channelSuffix;
		this.queryParam = queryParam;
		this.login = login;
	}

	public Comet(Parcel in) {
		this.host = in.readString();
		this.channelPrefix = in.readString();
		this.channelSuffix = in.readString();
		this.queryParam = in.readString();
		this.login = in.readString();
	}

	public String getHost() {
		return host;
	}

	public String getChannelPrefix() {
		return channelPrefix;
	}

	public String getChannelSuffix() {
		return channelSuffix;
	}

	public String getQueryParam() {
		return queryParam;
	}

	public String getLogin() {
		return login;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.host);
		dest.writeString(this.channelPrefix);
		dest.writeString(this.channelSuffix);
		dest.writeString(this.queryParam);
		dest.writeString(this.login);
	}

	/**
	 * Rebuilds settings from a parcel through the parcel constructor, reading the five strings in
	 * the order writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<Comet> CREATOR = new Parcelable.Creator<Comet>() {
		@Override
		public Comet createFromParcel(Parcel source) {
			return new Comet(source);
		}

		@Override
		public Comet[] newArray(int size) {
			return new Comet[size];
		}
	};
}

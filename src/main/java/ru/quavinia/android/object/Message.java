/*
 * Holds one message with its id, text, sender, an attachment URL with its own flag, and a read
 * flag, and moves these through a Parcel. Both flags travel as single bytes rather than ints.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Pattern;

public class Message implements Parcelable {

	private static Pattern photoLinkPattern = Pattern.compile(
			"<a(?:\\s+href=\"#\"|\\s+host=\"photo\"|\\s+resource=\"(.*?)\"){3}.*?>\\s*" +
					"<div.*?>\\s*</div>\\s*<img\\s+src=\"(.*?)\"\\s*/?>\\s*</a>");

	private long id;
	private String text;
	private String sender;
	private String attachmentUrl;
	private boolean hasAttachment;
	private boolean read;


	public Message() {
	}

	/**
	 * hasAttachment is taken as given and is not checked against attachmentUrl.
	 */
	public Message(long id, String text, String sender, String attachmentUrl,
				   boolean hasAttachment, boolean read) {
		this.id = id;
		this.text = text;
		this.sender = sender;
		this.attachmentUrl = attachmentUrl;
		this.hasAttachment = hasAttachment;
		this.read = read;
	}

	/**
	 * Each flag byte reads as true for any nonzero value; writeToParcel writes 1 or 0 in the same
	 * order as here.
	 */
	public Message(Parcel in) {
		this.id = in.readLong();
		this.text = in.readString();
		this.sender = in.readString();
		this.attachmentUrl = in.readString();
		this.hasAttachment = in.readByte() != 0;
		this.read = in.readByte() != 0;
	}

	public long getId() {
		return id;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/**
	 * Sets hasAttachment to true whatever URL is passed, null included; nothing in this class
	 * clears it again.
	 */
	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
		this.hasAttachment = true;
	}

	public String getSender() {
		return sender;
	}

	public boolean hasAttachment() {
		return hasAttachment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.text);
		dest.writeString(this.sender);
		dest.writeString(this.attachmentUrl);
		dest.writeByte((byte) (this.hasAttachment ? 1 : 0));
		dest.writeByte((byte) (this.read ? 1 : 0));
	}

	/**
	 * Android looks up this public static field by name to rebuild Message objects from a Parcel;
	 * newArray supplies typed arrays.
	 */
	public static final Creator<Message> CREATOR = new Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel source) {
			return new Message(source);
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};

	public boolean isRead() {
		return read;
	}
}

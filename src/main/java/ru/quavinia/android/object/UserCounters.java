/*
 * Mutable holder of the twelve server badge counters. The setters fill it field by field, and it
 * moves between components as a Parcelable. Only six counters have getters, under screen-level
 * names; the other six are only written to and read from the Parcel. Any counter that is never set
 * stays zero.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Badge counters of util:counters (cnt_ac, cnt_cc, cnt_cd, cnt_dc, cnt_dn, cnt_vc_unread, cnt_pc,
 * cnt_pr, cnt_cpc, unread, cash, cnt_sr). Messages are the unread messages, guests the new
 * visitors (cnt_vc_unread), likes the photo rates, comments the photo comments and notifications
 * the gifts, as in model.configuration.Counters.
 */
public class UserCounters implements Parcelable {

	private int cntAc;
	private int cntCc;
	private int cntCd;
	private int cntDc;
	private int cntDn;
	private int cntVcUnread;
	private int cntPc;
	private int cntPr;
	private int cntCpc;
	private int unread;
	private int cash;
	private int cntSr;

	/**
	 * Every counter starts at zero, the Java default for int fields, until a setter assigns it.
	 */
	public UserCounters() {
	}

	/**
	 * Reads the twelve ints in the same order writeToParcel writes them. A new counter must go in
	 * at the same position in both methods, or every later counter shifts by one slot; for
	 * example, inserting a field only here would make getCash return the value written for unread.
	 */
	public UserCounters(Parcel in) {
		this.cntAc = in.readInt();
		this.cntCc = in.readInt();
		this.cntCd = in.readInt();
		this.cntDc = in.readInt();
		this.cntDn = in.readInt();
		this.cntVcUnread = in.readInt();
		this.cntPc = in.readInt();
		this.cntPr = in.readInt();
		this.cntCpc = in.readInt();
		this.unread = in.readInt();
		this.cash = in.readInt();
		this.cntSr = in.readInt();
	}

	public void setCntAc(int cntAc) {
		this.cntAc = cntAc;
	}

	public void setCntCc(int cntCc) {
		this.cntCc = cntCc;
	}

	public void setCntCd(int cntCd) {
		this.cntCd = cntCd;
	}

	public void setCntDc(int cntDc) {
		this.cntDc = cntDc;
	}

	public void setCntDn(int cntDn) {
		this.cntDn = cntDn;
	}

	public void setCntVcUnread(int cntVcUnread) {
		this.cntVcUnread = cntVcUnread;
	}

	public void setCntPc(int cntPc) {
		this.cntPc = cntPc;
	}

	public void setCntPr(int cntPr) {
		this.cntPr = cntPr;
	}

	public void setCntCpc(int cntCpc) {
		this.cntCpc = cntCpc;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public void setCash(int cash) {
		this.cash = cash;
	}

	public void setCntSr(int cntSr) {
		this.cntSr = cntSr;
	}

	public int getCash() {
		return cash;
	}

	public int getMessages() {
		return unread;
	}

	public int getGuests() {
		return cntVcUnread;
	}

	public int getLikes() {
		return cntPr;
	}

	public int getComments() {
		return cntPc;
	}

	public int getNotifications() {
		return cntSr;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence defines the Parcel layout that the Parcel constructor reads back.
		dest.writeInt(this.cntAc);
		dest.writeInt(this.cntCc);
		dest.writeInt(this.cntCd);
		dest.writeInt(this.cntDc);
		dest.writeInt(this.cntDn);
		dest.writeInt(this.cntVcUnread);
		dest.writeInt(this.cntPc);
		dest.writeInt(this.cntPr);
		dest.writeInt(this.cntCpc);
		dest.writeInt(this.unread);
		dest.writeInt(this.cash);
		dest.writeInt(this.cntSr);
	}

	public static final Parcelable.Creator<UserCounters> CREATOR = new Parcelable.Creator<UserCounters>() {
		@Override
		public UserCounters createFromParcel(Parcel source) {
			return new UserCounters(source);
		}

		@Override
		public UserCounters[] newArray(int size) {
			return new UserCounters[size];
		}
	};
}

/*
 * Holds one payment record (transaction id, refunded and paid flags, description and amount),
 * filled by setters and carried through a Parcel with each flag as an int.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentHistory implements Parcelable {
    private String transactionId;
    private boolean refunded;
    private boolean paid;
    private String description;
    private int amount;

	public PaymentHistory() {
	}

	/**
	 * Reads in writeToParcel's order. A flag counts as true only when its int is 1, which is what
	 * writeToParcel writes for true, so any other value reads as false.
	 */
	public PaymentHistory(Parcel in) {
		this.transactionId = in.readString();
		this.refunded = in.readInt() == 1;
		this.paid = in.readInt() == 1;
		this.description = in.readString();
		this.amount = in.readInt();
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setRefunded(boolean refunded) {
		this.refunded = refunded;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// same order as the Parcel constructor reads
		dest.writeString(this.transactionId);
		dest.writeInt(this.refunded ? 1 : 0);
		dest.writeInt(this.paid ? 1 : 0);
		dest.writeString(this.description);
		dest.writeInt(this.amount);
	}

	/**
	 * Android looks up this public static field by name to rebuild PaymentHistory objects from a
	 * Parcel; newArray supplies typed arrays.
	 */
	public static final Creator<PaymentHistory> CREATOR = new Creator<PaymentHistory>() {
		@Override
		public PaymentHistory createFromParcel(Parcel source) {
			return new PaymentHistory(source);
		}

		@Override
		public PaymentHistory[] newArray(int size) {
			return new PaymentHistory[size];
		}
	};
}

/*
 * Holds ten on/off VIP feature flags and carries them through an Android Parcel as ten ints. Each
 * flag has a plain setter and getter and starts false. writeToParcel and the parcel constructor
 * list the flags in the same fixed order. That order, not the order of the accessors, decides
 * which int becomes which flag.
 */
package ru.quavinia.android.object.setting;

import android.os.Parcel;
import android.os.Parcelable;

public class VIPSetting implements Parcelable {

    /**
     * The field declaration order matches the Parcel order used below.
     */
    private boolean adFree;
    private boolean priorityListing;
    private boolean seeVisitors;
    private boolean hideProfile;
    private boolean unlimitedLikes;
    private boolean invisibleMode;
    private boolean superLikes;
    private boolean boostEnabled;
    private boolean readReceipts;
    private boolean incognito;

    public void setAdFree(boolean adFree) {
        this.adFree = adFree;
    }

    public boolean isAdFree() {
        return adFree;
    }

    public void setPriorityListing(boolean priorityListing) {
        this.priorityListing = priorityListing;
    }

    public boolean isPriorityListing() {
        return priorityListing;
    }

    public void setSeeVisitors(boolean seeVisitors) {
        this.seeVisitors = seeVisitors;
    }

    public boolean isSeeVisitors() {
        return seeVisitors;
    }

    public void setHideProfile(boolean hideProfile) {
        this.hideProfile = hideProfile;
    }

    public boolean isHideProfile() {
        return hideProfile;
    }

    public void setUnlimitedLikes(boolean unlimitedLikes) {
        this.unlimitedLikes = unlimitedLikes;
    }

    public boolean isUnlimitedLikes() {
        return unlimitedLikes;
    }

    public void setInvisibleMode(boolean invisibleMode) {
        this.invisibleMode = invisibleMode;
    }

    public boolean isInvisibleMode() {
        return invisibleMode;
    }

    public void setSuperLikes(boolean superLikes) {
        this.superLikes = superLikes;
    }

    public boolean isSuperLikes() {
        return superLikes;
    }

    public void setBoostEnabled(boolean boostEnabled) {
        this.boostEnabled = boostEnabled;
    }

    public boolean isBoostEnabled() {
        return boostEnabled;
    }

    public void setIncognito(boolean incognito) {
        this.incognito = incognito;
    }

    public boolean isIncognito() {
        return incognito;
    }

    public void setReadReceipts(boolean readReceipts) {
        this.readReceipts = readReceipts;
    }

    public boolean isReadReceipts() {
        return readReceipts;
    }

    public static final Parcelable.Creator<VIPSetting> CREATOR = new Parcelable.Creator<VIPSetting>() {
        public VIPSetting createFromParcel(Parcel in) {
            return new VIPSetting(in);
        }

        public VIPSetting[] newArray(int size) {
            return new VIPSetting[size];
        }
    };

    /**
     * Every flag starts false until it is set or read from a Parcel.
     */
    public VIPSetting() {
        super();
    }

    public VIPSetting(Parcel in) {
        // The reads mirror writeToParcel one by one, so the tenth int becomes incognito. Only the
        // value 1 gives true.
        adFree = in.readInt() == 1;
        priorityListing = in.readInt() == 1;
        seeVisitors = in.readInt() == 1;
        hideProfile = in.readInt() == 1;
        unlimitedLikes = in.readInt() == 1;
        invisibleMode = in.readInt() == 1;
        superLikes = in.readInt() == 1;
        boostEnabled = in.readInt() == 1;
        // readReceipts comes before incognito here and in writeToParcel, even though their
        // accessors appear the other way round.
        readReceipts = in.readInt() == 1;
        incognito = in.readInt() == 1;
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // true writes 1 and false writes 0. For example, adFree true and priorityListing false
        // send 1 then 0 as the first two ints.
        out.writeInt(adFree ? 1 : 0);
        out.writeInt(priorityListing ? 1 : 0);
        out.writeInt(seeVisitors ? 1 : 0);
        out.writeInt(hideProfile ? 1 : 0);
        out.writeInt(unlimitedLikes ? 1 : 0);
        out.writeInt(invisibleMode ? 1 : 0);
        out.writeInt(superLikes ? 1 : 0);
        out.writeInt(boostEnabled ? 1 : 0);
        out.writeInt(readReceipts ? 1 : 0);
        out.writeInt(incognito ? 1 : 0);
    }
}

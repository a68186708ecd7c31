/*
 * Holds a user's profile settings and carries them through an Android Parcel: account strings, a
 * last-visit timestamp, three numeric values, visibility flags and free-text fields. Each field
 * has a plain getter and setter with no checks. writeToParcel and the parcel constructor must keep
 * the same field order, with booleans sent as the ints 1 or 0. Two shared date formats are
 * declared as static constants.
 */
package ru.quavinia.android.object.setting;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

public class ProfileSettings implements Parcelable {

    private String login;
    private String email;
    /**
     * This is a long, so it travels with writeLong and readLong. An int read here would misalign
     * every field after it.
     */
    private long lastVisit;

    /**
     * No range is enforced on age, height or weight, and each stays 0 until a setter or the Parcel
     * supplies a value.
     */
    private int age;
    private int height;
    private int weight;

    private boolean visibleInSearch;
    private boolean showOnline;
    private boolean showPhotos;
    private String aboutMe;
    /**
     * Kept as a raw int code; the meaning of each value is not defined in this class.
     */
    private int maritalStatus;
    private String interests;
    private boolean showLocation;
    private boolean emailNotify;

    public String getLogin() {
        return login;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setLastVisit(long lastVisit) {
        this.lastVisit = lastVisit;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setVisibleInSearch(boolean visibleInSearch) {
        this.visibleInSearch = visibleInSearch;
    }

    public String getEmail() {
        return email;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailNotify(boolean emailNotify) {
        this.emailNotify = emailNotify;
    }

    public long getLastVisit() {
        return lastVisit;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public void setShowOnline(boolean showOnline) {
        this.showOnline = showOnline;
    }

    public int getAge() {
        return age;
    }

    public void setMaritalStatus(int maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    public void setShowPhotos(boolean showPhotos) {
        this.showPhotos = showPhotos;
    }

    public int getHeight() {
        return height;
    }

    public void setShowLocation(boolean showLocation) {
        this.showLocation = showLocation;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isVisibleInSearch() {
        return visibleInSearch;
    }

    public boolean isEmailNotify() {
        return emailNotify;
    }

    public boolean isShowOnline() {
        return showOnline;
    }

    public boolean isShowPhotos() {
        return showPhotos;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public int getMaritalStatus() {
        return maritalStatus;
    }

    public String getInterests() {
        return interests;
    }

    public boolean isShowLocation() {
        return showLocation;
    }

    public static final Parcelable.Creator<ProfileSettings> CREATOR = new Parcelable.Creator<ProfileSettings>() {
        public ProfileSettings createFromParcel(Parcel in) {
            return new ProfileSettings(in);
        }

        public ProfileSettings[] newArray(int size) {
            return new ProfileSettings[size];
        }
    };

    /**
     * The pattern gives the year, a two-digit month, then the day without padding.
     */
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-d");
    /**
     * Puts the day first, then the month and the year.
     */
    public static final SimpleDateFormat altDateFormat = new SimpleDateFormat("d-MM-yyy");

    public ProfileSettings() {
        super();
    }

    /**
     * Reads in exactly the order writeToParcel writes: login, email, lastVisit, the three ints,
     * then the mixed flags and strings.
     */
    public ProfileSettings(Parcel in) {
        login = in.readString();
        email = in.readString();
        lastVisit = in.readLong();

        age = in.readInt();
        height = in.readInt();
        weight = in.readInt();

        // Any int other than 1 reads as false.
        visibleInSearch = in.readInt() == 1;
        showOnline = in.readInt() == 1;
        showPhotos = in.readInt() == 1;
        aboutMe = in.readString();
        maritalStatus = in.readInt();
        interests = in.readString();
        showLocation = in.readInt() == 1;
        emailNotify = in.readInt() == 1;
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(login);
        out.writeString(email);
        out.writeLong(lastVisit);

        out.writeInt(age);
        out.writeInt(height);
        out.writeInt(weight);

        out.writeInt(visibleInSearch ? 1 : 0);
        out.writeInt(showOnline ? 1 : 0);
        out.writeInt(showPhotos ? 1 : 0);
        // aboutMe and interests sit between the boolean ints, so the constructor must read them at
        // the same positions.
        out.writeString(aboutMe);
        out.writeInt(maritalStatus);
        out.writeString(interests);
        out.writeInt(showLocation ? 1 : 0);
        out.writeInt(emailNotify ? 1 : 0);
    }
}

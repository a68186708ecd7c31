/*
 * A chat contact model that Gson fills from JSON, and that can be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order. The unread count can be changed in place. compareTo sorts contacts by last
 * message id, newest first.
 */
package ru.quavinia.android.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.model.common.BaseResult;

public class ChatContact extends BaseResult implements Parcelable, Comparable {

    /**
     * Android finds this public static CREATOR field by name when it rebuilds objects from a
     * Parcel.
     */
    public static final Creator<ChatContact> CREATOR = new Creator<ChatContact>() {
        @Override
        public ChatContact createFromParcel(Parcel source) {
            return new ChatContact(source);
        }

        @Override
        public ChatContact[] newArray(int size) {
            return new ChatContact[size];
        }
    };
    @SerializedName("login")
    @Expose
    private String login;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("age")
    @Expose
    private int age;
    @SerializedName("sex")
    @Expose
    private String sex;
    @SerializedName("avatar_100")
    @Expose
    private String avatar100;
    @SerializedName("avatar_180")
    @Expose
    private String avatar180;
    /**
     * The field stays null unless the JSON has a "state" key. A Parcel round trip always gives
     * back a list.
     */
    @SerializedName("state")
    @Expose
    private List<String> state = null;
    @SerializedName("count_total")
    @Expose
    private int countTotal;
    @SerializedName("count_unread")
    @Expose
    private int countUnread;
    @SerializedName("last_message_id")
    @Expose
    private String lastMessageId;
    @SerializedName("videochat_allow")
    @Expose
    private String videochatAllow;
    @SerializedName("is_online")
    @Expose
    private boolean online;
    @SerializedName("deleted_allow_mail")
    @Expose
    private boolean deletedAllowMail;
    @SerializedName("last_seen")
    @Expose
    private String lastSeen;
    @SerializedName("city")
    @Expose
    private String city;

    /**
     * A no-argument constructor, which Gson uses when it builds instances.
     */
    public ChatContact() {
    }

    /**
     * Each read must match the write order in writeToParcel. Swapping two string reads, such as
     * lastSeen and videochatAllow, would silently mix up their values.
     */
    protected ChatContact(Parcel in) {
        login = in.readString();
        name = in.readString();
        age = in.readInt();
        sex = in.readString();
        avatar100 = in.readString();
        avatar180 = in.readString();
        state = new ArrayList<>();
        in.readStringList(state);
        countTotal = in.readInt();
        countUnread = in.readInt();
        lastMessageId = in.readString();
        videochatAllow = in.readString();
        lastSeen = in.readString();
        // Booleans travel as ints: 1 means true and any other value false.
        online = in.readInt() == 1;
        deletedAllowMail = in.readInt() == 1;
        city = in.readString();
    }

    public String getLogin() {
        return login;
    }

    public void setCountUnread(int countUnread){
        this.countUnread = countUnread;
    }

    public String getName() {
        return name;
    }

    /**
     *
     * @param deltaCount - количество на сколько необходимо изменить countUnread, если 0 - сбросится в 0
     */
    public void adjustCountUnread(int deltaCount){
        // Zero is taken as a reset, not as "no change". A delta of 0 sets the count to 0 even when
        // it was, say, 5.
        if(deltaCount == 0){
            setCountUnread(0);
        }
        else{
            int curCount = getCountUnread();

            int updatedCount = curCount + deltaCount;

            // A change that would go below zero is ignored. With a count of 2, a delta of -3 gives
            // -1 and the count stays 2. A delta of -2 gives 0, which is applied.
            if(updatedCount > -1)
                setCountUnread(updatedCount);
        }
    }

    public int getAge() {
        return age;
    }

    /**
     * The comparison is reversed, so a larger id sorts first. For ids "5" and "9", calling it on 5
     * returns 1, and a sort gives 9 before 5.
     */
    @Override
    public int compareTo(Object another) {
        // Both ids are parsed with Long.valueOf. A null or non-numeric lastMessageId throws
        // NumberFormatException, and a non-ChatContact argument throws ClassCastException.
        long ownId = Long.valueOf(getLastMessageId());
        long anotherId = Long.valueOf(((ChatContact)another).getLastMessageId());
        if(anotherId > ownId)
            return 1;
        else if(anotherId == ownId)
            return 0;
        else
            return -1;
    }

    public String getSex() {
        return sex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 
     * @return
     *     The state
     */
    public List<String> getState() {
        return state;
    }

    public boolean isOnline() {
        return online;
    }

    public int getCountUnread() {
        return countUnread;
    }

    public String getVideochatAllow() {
        return videochatAllow;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public String getAvatar100() {
        return avatar100;
    }

    public String getAvatar180() {
        return avatar180;
    }

    public boolean isDeletedAllowMail() {
        return deletedAllowMail;
    }

    public String getCity() {
        return city;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(login);
        dest.writeString(name);
        dest.writeInt(age);
        dest.writeString(sex);
        dest.writeString(avatar100);
        dest.writeString(avatar180);
        dest.writeStringList(state);
        dest.writeInt(countTotal);
        dest.writeInt(countUnread);
        dest.writeString(lastMessageId);
        dest.writeString(videochatAllow);
        dest.writeString(lastSeen);
        dest.writeInt(online ? 1 : 0);
        dest.writeInt(deletedAllowMail ? 1 : 0);
        dest.writeString(city);
    }
}

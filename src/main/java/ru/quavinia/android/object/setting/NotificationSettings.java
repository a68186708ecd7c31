/*
 * Stores notification preferences as five strings and six booleans and carries them through an
 * Android Parcel. The setPush methods at the end are aliases that put push codes and flags into
 * these same fields. A push setter and its matching generic setter therefore overwrite each other,
 * and the getter returns whichever ran last. writeToParcel and the parcel constructor share one
 * fixed order: the five strings, then the six flags, each flag as an int.
 */
package ru.quavinia.android.object.setting;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationSettings implements Parcelable {

    /**
     * Also written by setPushMessage, and getRingtone returns the value from whichever of the two
     * setters ran last.
     */
    private String ringtone;
    private String vibration;
    private String ledColor;
    private String priority;
    private String language;

    /**
     * Each of these flags is sent over a Parcel as the int 1 for true and 0 for false.
     */
    private boolean rateEnabled;
    private boolean surpriseEnabled;
    private boolean commentEnabled;
    private boolean likeEnabled;
    private boolean messageEnabled;
    private boolean vipEnabled;

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public void setRateEnabled(boolean rateEnabled) {
        this.rateEnabled = rateEnabled;
    }

    public String getVibration() {
        return vibration;
    }

    public void setVibration(String vibration) {
        this.vibration = vibration;
    }

    public void setSurpriseEnabled(boolean surpriseEnabled) {
        this.surpriseEnabled = surpriseEnabled;
    }

    public String getLedColor() {
        return ledColor;
    }

    public void setLedColor(String ledColor) {
        this.ledColor = ledColor;
    }

    public void setCommentEnabled(boolean commentEnabled) {
        this.commentEnabled = commentEnabled;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setLikeEnabled(boolean likeEnabled) {
        this.likeEnabled = likeEnabled;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMessageEnabled(boolean messageEnabled) {
        this.messageEnabled = messageEnabled;
    }

    public boolean isRateEnabled() {
        return rateEnabled;
    }

    public void setVipEnabled(boolean vipEnabled) {
        this.vipEnabled = vipEnabled;
    }

    public boolean isSurpriseEnabled() {
        return surpriseEnabled;
    }

    public boolean isCommentEnabled() {
        return commentEnabled;
    }

    public boolean isLikeEnabled() {
        return likeEnabled;
    }

    public boolean isMessageEnabled() {
        return messageEnabled;
    }

    public boolean isVipEnabled() {
        return vipEnabled;
    }

    public String getLanguage() {
        return language;
    }

    public static final Parcelable.Creator<NotificationSettings> CREATOR = new Parcelable.Creator<NotificationSettings>() {
        public NotificationSettings createFromParcel(Parcel in) {
            return new NotificationSettings(in);
        }

        public NotificationSettings[] newArray(int size) {
            return new NotificationSettings[size];
        }
    };

    /**
     * Leaves every string null and every flag false until the setters run.
     */
    public NotificationSettings() {
        super();
    }

    public NotificationSettings(Parcel in) {
        // A Parcel has no field names, so this read order must match writeToParcel exactly. A
        // shifted read would put one setting's value into another, for example the vibration code
        // into ringtone.
        ringtone = in.readString();
        vibration = in.readString();
        ledColor = in.readString();
        priority = in.readString();
        language = in.readString();

        // Only the int 1 reads as true, and 0 or any other value gives false.
        rateEnabled = in.readInt() == 1;
        surpriseEnabled = in.readInt() == 1;
        commentEnabled = in.readInt() == 1;
        likeEnabled = in.readInt() == 1;
        messageEnabled = in.readInt() == 1;
        vipEnabled = in.readInt() == 1;
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(ringtone);
        out.writeString(vibration);
        out.writeString(ledColor);
        out.writeString(priority);
        out.writeString(language);

        // Booleans go out as 1 or 0 so that the constructor's == 1 test restores them. For
        // example, rateEnabled true writes 1, which reads back as true.
        out.writeInt(rateEnabled ? 1 : 0);
        out.writeInt(surpriseEnabled ? 1 : 0);
        out.writeInt(commentEnabled ? 1 : 0);
        out.writeInt(likeEnabled ? 1 : 0);
        out.writeInt(messageEnabled ? 1 : 0);
        out.writeInt(vipEnabled ? 1 : 0);
    }

    /*
     * Push settings share the fields of the mail settings, as the settings screen reads them:
     * message code (ringtone), photo comments (vibration), surprises (language), diary comments
     * (ledColor), articles (priority), people (rate), visitors (surprise), birthdays (vip), site
     * gifts (comment), site bonuses (like) and revoked (message).
     */
    public void setPushMessage(String code) {
        setRingtone(code);
    }

    public void setPushCommentPhoto(String code) {
        setVibration(code);
    }

    public void setPushSurprise(String code) {
        setLanguage(code);
    }

    public void setPushCommentDiary(String code) {
        setLedColor(code);
    }

    public void setPushArticle(String code) {
        setPriority(code);
    }

    /**
     * setPushPeoples(true) followed by setRateEnabled(false) leaves isRateEnabled false, because
     * both write rateEnabled.
     */
    public void setPushPeoples(boolean enabled) {
        setRateEnabled(enabled);
    }

    public void setPushVisitors(boolean enabled) {
        setSurpriseEnabled(enabled);
    }

    public void setPushBirthday(boolean enabled) {
        setVipEnabled(enabled);
    }

    public void setPushSiteGift(boolean enabled) {
        setCommentEnabled(enabled);
    }

    public void setPushSiteBonus(boolean enabled) {
        setLikeEnabled(enabled);
    }

    /**
     * The revoked flag ends up in messageEnabled and is read back through isMessageEnabled.
     */
    public void setPushRevoked(boolean revoked) {
        setMessageEnabled(revoked);
    }
}

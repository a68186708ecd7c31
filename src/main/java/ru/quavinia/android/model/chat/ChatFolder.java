/*
 * Holds one message folder as parsed by Gson: the fields map to the JSON keys sys_name,
 * folder_name, count, unread and error. The same class also holds the answer to adding or renaming
 * a folder, where only the error may be present. isSuccess decides success only from whether an
 * error object arrived.
 */
package ru.quavinia.android.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.model.common.Error;

/**
 * Message folder of messages/folders (sys_name, folder_name, count, unread), the Retrofit twin of
 * object.Folder. A folder-add/-rename answer is the same object, or {"error": …}.
 */
public class ChatFolder {

    @Expose
    @SerializedName("sys_name")
    private String sysName;

    @Expose
    @SerializedName("folder_name")
    private String name;

    @Expose
    @SerializedName("count")
    private int messageCount;

    @Expose
    @SerializedName("unread")
    private int unreadCount;

    @Expose
    @SerializedName("error")
    private Error error;

    /**
     * Gson needs this no-argument constructor to create the object before it fills the fields, so
     * the counts stay 0 until a value is parsed.
     */
    public ChatFolder() {
    }

    /**
     * Builds a folder locally with zero counts and no error, so isSuccess returns true for it.
     */
    public ChatFolder(String sysName, String name) {
        this.sysName = sysName;
        this.name = name;
    }

    /** The system name (inbox, favorites, trash, black or a custom one). */
    public String getId() {
        return sysName;
    }

    public String getSysName() {
        return sysName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public Error getError() {
        return error;
    }

    /**
     * True whenever no error object was parsed, even if every other field is empty or missing.
     */
    public boolean isSuccess() {
        return error == null;
    }
}

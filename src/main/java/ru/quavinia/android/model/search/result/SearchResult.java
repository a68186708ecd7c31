/*
 * Holds one search-result profile read by Gson: login, name, age, sex, lists of states, interests
 * and targets, a photo count, several flags and an avatar string. The Boolean flag getters turn a
 * missing value into false, so they never return null and can be unboxed directly. The HasAvatar
 * checks are answered from the strawberry and moderated flags.
 */
package ru.quavinia.android.model.search.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.utils.HasAvatar;

@SuppressWarnings("unused")
public class SearchResult implements HasAvatar {

    @Expose
    @SerializedName("login")
    private String login;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("age")
    private Integer age;

    @Expose
    @SerializedName("sex")
    private String sex;

    @Expose
    @SerializedName("state")
    private List<String> states = null;

    @Expose
    @SerializedName("interest")
    private List<String> interests = null;

    @Expose
    @SerializedName("target")
    private List<String> targets = null;

    @Expose
    @SerializedName("photos_count")
    private Integer photosCount;

    @Expose
    @SerializedName("is_online")
    private Boolean online;

    @Expose
    @SerializedName("strawberry")
    private Boolean strawberry;

    @Expose
    @SerializedName("moderated")
    private Boolean moderated;

    @Expose
    @SerializedName("other_photos")
    private List<Object> otherPhotos = null;

    @Expose
    @SerializedName("avatar_540")
    private String avatar;


    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public Integer getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    /**
     * May be null when photos_count is absent; unlike the flags it has no default.
     */
    public Integer getPhotosCount() {
        return photosCount;
    }

    public Boolean isOnline() {
        // A missing or null is_online becomes false.
        return online == null ? false : online;
    }

    public Boolean isStrawberry() {
        return strawberry == null ? false : strawberry;
    }

    @Override
    public boolean hasAvatar() {
        // Reports the strawberry flag, not whether the avatar string is set, so a profile with an
        // avatar value but no strawberry flag answers false.
        return isStrawberry();
    }

    @Override
    public boolean hasDefaultAvatar() {
        // Backed by the moderated flag; a missing flag answers false.
        return isModerated();
    }

    public Boolean isModerated() {
        return moderated == null ? false: moderated;
    }

    public String getAvatar() {
        return avatar;
    }
}

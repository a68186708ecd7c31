/*
 * Holds one contact row for the hidden-photos screen and moves it between components as a
 * Parcelable. The Parcel constructor and writeToParcel must handle the fields in the same order,
 * and CREATOR uses that constructor to rebuild instances.
 */
package ru.quavinia.android.`object`.setting

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import ru.quavinia.android.utils.HasAvatar
import ru.quavinia.android.utils.PluralHelper
import ru.open24.android.R

data class HiddenContact(
        val login: String?,
        val name: String?,
        val age: Int,
        val sex: String?,
        val state: ArrayList<String>?,
        var is_friend: Boolean,
        val avatar_100: String?,
        val avatar_180: String?) : Parcelable, HasAvatar {

    /**
     * This contact always reports a default avatar and never its own, whatever avatar_100 and
     * avatar_180 hold.
     */
    override fun hasDefaultAvatar(): Boolean = true

    override fun hasAvatar(): Boolean = false

    /**
     * Reads fields in exactly the order writeToParcel writes them; any reordering on one side
     * shifts every later value.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.createStringArrayList(),
            1 == source.readInt(),
            source.readString(),
            source.readString()
    )

    /**
     * The plural form comes from the ages resource chosen by age, so 1, 2 and 5 can yield
     * different wordings.
     */
    fun getAgeText(context: Context): String {
        return PluralHelper.getQuantityString2(context, R.plurals.ages, age)
    }

    override fun describeContents() = 0

    /**
     * dest is never null: Parcelable.writeToParcel takes a non-null Parcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int): Unit = with(dest) {
        this?.writeString(login)
        this?.writeString(name)
        this?.writeInt(age)
        this?.writeString(sex)
        this?.writeStringList(state)
        // The Boolean is stored as 1 or 0, and the constructor restores it with 1 == readInt(), so
        // any other value reads back as false.
        this?.writeInt((if (is_friend) 1 else 0))
        this?.writeString(avatar_100)
        this?.writeString(avatar_180)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HiddenContact> = object : Parcelable.Creator<HiddenContact> {
            override fun createFromParcel(source: Parcel): HiddenContact = HiddenContact(source)
            override fun newArray(size: Int): Array<HiddenContact?> = arrayOfNulls(size)
        }
    }
}

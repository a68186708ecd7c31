/*
 * Shows a list of hidden contacts, each row with an avatar, a name, age text and a checkbox bound
 * to the contact's is_friend flag. getView reuses recycled rows through a ListRowHolder kept in
 * the row's tag. A checkbox click writes the new state back into the shared contacts list and
 * then, if setCallback supplied a listener, reports the contact's login and state to it.
 */
package ru.quavinia.android.ui.photo.hidden

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions

import ru.quavinia.android.glide.GlideApp
import ru.quavinia.android.`object`.setting.HiddenContact
import ru.quavinia.android.utils.PhotosUtils
import ru.quavinia.android.utils.UserUtil
import ru.quavinia.android.utils.interfaces.ChangeUserStateCallback
import ru.open24.android.R

class ListAllowedAdapter(
    private val context: Context,
    resource: Int,
    private val contacts: MutableList<HiddenContact>
) : ArrayAdapter<HiddenContact>(context, resource, contacts) {

    /**
     * Stays null until setCallback is called; while null, clicks still update the contact but
     * nobody is notified.
     */
    private var callback: ChangeUserStateCallback? = null
    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return contacts.size
    }

    /**
     * The id is just the position, so it changes whenever the list is reordered or items are
     * removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        //we check if the view has been used before
        val row: View
        val listRowHolder: ListRowHolder

        // Only a freshly inflated row gets a holder stored in its tag, so the else branch relies
        // on every recycled row having come from this method.
        if (convertView == null) {
            row = inflater.inflate(R.layout.list_item_hidden_contact, parent, false)
            listRowHolder = ListRowHolder(row)
            row.tag = listRowHolder

        } else {
            row = convertView
            //get the view holder from the convert view
            listRowHolder = convertView.tag as ListRowHolder
        }
        val contact = contacts[position]
        val currentState = UserUtil.isNotDeletedOrBanned(contact.state)
        // Every field is reassigned on each call because a recycled row still shows the previous
        // contact's values.
        listRowHolder.contactCheckbox.isChecked = contact.is_friend
        listRowHolder.info.text = contact.getAgeText(context)
        listRowHolder.name.text = contact.name

        // strike the name through unless the user is still active
        listRowHolder.name.paintFlags =
            if (currentState) listRowHolder.name.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv() else listRowHolder.name.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // A network load happens only for an active contact with a non-empty avatar_100 that
        // PhotosUtils also reports as visible.
        if (currentState && !TextUtils.isEmpty(contact.avatar_100) && PhotosUtils.hasVisibleAvatar(
                contact
            )
        ) {
            GlideApp.with(listRowHolder.avatar.context)
                .asBitmap()
                .apply(RequestOptions.circleCropTransform())
                .transition(BitmapTransitionOptions.withCrossFade())
                .load(contact.avatar_100)
                .placeholder(R.drawable.ph_avatar_small)
                .into(listRowHolder.avatar)
        } else {
            // Clearing cancels any pending load for this recycled view, so a late image of an
            // earlier contact cannot replace the sex-based drawable.
            GlideApp.with(listRowHolder.avatar.context).clear(listRowHolder.avatar)
            listRowHolder.avatar.setImageResource(UserUtil.getAvatarDrawable(contact.sex))
        }

        // The listener is replaced on every bind so it captures this row's contact. The box has
        // already toggled when it runs: an unchecked box tapped gives checked = true, is_friend =
        // true and onChangeUserState(login, true).
        listRowHolder.contactCheckbox.setOnClickListener {
            val checked = listRowHolder.contactCheckbox.isChecked
            if (checked) contact.is_friend = true else contact.is_friend = false
            getCallback()?.onChangeUserState(contact.login, checked)
        }
        return row
    }

    fun getCallback(): ChangeUserStateCallback? {
        return callback
    }

    fun setCallback(callback: ChangeUserStateCallback?) {
        this.callback = callback
    }

    private class ListRowHolder(row: View) {
        val avatar: ImageView = row.findViewById<View>(ru.quavinia.android.R.id.avatar) as ImageView
        val name: TextView = row.findViewById<View>(ru.quavinia.android.R.id.name) as TextView
        val info: TextView = row.findViewById<View>(ru.quavinia.android.R.id.info) as TextView
        val contactCheckbox: CheckBox = row.findViewById<View>(ru.quavinia.android.R.id.contact_checkbox) as CheckBox
    }

}

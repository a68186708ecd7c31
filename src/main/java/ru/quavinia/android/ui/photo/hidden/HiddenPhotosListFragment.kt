/*
 * Shows a screen of contacts as two lists, one with every contact and one with only those flagged
 * is_friend, switched by two radio buttons in the toolbar. Creating the view shows progress and
 * sends the load request; when the contacts arrive, loadContactsEnded sorts them, builds one
 * adapter per list and switches to content. Both adapters report toggles through changeUserState,
 * which sends a state request and rebuilds the allowed list from the shared contacts. allowedOnly
 * holds the current filter and decides which list is visible and when the empty panel shows.
 */
package ru.quavinia.android.ui.photo.hidden

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v4.view.ViewCompat
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import com.crashlytics.android.Crashlytics
import com.foxykeep.datadroid.requestmanager.Request
import ru.quavinia.android.fragments.ProgressFragment
import ru.quavinia.android.`object`.setting.HiddenContact
import ru.quavinia.android.operations.DefaultRequestListener
import ru.quavinia.android.service.MyLoveRequestManager
import ru.quavinia.android.utils.ToastHelper
import ru.quavinia.android.utils.interfaces.ChangeUserStateCallback
import ru.open24.android.R

class HiddenPhotosListFragment : ProgressFragment(), ChangeUserStateCallback {

    /**
     * Both adapters stay null until loadContactsEnded runs, so the methods that use them tolerate
     * null.
     */
    private var allowedAdapter: ListAllowedAdapter? = null
    private var allContactsAdapter: ListAllowedAdapter? = null
    private var allowedOnly = false
    /**
     * The sorted list from the last load; the allowed list is always rebuilt from its is_friend
     * flags.
     */
    private var contacts: List<HiddenContact> = ArrayList()

    override fun getProgressViewId(): Int = ru.quavinia.android.R.id.progress

    override fun getContentViewId(): Int = ru.quavinia.android.R.id.hidden_contacts_panel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_hidden_photos_list, container, false)
        setupToolbar(rootView, activity as AppCompatActivity)
        showProgress()
        // The load starts before the view is returned, so its result can only be handled through
        // the attachment check in loadContacts.
        loadContacts()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val contactsList = view.findViewById<ListView>(ru.quavinia.android.R.id.contacts_list)
        // Reapplies the current filter to the two lists, so a recreated view shows the mode chosen
        // before.
        contactsList.visibility = if (allowedOnly) View.GONE else View.VISIBLE
        val allowedList = view.findViewById<ListView>(ru.quavinia.android.R.id.contacts_allowed_list)
        allowedList.visibility = if (allowedOnly) View.VISIBLE else View.GONE
        val all = view.findViewById<RadioButton>(ru.quavinia.android.R.id.contacts_filter_all)
        all.setOnClickListener { switchFilter(false, R.id.contacts_list, R.id.contacts_allowed_list) }
        val allowed = view.findViewById<RadioButton>(ru.quavinia.android.R.id.contacts_filter_allowed)
        allowed.setOnClickListener { switchFilter(true, R.id.contacts_allowed_list, R.id.contacts_list) }
    }

    fun setupToolbar(view: View, activity: AppCompatActivity) {
        val toolbar = view.findViewById<Toolbar>(ru.quavinia.android.R.id.toolbar)
        val filter = toolbar.findViewById<FrameLayout>(ru.quavinia.android.R.id.contacts_filter)
        // Only the end padding is set, with a 72dp dimension, and the other sides are cleared to
        // 0.
        ViewCompat.setPaddingRelative(filter, 0, 0, view.resources.getDimensionPixelSize(R.dimen.base_72dp), 0)
        activity.setSupportActionBar(toolbar)
        // setSupportActionBar has just installed the toolbar, so the action bar is present for
        // these calls.
        activity.supportActionBar!!.setHomeButtonEnabled(true)
        activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun changeUserState(login: String?, allowed: Boolean) {
        // request type depends on the requested state
        val operationId = if (allowed) 198 else 199
        val request = Request(operationId)
                .put("login", login)
        val requestManager = MyLoveRequestManager.getInstance(activity)
        val context = activity!!
        requestManager.execute(request, ChangeStateRequestListener(context, login))
        // The allowed list is rebuilt at once from the current is_friend flags, without waiting
        // for the server's reply; a failed request only shows a toast and nothing here rolls the
        // list back.
        refreshAllowedList()
    }

    fun switchFilter(allowed: Boolean, shownListId: Int, hiddenListId: Int) {
        // Stored before touching views, because refreshAllowedList and updateEmptyPanel read
        // allowedOnly.
        allowedOnly = allowed
        val root = view
        if (root != null) {
            val hidden: ListView = root.findViewById(hiddenListId)
            val shown: ListView = root.findViewById(shownListId)
            hidden.visibility = View.GONE
            shown.visibility = View.VISIBLE
            // The empty panel is hidden on every switch; only the allowed branch recomputes it,
            // through addAllowedContacts.
            root.findViewById<TextView>(ru.quavinia.android.R.id.hidden_contacts_empty_panel).visibility = View.GONE
        }
        if (allowed) {
            refreshAllowedList()
        } else {
            allContactsAdapter?.notifyDataSetChanged()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                activity?.finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun loadContacts() {
        // request type of the contacts list
        val request = Request(200)
        // Throws if the fragment is not attached when loading begins.
        val ctx = activity!!
        val requestManager = MyLoveRequestManager.getInstance(ctx)
        requestManager.execute(request, LoadContactsListRequestListener(ctx, object : receiveDataCallback {
            override fun onDataReceived(contactsList: ArrayList<HiddenContact>) {

                // Results arriving after the fragment is detached are dropped, because
                // loadContactsEnded needs the activity and the view.
                if (isAdded && activity != null) {
                    loadContactsEnded(contactsList)
                }
            }
        }))
    }

    private fun loadContactsEnded(contactsList: ArrayList<HiddenContact>) {
        // sortedBy is stable and false sorts before true, so friends come first and each group
        // keeps server order: [A no, B friend, C no] becomes [B, A, C].
        contacts = contactsList.toList().sortedBy { !it.is_friend }
        // The all-contacts adapter gets the contacts list itself, while the allowed adapter gets a
        // new filtered list made by toMutableList.
        allContactsAdapter = ListAllowedAdapter(activity!!, R.layout.list_item_hidden_contact, contacts as MutableList<HiddenContact>)
        allowedAdapter = ListAllowedAdapter(activity!!, R.layout.list_item_hidden_contact, contacts.filter { it.is_friend }.toMutableList())
        allContactsAdapter?.setCallback(this)
        allowedAdapter?.setCallback(this)
        val contactsList = view!!.findViewById<ListView>(ru.quavinia.android.R.id.contacts_list)
        contactsList.adapter = allContactsAdapter
        val allowedList = view!!.findViewById<ListView>(ru.quavinia.android.R.id.contacts_allowed_list)
        allowedList.adapter = allowedAdapter
        updateEmptyPanel()
        showContent()
    }

    private fun addAllowedContacts(friends: List<HiddenContact>) {
        // Before the first load there is no adapter, so a refresh then does nothing.
        if (allowedAdapter == null) {
            return
        }
        allowedAdapter?.addAll(friends)
        allowedAdapter?.notifyDataSetChanged()
        updateEmptyPanel()
    }

    fun refreshAllowedList() {
        // Clearing before re-adding keeps contacts from being listed twice after repeated
        // refreshes.
        allowedAdapter?.clear()
        addAllowedContacts(contacts.filter { it.is_friend })
    }

    private fun updateEmptyPanel() {
        val emptyPanel = view!!.findViewById<TextView>(ru.quavinia.android.R.id.hidden_contacts_empty_panel)
        // With allowedOnly false and no contacts at all, the panel shows; with allowedOnly true it
        // shows only when the allowed list is empty. A null adapter gives a null count, which is
        // not 0, so it falls through to the else branch.
        val visibility = if (allContactsAdapter?.count == 0) {
            if (!allowedOnly) View.VISIBLE else View.GONE
        } else if (allowedAdapter?.count == 0 && allowedOnly) View.VISIBLE else View.GONE
        emptyPanel.visibility = visibility
    }

    /**
     * Gives feedback on a state change: a debug log line on success and an error toast with the
     * server's message on failure.
     */
    class ChangeStateRequestListener(private val context: Context,
                                     private val userLogin: String?
    ) : DefaultRequestListener(context) {

        override fun onRequestSuccess(request: Request, resultData: Bundle) {
            super.onRequestSuccess(request, resultData)
            Crashlytics.log(Log.DEBUG, "HiddenContacts", "Change user state finished")
        }

        override fun onRequestError(request: Request, resultData: Bundle) {
            super.onRequestError(request, resultData)
            val errorMessage = resultData.getString("error_message")
            ToastHelper.showErrorToast(context, errorMessage)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class LoadContactsListRequestListener(private val context: Context,
                                          private val callback: receiveDataCallback) : DefaultRequestListener(context){

        override fun onRequestSuccess(request: Request, resultData: Bundle) {
            super.onRequestSuccess(request, resultData)
            // Without a contacts entry the callback is never invoked, and nothing in this fragment
            // leaves the progress state.
            if (resultData.containsKey("contacts")) {
                val contacts = resultData.getParcelableArrayList<HiddenContact>("contacts")
                callback.onDataReceived(contacts)
            }
        }

        override fun onRequestError(request: Request, resultData: Bundle) {
            super.onRequestError(request, resultData)
            val errorMessage = resultData.getString("error_message")
            ToastHelper.showErrorToast(context, errorMessage)
        }
    }

    companion object {

        fun newInstance(): HiddenPhotosListFragment = HiddenPhotosListFragment()
    }

    /**
     * Lets LoadContactsListRequestListener hand the loaded contacts back to the fragment without
     * holding a reference to it.
     */
    interface receiveDataCallback {

        fun onDataReceived(contactsList: ArrayList<HiddenContact>)
    }
}

/*
 * Runs a screen that offers three ways to leave: full account deletion, hiding the profile from
 * search, or a timed suspension. A type spinner picks which of three panels is shown, and all
 * three action buttons call the same submit method, which branches on the spinner's current code
 * rather than on the button pressed. Profile settings are loaded once the view exists and are kept
 * in `settings` and `inSearch`, which the search toggle reads and its listener updates. Views are
 * resolved through a per-fragment cache that is emptied in onDestroyView, so lookups only work
 * between onViewCreated and onDestroyView.
 */
package ru.quavinia.android.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.foxykeep.datadroid.requestmanager.Request

import ru.quavinia.android.`object`.setting.ProfileSettings
import ru.quavinia.android.operations.DefaultRequestListener
import ru.quavinia.android.service.MyLoveRequestManager
import ru.quavinia.android.ui.common.BaseFragment
import ru.quavinia.android.ui.feedback.FeedbackSendActivity
import ru.quavinia.android.utils.AppPreferences
import ru.quavinia.android.utils.ToastHelper
import ru.quavinia.android.widget.AppCheckBox
import ru.quavinia.android.widget.FixTextInputEditText
import ru.open24.android.R

class DeleteAccountFragment : BaseFragment() {
	companion object {
		fun newInstance(): DeleteAccountFragment = DeleteAccountFragment()
	}

	/**
	 * These codes are compared with entries of the resource code arrays below, so each must match
	 * a string in those arrays exactly or its `when` branch never runs.
	 */
	val goodCode = "good"
	val customCode = "custom"
	val uselessCode = "useless"
	val fullCode = "full"
	val searchCode = "search"
	val temporaryCode = "temporary"

	/**
	 * Filled by loadSettings and null until that request finishes; the search branch of
	 * submitDeletion returns without sending anything while it is still null.
	 */
	var settings: ProfileSettings? = null
	/**
	 * Set only by the account-reason spinner listener and sent as "reason" by the full-deletion
	 * request.
	 */
	var reason: String? = null

	/**
	 * Mirrors the profile's search visibility; it stays at the default true until settings load,
	 * and the search button's label and text follow it through updateSearchButton.
	 */
	var inSearch: Boolean = true
	/**
	 * Shared by both mail checkboxes and sent as "deleted_allow_mail" by both the full and the
	 * temporary request.
	 */
	var allowMail: Boolean = true

	/**
	 * Lazy because `resources` needs an attached fragment. Each code array is indexed by spinner
	 * position, so it must keep the same order and length as the matching values array given to
	 * the adapter.
	 */
	val deleteTypeCodes by lazy {
		resources.getStringArray(R.array.delete_reasons_codes)
	}
	val deleteAccountReasonsCodes by lazy {
		resources.getStringArray(R.array.delete_account_codes)
	}
	val deleteIntervalCodes by lazy {
		resources.getStringArray(R.array.delete_interval_codes)
	}

	val deleteTypeValues by lazy {
		resources.getStringArray(R.array.delete_reasons_values)
	}
	val deleteAccountValues by lazy {
		resources.getStringArray(R.array.delete_account_values)
	}
	val deleteIntervalValues by lazy {
		resources.getStringArray(R.array.delete_interval_values)
	}

	/**
	 * Runs after the settings save request. `settings` was flipped before sending, so success
	 * copies the new state into preferences and `inSearch`; for example, inSearch true sends
	 * false, and afterwards the label shows and the button offers add_in_search.
	 */
	private val settingsListener = object : DefaultRequestListener(activity) {
		override fun onRequestFinished(pRequest: Request, resultData: Bundle) {
			super.onRequestFinished(pRequest, resultData)
			if (isAdded) {
				ToastHelper.showInfo(activity, resources.getString(R.string.settings_was_changed))
			}
			AppPreferences.getInstance().setInSearch(settings!!.isVisibleInSearch)
			inSearch = settings!!.isVisibleInSearch
			updateSearchButton()
		}

		// The server's error text is read from the "message" key, which may be null if the bundle
		// is missing.
		override fun onRequestCustomError(pRequest: Request, resultData: Bundle?) {
			super.onRequestCustomError(pRequest, resultData)
			ToastHelper.showError(activity, resultData?.getString("message"))
		}
	}

	/**
	 * Fetches the profile settings with request 243. For the email codes "b" and "g" both message
	 * text views get the matching string, and any other value leaves the layout text unchanged;
	 * the search button is refreshed last.
	 */
	private fun loadSettings() {
		val request = Request(243)
		MyLoveRequestManager.getInstance(activity).execute(request, object : DefaultRequestListener(activity) {
			override fun onRequestFinished(pRequest: Request,
					resultData: Bundle?) {
				super.onRequestFinished(pRequest, resultData)
				// The result is ignored if the fragment was detached while the request ran.
				if(isAdded){
					settings = resultData?.getParcelable<ProfileSettings>("settings")
					inSearch = settings!!.isVisibleInSearch
					when (settings?.email) {
						"b" -> {
							(findCachedView(ru.quavinia.android.R.id.can_write_messages_textview) as TextView?)?.setText(resources.getString(R.string.delete_can_write_b))
							(findCachedView(ru.quavinia.android.R.id.write_messages_textview) as TextView?)?.setText(resources.getString(R.string.delete_can_write_b))
						}
						"g" -> {
							(findCachedView(ru.quavinia.android.R.id.can_write_messages_textview) as TextView?)?.setText(resources.getString(R.string.delete_can_write_g))
							(findCachedView(ru.quavinia.android.R.id.write_messages_textview) as TextView?)?.setText(resources.getString(R.string.delete_can_write_g))

						}
					}
					updateSearchButton()
				}

			}
		})
	}

	/**
	 * The custom action bar is set up only when the host is an AppCompatActivity.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_settings_delete_account, container, false)
		if (activity is AppCompatActivity) {
			setupActionBar(activity as AppCompatActivity)
		}
		return view
	}

	/**
	 * Hides the home icon and title and shows an inflated custom view carrying the screen title;
	 * the host must have a support action bar.
	 */
	fun setupActionBar(activity: AppCompatActivity) {
		val actionBar = activity.supportActionBar!!
		actionBar.setDisplayShowHomeEnabled(false)
		actionBar.setDisplayShowTitleEnabled(false)
		val customView = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null)
		val textView = customView.findViewById(ru.quavinia.android.R.id.action_bar_title) as TextView
		textView.setText(getString(R.string.settings_delete_fragment))
		actionBar.setCustomView(customView)
		actionBar.setDisplayShowCustomEnabled(true)
	}

	/**
	 * Listeners are wired here and not in onCreateView because findCachedView reads the fragment's
	 * view, which is only set once onCreateView has returned.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		(findCachedView(ru.quavinia.android.R.id.delete_account_button) as Button?)?.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View?) {
				submitDeletion()
			}
		})

		(findCachedView(ru.quavinia.android.R.id.delete_interval_button) as Button?)?.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View?) {
				submitDeletion()
			}
		})

		(findCachedView(ru.quavinia.android.R.id.delete_from_search_button) as Button?)?.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View?) {
				submitDeletion()
			}
		})

		(findCachedView(ru.quavinia.android.R.id.delete_account_admin_button) as Button?)?.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View?) {
				val intent = Intent(activity, FeedbackSendActivity::class.java)
				// The feedback screen receives a fixed category id as a string extra.
				intent.putExtra("category_id", "77")
				startActivity(intent)
			}
		})
		setupSpinners()
		loadSettings()
	}

	/**
	 * Builds the interval, type and account-reason spinners from the value arrays and sets the
	 * checkboxes from `allowMail`.
	 */
	fun setupSpinners() {
		val deleteIntervalsAdapter = ArrayAdapter(activity, R.layout.spinner_text_right_item, deleteIntervalValues)
		deleteIntervalsAdapter.setDropDownViewResource(R.layout.spinner_text_center_item)
		(findCachedView(ru.quavinia.android.R.id.delete_interval_spinner) as Spinner?)?.setAdapter(deleteIntervalsAdapter)

		val deleteTypeAdapter = ArrayAdapter(activity, R.layout.spinner_text_left_item_without_padding, deleteTypeValues)
		deleteTypeAdapter.setDropDownViewResource(R.layout.spinner_text_left_item)
		(findCachedView(ru.quavinia.android.R.id.delete_type_spinner) as Spinner?)?.setAdapter(deleteTypeAdapter)
		(findCachedView(ru.quavinia.android.R.id.delete_type_spinner) as Spinner?)?.setSelection(0)
		(findCachedView(ru.quavinia.android.R.id.delete_type_spinner) as Spinner?)?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {

			override fun onNothingSelected(parent: AdapterView<*>?) {
			}

			// The selected position is mapped to a code, and each branch shows one panel and hides
			// the other two; a code with no branch leaves the panels unchanged.
			override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
				when (deleteTypeCodes[position]) {
					fullCode -> {
						(findCachedView(ru.quavinia.android.R.id.delete_account_panel) as LinearLayout?)?.visibility = View.VISIBLE
						(findCachedView(ru.quavinia.android.R.id.delete_interval_panel) as LinearLayout?)?.visibility = View.GONE
						(findCachedView(ru.quavinia.android.R.id.delete_from_search_panel) as LinearLayout?)?.visibility = View.GONE
					}
					searchCode -> {
						(findCachedView(ru.quavinia.android.R.id.delete_from_search_panel) as LinearLayout?)?.visibility = View.VISIBLE
						(findCachedView(ru.quavinia.android.R.id.delete_interval_panel) as LinearLayout?)?.visibility = View.GONE
						(findCachedView(ru.quavinia.android.R.id.delete_account_panel) as LinearLayout?)?.visibility = View.GONE
					}
					temporaryCode -> {
						(findCachedView(ru.quavinia.android.R.id.delete_interval_panel) as LinearLayout?)?.visibility = View.VISIBLE
						(findCachedView(ru.quavinia.android.R.id.delete_from_search_panel) as LinearLayout?)?.visibility = View.GONE
						(findCachedView(ru.quavinia.android.R.id.delete_account_panel) as LinearLayout?)?.visibility = View.GONE
					}
				}
			}
		})

		val deleteAccountAdapter = ArrayAdapter<String>(activity, R.layout.spinner_text_right_item, deleteAccountValues)
		deleteAccountAdapter.setDropDownViewResource(R.layout.spinner_text_center_item)
		(findCachedView(ru.quavinia.android.R.id.delete_account_spinner) as Spinner?)?.setAdapter(deleteAccountAdapter)
		(findCachedView(ru.quavinia.android.R.id.delete_account_spinner) as Spinner?)?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>,
					view: View,
					position: Int,
					id: Long) {
				// Keeps `reason` in step with the selection: the custom code reveals the free-text
				// form, and the useless code reveals the admin-contact form instead.
				when (deleteAccountReasonsCodes[position]) {
					goodCode -> {
						(findCachedView(ru.quavinia.android.R.id.delete_account_custom_form) as LinearLayout?)?.visibility = View.GONE
						(findCachedView(ru.quavinia.android.R.id.delete_account_admin_form) as LinearLayout?)?.visibility = View.GONE
						reason = goodCode
					}
					customCode -> {
						(findCachedView(ru.quavinia.android.R.id.delete_account_admin_form) as LinearLayout?)?.visibility = View.GONE
						(findCachedView(ru.quavinia.android.R.id.delete_account_custom_form) as LinearLayout?)?.visibility = View.VISIBLE
						reason = customCode
					}
					uselessCode -> {
						(findCachedView(ru.quavinia.android.R.id.delete_account_custom_form) as LinearLayout?)?.visibility = View.GONE
						(findCachedView(ru.quavinia.android.R.id.delete_account_admin_form) as LinearLayout?)?.visibility = View.VISIBLE
						reason = uselessCode
					}
				}
			}

			override fun onNothingSelected(parent: AdapterView<*>?) {
			}
		})

		(findCachedView(ru.quavinia.android.R.id.can_write_messages_checkbox) as AppCheckBox?)?.setChecked(allowMail)
		(findCachedView(ru.quavinia.android.R.id.can_write_messages_checkbox) as AppCheckBox?)?.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				allowMail = (findCachedView(ru.quavinia.android.R.id.can_write_messages_checkbox) as AppCheckBox).isChecked
			}
		})

		(findCachedView(ru.quavinia.android.R.id.write_messages_checkbox) as AppCheckBox?)?.setChecked(allowMail)
		(findCachedView(ru.quavinia.android.R.id.write_messages_checkbox) as AppCheckBox?)?.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				allowMail = (findCachedView(ru.quavinia.android.R.id.write_messages_checkbox) as AppCheckBox).isChecked
			}
		})
	}

	/**
	 * Used by the full and temporary requests; on success it shows a toast and closes the host
	 * activity, but only if the fragment still has one.
	 */
	val finishListener = object : DefaultRequestListener(activity) {
		override fun onRequestFinished(pRequest: Request, resultData: Bundle) {
			super.onRequestFinished(pRequest, resultData)
			if (activity != null) {
				ToastHelper.showInfo(activity, R.string.instruction_was_sent)
				activity!!.finish()
			}
		}
	}

	/**
	 * Reads the delete type from the type spinner's selected position, then builds request 252
	 * with the site pid, except in the search branch.
	 */
	fun submitDeletion() {
		val deleteTypeCode = deleteTypeCodes[(findCachedView(ru.quavinia.android.R.id.delete_type_spinner) as Spinner).selectedItemPosition]
		var request = Request(252)
		request.put("pid", getString(R.string.pid_site))

		when (deleteTypeCode) {
			fullCode -> {
				request.put("deleted_allow_mail", allowMail)
				request.put("reason", reason)
				// "reason_text" is added only when the custom reason field holds some text.
				if ((findCachedView(ru.quavinia.android.R.id.delete_account_custom_reason) as FixTextInputEditText?)?.text.toString().length>0){
					request.put("reason_text", (findCachedView(ru.quavinia.android.R.id.delete_account_custom_reason) as FixTextInputEditText?)?.text.toString())
				}

				MyLoveRequestManager.getInstance(activity).execute(request, finishListener)
			}
			searchCode -> {
				// Toggle the visibility in search and save the settings with a separate request
				if (settings == null) return
				// The new visibility is the opposite of `inSearch`, not of the stored setting.
				settings?.isVisibleInSearch = !inSearch
				settings?.aboutMe = ProfileSettings.altDateFormat?.format(settings?.lastVisit)
				// The search toggle replaces the request with a settings save (245), so the pid
				// added above is not sent.
				request = Request(245)
				request.put("settings", settings)
				MyLoveRequestManager.getInstance(activity).execute(request, settingsListener)
			}
			temporaryCode -> {
				request.put("deleted_allow_mail", allowMail)
				request.put("reason", temporaryCode)
				// The suspension period is the code at the interval spinner's selected position.
				val temporaryStop = deleteIntervalCodes[(findCachedView(ru.quavinia.android.R.id.delete_interval_spinner) as Spinner).selectedItemPosition]
				request.put("period", temporaryStop)
				MyLoveRequestManager.getInstance(activity).execute(request, finishListener)
			}


		}

	}

	/**
	 * When inSearch is true the label is hidden and the button reads remove_in_search; otherwise
	 * the label shows and the button reads add_in_search.
	 */
	fun updateSearchButton() {
		(findCachedView(ru.quavinia.android.R.id.delete_from_search_label) as TextView?)?.visibility = if (inSearch) View.GONE else View.VISIBLE
		(findCachedView(ru.quavinia.android.R.id.delete_from_search_button) as Button?)?.setText(resources.getString(if (inSearch) R.string.remove_in_search else R.string.add_in_search))
	}

	/**
	 * Created on the first lookup and keyed by view id.
	 */
	private var viewCache: HashMap<Int, View?>? = null

	fun clearViewCache() {
		viewCache?.clear()
	}

	// Looks up views by id in the fragment's root view and caches them
	fun findCachedView(id: Int): View? {
		if (viewCache == null) {
			viewCache = HashMap<Int, View?>()
		}
		// A null entry counts as a cache miss, so an id with no view is searched again on every
		// call; with no root view the method returns null without caching.
		var v = viewCache!![id]
		if (v == null) {
			val rootView = view ?: return null
			v = rootView.findViewById(id)
			viewCache!![id] = v
		}
		return v
	}

	/**
	 * The cache is cleared so that a later view hierarchy never receives views left over from this
	 * one.
	 */
	override fun onDestroyView() {
		super.onDestroyView()
		clearViewCache()
	}
}

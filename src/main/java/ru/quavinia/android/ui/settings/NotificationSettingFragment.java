/*
 * Shows and edits push and email notification preferences, loading both from the server when the
 * fragment starts and sending them back only when the apply menu item is pressed. onStart first
 * restores the views from local preferences and the current switch states, then issues the push
 * request (450) and the email request (246); their listeners fill the checkboxes and spinners
 * through applyPushSettings and applyEmailSettings. Spinner positions map to server codes through
 * the parallel codes and options arrays read in onCreate. Apply runs saveSettings, which sends a
 * push subscribe or unsubscribe, the edited email settings and an email block flag, and each save
 * listener that completes shows a toast and finishes the activity.
 */
package ru.quavinia.android.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;
import java.util.List;

import ru.quavinia.android.R;
import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.object.setting.NotificationSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;

public class NotificationSettingFragment extends ProgressFragment {
    /**
     * Set in setupToolbar; onPrepareOptionsMenu changes its end padding to leave room for the
     * apply item when that item is shown.
     */
    private TextView toolbarTitle;
    private LinearLayout emailPanel;
    private TextView emailNotify;
    /**
     * Checked means email notifications are on, the inverse of
     * NotificationSettings.isMessageEnabled; its listener opens or hides the email panel straight
     * away.
     */
    private CompoundButton emailSwitch;
    /**
     * Checked means push notifications are on, again the inverse of isMessageEnabled in the loaded
     * push settings.
     */
    private CompoundButton pushSwitch;
    private View pushNotify;
    private View pushPanel;
    private CheckBox pushVisitors;
    private CheckBox pushUsers;
    private CheckBox pushBirthdays;
    private CheckBox pushBonuses;
    private CheckBox pushGifts;
    private Spinner pushMessagesSpinner;
    private Spinner pushPhotoSpinner;
    private Spinner pushSurpriseSpinner;
    private CheckBox pushVibro;
    private CheckBox pushSound;
    private Spinner emailMessagesSpinner;
    private Spinner emailPhotoSpinner;
    private Spinner emailSurpriseSpinner;
    private CheckBox emailVisitors;
    private CheckBox emailUsers;
    private CheckBox emailBirthdays;
    private CheckBox emailBonuses;
    private CheckBox emailGifts;

    /**
     * Read once in onCreate from isEmailConfirmed. When false, the email section stays hidden and
     * saveSettings sends no email requests.
     */
    private boolean emailPanelEnabled;
    private AppPreferences preferences;
    /**
     * Server values that line up with options by index. The spinners are built from options, so a
     * spinner position picks the code at the same index here.
     */
    private List<String> codes;
    private List<String> options;
    /**
     * Last email settings received from the server. saveEmailSettings writes the edited values
     * into this same object before sending it.
     */
    private NotificationSettings settings;
    /**
     * Set only after a successful email load, so saveEmailSettings never works on a null settings
     * object.
     */
    private boolean settingsLoaded = false;
    /**
     * True after showProgress and false after showContent; decides whether the apply item is
     * shown.
     */
    private boolean applyVisible = false;

    /**
     * Turns the spinner's selected position into the server code at the same index of codes.
     */
    private String getSelectedCode(Spinner spinner) {
        return codes.get(spinner.getSelectedItemPosition());
    }

    /**
     * An unknown code gives -1 from indexOf and leaves the spinner's current selection as it is.
     */
    private void selectCode(Spinner spinner, String code) {
        int position = codes.indexOf(code);
        if (position > -1) {
            spinner.setSelection(position);
        }
    }

    /**
     * The switch is set from the inverse of isMessageEnabled: for example, isMessageEnabled false
     * checks the switch and opens the panel. The vibration and sound boxes are not touched here,
     * because they come only from local preferences.
     */
    private void applyPushSettings(NotificationSettings settings) {
        pushSwitch.setChecked(!settings.isMessageEnabled());
        updatePushPanel(!settings.isMessageEnabled());
        selectCode(pushMessagesSpinner, settings.getRingtone());
        selectCode(pushPhotoSpinner, settings.getVibration());
        selectCode(pushSurpriseSpinner, settings.getLanguage());
        pushUsers.setChecked(settings.isRateEnabled());
        pushVisitors.setChecked(settings.isSurpriseEnabled());
        pushBirthdays.setChecked(settings.isVipEnabled());
        pushBonuses.setChecked(settings.isLikeEnabled());
        pushGifts.setChecked(settings.isCommentEnabled());
    }

    /**
     * Runs before the network loads, so the panels match the switches' current state and the
     * vibration and sound boxes show the stored preferences.
     */
    private void restorePushViews() {
        updatePushPanel(pushSwitch.isChecked());
        pushVibro.setChecked(preferences.isVibro());
        pushSound.setChecked(preferences.isSound());
        updateEmailPanel(emailSwitch.isChecked());
    }

    /**
     * Fetches the push settings for this device's Firebase token.
     */
    private void loadPushSettings() {
        final Request request = new Request(450);
        request.put("push_token", FirebaseInstanceId.getInstance().getToken());
        MyLoveRequestManager.getInstance(getActivity())
                .execute(request, new DefaultRequestListener(getActivity()) {
                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        super.onRequestFinished(request, resultData);
                        // When isAdded() is false the response is dropped without touching the views.
                        if (!isAdded()) {
                            return;
                        }
                        NotificationSettings loadedSettings = resultData.getParcelable("settings");
                        applyPushSettings(loadedSettings);
                    }
                });
    }

    /**
     * Hides the apply item while the email settings load. A general error and a finished response
     * both call showProgress, which shows the item again, but only a success sets settings and
     * settingsLoaded.
     */
    private void loadEmailSettings() {
        showContent();
        final Request request = new Request(246);
        MyLoveRequestManager.getInstance(getActivity())
                .execute(request, new DefaultRequestListener(getActivity()) {

                    @Override
                    public void onGeneralError() {
                        super.onGeneralError();
                        if (!isAdded()) {
                            return;
                        }
                        showProgress();
                    }

                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        super.onRequestFinished(request, resultData);
                        if (!isAdded()) {
                            return;
                        }

                        showProgress();
                        settings = resultData.getParcelable("settings");
                        applyEmailSettings(settings);
                        settingsLoaded = true;
                    }
                });
    }

    /**
     * Runs on apply. With push off, vibration and sound are stored as false and the device
     * unsubscribes; with push on, the two checkboxes are stored and the device subscribes with the
     * current selections. Email requests go out only when the email section is enabled.
     */
    private void saveSettings() {
        if (pushSwitch.isChecked()) {
            preferences.setVibro(pushVibro.isChecked());
            preferences.setSound(pushSound.isChecked());
            subscribePush();
        } else {
            preferences.setVibro(false);
            preferences.setSound(false);
            unsubscribePush();
        }
        if (emailPanelEnabled) {
            if (emailSwitch.isChecked()) {
                saveEmailSettings();
            }
            // the switch shows the inverse of the stored flag, so equal values mean it was toggled
            boolean emailSettingsChanged = settings != null && settings.isMessageEnabled() == emailSwitch.isChecked();
            // Example: the loaded isMessageEnabled is false, so the switch starts checked. If the
            // user unchecks it, false == false, and blockEmail(true) is sent. If settings never
            // loaded, no block request goes out.
            if (emailSettingsChanged) {
                blockEmail(!emailSwitch.isChecked());
            }
        }
    }

    /**
     * Each save request uses SaveSettingsRequestListener, so its completion shows a toast and
     * closes the activity.
     */
    private void unsubscribePush() {
        final Request request = new Request(451);
        request.put("push_token", FirebaseInstanceId.getInstance().getToken());
        request.put("push_action", "unsubscribe");

        MyLoveRequestManager.getInstance(getActivity())
                .execute(request, new SaveSettingsRequestListener(getActivity()));
    }

    /**
     * Sends the three spinner codes and five checkbox flags with the token. Vibration and sound
     * are kept only in local preferences and are not sent.
     */
    private void subscribePush() {
        final Request request = new Request(451);
        request.put("push_token", FirebaseInstanceId.getInstance().getToken());
        request.put("push_action", "subscribe");
        request.put("push_message", getSelectedCode(pushMessagesSpinner));
        request.put("push_comment_photo", getSelectedCode(pushPhotoSpinner));
        request.put("push_surprise", getSelectedCode(pushSurpriseSpinner));
        request.put("push_visitors", pushVisitors.isChecked());
        request.put("push_peoples", pushUsers.isChecked());
        request.put("push_birthday", pushBirthdays.isChecked());
        request.put("push_site_bonus", pushBonuses.isChecked());
        request.put("push_site_gift", pushGifts.isChecked());

        MyLoveRequestManager.getInstance(getActivity())
                .execute(request, new SaveSettingsRequestListener(getActivity()));
    }

    /**
     * Does nothing until the email settings have loaded. Otherwise it overwrites the loaded object
     * with the spinner codes and checkbox states, keeping any fields these views do not cover, and
     * sends it as request 247.
     */
    private void saveEmailSettings() {
        if (!settingsLoaded) {
            return;
        }
        settings.setRingtone(getSelectedCode(emailMessagesSpinner));
        settings.setVibration(getSelectedCode(emailPhotoSpinner));
        settings.setLanguage(getSelectedCode(emailSurpriseSpinner));
        settings.setRateEnabled(emailUsers.isChecked());
        settings.setVipEnabled(emailBirthdays.isChecked());
        settings.setSurpriseEnabled(emailVisitors.isChecked());
        settings.setLikeEnabled(emailBonuses.isChecked());
        settings.setCommentEnabled(emailGifts.isChecked());

        final Request request = new Request(247);
        request.put("settings", settings);

        MyLoveRequestManager.getInstance(getActivity())
                .execute(request, new SaveSettingsRequestListener(getActivity()));
    }

    /**
     * Installs the layout's toolbar as the action bar with an up arrow; the casts need the host to
     * be an AppCompatActivity.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(ru.open24.android.R.string.settings_notification);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    /**
     * Uses the same getter-to-view mapping as applyPushSettings, including the inverted switch,
     * for the email views.
     */
    private void applyEmailSettings(NotificationSettings settings) {
        emailSwitch.setChecked(!settings.isMessageEnabled());
        updateEmailPanel(!settings.isMessageEnabled());
        selectCode(emailMessagesSpinner, settings.getRingtone());
        selectCode(emailPhotoSpinner, settings.getVibration());
        selectCode(emailSurpriseSpinner, settings.getLanguage());
        emailUsers.setChecked(settings.isRateEnabled());
        emailVisitors.setChecked(settings.isSurpriseEnabled());
        emailBirthdays.setChecked(settings.isVipEnabled());
        emailBonuses.setChecked(settings.isLikeEnabled());
        emailGifts.setChecked(settings.isCommentEnabled());
    }

    /**
     * Uses the plain default listener, so finishing this request neither shows the saved toast nor
     * closes the activity.
     */
    private void blockEmail(boolean block) {
        Request request = new Request(248);
        request.put("block_email", block);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()));
    }

    public static Fragment newInstance() {
        return new NotificationSettingFragment();
    }

    /**
     * Checked shows the settings panel and hides the notice view; unchecked does the reverse.
     */
    private void updatePushPanel(boolean checked) {
        pushNotify.setVisibility(checked ? View.GONE : View.VISIBLE);
        pushPanel.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ru.open24.android.R.layout.fragment_settings_notification, container, false);
        setupToolbar(root);
        pushSwitch = (CompoundButton) root.findViewById(R.id.push_switch);
        pushSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> updatePushPanel(isChecked));
        pushNotify = root.findViewById(R.id.push_notify);
        pushPanel = root.findViewById(R.id.push_notification_panel);
        pushUsers = (CheckBox) root.findViewById(R.id.push_settings_new_users);
        pushVisitors = (CheckBox) root.findViewById(R.id.push_settings_new_visitors);
        pushBirthdays = (CheckBox) root.findViewById(R.id.push_settings_new_birthdays);
        pushBonuses = (CheckBox) root.findViewById(R.id.push_settings_new_bonuses);
        pushGifts = (CheckBox) root.findViewById(R.id.push_settings_new_gifts);
        pushMessagesSpinner = (Spinner) root.findViewById(R.id.push_settings_new_messages);
        setupSpinner(pushMessagesSpinner, options);
        pushPhotoSpinner = (Spinner) root.findViewById(R.id.push_settings_new_photo);
        setupSpinner(pushPhotoSpinner, options);
        pushSurpriseSpinner = (Spinner) root.findViewById(R.id.push_settings_new_surprise);
        setupSpinner(pushSurpriseSpinner, options);
        pushVibro = (CheckBox) root.findViewById(R.id.settings_vibro);
        pushSound = (CheckBox) root.findViewById(R.id.settings_sound);
        emailSwitch = (CompoundButton) root.findViewById(R.id.email_switch);
        emailSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> updateEmailPanel(isChecked));
        emailNotify = (TextView) root.findViewById(R.id.email_notify);
        emailPanel = (LinearLayout) root.findViewById(R.id.email_notification_panel);
        emailUsers = (CheckBox) root.findViewById(R.id.email_settings_new_users);
        emailVisitors = (CheckBox) root.findViewById(R.id.email_settings_new_visitors);
        emailBirthdays = (CheckBox) root.findViewById(R.id.email_settings_new_birthdays);
        emailBonuses = (CheckBox) root.findViewById(R.id.email_settings_new_bonuses);
        emailGifts = (CheckBox) root.findViewById(R.id.email_settings_new_gifts);
        emailMessagesSpinner = (Spinner) root.findViewById(R.id.email_settings_new_messages);
        setupSpinner(emailMessagesSpinner, options);
        emailPhotoSpinner = (Spinner) root.findViewById(R.id.email_settings_new_photo);
        setupSpinner(emailPhotoSpinner, options);
        emailSurpriseSpinner = (Spinner) root.findViewById(R.id.email_settings_new_surprise);
        setupSpinner(emailSurpriseSpinner, options);
        return root;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The apply item shows only while applyVisible is true. The title's end padding uses
        // base_16dp when apply is shown and base_72dp when it is not.
        menu.findItem(R.id.apply).setVisible(applyVisible);
        ViewCompat.setPaddingRelative(toolbarTitle, 0, 0, applyVisible ? getResources().getDimensionPixelSize(ru.open24.android.R.dimen.base_16dp) : getResources().getDimensionPixelSize(ru.open24.android.R.dimen.base_72dp), 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(ru.open24.android.R.menu.apply_menu, menu);
    }

    /**
     * Uses one item layout for both the closed spinner and its drop-down list.
     */
    public void setupSpinner(Spinner spinner, List<String> values) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                ru.open24.android.R.layout.spinner_text_left_item,
                values);
        adapter.setDropDownViewResource(ru.open24.android.R.layout.spinner_text_left_item);
        spinner.setAdapter(adapter);
    }

    /**
     * When the email address is not confirmed, the switch, notice and panel are all hidden
     * whatever the checked value is.
     */
    public void updateEmailPanel(boolean checked) {
        if (emailPanelEnabled) {
            emailNotify.setVisibility(checked ? View.GONE : View.VISIBLE);
            emailPanel.setVisibility(checked ? View.VISIBLE : View.GONE);
        } else {
            emailSwitch.setVisibility(View.GONE);
            emailNotify.setVisibility(View.GONE);
            emailPanel.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity without saving. Apply saves and leaves it to the save listeners
        // to close the activity.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        if (itemId == R.id.apply) {
            saveSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the apply item; the menu is rebuilt only while the fragment is attached to an
     * activity.
     */
    @Override
    protected void showContent() {
        super.showContent();
        applyVisible = false;
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Shows the apply item, with the same attached-activity check before the menu is rebuilt.
     */
    @Override
    protected void showProgress() {
        super.showProgress();
        applyVisible = true;
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Runs before onCreateView, so codes and options already exist when the spinners get their
     * adapters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        preferences = AppPreferences.getInstance();
        emailPanelEnabled = preferences.isEmailConfirmed();
        codes = Arrays.asList(getResources().getStringArray(ru.open24.android.R.array.notify_options_codes));
        options = Arrays.asList(getResources().getStringArray(ru.open24.android.R.array.notify_options));
    }

    @Override
    protected int getContentViewId() {
        return R.id.progress;
    }

    @Override
    protected int getProgressViewId() {
        return R.id.content;
    }

    /**
     * Runs on every start, so returning to the screen reloads both sets of settings from the
     * server and overwrites unsaved edits once the responses arrive.
     */
    @Override
    public void onStart() {
        super.onStart();
        restorePushViews();
        loadPushSettings();
        loadEmailSettings();
    }

    /**
     * Listener for the save requests. On success it shows the settings-changed toast and closes
     * the host activity; errors are left to DefaultRequestListener.
     */
    class SaveSettingsRequestListener extends DefaultRequestListener {

        public SaveSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onGeneralError() {
            super.onGeneralError();
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            ToastHelper.showToast(NotificationSettingFragment.this.getActivity(), ru.open24.android.R.string.settings_was_changed);
            // getActivity() can be null at this point, in which case finish is skipped.
            Activity activity = NotificationSettingFragment.this.getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}

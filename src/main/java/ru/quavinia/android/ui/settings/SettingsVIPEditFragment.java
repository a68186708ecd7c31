/*
 * Shows the VIP settings as nine checkboxes, loading them from the server when the view is created
 * and saving them back from the apply menu item. loadVipSettings sends request 241, and
 * GetVipSettingsRequestListener stores the returned VIPSetting and fills the checkboxes.
 * onApplyClicked either saves at once or, when isIncognito is false, first offers the purchase
 * screen; saveSettings copies the checkbox states into vipSettings and sends request 242, and a
 * successful response finishes the activity with RESULT_OK. The busy flag is set when each request
 * starts and cleared in every listener callback, so apply does nothing while a request is
 * outstanding.
 */
package ru.quavinia.android.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.object.setting.VIPSetting;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.vip.BuyVipActivity;
import ru.quavinia.android.utils.ToastHelper;
import ru.open24.android.R;

public class SettingsVIPEditFragment extends ProgressFragment {
    private CheckBox shadowForBoys;
    private CheckBox shadowForGirls;
    private CheckBox shadowMe;
    private CheckBox shadowZodiac;
    private CheckBox shadowForUnregistered;
    private CheckBox shadowVipStatus;
    private CheckBox shadowVisitCounter;
    private CheckBox shadowForBigPhoto;
    private CheckBox incognitoMode;

    /**
     * Null until the load response arrives; onApplyClicked and saveSettings return early while it
     * is null, and updateCheckBoxes and the save listener read it without a check.
     */
    private VIPSetting vipSettings;

    /**
     * Package-private and written by both inner listeners; onOptionsItemSelected reads it to
     * ignore apply taps.
     */
    boolean busy = false;

    private void loadVipSettings() {
        // Set before the request is sent, so an apply tap that comes before the response is
        // ignored.
        busy = true;
        showContent();
        MyLoveRequestManager.getInstance(getActivity()).execute(new Request(241),
                new GetVipSettingsRequestListener(getActivity()));
    }

    private void updateCheckBoxes() {
        // A box is checked only when its own setting and isIncognito are both true, so with
        // isIncognito false all nine boxes show unchecked; for example isAdFree true with
        // isIncognito false leaves shadowForBoys unchecked.
        this.shadowForBoys.setChecked(vipSettings.isAdFree() && vipSettings.isIncognito());
        this.shadowForGirls.setChecked(vipSettings.isPriorityListing() && vipSettings.isIncognito());
        this.shadowMe.setChecked(vipSettings.isSeeVisitors() && vipSettings.isIncognito());
        this.shadowZodiac.setChecked(vipSettings.isHideProfile() && vipSettings.isIncognito());
        this.shadowForUnregistered.setChecked(vipSettings.isUnlimitedLikes() && vipSettings.isIncognito());
        this.shadowVipStatus.setChecked(vipSettings.isInvisibleMode() && vipSettings.isIncognito());
        this.shadowVisitCounter.setChecked(vipSettings.isSuperLikes() && vipSettings.isIncognito());
        this.shadowForBigPhoto.setChecked(vipSettings.isBoostEnabled() && vipSettings.isIncognito());
        this.incognitoMode.setChecked(vipSettings.isReadReceipts() && vipSettings.isIncognito());
    }

    /**
     * Before the load has finished, vipSettings is null and the tap does nothing.
     */
    private void onApplyClicked() {
        if (vipSettings == null) return;

        // With isIncognito true the checkbox states are saved immediately; otherwise a dialog
        // offers the purchase screen, and choosing cancel still saves.
        if (vipSettings.isIncognito()) {
            saveSettings();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.vip_status_buy_notification);
            builder.setPositiveButton(R.string.buy_vip_status, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Request code 1 is the one onActivityResult matches to save after a
                    // successful purchase.
                    BuyVipActivity.startForResult(SettingsVIPEditFragment.this, 1);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveSettings();
                }
            });

            builder.show();
        }
    }

    /**
     * Requires bindViews to have run, since every checkbox field is read here.
     */
    private void saveSettings() {
        if (vipSettings == null) return;

        showContent();
        busy = true;

        // Each checkbox is written to the same setter whose getter updateCheckBoxes read, so the
        // two methods must stay paired or a value would be saved into a different field than it
        // was shown from; isIncognito itself is never written here.
        vipSettings.setAdFree(shadowForBoys.isChecked());
        vipSettings.setPriorityListing(shadowForGirls.isChecked());
        vipSettings.setSeeVisitors(shadowMe.isChecked());
        vipSettings.setHideProfile(shadowZodiac.isChecked());
        vipSettings.setUnlimitedLikes(shadowForUnregistered.isChecked());
        vipSettings.setInvisibleMode(shadowVipStatus.isChecked());
        vipSettings.setSuperLikes(shadowVisitCounter.isChecked());
        vipSettings.setBoostEnabled(shadowForBigPhoto.isChecked());
        vipSettings.setReadReceipts(incognitoMode.isChecked());

        Request request = new Request(242);
        // The whole VIPSetting goes under the "settings" key, the same key the load listener reads
        // its response from.
        request.put("settings", vipSettings);
        MyLoveRequestManager.getInstance(getActivity()).execute(request,
                new SaveVipSettingsRequestListener(getActivity()));
    }

    private void setupToolbar(View v) {
        // The inflated layout must contain the toolbar and toolbar_title views, and the host must
        // be an AppCompatActivity because of the casts below.
        final Toolbar toolbar = v.findViewById(ru.quavinia.android.R.id.toolbar);

        TextView title = toolbar.findViewById(ru.quavinia.android.R.id.toolbar_title);
        title.setText(R.string.settings_vip);
        // Only the end padding is set, using the base_16dp dimension resource.
        ViewCompat.setPaddingRelative(title, 0, 0, getResources().getDimensionPixelSize(R.dimen.base_16dp), 0);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        final ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
    }

    /**
     * Must run before the load response arrives, because updateCheckBoxes and saveSettings
     * dereference these fields without checks.
     */
    private void bindViews(View v) {
        shadowForBoys = v.findViewById(ru.quavinia.android.R.id.shadow_for_boys);
        shadowForGirls = v.findViewById(ru.quavinia.android.R.id.shadow_for_girls);
        shadowMe = v.findViewById(ru.quavinia.android.R.id.shadow_me);
        shadowZodiac = v.findViewById(ru.quavinia.android.R.id.shadow_zodiac);
        shadowForUnregistered = v.findViewById(ru.quavinia.android.R.id.shadow_for_unregistered);
        shadowVipStatus = v.findViewById(ru.quavinia.android.R.id.shadow_vip_status);
        shadowVisitCounter = v.findViewById(ru.quavinia.android.R.id.shadow_visit_counter);
        shadowForBigPhoto = v.findViewById(ru.quavinia.android.R.id.shadow_big_photo);
        incognitoMode = v.findViewById(ru.quavinia.android.R.id.incognito_mode);
    }

    public static SettingsVIPEditFragment newInstance() {
        return new SettingsVIPEditFragment();
    }

    /**
     * The toolbar and views are bound before loadVipSettings starts the request, so the checkboxes
     * exist when the response fills them.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_vip, container, false);
        setupToolbar(v);
        bindViews(v);

        loadVipSettings();

        // Enables onCreateOptionsMenu, which adds the apply item.
        setHasOptionsMenu(true);

        return v;
    }

    /**
     * Only RESULT_OK with request code 1, from the purchase screen opened by the dialog, triggers
     * a save; cancelled results and other codes leave the screen unchanged.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    saveSettings();
                    break;
                default:
                    break;
            }
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);
    }

    /**
     * Home finishes the activity with RESULT_OK without saving; apply is ignored while busy is
     * true.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                return true;
            case ru.quavinia.android.R.id.apply:
                if (!busy) onApplyClicked();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected int getContentViewId() {
        return ru.quavinia.android.R.id.progress;
    }

    @Override protected int getProgressViewId() {
        return ru.quavinia.android.R.id.content;
    }

    /**
     * Clears busy on every outcome, so apply works again after an error or failure.
     */
    private class SaveVipSettingsRequestListener extends DefaultRequestListener {
        public SaveVipSettingsRequestListener(Context context) {
            super(context);
        }

        @Override public void onGeneralError() {
            super.onGeneralError();
            showProgress();
            busy = false;
        }

        @Override public void onRequestFailed(Request request, Bundle b) {
            super.onRequestFailed(request, b);
            showProgress();
            busy = false;
        }

        @Override public void onRequestFinished(Request request, Bundle b) {
            super.onRequestFinished(request, b);
            showProgress();
            busy = false;

            // The toast appears only when isIncognito is true, but any successful save finishes
            // the activity with RESULT_OK.
            if (vipSettings.isIncognito()) {
                ToastHelper.showToast(context, R.string.settings_was_changed);
            }

            // getActivity returns null once the fragment is detached, for example if the response
            // arrives after the user has left.
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }

    /**
     * On error or failure vipSettings stays null, so apply stays a no-op until a later load
     * succeeds.
     */
    class GetVipSettingsRequestListener extends DefaultRequestListener {
        public GetVipSettingsRequestListener(Context context) {
            super(context);
        }

        @Override public void onGeneralError() {
            super.onGeneralError();
            busy = false;
        }

        @Override public void onRequestFinished(Request request, Bundle b) {
            super.onRequestFinished(request, b);
            showProgress();
            busy = false;

            // Replaces vipSettings with the parcel under "settings" and then shows it through
            // updateCheckBoxes.
            vipSettings = b.getParcelable("settings");
            updateCheckBoxes();
        }

        @Override public void onRequestFailed(Request request, Bundle b) {
            super.onRequestFailed(request, b);
            busy = false;
        }
    }
}

/*
 * Tests the VIP settings screen opened from the settings list: a VIP's change is saved and the
 * screen closes, while a non-VIP gets an offer dialog and nothing is saved. Server state is read
 * back through send, using the request whose result holds a VIPSetting under "settings".
 */
package ru.quavinia.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.R;
import ru.quavinia.android.object.setting.VIPSetting;
import ru.quavinia.android.ui.vip.BuyVipActivity;

public class Job43ChangeVipSettingsTest extends SignedInTestCase {

    /**
     * Waits until the edit fragment's busy flag drops, so the check box shows what the server
     * holds before a test reads or changes it.
     */
    private Activity openVipSettings() {
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.settings_vip).performClick();
        Activity vip = followStarted();
        SettingsVIPEditFragment fragment = (SettingsVIPEditFragment) ((VipSettingsActivity) vip).getSupportFragmentManager().findFragmentById(R.id.content);
        await(() -> !fragment.busy);
        return vip;
    }

    @Test
    public void aVipHidesHimselfAndTheSettingIsSaved() {
        signIn("ivan", "password");
        // VIP is bought before the screen opens, so the screen loads as a VIP's.
        becomeVip();
        Activity vip = openVipSettings();
        CheckBox hideMe = vip.findViewById(R.id.shadow_me);
        // The box starts unchecked for this account.
        assertFalse(hideMe.isChecked());
        hideMe.setChecked(true);
        shadowOf(vip).clickMenuItem(R.id.apply);
        // The screen finishes only after the save, so the toast and the read-back below come after
        // it.
        await(vip::isFinishing);
        assertEquals("Settings have been saved", ShadowToast.getTextOfLatestToast());
        assertTrue(((VIPSetting) send(new Request(241)).getParcelable("settings")).isSeeVisitors());
    }

    @Test
    public void aNonVipIsOfferedVipAndHisVipSettingIsRefused() {
        signIn("ivan", "password");
        Activity vip = openVipSettings();
        ((CheckBox) vip.findViewById(R.id.shadow_me)).setChecked(true);
        shadowOf(vip).clickMenuItem(R.id.apply);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This feature is available with VIP status", shadowOf(offer).getMessage().toString());
        // The positive button leads to the purchase screen; the started intent is only read here,
        // not opened.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        assertEquals(BuyVipActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A second apply shows the offer again, and its negative button dismisses it without
        // saving.
        shadowOf(vip).clickMenuItem(R.id.apply);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> true);
        assertFalse(((VIPSetting) send(new Request(241)).getParcelable("settings")).isSeeVisitors());
        // After the refusal the screen stays open.
        assertFalse(vip.isFinishing());
    }
}

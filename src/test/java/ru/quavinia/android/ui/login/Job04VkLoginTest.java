/*
 * Checks VK sign-in on IndexActivity. tapVk opens the index, taps the VK button, checks that
 * VKServiceActivity was started and keeps the index. vkAnswers then gives IndexFragment a built VK
 * user as if VK's API had answered. The tests cover a missing e-mail that is asked for in a
 * dialog, an existing account's e-mail that offers its login, and a cancelled VK result that shows
 * a toast.
 */
package ru.quavinia.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.api.model.VKApiUserFull;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.AppPreferences;

public class Job04VkLoginTest extends LoginTestCase {

    /**
     * Set by tapVk; vkAnswers and the cancel test use it, so tapVk must run first.
     */
    private IndexActivity index;

    /** Taps the VK button; the VK SDK's own login screen is what starts. */
    private Intent tapVk() {
        index = openIndex();
        click(index.getWindow().getDecorView(), R.id.btn_vk);
        // Only the intent is checked; the SDK's activity itself is not run.
        Intent vk = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VKServiceActivity.class.getName(), vk.getComponent().getClassName());
        return vk;
    }

    /** What the app does with the VK SDK's token once VK's API has answered with the profile. */
    private void vkAnswers(int id, String email) {
        // A VK user with a fixed id, first name and birth date; each test passes a different id.
        VKApiUserFull user = new VKApiUserFull();
        user.id = id;
        user.first_name = "Pavel";
        user.bdate = "5.3.1990";
        ((IndexFragment) index.getSupportFragmentManager().findFragmentById(R.id.content))
                .registerWithVk(user, "vk-token", email, null);
    }

    @Test
    public void vkSignUpAsksForTheEmailThenOpensTheMainScreen() {
        tapVk();
        // With a null e-mail the app asks for one in a dialog titled with email_require; the typed
        // address is sent with the positive button.
        vkAnswers(4242, null);
        AlertDialog ask = awaitDialog(R.string.email_require);
        input(ask.getWindow().getDecorView()).setText("pavel@mail.example");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> nextStarted() != null);
        assertEquals(NavigationActivity.class, followStarted().getClass());
        assertNotNull(AppPreferences.getInstance().getLogin());
    }

    @Test
    public void anEmailOfAnExistingAccountOffersItsLogin() {
        tapVk();
        // An e-mail that belongs to an existing account brings up a chooser that lists its login,
        // and item 0 signs in as that account.
        vkAnswers(4243, "ivan@mail.example");
        AlertDialog chooser = awaitDialog(R.string.label_auth_choose_login);
        assertTrue(visibleTexts(chooser.getWindow().getDecorView()).contains("ivan"));
        shadowOf(chooser).clickOnItem(0);
        await(() -> nextStarted() != null);
        assertEquals("ivan", AppPreferences.getInstance().getLogin());
    }

    @Test
    public void aCancelledVkLoginShowsTheCancelToast() {
        Intent vk = tapVk();
        // RESULT_CANCELED for the VK intent yields the vk_auth_canceled toast at once, with no
        // wait.
        shadowOf(index).receiveResult(vk, Activity.RESULT_CANCELED, null);
        assertEquals(index.getString(R.string.vk_auth_canceled), toast());
    }
}

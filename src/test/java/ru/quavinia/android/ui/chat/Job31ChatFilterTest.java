/*
 * Checks a chat filter form end to end: the test signs in, launches NavigationActivity on tab
 * index 2, opens the form from a menu item and clears its from_boys switch. It then checks that
 * the change is saved, shown again when the form is reloaded, and enforced when other accounts
 * write. Each call to openMessagesAsAnna replaces main, so openFilter and current always act on
 * the latest activity.
 */
package ru.quavinia.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.navigation.NavigationActivity;

public class Job31ChatFilterTest extends ChatTestCase {

    private FragmentActivity main;

    /** The filter form, opened from the messages tab's menu and loaded from the server. */
    private View openFilter() {
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        // The form counts as ready only when the content fragment is a ChatFilterFragment, its
        // view exists and its progress view is GONE, so callers get the form after it has loaded.
        await(() -> current() instanceof ChatFilterFragment && current().getView() != null
                && current().getView().findViewById(R.id.progress).getVisibility() == View.GONE);
        return current().getView();
    }

    private Fragment current() {
        // Returns whatever fragment fills R.id.content, which may be null or of another class, so
        // callers test it with instanceof first.
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private void openMessagesAsAnna() {
        signIn("anna", "password");
        main = launch(NavigationActivity.class, NavigationActivity.createTabIntent(RuntimeEnvironment.getApplication(), 2));
    }

    @Test
    public void annaLetsOnlyWomenWriteAndTheFormShowsItAgain() {
        openMessagesAsAnna();
        View form = openFilter();
        CompoundButton fromBoys = form.findViewById(R.id.from_boys);
        // The switch starts checked, so clearing it is a real change.
        assertTrue(fromBoys.isChecked());
        fromBoys.setChecked(false);
        // The notification text changes as soon as the switch changes, before apply is pressed.
        assertEquals("Only women can write to you", ((TextView) form.findViewById(R.id.notification)).getText().toString());
        shadowOf(main).clickMenuItem(R.id.apply);
        await(() -> current() instanceof ChatContactsActivityFragment);
        assertEquals("Data has been saved", lastToast());

        // Reopening the form loads it again, so an unchecked switch here shows the setting was
        // stored.
        assertFalse(((CompoundButton) openFilter().findViewById(R.id.from_boys)).isChecked());
    }

    @Test
    public void theFilterRefusesAManUntilItIsReset() {
        openMessagesAsAnna();
        ((CompoundButton) openFilter().findViewById(R.id.from_boys)).setChecked(false);
        shadowOf(main).clickMenuItem(R.id.apply);
        await(() -> current() instanceof ChatContactsActivityFragment);
        // Once the filter is saved, the first sender gets the filter's refusal text and the second
        // sender's result has error false.
        assertEquals("The user accepts messages only from members who match the filter settings",
                write("ivan", "anna", "Hi").getString("error_message"));
        assertFalse(write("maria", "anna", "Hi").getBoolean("error"));

        // A fresh launch, so the form below reflects what is stored.
        openMessagesAsAnna();
        View form = openFilter();
        // Cancel resets the filter: the same form's switch has to come back checked, and then the
        // first sender is accepted again.
        form.findViewById(R.id.cancel).performClick();
        await(() -> ((CompoundButton) form.findViewById(R.id.from_boys)).isChecked());
        assertFalse(write("ivan", "anna", "Hi").getBoolean("error"));
    }
}

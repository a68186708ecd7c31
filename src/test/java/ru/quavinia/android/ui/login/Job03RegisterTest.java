/*
 * Fills and submits the registration form on IndexActivity. fill types a name, fires the IME next
 * action, types an e-mail and picks a birthday 17 years back in the date dialog. A valid form logs
 * in and opens NavigationActivity on tab 4 with the new e-mail shown. An empty name is refused at
 * once, and an e-mail that is already registered comes back as a field error.
 */
package ru.quavinia.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.navigation.NavigationActivity;

public class Job03RegisterTest extends LoginTestCase {

    /** Fills the registration form as a user does: name → 'next', e-mail, a 17-year-old's birthday from the picker. */
    private View fill(String name, String email) {
        View root = openIndex().getWindow().getDecorView();
        type(root, R.id.signup_name, name);
        ((EditText) root.findViewById(R.id.signup_name)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        type(root, R.id.signup_email, email);
        click(root, R.id.signup_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the date is 1 January of the year 17 years before the current
        // one; since today is never earlier than 1 January, the age is always 17.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 17, 0, 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return root;
    }

    @Test
    public void registrationLogsInAndOpensTheConfirmEmailTab() {
        View root = fill("Olga", "new.olga@mail.example");
        RadioButton girl = root.findViewById(R.id.gender_girl);
        // This test never taps a gender; the wait requires the girl option to become checked and
        // the city spinner to have items before submitting.
        await(() -> girl.isChecked() && ((Spinner) root.findViewById(R.id.index_settings_city)).getCount() > 0);
        click(root, R.id.submit_registration);
        await(() -> nextStarted() != null);
        NavigationActivity main = (NavigationActivity) followStarted();
        // The started activity must carry tab 4 and show the current_email_with_param text with
        // the new address.
        assertEquals(4, main.getIntent().getIntExtra("tab", -1));
        assertTrue(visibleTexts(main.getWindow().getDecorView())
                .contains(main.getString(R.string.current_email_with_param, "new.olga@mail.example")));
    }

    @Test
    public void emptyNameAndATakenEmailShowFieldErrors() {
        View root = fill("", "anna@mail.example");
        click(root, R.id.submit_registration);
        TextInputLayout name = root.findViewById(R.id.name_input);
        // The name error is read right after the click with no wait, so it must be set during the
        // click itself.
        assertEquals(root.getContext().getString(R.string.name_require), name.getError().toString());

        type(root, R.id.signup_name, "Anna");
        // The girl option is tapped explicitly here before the second submit.
        click(root, R.id.gender_girl);
        click(root, R.id.submit_registration);
        TextInputLayout email = root.findViewById(R.id.email_layout);
        await(() -> email.getError() != null);
        // The second submit reaches the server, which returns the taken e-mail error on the e-mail
        // layout, and no activity is started.
        assertEquals("This e-mail is already registered", email.getError().toString());
        assertTrue(nextStarted() == null);
    }
}

/*
 * Exercises the main screen's menu tab for signed-in accounts of the test server. It reads the
 * counters, rank, contest and VIP lines through the text helper, and checks that each menu entry
 * leads to its fragment or activity. The nav field holds the activity that openTab opened, and the
 * helpers read from it, so each test sets it first. Data changes are made through requests, and
 * then the tab is left and reopened so the menu shows them.
 */
package ru.quavinia.android.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.quavinia.android.Application;
import ru.quavinia.android.R;
import ru.quavinia.android.ui.menu.MenuFragment;
import ru.quavinia.android.ui.profile.ProfileFragment;
import ru.quavinia.android.ui.search.SearchFragment;
import ru.quavinia.android.ui.search.SearchTestCase;
import ru.quavinia.android.ui.settings.SettingsActivity;
import ru.quavinia.android.ui.visitors.VisitorsFragment;
import ru.quavinia.android.utils.AppPreferences;

public class Job12MainScreenAndMenuTest extends SearchTestCase {

    /**
     * The helpers below read from this field, so each test sets it with openTab before calling
     * them.
     */
    private NavigationActivity nav;

    private void tapTab(int tab) {
        ((ViewGroup) nav.findViewById(R.id.tabs)).getChildAt(tab).performClick();
        // Each tap is followed by an await whose condition already holds, and only then are the
        // fragments or texts read.
        await(() -> true);
    }

    private Object shown() {
        return nav.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private String text(int id) {
        TextView view = nav.findViewById(id);
        // A hidden view reads as "", so a hidden counter compares the same as an empty one. For
        // example, the VIP line of a non-VIP user is "".
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void theMenuShowsBadgesRankAndContestAndLeadsToEachScreen() {
        signIn("ivan", "password");
        // These two requests are made as ivan before anna signs in. Her Guests and Messages
        // counters are then expected to read 1.
        run(new Request(210).put("login", "anna"));
        run(new Request(308).put("contact", "anna").put("text", "Hi!"));
        signIn("anna", "password");
        nav = openTab(0);
        tapTab(4);
        assertTrue(shown() instanceof MenuFragment);
        await(() -> text(R.id.menu_messages_counter).equals("1") && text(R.id.menu_guests_counter).equals("1"));
        await(() -> text(R.id.contest).equals("Photo contest") && text(R.id.my_rating_up).length() > 0);
        // Each counter's text follows its entry's label, and hidden views are left out of the
        // list.
        assertEquals("[My profile, Photo contest, Search, Guests, 1, Messages, 1, Notifications, Favorites, Blocked, Coins, Raise profile, "
                + "Place in search: 1, VIP, Settings, Help]", visibleTexts(nav.findViewById(R.id.content)).toString());

        nav.findViewById(R.id.guests).performClick();
        await(() -> shown() instanceof VisitorsFragment);
        tapTab(4);
        nav.findViewById(R.id.my_account).performClick();
        await(() -> shown() instanceof ProfileFragment);
        // Going up from the profile must return true and bring the menu fragment back.
        assertTrue(nav.onNavigateUp());
        await(() -> shown() instanceof MenuFragment);
        nav.findViewById(R.id.search).performClick();
        await(() -> shown() instanceof SearchFragment);
        tapTab(4);
        nav.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVipUserSeesUntilWhenVipLasts() {
        signIn("anna", "password");
        nav = openTab(4);
        await(() -> text(R.id.contest).length() > 0);
        assertEquals("", text(R.id.my_extend_vip));
        becomeVip();
        tapTab(0);
        tapTab(4);
        // The expected date is now plus seven days less one minute, formatted as dd.MM.yyyy. A run
        // at 10:00 on 01.03.2024 gives "until 08.03.2024".
        String until = new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() + 7 * 86400000L - 60000));
        await(() -> text(R.id.my_extend_vip).equals("until " + until));
    }

    @Test
    public void anUnconfirmedEmailShowsTheConfirmationPanel() {
        // A fresh registration whose e-mail has not been confirmed. Saving the answer signs the
        // device in as this account.
        Bundle session = run(new Request(3).put("name", "Kate").put("email", "kate@mail.example").put("gender", "g")
                .put("birthday_year", 1995).put("birthday_month", 5).put("birthday_day", 5).put("city", "1"));
        Application.getDataManager().saveUserData(session);
        nav = openTab(4);
        // The test waits until the app has learned that the e-mail is unconfirmed. The tab is then
        // left and reopened so the menu is shown again after that.
        await(() -> !AppPreferences.getInstance().isEmailConfirmed());
        tapTab(0);
        tapTab(4);
        View panel = nav.findViewById(R.id.block_confirm_email);
        assertEquals("[Confirm your e-mail, We have sent you a letter. Open the link in it to confirm your e-mail., Current e-mail: kate@mail.example]",
                visibleTexts(panel).toString());
        panel.findViewById(R.id.email_link).performClick();
        assertEquals("https://mail.mail.example",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}

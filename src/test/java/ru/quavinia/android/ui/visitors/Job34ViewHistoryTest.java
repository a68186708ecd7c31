/*
 * Ivan opens anna's profile from search and then finds her in his history, under the visitors tab.
 * Her card there opens her profile, and favouring her is checked against request 237. Deleting the
 * history after confirming the QuestionDialog is checked against request 240.
 */
package ru.quavinia.android.ui.visitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.wallet.WalletTestCase;

public class Job34ViewHistoryTest extends WalletTestCase {

    @Test
    public void theHistoryListsWhomIVisitedAndCanBeCleared() {
        signIn("ivan", "password");
        visit("anna", "search");
        NavigationActivity nav = openTab(1);
        ((RadioButton) nav.findViewById(R.id.history)).performClick();
        await(() -> fragment(nav, HistoryFragment.class) != null && "Anna".equals(text(nav, R.id.user_name)));

        nav.findViewById(R.id.user_card).performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("anna", profile.getStringExtra("login"));

        nav.findViewById(R.id.favorite_action_button).performClick();
        await(() -> String.valueOf(toast()).contains("Anna"));
        assertEquals(1, run(new Request(237)).getParcelableArrayList("users").size());

        menu(fragment(nav, HistoryFragment.class), R.id.delete);
        await(() -> fragment(nav, QuestionDialog.class) != null);
        fragment(nav, QuestionDialog.class).getView().findViewById(R.id.ok).performClick();
        await(() -> !texts(nav).contains("Anna"));
        // After the ok tap her row leaves the screen, and request 240 answers with an empty users
        // list.
        assertTrue(run(new Request(240)).getParcelableArrayList("users").isEmpty());
    }
}

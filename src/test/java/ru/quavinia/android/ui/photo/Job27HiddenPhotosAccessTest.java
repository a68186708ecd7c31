/*
 * Checks the screen that controls who may see the hidden photos album. Ivan first becomes one of
 * Anna's contacts through a request. Anna then opens the screen from the album's header action,
 * switches between the all and allowed filters, and allows Ivan with his checkbox. Launching the
 * screen again with the same intent must show the choice, which shows that it is kept apart from
 * the first activity's views.
 */
package ru.quavinia.android.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.profile.ProfileTestCase;

public class Job27HiddenPhotosAccessTest extends ProfileTestCase {

    @Test
    public void aContactAllowedToSeeMyHiddenPhotosIsListedAsAllowed() {
        signIn("ivan", "password");
        // The request is made as Ivan and names Anna, which gives her exactly one contact to list
        // below.
        send(new Request(308).put("contact", "anna").put("text", "Hi Anna"));
        Activity albums = openAlbums(openApp("anna"));
        albumAction(albums, "Hidden photos");
        Activity hidden = followStarted();
        ListView all = hidden.findViewById(R.id.contacts_list);
        await(() -> all.getChildCount() == 1);
        hidden.findViewById(R.id.contacts_filter_allowed).performClick();
        await(() -> true);
        // No one is allowed yet, so the allowed filter shows the empty panel.
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.hidden_contacts_empty_panel).getVisibility());

        hidden.findViewById(R.id.contacts_filter_all).performClick();
        await(() -> true);
        assertEquals("[Ivan, 31 years]", visibleTexts(all).toString());
        // Ticking the checkbox allows Ivan, and the allowed filter then lists him.
        all.getChildAt(0).findViewById(R.id.contact_checkbox).performClick();
        hidden.findViewById(R.id.contacts_filter_allowed).performClick();
        await(() -> true);
        assertEquals("[Ivan, 31 years]", visibleTexts(hidden.findViewById(R.id.contacts_allowed_list)).toString());

        // A new activity is started from the same intent, so the checked box must come from stored
        // state and not from the first activity's views.
        ListView again = launch(hidden.getClass(), hidden.getIntent()).findViewById(R.id.contacts_list);
        await(() -> again.getChildCount() == 1);
        assertTrue(((CheckBox) again.getChildAt(0).findViewById(R.id.contact_checkbox)).isChecked());
    }
}

/*
 * Tests the search settings screen opened from the search tab's menu. Chosen ages and places
 * narrow the grid once applied. VIP-only filters, chosen without VIP, lead to either buying VIP or
 * resetting them. A VIP user's VIP filters are saved and shown again. After the settings screen
 * finishes, returned is run, and the test then waits for the grid to show the new result.
 */
package ru.quavinia.android.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import ru.quavinia.android.R;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.search.settings.SearchSettingsActivity;
import ru.quavinia.android.ui.vip.BuyVipActivity;

public class Job15SearchFiltersTest extends SearchTestCase {

    private Activity openFilters(NavigationActivity nav) {
        shadowOf(nav).clickMenuItem(R.id.menu_search);
        Activity settings = openOnTop();
        assertEquals(SearchSettingsActivity.class, settings.getClass());
        // The country spinner starts with at most one entry. More than one means the country list
        // has loaded.
        await(() -> ((Spinner) settings.findViewById(R.id.settings_country)).getCount() > 1);
        return settings;
    }

    /** The first box of the VIP panel's appearance group, after switching to the VIP panel. */
    private static CheckBox vipAppearanceBox(Activity settings) {
        // The appearance group belongs to the VIP panel, so the panel is switched on before its
        // first box is read.
        settings.findViewById(R.id.vip_settings).performClick();
        return (CheckBox) ((ViewGroup) settings.findViewById(R.id.value_appearance)).getChildAt(0);
    }

    @Test
    public void anAgeRangeNarrowsTheSearch() {
        signIn("anna", "password");
        NavigationActivity nav = openTab(0);
        RecyclerView grid = nav.findViewById(R.id.search_container);
        await(() -> grid.getAdapter().getItemCount() == 4);
        Activity settings = openFilters(nav);
        // The defaults show "Man" and the full "18 - 80" range.
        assertTrue(visibleTexts(settings.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Man", "18 - 80")));

        // Spinner positions are the age minus 16, so 19 selects 35 and 24 selects 40.
        select(settings.findViewById(R.id.age_from), 35 - 16);
        select(settings.findViewById(R.id.age_to), 40 - 16);
        shadowOf(settings).clickMenuItem(R.id.apply);
        await(settings::isFinishing);
        assertEquals("Settings have been saved", ShadowToast.getTextOfLatestToast());
        returned.run();
        await(() -> grid.getAdapter().getItemCount() == 2);
        // Only the 37-year-old is left in the 35–40 range. The people aged 31 and 43 drop out.
        assertEquals("[Raise profile, 2, Dmitry, 37]", visibleTexts(grid).toString());
    }

    /** Picks the entry with this name once the spinner shows it. */
    private void pick(Activity settings, int spinnerId, String name) {
        Spinner spinner = settings.findViewById(spinnerId);
        // The entries load after the parent spinner's choice. The wait also covers a pending
        // layout, so the selection is made on a laid-out spinner.
        await(() -> position(spinner, name) >= 0 && !spinner.isLayoutRequested());
        select(spinner, position(spinner, name));
    }

    private static int position(Spinner spinner, String name) {
        // Items are compared through String.valueOf, so an item's toString must equal the name.
        // The result is -1 when no item matches.
        for (int i = 0; i < spinner.getCount(); i++) if (name.equals(String.valueOf(spinner.getItemAtPosition(i)))) return i;
        return -1;
    }

    @Test
    public void aCityChosenFromCountryAndRegionNarrowsTheSearchToPeopleThere() {
        signIn("anna", "password");
        NavigationActivity nav = openTab(0);
        RecyclerView grid = nav.findViewById(R.id.search_container);
        await(() -> grid.getAdapter().getItemCount() == 4);
        Activity settings = openFilters(nav);
        // The picks go country, then region, then city, because each list is filled only after the
        // one before has a choice.
        pick(settings, R.id.settings_country, "Russia");
        pick(settings, R.id.settings_region, "Saint Petersburg");
        pick(settings, R.id.settings_city, "Saint Petersburg");
        assertEquals("Saint Petersburg", ((TextView) settings.findViewById(R.id.place_picker_text)).getText().toString());
        shadowOf(settings).clickMenuItem(R.id.apply);
        await(settings::isFinishing);
        returned.run();
        await(() -> grid.getAdapter().getItemCount() == 2);
        // Only the person in that city is left, next to the raise tile.
        assertEquals("[Raise profile, 2, Sergey, 43]", visibleTexts(grid).toString());
    }

    @Test
    public void aUserWithoutVipIsOfferedVipOrAResetOfTheVipFilters() {
        signIn("anna", "password");
        Activity settings = openFilters(openTab(0));
        CheckBox box = vipAppearanceBox(settings);
        box.setChecked(true);

        // Applying with a VIP filter set, without VIP status, shows an offer instead of saving.
        shadowOf(settings).clickMenuItem(R.id.apply);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This feature is available with VIP status", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The start of the buy screen happens after the click, so the test waits until it is
        // recorded before reading it.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(BuyVipActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        shadowOf(settings).clickMenuItem(R.id.apply);
        // The negative button resets the VIP filters. The settings screen stays open, so the user
        // can apply again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> "VIP search settings have been reset".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(box.isChecked());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void aVipUsersVipFiltersAreSavedAndComeBack() {
        signIn("anna", "password");
        becomeVip();
        NavigationActivity nav = openTab(0);
        Activity settings = openFilters(nav);
        vipAppearanceBox(settings).setChecked(true);
        shadowOf(settings).clickMenuItem(R.id.apply);
        await(settings::isFinishing);
        assertEquals("Settings have been saved", ShadowToast.getTextOfLatestToast());
        returned.run();

        // Reopening the settings loads them from the server. A checked box shows that the VIP
        // filter was kept.
        assertTrue(vipAppearanceBox(openFilters(nav)).isChecked());
    }
}

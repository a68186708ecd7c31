/*
 * Tests the search tab's grid: which people it shows, where its cards lead, paging, the empty
 * state, and the ad slots. search() stores the grid in a field that the assertions then read.
 */
package ru.quavinia.android.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import ru.quavinia.android.R;
import ru.quavinia.android.repository.AdsRepository;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.raise.UpPositionActivity;
import ru.quavinia.android.ui.search.settings.SearchSettingsActivity;
import ru.quavinia.android.utils.AppPreferences;

public class Job13SearchPeopleTest extends SearchTestCase {

    /**
     * This field is set on each call to search(). Tests must call search() before using it.
     */
    private RecyclerView grid;

    private NavigationActivity search() {
        NavigationActivity nav = openTab(0);
        grid = nav.findViewById(R.id.search_container);
        return nav;
    }

    /**
     * This takes the next started intent off the queue, so each call sees a different start.
     */
    private String nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theGridShowsPeopleAndOpensTheirProfilesOrTheRaiseScreen() {
        signIn("anna", "password");
        search();
        // There are four items: the raise tile plus three people.
        await(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals("[Raise profile, 2, Ivan, 31, 2, Dmitry, 37, 2, Sergey, 43]", visibleTexts(grid).toString());
        // Child 1 is the first person and shows the online mark. Child 2 is the second person and
        // does not.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.online).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.online).getVisibility());

        grid.getChildAt(1).performClick();
        assertProfileOpened("ivan");
        grid.getChildAt(0).performClick();
        assertEquals(UpPositionActivity.class.getName(), nextStarted());
    }

    @Test
    public void scrollingLoadsTheNextPageAfterTheLastPersonShown() {
        signIn("anna", "password");
        // With two people per page, the third person only appears if the next page loads. Four
        // items means one tile, two people from page one and one from page two.
        filter("users_per_page=2");
        search();
        await(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals("[Raise profile, 2, Ivan, 31, 2, Dmitry, 37, 2, Sergey, 43]", visibleTexts(grid).toString());
    }

    @Test
    public void anEmptyResultOffersToChangeTheFilters() {
        signIn("anna", "password");
        filter("age_from=60&age_to=80");
        NavigationActivity nav = search();
        View empty = nav.findViewById(R.id.empty_view);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("[Try changing your search settings, Change settings]", visibleTexts(empty).toString());
        // While the empty view is showing, the refresh view is hidden.
        assertEquals(View.GONE, nav.findViewById(R.id.refresh_view).getVisibility());
        nav.findViewById(R.id.empty_button).performClick();
        assertEquals(SearchSettingsActivity.class.getName(), nextStarted());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void adsTakeAnEmptySlotAfterEveryNPeopleForNonVipOnly() throws Exception {
        // The private "defaults" map of the remote config is filled in by reflection, so the ad
        // settings take effect without a fetch.
        Field field = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        field.setAccessible(true);
        Map<String, String> remote = (Map<String, String>) field.get(FirebaseRemoteConfig.getInstance());
        remote.put("ads_is_show", "true");
        remote.put("ads_frequency", "3"); // below the minimum of 6
        Field ads = AdsRepository.class.getDeclaredField("instance"); // a fresh process: not made yet
        ads.setAccessible(true);
        // Clearing the static instance field makes the ads repository get created again, after the
        // changed config is in place.
        ads.set(null, null);
        signIn("anna", "password");
        filter("target= ");
        search();
        // Eight items with ads on: the tile, six people and one ad slot.
        await(() -> grid.getAdapter().getItemCount() == 8);
        grid.scrollToPosition(7);
        // Scrolling has to bind the view holder for position 7 before it can be read.
        await(() -> grid.findViewHolderForAdapterPosition(7) != null);
        // Position 6 is the ad slot. Its ad view stays GONE, so the slot is empty.
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.ad).getVisibility());
        assertEquals("[2, Sergey, 43]", visibleTexts(grid.findViewHolderForAdapterPosition(7).itemView).toString());

        AppPreferences.getInstance().setVip(true);
        main.pause().resume();
        // Pausing and resuming the main screen brings the VIP flag into effect. The ad slot goes,
        // leaving 8 − 1 = 7 items.
        await(() -> grid.getAdapter().getItemCount() == 7);
    }
}

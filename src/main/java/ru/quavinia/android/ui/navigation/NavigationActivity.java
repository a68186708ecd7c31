/*
 * Hosts the main tabs and the pages they open in a single container. Tab changes go through
 * selectTab, which first clears the back stack and then swaps the root fragment only when needed,
 * while pages chosen by fragments or links are pushed on top through onFragmentSelected.
 * currentTab tracks the highlighted tab, is saved across recreation and is re-derived from
 * whichever tab root resumes. The tab extra and the link in the data are read on the first launch
 * and on every later intent.
 */
package ru.quavinia.android.ui.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import ru.quavinia.android.Injection;
import ru.quavinia.android.activities.base.CometActivity;
import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.repository.ReviewRepository;
import ru.quavinia.android.ui.chat.ChatActivity;
import ru.quavinia.android.ui.chat.ChatContactsActivityFragment;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.NavigationListener;
import ru.quavinia.android.ui.menu.MenuFragment;
import ru.quavinia.android.ui.notice.NotificationsFragment;
import ru.quavinia.android.ui.profile.ProfileFragment;
import ru.quavinia.android.ui.search.SearchFragment;
import ru.quavinia.android.ui.visitors.VisitorsFragment;
import ru.quavinia.android.ui.wallet.BuyCoinsFragment;
import ru.quavinia.android.utils.DeeplinkProcessor;
import ru.open24.android.R;

/**
 * Main screen after login: one tab fragment at a time in R.id.content (0 search, 1 guests,
 * 2 messages, 3 coins, 4 menu) and, on top of it, the fragments its NavigationFragments select,
 * kept on the back stack. A link in the intent data (e.g. a quick-auth back_to) is resolved with
 * DeeplinkProcessor.
 */
public class NavigationActivity extends CometActivity implements NavigationListener {

    /**
     * Key shared by the intent extra and the saved state for the tab index.
     */
    private static final String EXTRA_TAB = "tab";
    private static final String REVIEW_TAG = "ReviewDialogFragment";

    private ViewGroup tabBar;
    /**
     * -1 until a tab is marked, so the first selectTab always sees a different tab and builds its
     * fragment.
     */
    private int currentTab = -1;

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses a running instance, which then gets the intent in
     * onNewIntent instead of being created again.
     */
    public static void startTab(Activity activity, int tab) {
        activity.startActivity(createTabIntent(activity, tab)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public static Intent createTabIntent(Context context, int tab) {
        return fillTabIntent(context, new Intent(), tab);
    }

    /**
     * Points the given intent at this screen, keeping its data and extras (e.g. push payload).
     */
    public static Intent fillTabIntent(Context context, Intent intent, int tab) {
        return intent.setClass(context, NavigationActivity.class).putExtra(EXTRA_TAB, tab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        tabBar = findViewById(R.id.tabs);
        // Each child of the tab bar selects the tab with its own index, so the layout's child
        // order must match createTabFragment and tabOf.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            final int tab = i;
            tabBar.getChildAt(i).setOnClickListener(v -> onItemSelected(tab));
        }

        ReviewRepository reviewRepository = Injection.createReviewRepository();
        // Only a fresh start reads the intent and may offer the review dialog; after recreation
        // the FragmentManager has already restored the fragments.
        if (savedInstanceState == null) {
            openIntent(getIntent());
            if (ReviewPresenter.shouldShowReview(reviewRepository)) {
                ReviewDialogFragment dialog = ReviewDialogFragment.newInstance();
                new ReviewPresenter(dialog, reviewRepository);
                dialog.show(getSupportFragmentManager(), REVIEW_TAG);
            }
        } else {
            // Restores only the highlight; a missing saved value gives 0, and a saved -1 leaves
            // every button unselected.
            markTab(savedInstanceState.getInt(EXTRA_TAB, 0));
            // A restored review dialog needs its presenter again before it resumes.
            Fragment review = getSupportFragmentManager().findFragmentByTag(REVIEW_TAG);
            if (review instanceof ReviewDialogFragment) {
                new ReviewPresenter((ReviewDialogFragment) review, reviewRepository);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this intent instead of the one that first started the
        // activity.
        setIntent(intent);
        openIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TAB, currentTab);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10001 is the in-app purchase flow started by the coins tab.
        if (requestCode == 10001 && BillingModule.getInstance().getHelper() != null
                && BillingModule.getInstance().getHelper().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // Reached when the code is not 10001, no billing helper exists, or the helper did not
        // handle the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openIntent(Intent intent) {
        // A missing tab extra opens tab 0; the link is handled afterwards, so its page can switch
        // tabs again or be pushed on top of that tab.
        selectTab(intent.getIntExtra(EXTRA_TAB, 0));
        openLink(intent.getData());
    }

    private void openLink(Uri link) {
        Bundle page = link == null ? null : DeeplinkProcessor.getInstance().resolve(link);
        if (page == null) {
            return;
        }
        String login = page.getString("login");
        // String.valueOf turns a missing page into the text null, which matches no case, so
        // unknown pages are ignored instead of throwing in the switch.
        switch (String.valueOf(page.getString("page"))) {
            case "search":
                selectTab(0);
                break;
            case "guests":
                selectTab(1);
                break;
            case "message":
                selectTab(2);
                if (login != null) {
                    startActivity(ChatActivity.createLoginIntent(this, login));
                }
                break;
            case "cash":
                selectTab(3);
                break;
            case "notification":
                onFragmentSelected(new NotificationsFragment());
                break;
            case "profile":
                onFragmentSelected(ProfileFragment.newInstanceForLogin(login));
                break;
        }
    }

    private void selectTab(int tab) {
        // Out-of-range values, -1 included, fall back to 0, so tab 7 with five buttons opens
        // search.
        if (tab < 0 || tab >= tabBar.getChildCount()) {
            tab = 0;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops every pushed page at once so the tab root shows; popping immediately lets the
        // findFragmentById check below see the root that remains.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Reselecting the current tab keeps its fragment and its state; the fragment is rebuilt
        // only when the tab changes or the container is empty.
        if (tab != currentTab || fragmentManager.findFragmentById(R.id.content) == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.content, createTabFragment(tab))
                    .commit();
        }
        markTab(tab);
    }

    private static Fragment createTabFragment(int tab) {
        switch (tab) {
            case 1:
                return new VisitorsFragment();
            case 2:
                return new ChatContactsActivityFragment();
            case 3:
                return BuyCoinsFragment.newInstance();
            case 4:
                return new MenuFragment();
            default:
                return new SearchFragment();
        }
    }

    /**
     * Inverse of createTabFragment; -1 means a pushed page rather than a tab root.
     */
    private static int tabOf(Fragment fragment) {
        if (fragment instanceof SearchFragment) return 0;
        if (fragment instanceof VisitorsFragment) return 1;
        if (fragment instanceof ChatContactsActivityFragment) return 2;
        if (fragment instanceof BuyCoinsFragment) return 3;
        if (fragment instanceof MenuFragment) return 4;
        return -1;
    }

    private void markTab(int tab) {
        currentTab = tab;
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == tab);
            tabBar.getChildAt(i).setAlpha(i == tab ? 1f : 0.5f);
        }
    }

    /**
     * Closes the fragment pushed last; a tab root stays. Returns whether anything was closed.
     */
    public boolean navigateBack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With an empty back stack the content is a tab root, which is never popped, and false
        // lets the caller fall back to its own handling.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            return false;
        }
        // popBackStack is asynchronous, so the page goes away only once the transaction runs, not
        // by the time this returns.
        fragmentManager.popBackStack();
        return true;
    }

    @Override
    public boolean onNavigateUp() {
        return navigateBack();
    }

    @Override
    public void onItemSelected(int itemId) {
        selectTab(itemId);
    }

    @Override
    public void onFragmentResumed(NavigationFragment navigationFragment) {
        // Pushed pages give -1 and leave the highlight alone; when a tab root resumes after a pop,
        // its tab is highlighted again.
        int tab = tabOf(navigationFragment);
        if (tab >= 0) {
            markTab(tab);
        }
    }

    @Override
    public void onFragmentSelected(Fragment fragment) {
        // replace plus addToBackStack lets a pop restore the previous content, and selectTab's
        // full pop removes all such pages at once.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }
}

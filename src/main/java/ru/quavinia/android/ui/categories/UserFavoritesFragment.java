/*
 * Shows the user's favorite users in a RecyclerView, loading them page by page through
 * MyLoveRequestManager and appending each page to the rows already shown. onCreateView builds two
 * adapters that share the same click and delete listeners, attaches favoritesAdapter to the list
 * and starts the first load. The scroll listener asks for more pages near the end. loadPage,
 * LoadFavoritesRequestListener and reload share the page, loading and allLoaded fields. Removing a
 * favorite, by swipe or from the deleted-user dialog, sends a toggle request, and when that
 * request finishes the whole list is reloaded from page 1.
 */
package ru.quavinia.android.ui.categories;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;

import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.object.FavoriteUser;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.OnClickListener;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.UsersAdapter;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.open24.android.R;

public class UserFavoritesFragment extends NavigationFragment {
    /**
     * These views are set by the injector during ButterKnife.inject and are null after reset.
     */
    RecyclerView usersList;
    TextView notifyView;
    View progressView;

    private LinearLayoutManager layoutManager;
    /**
     * Holds only the most recent page from the server, because each response replaces it; the rows
     * built up so far live in the adapter.
     */
    ArrayList<FavoriteUser> favoriteUsers;
    /**
     * The subset of the latest page whose isVisible is true, in server order.
     */
    ArrayList<FavoriteUser> visibleFavoriteUsers;
    private SwipeableUsersAdapter<FavoriteUser> favoritesAdapter;
    /**
     * Fed the same pages as favoritesAdapter, filtered to visible users, and cleared together with
     * it on reload.
     */
    private SwipeableUsersAdapter<FavoriteUser> visibleAdapter;

    /**
     * The next page number to request: it starts at 1, is incremented after each response that
     * carries "users", and is reset by reload.
     */
    private int page = 1;
    private final boolean loadEnabled = false;
    /**
     * True while a page request is outstanding, so loadPage never starts a second one; the finish,
     * failure and general-error callbacks clear it.
     */
    private boolean loading = false;
    /**
     * Set once a response brings no users, after which scrolling no longer requests pages until
     * reload.
     */
    private boolean allLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.fragment_user_list, container, false);
        ButterKnife.inject(this, res);

        // Available users open their profile with request code 1, and an OK result from it reloads
        // the list in onActivityResult; unavailable users get the removal dialog instead.
        UsersAdapter.UserOnClickListener<FavoriteUser> userClickListener = user -> {
            if (UserUtil.isAvailable(user.getStatus())) {
                ProfileAlienActivity.startForResult(UserFavoritesFragment.this, user.getLogin(), NavigationSource.favorites, 1);
            } else {
                showDeleteDialog(user);
            }
        };
        // A swipe removes the row at once, before the server confirms; the reload that follows a
        // successful toggle rebuilds the list anyway.
        OnClickListener<FavoriteUser> deleteListener = user -> {
            favoritesAdapter.removeItem(user);
            toggleFavorite(user);
        };

        // The empty-state text and drawable are set once here; updateNotifyVisibility only
        // switches visibility.
        notifyView.setText(R.string.you_havent_favorite_users);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(notifyView, 0, R.drawable.empty_favorites, 0, 0);

        favoritesAdapter = new SwipeableUsersAdapter<>(
                new ArrayList<>(), userClickListener, deleteListener, "user_remove_from_favorites", Param.ofString("source", "favorites_users"));
        visibleAdapter = new SwipeableUsersAdapter<>(
                new ArrayList<>(), userClickListener, deleteListener, "user_remove_from_favorites", Param.ofString("source", "favorites_users"));

        layoutManager = new LinearLayoutManager(getContext());
        usersList.setAdapter(favoritesAdapter);
        usersList.setLayoutManager(layoutManager);
        usersList.addItemDecoration(new PaddingDividerItemDecorator(getContext(), LinearLayoutManager.VERTICAL));
        // Load the next page when the list is scrolled close to its end
        usersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // lastVisibleItem holds the number of attached child rows and visibleCount the
                // first visible position, so their sum is the position just past the last visible
                // row.
                int lastVisibleItem = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int visibleCount = layoutManager.findFirstVisibleItemPosition();
                // Example: 50 items, first visible 35, 6 children gives 41 >= 40, so a load is
                // requested. visibleCount >= 0 skips the -1 reported when nothing is laid out.
                // Repeated scroll events are absorbed by loadPage's loading guard.
                if (lastVisibleItem + visibleCount >= totalItemCount - 10 && visibleCount >= 0) {
                    loadPage();
                }
            }
        });

        // The first page is requested as soon as the view exists, with no paging parameters since
        // page is still 1.
        loadPage();
        return res;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the profile launch in userClickListener; any other result goes to
        // the superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            reload();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showDeleteDialog(FavoriteUser user) {
        // The dialog needs an attached activity as its context, so a detached fragment shows
        // nothing.
        if (user == null || getActivity() == null) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.user_deleted));
        builder.setItems(new CharSequence[]
                        {getString(R.string.delete_from_favorites)},
                (dialog, which) -> {
                    // The dialog has a single item, so index 0 is the only choice that toggles;
                    // the Cancel button closes without a request.
                    switch (which) {
                        case 0:
                            toggleFavorite(user);
                    }
                });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void showFavorites(ArrayList<FavoriteUser> users) {
        if (favoritesAdapter == null) return;

        // addUsers appends, so each page extends the earlier rows rather than replacing them.
        favoritesAdapter.addUsers(users);
        favoritesAdapter.notifyDataSetChanged();

        updateNotifyVisibility();
    }

    private void showVisibleFavorites(ArrayList<FavoriteUser> visibleUsers) {
        if (visibleAdapter == null) return;

        visibleAdapter.addUsers(visibleUsers);
        visibleAdapter.notifyDataSetChanged();

        updateNotifyVisibility();
    }

    /**
     * Called when a page response arrives, which hides the spinner shown while the first page
     * loads.
     */
    private void hideProgress3() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * The guard makes this a no-op while a request is pending or paging has ended. For page 3 the
     * request carries page=3 and ps_page=2; page 1 sends neither key.
     */
    private void loadPage() {
        if (loading || allLoaded) return;
        loading = true;

        final Request request = new Request(237);
        if (page > 1) {
            request.put("page", page);
            request.put("ps_page", page - 1);
        }
        final FragmentActivity activity = getActivity();
        MyLoveRequestManager.getInstance(activity).execute(request, new LoadFavoritesRequestListener(activity));
    }

    /**
     * Sends request 257 for the user's login. When it finishes, the local favorite flag is
     * flipped, and if the fragment is still attached a toast is shown, its wording chosen by the
     * user's sex, and the list is reloaded.
     */
    public void toggleFavorite(FavoriteUser user) {
        final Request request = new Request(257);
        request.put("login", user.getLogin());
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request actionRequest, Bundle resultData) {
                super.onRequestFinished(actionRequest, resultData);
                user.setFavorite(!user.isFavorite());

                boolean male = UserUtil.isMale(user.getSex());

                final FragmentActivity activity = UserFavoritesFragment.this.getActivity();
                if (activity != null) {
                    ToastHelper.showInfoToast(activity,
                            male ? UserFavoritesFragment.this.getString(R.string.delete_from_favorites_b, user.getName())
                                    : UserFavoritesFragment.this.getString(R.string.delete_from_favorites_g, user.getName()));
                    reload();
                }
            }
        });
    }

    /**
     * Resets paging and empties both adapters before requesting page 1, so the list is rebuilt
     * from the server rather than patched.
     */
    public void reload() {
        page = 1;
        allLoaded = false;
        favoritesAdapter.clear();
        visibleAdapter.clear();
        loadPage();
    }

    /**
     * The empty-state view is hidden only when favoritesAdapter exists and has rows; a null or
     * empty adapter shows it.
     */
    private void updateNotifyVisibility() {
        if (favoritesAdapter != null && favoritesAdapter.getItemCount() != 0) {
            if (visibleAdapter != null) {
                visibleAdapter.getItemCount();
            }
            notifyView.setVisibility(View.GONE);
        } else {
            notifyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * An inner class, so its callbacks update the fragment's paging fields and adapters directly.
     */
    class LoadFavoritesRequestListener extends DefaultRequestListener {
        public LoadFavoritesRequestListener(Context ctx) {
            super(ctx);
        }

        /**
         * Keeps the order of members; an empty list yields an empty list.
         */
        private ArrayList<FavoriteUser> filterVisible(ArrayList<FavoriteUser> members) {
            final ArrayList<FavoriteUser> res = new ArrayList<>();
            for (FavoriteUser member : members) {
                if (member.isVisible()) res.add(member);
            }
            return res;
        }


        @Override
        public void onRequestFinished(Request actionRequest, Bundle resultData) {
            super.onRequestFinished(actionRequest, resultData);
            hideProgress3();

            ArrayList<FavoriteUser> visibleMembers;
            // Each response is appended to the shown list, and an empty page
            // ends paging.
            if (resultData.containsKey("users")) {
                // Example: a response to page 2 with 20 users appends them and advances page to 3,
                // while a response with 0 users sets allLoaded and still advances page.
                favoriteUsers = resultData.getParcelableArrayList("users");
                visibleFavoriteUsers = filterVisible(favoriteUsers);
                page++;
                allLoaded = favoriteUsers.isEmpty();
                showFavorites(favoriteUsers);
                visibleMembers = visibleFavoriteUsers;
            } else {
                allLoaded = true;
                showFavorites(new ArrayList<>());
                visibleMembers = new ArrayList<>();
            }
            showVisibleFavorites(visibleMembers);
            // Cleared last, so a scroll event during the update cannot start the next page early.
            loading = false;
        }

        @Override
        public void onGeneralError() {
            super.onGeneralError();
            // Failures release the guard but leave page and allLoaded unchanged, so the next
            // scroll asks for the same page again.
            loading = false;
        }

        @Override
        public void onRequestFailed(Request request, Bundle resultData) {
            super.onRequestFailed(request, resultData);
            loading = false;
        }
    }
}

/*
 * Shows the visitor history as a paged list split into day sections, and lets the user block,
 * favorite or clear visitors. initList builds the adapter, layout manager, decorators and a scroll
 * listener. onStart and scrolling call loadGuests, which sends request 236 and passes the last
 * page's timestamp as a cursor. LoadGuestsRequestListener appends each page, moves the cursor and
 * clears the loading flag. Together with noMoreGuests, that flag keeps one load in flight at a
 * time and stops paging after an empty page. Block and favorite actions arrive from adapter rows
 * and send their own requests, and the guest's flags change only when the request finishes.
 */
package ru.quavinia.android.ui.visitors;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;

import ru.quavinia.android.object.Guest;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.quavinia.android.utils.ToastHelper;
import ru.open24.android.R;

public class GuestsFragment extends NavigationFragment {

    private GuestsUsersAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private View emptyView;
    private ProgressBar progressBar;

    /**
     * Paging cursor taken from the last response's "last_tms_unix". A value of 0 means no page has
     * set it yet: onStart then loads, and the request goes out without a cursor.
     */
    private long lastTimestamp = 0;
    /**
     * True from sending a load until a listener callback resets it. The scroll listener fires many
     * times per gesture, and this flag makes the repeated calls return early.
     */
    private boolean loading = false;
    /**
     * Set when a page arrives empty and reset after clearing; while true, loadGuests returns at
     * once.
     */
    private boolean noMoreGuests = false;

    /**
     * Kept as a field so onConfigurationChanged can reach it.
     */
    private SectionItemDecorator sectionDecorator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_guests, container, false);

        setHasOptionsMenu(true);
        setLargeBottomPadding(false);

        progressBar = (ProgressBar) rootView.findViewById(ru.quavinia.android.R.id.progress);
        recyclerView = (RecyclerView) rootView.findViewById(ru.quavinia.android.R.id.list);
        emptyView = rootView.findViewById(ru.quavinia.android.R.id.empty);

        // initList uses recyclerView, so it has to run after the views are looked up.
        initList();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.guests_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == ru.quavinia.android.R.id.statistics) {
            Fragment fragment = new GuestStatisticsFragment();
            notifyFragment(fragment);
            return true;
        }
        if (itemId == ru.quavinia.android.R.id.clear) {
            showClearDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showClearDialog() {
        // With nothing in the adapter, the clear action does nothing and no dialog opens.
        if (adapter.isEmpty()) {
            return;
        }

        final Activity activity = getActivity();

        QuestionDialog dialog = new QuestionDialog()
                .setMessageId(R.string.confirm_clear_guests)
                .setPositiveButton(R.string.remove, view -> {
                    // Request 660 carries no parameters. The adapter is emptied only in
                    // onRequestFinished, so a failed request leaves the list as it was.
                    // lastTimestamp is not reset here, while noMoreGuests is, so later scrolling
                    // can load again.
                    Request request = new Request(660);

                    MyLoveRequestManager.getInstance(activity)
                            .execute(request, new DefaultRequestListener(activity) {
                                @Override
                                public void onRequestFinished(Request request, Bundle resultData) {
                                    super.onRequestFinished(request, resultData);
                                    adapter.clearGuests();
                                    noMoreGuests = false;
                                }
                            });
                })
                .setNegativeButton(R.string.cancel, null);

        dialog.show(getFragmentManager(), "GuestsFragment");
    }

    public void toggleBlocked(final Guest guest) {
        // The code is 259 when the guest is premium and 258 otherwise, chosen from the flag before
        // it changes. For example, a guest with premium false and favorite true sends 258. On
        // success, premium becomes true, favorite becomes false and the blocked toast is shown.
        Request request = new Request(guest.isPremium() ? 259 : 258);

        request.put("login", guest.getLogin());

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                FragmentActivity activity = GuestsFragment.this.getActivity();
                // If getActivity() returns null by the time the request finishes, the guest keeps its old
                // flags and no toast is shown.
                if (activity != null) {
                    guest.setPremium(!guest.isPremium());
                    if (guest.isPremium()) {
                        guest.setFavorite(false);
                        ToastHelper.showBlockedToast(activity, guest.getName(), guest.getSex());
                    } else {
                        ToastHelper.showUnblockedToast(activity, guest.getName(), guest.getSex());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void toggleFavorite(final Guest guest) {
        // Mirrors toggleBlocked: 257 when the guest is already a favorite, 256 otherwise. Becoming
        // a favorite clears the premium flag, so after either toggle the two flags are never both
        // true.
        Request request = new Request(guest.isFavorite() ? 257 : 256);

        request.put("login", guest.getLogin());

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                FragmentActivity activity = GuestsFragment.this.getActivity();
                // Unlike toggleBlocked, this also requires isAdded() to be true before the guest is
                // changed.
                if (activity != null && GuestsFragment.this.isAdded()) {
                    guest.setFavorite(!guest.isFavorite());
                    if (guest.isFavorite()) {
                        guest.setPremium(false);
                        ToastHelper.showAddedToFavoritesToast(activity, guest.getName(), guest.getSex());
                    } else {
                        ToastHelper.showRemovedFromFavoritesToast(activity, guest.getName(), guest.getSex());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Init the list view.
     */
    public void initList() {
        // The adapter starts with an empty list that pages are appended to. Its click listener
        // sends row actions back to toggleBlocked and toggleFavorite.
        adapter = new GuestsUsersAdapter(getActivity(), new ArrayList<Guest>(), new GuestsUsersAdapter.GuestOnClickListener() {
            @Override
            public void onBlockClick(Guest guest) {
                toggleBlocked(guest);
            }

            @Override
            public void onFavoriteClick(Guest guest) {
                toggleFavorite(guest);
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        sectionDecorator = new SectionItemDecorator<CharSequence>(getResources().getDimensionPixelSize(R.dimen.base_4dp), true, adapter);
        recyclerView.addItemDecoration(sectionDecorator);

        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(recyclerView.getContext(), layoutManager.getOrientation()));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                int visibleThreshold = 3;
                // Loads when the last visible row is within 3 rows of the end. For example, 10
                // visible rows starting at position 40 out of 53 gives 50 >= 50, so a load starts.
                // firstVisibleItem is -1 (NO_POSITION) when nothing is laid out, and the second
                // check excludes that case.
                if (visibleItemCount + firstVisibleItem >= totalItemCount - visibleThreshold && firstVisibleItem >= 0) {
                    loadGuests();
                }
            }
        });
    }

    class LoadGuestsRequestListener extends DefaultRequestListener {

        LoadGuestsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            // The progress bar is hidden only here; the error callbacks leave it as it is.
            progressBar.setVisibility(View.GONE);

            // Bundle.getLong returns 0 for a missing key, so a response without a cursor keeps the
            // previous one.
            if (resultData.getLong("last_tms_unix") != 0) {
                lastTimestamp = resultData.getLong("last_tms_unix");
            }

            if (resultData.containsKey("guests")) {
                ArrayList<Guest> guests = resultData.getParcelableArrayList("guests");
                // An empty page is taken as the end of the history and stops further paging.
                noMoreGuests = guests.isEmpty();
                updateAdapter(guests);
            } else {
                // With no "guests" key nothing is added, and the empty view appears only if the
                // adapter is still empty.
                updateEmptyState();
            }
            // Loading is set back to false here and in the error callbacks below.
            loading = false;
        }

        @Override
        public void onGeneralError() {
            // Both failure callbacks only clear loading. noMoreGuests is left unchanged, so the
            // next scroll retries with the same cursor.
            super.onGeneralError();
            loading = false;
        }

        @Override
        public void onRequestFailed(Request request, Bundle resultData) {
            super.onRequestFailed(request, resultData);
            loading = false;
        }
    }


    /**
     * Load guests
     */
    private void loadGuests() {
        if (loading || noMoreGuests) {
            return;
        }
        loading = true;

        Request request = new Request(236);

        // The first request goes out without a cursor; later ones continue from the last timestamp
        // received.
        if (lastTimestamp != 0) {
            request.put("last_tms_unix", lastTimestamp);
        }

        FragmentActivity activity = getActivity();
        MyLoveRequestManager.getInstance(activity).execute(request, new LoadGuestsRequestListener(activity));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only while no cursor has been received, so returning to a filled list does not
        // fetch again; later pages come from scrolling.
        if (lastTimestamp == 0) {
            loadGuests();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sectionDecorator.invalidateHeader();
    }

    /**
     * Add a new list of users to the adapter.
     *
     * @param newList new list of users
     */
    private void updateAdapter(ArrayList<Guest> newList) {
        // Pages are appended in arrival order with addAll; nothing is merged or deduplicated.
        adapter.addGuests(newList);
        updateEmptyState();
        // Logs the new item count to Crashlytics at debug level.
        Crashlytics.log(Log.DEBUG, "GuestsFragment", "updateAdapter: count items " + adapter.getItemCount());
    }

    /**
     * Update the empty state if list is empty
     */
    private void updateEmptyState() {
        // Only the empty case changes visibility; a non-empty adapter leaves the list and the
        // empty view as they are.
        if (adapter == null || adapter.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

}

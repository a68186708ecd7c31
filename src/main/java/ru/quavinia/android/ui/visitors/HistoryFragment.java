/*
 * Shows a paged list of visit history rows in a RecyclerView, fetched with request 240 through
 * MyLoveRequestManager and grouped by day with a section decorator. onStart asks for the first
 * page and the scroll listener asks for later ones. Both go through loadHistory, which the loading
 * and allLoaded flags gate, and LoadHistoryViewRequestListener stores the returned timestamp
 * cursor and appends the rows to the adapter. Block and favorite actions from the adapter come
 * back to the toggle methods, which send a request chosen by the row's current flag and flip the
 * local flags only after success. The options menu offers clearing the whole history after a
 * confirmation dialog.
 */
package ru.quavinia.android.ui.visitors;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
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
import java.util.List;

import ru.quavinia.android.object.UserHistoryView;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.quavinia.android.utils.ToastHelper;
import ru.open24.android.R;

public class HistoryFragment extends NavigationFragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HistoryUsersAdapter adapter;
    private ProgressBar progressBar;
    private View emptyView;
    private SectionItemDecorator sectionDecorator;

    // Timestamp cursor returned with the last loaded page, used to request the next one
    private Long lastTmsUnix;
    /**
     * Stays true while a page request is in flight, so repeated scroll events send only one
     * request. It is reset when the request succeeds or fails.
     */
    private boolean loading = false;
    /**
     * Set when a page comes back with an empty users list; from then on loadHistory does nothing
     * until a successful clear resets it.
     */
    private boolean allLoaded = false;

    /**
     * Appends a page to the adapter, which rebinds all rows, then re-checks the empty state so
     * that a first page with no rows shows the empty view.
     */
    private void updateAdapter(List<UserHistoryView> views) {
        adapter.addItems(views);
        updateEmptyState();
        Crashlytics.log(Log.DEBUG, "HistoryFragment", "updateAdapter: count items " + adapter.getItemCount());
    }

    /**
     * Switches to the empty view when there is no adapter or it holds no rows; when rows are
     * present it leaves visibility as it is.
     */
    private void updateEmptyState() {
        if (adapter == null || adapter.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the adapter with an empty list and routes its block and favorite callbacks to this
     * fragment's toggle methods. It then attaches the layout manager, the day-section decorator
     * (which reads sections from the adapter), a divider and the paging scroll listener. It needs
     * recyclerView to have been looked up already, so it runs from onCreateView.
     */
    private void setupRecyclerView() {
        adapter = new HistoryUsersAdapter(getActivity(), new ArrayList<>(), new HistoryUsersAdapter.HistoryOnClickListener() {
            @Override
            public void onBlockClick(UserHistoryView user) {
                HistoryFragment.this.toggleBlocked(user);
            }

            @Override
            public void onFavoriteClick(UserHistoryView user) {
                HistoryFragment.this.toggleFavorite(user);
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        Resources resources = getResources();
        int dividerSize = resources.getDimensionPixelSize(R.dimen.base_4dp);
        sectionDecorator = new SectionItemDecorator(dividerSize, true, adapter);
        recyclerView.addItemDecoration(sectionDecorator);
        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(recyclerView.getContext(), layoutManager.getOrientation()));
        recyclerView.setAdapter(adapter);

        // Requests the next page when the list is scrolled close to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisiblePosition = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int visibleItemCount = layoutManager.findFirstVisibleItemPosition();

                // The attached child count plus the first visible position gives roughly the
                // position just past the last visible row, and a load fires once that is within
                // three of the total. Example: 8 children, first visible 40 and 51 items give 48
                // >= 48, so a load starts. findFirstVisibleItemPosition returns -1 when nothing is
                // shown, and the second condition excludes that case.
                boolean loadMore = firstVisiblePosition + visibleItemCount >= totalItemCount - 3
                        && visibleItemCount >= 0;

                // This check runs on every scroll step, but loadHistory ignores calls while a
                // request is in flight or after the last page.
                if (loadMore)
                    loadHistory();
            }
        });
    }

    /**
     * Does nothing on an empty list. On confirmation it sends request 661, and on success it
     * empties the adapter and clears allLoaded so paging can run again. The cancel button has no
     * action.
     */
    private void showClearDialog() {
        if (adapter.isEmpty()) {
            return;
        }
        QuestionDialog.newInstance()
                .setMessageId(R.string.confirm_clean_views)
                .setPositiveButton(R.string.ok, view ->
                        MyLoveRequestManager.getInstance(getActivity()).execute(new Request(661),
                                new DefaultRequestListener(getActivity()) {
                                    @Override
                                    public void onSuccess(Request request, Bundle resultData) {
                                        super.onSuccess(request, resultData);
                                        adapter.clearItems();
                                        allLoaded = false;
                                    }
                                }))
                .setNegativeButton(R.string.cancel, null)
                .show(getFragmentManager(), "HistoryFragment");
    }

    /**
     * Sends only one page request at a time. The first request carries no cursor, and later ones
     * pass the last_tms_unix value saved from the previous response. The listener resets loading
     * on success and on both failure paths.
     */
    private void loadHistory() {
        if (!loading && !allLoaded) {
            loading = true;
            Request req = new Request(240);

            if (lastTmsUnix != null)
                req.put("last_tms_unix", lastTmsUnix);

            MyLoveRequestManager.getInstance(getActivity()).execute(req, new LoadHistoryViewRequestListener(getActivity()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_history, container, false);
        setHasOptionsMenu(true);
        setLargeBottomPadding(false);
        progressBar = (ProgressBar) view.findViewById(ru.quavinia.android.R.id.progress);
        recyclerView = (RecyclerView) view.findViewById(ru.quavinia.android.R.id.list);
        emptyView = view.findViewById(ru.quavinia.android.R.id.empty);
        setupRecyclerView();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.history_menu, menu);
    }

    /**
     * Sends request 259 when the row is blocked and 258 otherwise, with the row's login. The row
     * object is the adapter's own item, so flipping it and calling notifyDataSetChanged redraws
     * the row. Blocking also clears the favorite flag locally.
     */
    public void toggleBlocked(final UserHistoryView uhv) {
        int urlId = (uhv.isBlocked()) ? 259 : 258;
        Request r = new Request(urlId);
        r.put("login", uhv.getLogin());
        MyLoveRequestManager.getInstance(getActivity()).execute(r, new DefaultRequestListener(getActivity()) {
            @Override
            public void onSuccess(Request r, Bundle resultData) {
                super.onSuccess(r, resultData);
                FragmentActivity activity = HistoryFragment.this.getActivity();
                // Local state and toasts change only while an activity is attached and isAdded() holds.
                // Otherwise the server change is not reflected in this row.
                if (activity != null && HistoryFragment.this.isAdded()) {
                    uhv.setBlocked(!uhv.isBlocked());
                    if (uhv.isBlocked()) {
                        uhv.setFavorite(false);
                        ToastHelper.showUserBlocked(activity, uhv.getName(), uhv.getSex());
                    } else
                        ToastHelper.showUserUnblocked(activity, uhv.getName(), uhv.getSex());

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ru.quavinia.android.R.id.delete) {
            showClearDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Works like toggleBlocked: it sends 257 when the row is a favorite and 256 otherwise. On
     * success the flag flips, and becoming a favorite clears the blocked flag, so a successful
     * toggle that sets one flag clears the other.
     */
    public void toggleFavorite(final UserHistoryView uhv) {
        int urlId = (uhv.isFavorite()) ? 257 : 256;
        Request r = new Request(urlId);
        r.put("login", uhv.getLogin());
        MyLoveRequestManager.getInstance(getActivity()).execute(r, new DefaultRequestListener(getActivity()) {
            @Override
            public void onSuccess(Request r, Bundle resultData) {
                super.onSuccess(r, resultData);
                FragmentActivity activity = HistoryFragment.this.getActivity();
                if (activity != null && HistoryFragment.this.isAdded()) {
                    uhv.setFavorite(!uhv.isFavorite());
                    if (uhv.isFavorite()) {
                        uhv.setBlocked(false);
                        ToastHelper.showAddedToFavorites(activity, uhv.getName(), uhv.getSex());
                    } else {
                        ToastHelper.showRemovedFromFavorites(activity, uhv.getName(), uhv.getSex());
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The first page is requested on start only while no cursor is stored, so returning to the
     * fragment after a page has arrived does not reload. A response whose last_tms_unix is 0
     * leaves the cursor null, and the next start asks again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (lastTmsUnix == null)
            loadHistory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sectionDecorator.invalidateHeader();
    }

    /**
     * An inner class, so its callbacks can update the fragment's progress bar, cursor, flags and
     * adapter directly.
     */
    class LoadHistoryViewRequestListener extends DefaultRequestListener {

        LoadHistoryViewRequestListener(Context context) {
            super(context);
        }

        /**
         * Shared by both failure callbacks. It hides the progress bar and clears loading so a
         * later scroll or start can retry, and it leaves allLoaded and the cursor unchanged.
         */
        private void onLoadFailed() {
            progressBar.setVisibility(View.GONE);
            loading = false;
        }

        @Override
        public void onGeneralError() {
            super.onGeneralError();
            onLoadFailed();
        }

        @Override
        public void onRequestFailed(Request request, Bundle resultData) {
            super.onRequestFailed(request, resultData);
            onLoadFailed();
        }

        @Override
        public void onSuccess(Request request, Bundle resultData) {
            super.onSuccess(request, resultData);
            progressBar.setVisibility(View.GONE);
            // Bundle.getLong yields 0 when the key is absent, so 0 counts as no cursor and the
            // stored one is kept.
            long lastTmsUnix = resultData.getLong("last_tms_unix");
            if (lastTmsUnix != 0)
                HistoryFragment.this.lastTmsUnix = lastTmsUnix;
            // An empty users list marks the end of paging. A response without the key only
            // re-checks the empty view and leaves allLoaded unchanged.
            if (resultData.containsKey("users")) {
                ArrayList<UserHistoryView> views = resultData.getParcelableArrayList("users");
                HistoryFragment.this.allLoaded = views.isEmpty();
                updateAdapter(views);
            } else
                updateEmptyState();
            loading = false;
        }
    }
}

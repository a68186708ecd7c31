/*
 * Shows user search results either as a paged two-column grid with ad rows or on a map, switched
 * with the toolbar home button. Paging state lives in SearchOptions: loadSearchResults sends the
 * page number and the last received login, a non-empty response advances the page, and an empty
 * one marks the search finished. Loads start from onStart, from the scroll listener near the list
 * end and from swipe refresh, and the loading flag blocks a second request while one is pending.
 * updateEmptyState switches among the progress bar, the empty view and the list after every load.
 */
package ru.quavinia.android.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.model.search.result.SearchResult;
import ru.quavinia.android.repository.AdsRepository;
import ru.quavinia.android.ui.common.GalleryFragment;
import ru.quavinia.android.ui.common.GridSpacesItemDecoration;
import ru.quavinia.android.ui.raise.UpPositionActivity;
import ru.quavinia.android.ui.search.settings.SearchSettingsActivity;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.open24.android.R;

public class SearchFragment extends GalleryFragment {

    /**
     * When true the grid is visible and the map is hidden and stopped; false shows the map
     * instead. It also selects the toggle icon.
     */
    private boolean isMapMode = true;
    /**
     * True while a search request is pending; loadSearchResults returns at once while it is set.
     */
    private boolean loading = false;

    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private SupportMapFragment mapFragment;
    private TextView emptyNoteView;
    private Button emptyButton;
    private View mapView;
    private View emptyView;

    private MapExecutor mapExecutor;

    private GridLayoutManager layoutManager;

    private SearchAdapter adapter;
    private RecyclerView recyclerView;
    private SearchOptions searchOptions = new SearchOptions();
    private AdsRepository adsRepository;
    /**
     * Kept so that refresh can cancel the request in flight.
     */
    private Call<List<SearchResult>> searchCall;

    public static Fragment loadGallery() {
        return new SearchFragment();
    }

    public int getTitleRes() {
        return R.string.page_search;
    }

    public int getToggleIcon() {
        return isMapMode ? R.drawable.ic_map : R.drawable.ic_tile;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ad display is read from the repository again on each resume, so a change made elsewhere
        // applies when the screen returns.
        adapter.setAdsEnabled(adsRepository.shouldShowAds());
        updateViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = view.findViewById(ru.quavinia.android.R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(ru.quavinia.android.R.id.toolbar_title);
        toolbarTitle.setText(getTitleRes());
        ViewCompat.setPaddingRelative(toolbarTitle, 0, 0,
                view.getResources().getDimensionPixelSize(R.dimen.base_16dp), 0);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setHomeAsUpIndicator(getToggleIcon());
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews(view);

        refreshLayout = view.findViewById(ru.quavinia.android.R.id.refresh_view);
        refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipe_refresh_colors));
        refreshLayout.setOnRefreshListener(this::refresh);

        // Two columns. The span lookup makes ad rows span both columns, while the up row and
        // result cards take one each. The null check covers lookups that arrive before the adapter
        // exists.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter != null && adapter.isAdPosition(position) ? 2 : 1;
            }
        });
        recyclerView = view.findViewById(ru.quavinia.android.R.id.search_container);
        recyclerView.setLayoutManager(layoutManager);
        Resources res = recyclerView.getResources();
        int normalSpaceSize = res.getDimensionPixelSize(R.dimen.base_10dp);
        recyclerView.addItemDecoration(new GridSpacesItemDecoration(
                normalSpaceSize, 1, layoutManager.getSpanCount(), false, true));
        // The adapter is created once per fragment instance. After the view is destroyed and
        // rebuilt, the same adapter with its loaded items is attached to the new RecyclerView.
        if (adapter == null) {
            adapter = new SearchAdapter(new SearchAdapter.SearchClickCallback() {
                @Override
                public void onUpClick() {
                    UpPositionActivity.start(getContext());
                }

                @Override
                public void onItemClick(View view, SearchResult searchResult) {
                    FragmentActivity activity = getActivity();
                    // The card's photo view is the shared element of the transition, paired with
                    // the avatar_transition name.
                    ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                                    view.findViewById(ru.quavinia.android.R.id.photo),
                                    getString(R.string.avatar_transition));
                    NavigationUtils.openProfileWithSourceAndBundle(activity, searchResult.getLogin(),
                            NavigationSource.search, options.toBundle());
                }
            }, adsRepository.shouldShowAds(), adsRepository.getFrequency());
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The check runs on every scroll event near the end, and loadSearchResults drops
                // calls while loading is set or all pages are loaded. With 30 rows, 6 visible and
                // the first at 14, 14 + 6 = 20 ≥ 30 − 12 = 18, so the next page is requested.
                // findFirstVisibleItemPosition returns -1 when nothing is laid out, and the second
                // condition excludes that case.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // load the next page when the list is close to its end
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 12
                        && firstVisibleItemPosition >= 0) {
                    loadSearchResults(searchOptions);
                }
            }
        });

        progressBar = view.findViewById(ru.quavinia.android.R.id.progress);

        // getMapAsync calls mapExecutor back once the map is ready. The executor is built from the
        // host activity's intent.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(ru.quavinia.android.R.id.map);
        mapExecutor = new MapExecutor(getActivity(), getActivity().getIntent());
        mapFragment.getMapAsync(mapExecutor);
        mapView = view.findViewById(ru.quavinia.android.R.id.map);

        emptyNoteView = view.findViewById(ru.quavinia.android.R.id.empty_note);
        emptyView = view.findViewById(ru.quavinia.android.R.id.empty_view);
        emptyButton = view.findViewById(ru.quavinia.android.R.id.empty_button);
        emptyButton.setOnClickListener(view1 -> {
            // Request code 1 is the code that onActivityResult handles for the settings screen.
            SearchSettingsActivity.startForResult(this, 1);
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // returned from the search settings screen
                case 1:
                    // After new settings are returned, the page, last id, list and map are
                    // cleared, so the next load starts from page 1. This happens only when isAdded() is
                    // true.
                    if (isAdded()) {
                        searchOptions.reset();
                        adapter.setItems(null);
                        mapExecutor.clear();
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_search, menu);
    }

    public void loadSearchResults(final SearchOptions searchOptions) {
        // Only one request runs at a time. refresh clears this flag itself after cancelling,
        // because a cancelled call's onFailure returns without clearing it.
        if (loading) {
            return;
        }

        loading = true;
        // Once an empty page has arrived no more requests are sent, but the empty state is still
        // updated so the progress bar is hidden.
        if (searchOptions.isAllLoaded()) {
            loading = false;
            updateEmptyState(adapter);
            return;
        }

        Map<String, Object> params = new HashMap<>();
        // Pages after the first send both page and ps_page, so page 3 sends page=3 and ps_page=2.
        // The first page instead shows the progress bar and hides the list and the empty view
        // until updateEmptyState runs.
        if (searchOptions.getPage() > 1) {
            int page = searchOptions.getPage();
            params.put("page", page);
            params.put("ps_page", page - 1);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        }
        // lastId is the login of the last result of the previous page, sent as ps_user. It is null
        // on the first page and after reset.
        if (searchOptions.getLastId() != null) {
            params.put("ps_user", searchOptions.getLastId());
        }
        String request = RequestUtil.buildRequest("search", null, params);
        searchCall = Application.getSearchModelApi().search(request);
        searchCall.enqueue(new Callback<List<SearchResult>>() {
            @Override
            public void onResponse(Call<List<SearchResult>> call,
                    Response<List<SearchResult>> response) {
                // A null body leaves the paging state untouched, so the next trigger asks for the
                // same page again.
                if (response.body() != null) {
                    List<SearchResult> body = response.body();
                    // A non-empty page advances the page counter and records its last login for
                    // the next request. An empty page marks the search complete and appends
                    // nothing.
                    if (body.size() > 0) {
                        int index = body.size() - 1;
                        searchOptions.nextPage();
                        searchOptions.setAllLoaded(false);
                        String last = body.get(index).getLogin();
                        searchOptions.setLastId(last);
                        appendResults(adapter, body);
                    } else {
                        searchOptions.setAllLoaded(true);
                        appendResults(adapter, new ArrayList<>());
                    }
                }
                loading = false;
                stopRefreshing();
                updateEmptyState(adapter);
            }

            @Override
            public void onFailure(Call<List<SearchResult>> call, Throwable throwable) {
                // A call cancelled by refresh is ignored entirely, so refresh, not this callback,
                // resets loading and the views.
                if (call.isCanceled()) {
                    return;
                }
                loading = false;
                throwable.printStackTrace();
                Crashlytics.logException(throwable);
                stopRefreshing();
                updateEmptyState(adapter);
            }

            // Appends to the adapter passed in, then updates the empty state from the fragment's
            // current adapter field.
            private void appendResults(SearchAdapter adapter, List<SearchResult> results) {
                adapter.appendItems(results);
                updateEmptyState(SearchFragment.this.adapter);
            }
        });
    }

    /**
     * The adapter count is zero only when there are no results (see SearchAdapter.getItemCount),
     * so ads alone never hide the empty view. Views are touched only while isAdded() is true.
     */
    private void updateEmptyState(SearchAdapter adapter) {
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
            if (adapter.getItemCount() == 0) {
                emptyNoteView.setText(getString(R.string.empty_search_result_addition));
                emptyButton.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The home button toggles between grid and map and still returns the superclass result.
        if (itemId == android.R.id.home) {
            isMapMode = !isMapMode;
            updateViews();
        } else if (itemId == ru.quavinia.android.R.id.menu_search) {
            SearchSettingsActivity.startForResult(this, 1);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setLargeBottomPadding(false);
        // The repository has to exist before onCreateView, which reads it to build the adapter.
        adsRepository = Injection.createAdsRepository();
        // Only paging state is restored, and a missing page key defaults to 1.
        if (savedInstanceState != null) {
            SearchOptions searchOptions = this.searchOptions;
            searchOptions.page = savedInstanceState.getInt("state_page", 1);
            searchOptions.lastId = savedInstanceState.getString("state_last");
            searchOptions.allLoaded = savedInstanceState.getBoolean("state_all_loaded");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // refreshLayout is non-null only after onCreateView has run, so the other views and
        // mapExecutor exist too. Detaching the listeners and the adapter drops references held by
        // the destroyed views, while the adapter stays in its field for the next view.
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(null);
            emptyButton.setOnClickListener(null);
            recyclerView.setAdapter(null);
            recyclerView.clearOnScrollListeners();
            mapExecutor.release();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that onCreate reads back.
        outState.putInt("state_page", searchOptions.page);
        outState.putString("state_last", searchOptions.lastId);
        outState.putBoolean("state_all_loaded", searchOptions.allLoaded);
    }

    private void updateViews() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setHomeAsUpIndicator(getToggleIcon());
        recyclerView.setVisibility(isMapMode ? View.VISIBLE : View.GONE);
        mapView.setVisibility(isMapMode ? View.GONE : View.VISIBLE);
        // The map executor is stopped while the grid shows and resumed while the map is visible.
        if (isMapMode) {
            mapExecutor.stop();
        } else {
            mapExecutor.resume();
        }
    }

    private void refresh() {
        if (searchCall != null) {
            searchCall.cancel();
        }
        // Cleared here because the cancelled call's onFailure returns early and leaves loading
        // set, which would block the reload below.
        loading = false;
        searchOptions.reset();
        adapter.setItems(null);
        loadSearchResults(searchOptions);
    }

    private void stopRefreshing() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paging past page 1 with an empty adapter is reset, so the list restarts from page 1.
        // Page 4 with 0 rows resets to page 1 and loads. Page 4 with rows already shown loads
        // nothing here, leaving further pages to the scroll listener.
        if (searchOptions.page > 1 && adapter.getItemCount() == 0) {
            searchOptions.reset();
        }
        if (searchOptions.page <= 1) {
            loadSearchResults(searchOptions);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapExecutor.filterPersonsByBounds();
    }

    /**
     * Paging cursor for loadSearchResults: page is the next page to request, lastId the last login
     * received, and allLoaded is set after an empty page. The fragment also reads and writes these
     * fields directly when saving and restoring state.
     */
    static class SearchOptions {

        private int page = 1;
        private String lastId = null;
        private boolean allLoaded = false;

        public int getPage() {
            return page;
        }

        public void setLastId(String lastId) {
            this.lastId = lastId;
        }

        public void setAllLoaded(boolean allLoaded) {
            this.allLoaded = allLoaded;
        }

        public void nextPage() {
            page++;
        }

        public String getLastId() {
            return lastId;
        }

        /**
         * Returns to the first page with no cursor. Used by refresh, onStart and the settings
         * result.
         */
        public void reset() {
            page = 1;
            lastId = null;
            allLoaded = false;
        }

        public boolean isAllLoaded() {
            return allLoaded;
        }

    }

}

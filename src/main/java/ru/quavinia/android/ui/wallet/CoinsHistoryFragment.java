/*
 * Shows the user's coin payment history as a list that pages endlessly and is grouped by day.
 * onCreateView binds the views, sets up the toolbar, resets the paging state, builds an empty
 * PaymentHistoryAdapter and starts the first loadNextPage. After that, the scroll listener calls
 * loadNextPage as the end of the list nears. The loading and endReached flags stop overlapping
 * requests and requests past the last page. Replies reach the adapter through appendItems, which
 * posts the change to a WeakHandler.
 */
package ru.quavinia.android.ui.wallet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.badoo.mobile.util.WeakHandler;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.R;
import ru.quavinia.android.model.cash.CashHistory;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.quavinia.android.utils.network.RequestUtil;

public class CoinsHistoryFragment extends NavigationFragment {

  private LinearLayoutManager layoutManager;
  private PaymentHistoryAdapter adapter;
  private SectionItemDecorator sectionDecorator;
  /**
   * Next page number to request. It starts at 1 and moves forward by one for each non-empty page
   * received.
   */
  private int page = 1;
  /**
   * True while a request is in flight. It is set before enqueue and cleared in both callbacks, so
   * scroll events during a request do nothing.
   */
  private boolean loading = false;
  private WeakHandler handler = new WeakHandler();
  /**
   * Set once the server returns an empty list. After that, loadNextPage sends nothing until
   * onCreateView resets it.
   */
  private boolean endReached = false;

  RecyclerView recyclerView;
  ProgressBar progress;

  public CoinsHistoryFragment() {
    // Required empty public constructor
  }

  public static CoinsHistoryFragment newInstance() {
    CoinsHistoryFragment fragment = new CoinsHistoryFragment();
    return fragment;
  }

  /**
   * Builds the request string from the pay/cash module, the history method and the current page,
   * then enqueues it through Retrofit. Retrofit on Android delivers callbacks on the main thread,
   * so the flags here are only touched from that thread.
   */
  private void loadNextPage() {
    if (!loading && !endReached) {
      loading = true;
      Map<String, Object> params = new HashMap<>();
      params.put("page", page);
      String requestParams = RequestUtil.buildRequest("pay/cash", "history", params);
      showProgress();
      Application.getCashModelApi().getCashHistory(requestParams).enqueue(new Callback<List<CashHistory>>() {
        @Override
        public void onFailure(Call<List<CashHistory>> call, Throwable t) {
          loading = false;
          hideProgress();
          Crashlytics.log(Log.ERROR, "CoinHistory", "load payment list Retrofit error" +
              t.getLocalizedMessage());
        }

        @Override
        public void onResponse(Call<List<CashHistory>> call, Response<List<CashHistory>> response) {
          hideProgress();
          // A failed status or a null body changes neither page nor endReached, so the next scroll
          // asks for the same page again.
          if (response.body() != null && response.isSuccessful()) {
            List<CashHistory> news = response.body();
            if (!news.isEmpty()) {
              page++;
              endReached = false;
              appendItems(news);
            } else {
              endReached = true;
              // The empty list is still appended, so the adapter gets a refresh even though no
              // rows are added.
              appendItems(new ArrayList<>());
            }
          }
          loading = false;
        }
      });
    }
  }

  protected void showProgress() {
    // isAdded skips the change when a callback arrives after the fragment has been detached.
    if (isAdded()) {
      progress.setVisibility(View.VISIBLE);
    }
  }

  protected void hideProgress() {
    if (isAdded()) {
      progress.setVisibility(View.GONE);
    }
  }

  private void setupToolbar(View contentView) {
    Toolbar toolBar = (Toolbar) contentView.findViewById(R.id.toolbar);
    TextView toolbarTitle = (TextView) toolBar.findViewById(R.id.toolbar_title);
    toolbarTitle.setText(ru.open24.android.R.string.buy_coins_history);
    ((AppCompatActivity) getActivity()).setSupportActionBar(toolBar);
    // Sets end padding on the title. Because the padding is relative, it switches sides in
    // right-to-left layouts.
    ViewCompat.setPaddingRelative(toolbarTitle, 0, 0, contentView.getResources().getDimensionPixelSize(ru.open24.android.R.dimen
        .base_72dp), 0);

    //toolbar initialize
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    activity.setSupportActionBar(toolBar);

    activity.getSupportActionBar().setHomeButtonEnabled(true);
    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View contentView = inflater.inflate(ru.open24.android.R.layout.fragment_coins_history, container, false);
    ButterKnife.inject(this, contentView);
    setupToolbar(contentView);
    // Paging state is reset here so the fresh adapter starts again from page 1.
    page = 1;
    loading = false;
    endReached = false;
    adapter = new PaymentHistoryAdapter(getActivity(), new ArrayList<CashHistory>());
    // Posted rather than called directly, so the refresh runs on a later pass of the main looper,
    // after this method has returned the view.
    handler.post(() -> adapter.notifyDataSetChanged());
    setupRecyclerView();
    loadNextPage();
    return contentView;
  }

  /**
   * Adapter changes are passed to handler.post instead of being made directly inside the Retrofit
   * callback.
   */
  private void appendItems(final List<CashHistory> seenPartners) {
    handler.post(() -> {
      adapter.addItems(seenPartners);
    });
  }

  private void setupRecyclerView() {
    recyclerView.setAdapter(adapter);
    layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    sectionDecorator = new SectionItemDecorator<>(
        getResources().getDimensionPixelSize(ru.open24.android.R.dimen.base_4dp),
        true /* sticky header */, adapter);
    recyclerView.addItemDecoration(sectionDecorator);
    recyclerView.addItemDecoration(
        new PaddingDividerItemDecorator(recyclerView.getContext(), layoutManager.getOrientation()));
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int n = layoutManager.findFirstVisibleItemPosition();
        // Loads more when the last visible row is within 15 of the end. For example, with 40
        // items, 6 children and the first visible row at 20, the check is 26 >= 25, so it fires. n
        // is -1 when nothing is laid out, and the second check rejects that case.
        if ((visibleItemCount + n) >= totalItemCount - 15 && n >= 0) {
          loadNextPage();
        }
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ButterKnife.reset(this);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Drops the cached header so it is created and measured again at the new width on the next
    // pass.
    sectionDecorator.invalidateHeader();
  }
}

/*
 * Binds CoinsHistoryFragment's recyclerView and progress fields to the views with ids
 * payment_history_list and progress, and fails through findRequiredView if either view is absent.
 * reset sets both fields back to null. The string arguments only name the field in error messages.
 */
package ru.quavinia.android.ui.wallet;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class CoinsHistoryFragment$$ViewInjector<T extends ru.quavinia.android.ui.wallet.CoinsHistoryFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.payment_history_list, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.payment_history_list, "field 'recyclerView'");
    view = (View) finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = (ProgressBar) finder.castView(view, R.id.progress, "field 'progress'");
  }

  @Override public void reset(T target) {
    target.recyclerView = null;
    target.progress = null;
  }
}

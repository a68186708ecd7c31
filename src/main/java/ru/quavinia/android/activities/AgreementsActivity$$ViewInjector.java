/*
 * Binds the views of AgreementsActivity. inject looks up the progress bar, the agreement WebView
 * and the RecyclerView by id and stores them in the activity's package-visible fields; reset sets
 * those fields back to null. The quoted descriptions only label the error raised when a required
 * view is missing.
 */
package ru.quavinia.android.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class AgreementsActivity$$ViewInjector<T extends AgreementsActivity> implements ButterKnife.Injector<T> {
	@Override public void inject(ButterKnife.Finder finder, T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
		target.progressBar2 = finder.castView(view, R.id.progress, "field 'progressBar'");
		view = finder.findRequiredView(source, R.id.agreement_webview, "field 'agreementsView'");
		target.webView = finder.castView(view, R.id.agreement_webview, "field 'agreementsView'");
		view = finder.findRequiredView(source, R.id.agreements_recycler_view, "field 'recyclerView'");
		target.recyclerView = finder.castView(view, R.id.agreements_recycler_view, "field 'recyclerView'");
	}

	@Override public void reset(T target) {
		target.progressBar2 = null;
		target.webView = null;
		target.recyclerView = null;
	}
}

/*
 * Binds the abuse form's views to AbuseUserFragment and releases them again. inject looks up the
 * reason spinner and the message field by id, casts them into the fragment's fields, and wires the
 * submit button to submitUserAbuse; reset clears the two fields.
 */
package ru.quavinia.android.fragments;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.quavinia.android.R;

public class AbuseUserFragment$$ViewInjector<T extends AbuseUserFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.abuse_reason, "field 'reason'");
    target.reason = (Spinner) finder.castView(view, R.id.abuse_reason, "field 'reason'");
    view = (View) finder.findRequiredView(source, R.id.abuse_message, "field 'messageView'");
    target.messageView = (TextView) finder.castView(view, R.id.abuse_message, "field 'messageView'");
    view = (View) finder.findRequiredView(source, R.id.abuse_submit, "method 'submitUserAbuse'");
    // The click goes through ButterKnife's DebouncingOnClickListener, which calls doClick and from
    // there submitUserAbuse on the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.submitUserAbuse();
      }
    });
  }

  /**
   * Only the two fields are cleared; the submit button was never stored in a field, so there is
   * nothing else to null.
   */
  @Override public void reset(T target) {
    target.reason = null;
    target.messageView = null;
  }
}

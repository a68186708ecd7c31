/*
 * Binds the fragment's two views once its layout is inflated. inject finds the feedback_groups and
 * user_feedbacks views in the given source, casts them and stores them in the fragment's fields.
 * reset sets both fields back to null.
 */
package ru.quavinia.android.ui.feedback;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class FeedbackGroupsFragment$$ViewInjector<T extends FeedbackGroupsFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.feedback_groups, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.feedback_groups, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.user_feedbacks, "field 'userFeedbacksView'");
        target.userFeedbacksView = finder.castView(view, R.id.user_feedbacks, "field 'userFeedbacksView'");
    }

    @Override public void reset(T target) {
        target.recyclerView = null;
        target.userFeedbacksView = null;
    }
}

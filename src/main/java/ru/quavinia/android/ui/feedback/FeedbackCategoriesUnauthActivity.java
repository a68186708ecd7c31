/*
 * Shows the same FeedbackGroupsFragment help screen as FeedbackCategoriesActivity, under an action
 * bar with an up arrow and a custom title view. onCreate places the fragment, then setupActionBar
 * fills the bar, so the bar must exist once the base onCreate returns.
 */
package ru.quavinia.android.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.open24.android.R;

public class FeedbackCategoriesUnauthActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, FeedbackCategoriesUnauthActivity.class);
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The custom layout replaces the built-in title, which is hidden above; its text view
        // shows getScreenTitle.
        View view = LayoutInflater.from(this).inflate(R.layout.action_bar_simple, null);
        TextView titleView = ButterKnife.findById(view, ru.quavinia.android.R.id.action_bar_title);
        titleView.setText(getScreenTitle());
        getSupportActionBar().setCustomView(view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.page_help);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the default handling, so the activity closes even when that handling
        // only pops a fragment back stack entry.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.replaceFragment(getSupportFragmentManager(), ru.quavinia.android.R.id.content, new FeedbackGroupsFragment());
        setupActionBar();
    }
}

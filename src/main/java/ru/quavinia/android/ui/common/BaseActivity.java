/*
 * Base screen that inflates getLayoutResId(), installs its toolbar as the action bar with an Up
 * arrow that finishes the activity, and routes setTitle() to a custom title view filled from
 * getScreenTitle(). The layout must contain the toolbar, progress and toolbar_title views.
 * setTitle() dereferences titleView, so it works only after onCreate() has assigned it.
 */
package ru.quavinia.android.ui.common;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.open24.android.R;

public abstract class BaseActivity extends AppCompatActivity {

    private TextView titleView;

    private ProgressBar progressBar;

    /**
     * Called from BaseFragment.onActivityCreated; start padding is base_56dp or zero, bottom is
     * base_72dp or base_16dp, and top and end are cleared.
     */
    public void setToolbarTitlePadding(boolean offset, boolean largeBottomPadding) {
        int start = offset ? getResources().getDimensionPixelSize(R.dimen.base_56dp) : 0;
        int bottom = getResources().getDimensionPixelSize(largeBottomPadding ? R.dimen.base_72dp : R.dimen.base_16dp);
        ViewCompat.setPaddingRelative(titleView,
                start,
                0,
                0, bottom);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        setSupportActionBar((Toolbar) findViewById(ru.quavinia.android.R.id.toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(ru.quavinia.android.R.id.progress);
        titleView = (TextView) findViewById(ru.quavinia.android.R.id.toolbar_title);
        setTitle(getScreenTitle());
    }

    protected abstract String getScreenTitle();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Subclasses may return another layout, which must still contain every view onCreate() looks
     * up.
     */
    protected int getLayoutResId() {
        return R.layout.activity_with_toolbar;
    }

    @Override
    protected void onStart() {
        super.onStart();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}

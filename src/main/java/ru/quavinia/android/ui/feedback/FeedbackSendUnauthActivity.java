/*
 * Hosts SendFeedbackFragment for a user without a stored cookie, built only from the intent's
 * "category" parcelable. Unlike FeedbackSendActivity it has no "category_id" path, so an intent
 * without "category" leaves the container empty. Back press finishes the activity after the
 * default handling.
 */
package ru.quavinia.android.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.open24.android.R;

public class FeedbackSendUnauthActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackSendUnauthActivity.class);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.page_help);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity keeps its restored fragment.
        if (savedInstanceState != null) return;
        Intent intent = getIntent();
        if ((intent != null) && intent.hasExtra("category")) {
            getSupportFragmentManager().beginTransaction()
                    .replace(ru.quavinia.android.R.id.content, SendFeedbackFragment.newInstance(
                            (FeedbackCategory) intent.getParcelableExtra("category")))
                    .commit();
        }
    }
}

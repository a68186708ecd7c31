/*
 * Hosts SendFeedbackFragment in the content container for a signed-in user. On a fresh start it
 * builds the fragment from the intent's "category_id" string when present, and otherwise from its
 * "category" parcelable. With neither extra it adds nothing. Back press finishes the activity
 * after the default handling.
 */
package ru.quavinia.android.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.open24.android.R;

public class FeedbackSendActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackSendActivity.class);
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
        Intent intent = getIntent();
        // Restored activities skip this block, so a recreated screen keeps the fragment the
        // fragment manager restored instead of replacing it.
        if (intent != null && savedInstanceState == null) {
            FragmentTransaction transaction;
            SendFeedbackFragment fragment;
            if (intent.hasExtra("category_id")) {
                transaction = getSupportFragmentManager().beginTransaction();
                fragment = SendFeedbackFragment.newInstanceById(
                        intent.getStringExtra("category_id"));
            } else if (intent.hasExtra("category")) {
                transaction = getSupportFragmentManager().beginTransaction();
                fragment = SendFeedbackFragment.newInstance(
                        (FeedbackCategory) intent.getParcelableExtra("category"));
            } else {
                return;
            }
            transaction.replace(ru.quavinia.android.R.id.content, fragment).commit();
        }
    }
}

/*
 * Hosts the photo-confirmation screen. startConfirmation starts it from a fragment with title,
 * text and category id extras, so the result returns to that fragment's onActivityResult. onCreate
 * reuses a fragment already in the content container or builds one from the title and text extras,
 * then puts it in place. It then creates a PhotoConfirmationPresenter around the fragment with the
 * category id, a feedback repository and schedulers.
 */
package ru.quavinia.android.ui.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.quavinia.android.Injection;
import ru.quavinia.android.R;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;

public class PhotoConfirmationActivity extends BaseActivity {
    public static void startConfirmation(Fragment fragment, String title, String text, String categoryId, int requestCode) {
        final Intent intent = new Intent(fragment.getContext(), PhotoConfirmationActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("category_id", categoryId);
        fragment.startActivityForResult(intent, requestCode);
    }

    private PhotoConfirmationFragment getOrCreateFragment() {
        PhotoConfirmationFragment existedFragment = (PhotoConfirmationFragment)
                getSupportFragmentManager().findFragmentById(R.id.content);
        if (existedFragment != null) {
            return existedFragment;
        } else {
            return PhotoConfirmationFragment.newInstance(getIntent().getStringExtra("title"),
                    getIntent().getStringExtra("text"));
        }
    }

    @Override
    protected String getScreenTitle() {
        return getString(ru.open24.android.R.string.page_help);
    }

    @Override
    protected int getLayoutResId() {
        return ru.open24.android.R.layout.scrollable_content_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitlePadding(false, true);
        PhotoConfirmationFragment fragment = getOrCreateFragment();
        ActivityUtils.replaceFragmentUntagged(getSupportFragmentManager(), R.id.content, fragment
        );

        // No field here keeps the presenter. The fragment's presenter field is set only through
        // its setPresenter, and its onResume calls start on it.
        new PhotoConfirmationPresenter(
                fragment,
                getIntent().getStringExtra("category_id"),
                Injection.createFeedbackRepository(),
                Injection.createSchedulers()
        );
    }
}

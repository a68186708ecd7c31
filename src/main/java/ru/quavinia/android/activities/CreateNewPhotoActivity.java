/*
 * Shows CreateNewPhotoFragment for the album id passed by start(). Both the system back key and
 * the toolbar home button go through onBackPressed, so a content fragment that implements
 * OnBackPressedListener decides whether the screen closes.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import ru.quavinia.android.fragments.CreateNewPhotoFragment;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.open24.android.R;

/**
 * Photo upload screen; the optional "album_id" extra preselects the album. Back and home go
 * through the fragment, which refuses to leave while an upload runs.
 */
public class CreateNewPhotoActivity extends BaseActivity {

    /**
     * Once the content fragment implements this, the activity never calls super.onBackPressed
     * itself. The fragment must then finish the activity itself when leaving is allowed.
     */
    public interface OnBackPressedListener {
        void handleBackPressed();
    }

    /**
     * Launches for result, so the calling fragment gets the outcome in its onActivityResult under
     * requestCode.
     */
    public static void start(Fragment fragment, String albumId, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), CreateNewPhotoActivity.class)
                .putExtra("album_id", albumId), requestCode);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.add_user_photo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, CreateNewPhotoFragment.newInstance(getIntent().getStringExtra("album_id")))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment instanceof OnBackPressedListener) {
            ((OnBackPressedListener) fragment).handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the event, so the superclass does not also handle home.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

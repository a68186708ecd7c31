/*
 * Hosts the photo comments screen: the content container holds a comments fragment built from the
 * launch extras, and the screen returns a result to the caller that started it. Before the screen
 * closes by back or by the home button, the fragment's setResultCount is called so that the result
 * is in place first.
 */
package ru.quavinia.android.ui.photo.comments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import ru.quavinia.android.R;

public class PhotoCommentsActivity extends AppCompatActivity {

    /**
     * Sends the result to this fragment's onActivityResult under requestCode. The extra keys id
     * and login must match the ones read in onCreate.
     */
    public static void startComments(Fragment fragment, long photoId, String authorLogin, int requestCode) {
        fragment.startActivityForResult(
                new Intent(fragment.getContext(), PhotoCommentsActivity.class)
                        .putExtra("id", photoId)
                        .putExtra("login", authorLogin),
                requestCode);
    }

    @Override
    public void onBackPressed() {
        PhotosCommentsFragment fragment = (PhotosCommentsFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null) {
            fragment.setResultCount();
            // While the input panels are switching, back only hides them and the screen stays
            // open; a later press leaves.
            if (fragment.isInputSwitching()) {
                fragment.hidePanels();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ru.open24.android.R.layout.activity_blank);

        // A restored activity keeps its restored fragment.
        if (savedInstanceState != null) return;
        Intent intent = getIntent();
        if (intent != null) {
            // A missing id extra becomes 0, and the login may be null.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content,
                            PhotosCommentsFragment.newInstance(
                                    intent.getLongExtra("id", 0),
                                    intent.getStringExtra("login")))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        // Unlike back, home skips the panel check and always finishes.
        PhotosCommentsFragment fragment = (PhotosCommentsFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null) {
            fragment.setResultCount();
        }
        finish();
        return true;
    }
}

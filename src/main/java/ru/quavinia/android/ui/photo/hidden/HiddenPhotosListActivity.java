/*
 * Hosts HiddenPhotosListFragment in the blank layout's content container and passes results for
 * request code 10001 on to the fragment that sits there.
 */
package ru.quavinia.android.ui.photo.hidden;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import ru.quavinia.android.R;

public final class HiddenPhotosListActivity extends AppCompatActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only code 10001 is forwarded, and only when a fragment occupies R.id.content; other
        // codes stop at the superclass.
        if (requestCode == 10001) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ru.open24.android.R.layout.activity_blank);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Each onCreate, recreation included, replaces whatever is in the container with a new
        // fragment instance.
        fragmentManager.beginTransaction().replace(R.id.content, HiddenPhotosListFragment.Companion.newInstance()).commit();
    }


}

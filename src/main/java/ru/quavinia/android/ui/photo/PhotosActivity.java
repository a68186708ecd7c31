/*
 * Hosts ProfilePhotosFragment for one profile. start() packs the profile values into the launch
 * intent and opens this screen for a result from a fragment. onCreate reads the values back and
 * places a new fragment in the content container.
 */
package ru.quavinia.android.ui.photo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.open24.android.R;

public class PhotosActivity extends BaseActivity {

    public static void start(Fragment fragment, String status, String login, int age, int requestcode) {
        Intent intent = new Intent(fragment.getContext(), PhotosActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task is reused and the
        // activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The status argument travels under "login" and login under "name". onCreate reads the
        // same keys, so each value reaches the fragment argument of the same key.
        intent.putExtra("login", status);
        intent.putExtra("name", login);
        intent.putExtra("age", age);
        fragment.startActivityForResult(intent, requestcode);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.photos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String status = intent.getStringExtra("login");
        String login = intent.getStringExtra("name");
        int age = intent.getIntExtra("age",0);
        // replace() swaps out any fragment the container already holds, so each onCreate installs
        // a fresh fragment.
        getSupportFragmentManager().beginTransaction().replace(ru.quavinia.android.R.id.content, ProfilePhotosFragment.newInstance(status, login, age)).commit();

    }
}

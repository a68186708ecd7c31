/*
 * Hosts a map screen. onCreate sets up the toolbar, builds a MapExecutor from the launching intent
 * and hands it to the map fragment's getMapAsync. onStart then resumes the executor each time the
 * activity becomes visible. startSearchOnMap is the entry point and packs a profile's coordinates
 * and user fields into the intent extras that the executor receives.
 */
package ru.quavinia.android.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import ru.quavinia.android.R;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.User;
import ru.quavinia.android.ui.common.BaseActivity;

public class SearchOnMapActivity extends BaseActivity {

    private MapExecutor mapExecutor;

    /**
     * Reads the toolbar from this activity's content and installs it as the support action bar of
     * the given activity, with 72dp of end padding on the title.
     */
    public void setupToolbar(AppCompatActivity activity) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getScreenTitle());
        ViewCompat.setPaddingRelative(toolbarTitle, 0, 0,
                getResources().getDimensionPixelSize(ru.open24.android.R.dimen.base_72dp), 0);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected String getScreenTitle() {
        return getString(ru.open24.android.R.string.search_on_map);
    }

    @Override
    protected int getLayoutResId() {
        return ru.open24.android.R.layout.activity_map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this);
        // The executor is created before getMapAsync so the map-ready callback has an instance to
        // reach.
        mapExecutor = new MapExecutor(this, getIntent());
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(mapExecutor);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapExecutor.resume();
    }

    public static void startSearchOnMap(Fragment fragment, Profile profile, User user,
            int requestCode) {
        // Started for result, so the calling fragment receives the outcome under requestCode.
        // Besides the coordinates and user fields, the extras carry the two user flags and a
        // source of "profile".
        fragment.startActivityForResult(
                new Intent(fragment.getActivity(), SearchOnMapActivity.class)
                        .putExtra("lng", profile.getLongitude())
                        .putExtra("lat", profile.getLatitude())
                        .putExtra("login", user.getUserId())
                        .putExtra("name", user.getName())
                        .putExtra("sex", user.getCity())
                        .putExtra("avatar", user.getAvatarLarge())
                        .putExtra("strawberry", user.isStrawberry())
                        .putExtra("moderated", user.isModerated())
                        .putExtra("source", "profile"),
                requestCode
        );
    }

}

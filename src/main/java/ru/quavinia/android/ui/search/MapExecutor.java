/*
 * Drives a Google map that shows people as clustered avatar pins and fetches them from the server
 * region by region as the camera moves. The host passes this object to the map's async setup.
 * onMapReady wires a SearchClusterManager and a PersonRenderer, then registers onMapLoaded, which
 * either centers on one person passed in the Intent or chooses a start point from the user's
 * search settings. Camera moves update visibleBounds and feed a throttled subject that requests
 * each distinct visible region once. Results land in persons, keyed by login, and a debounced
 * subject rebuilds the clusters. resume recreates both subscriptions, stop drops them and prunes
 * persons to the visible bounds, and release also detaches the map listeners.
 */
package ru.quavinia.android.ui.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.object.OnMapPerson;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.SearchSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.CollectionsUtil;
import ru.quavinia.android.utils.DrawableUtils;
import ru.quavinia.android.utils.GlideHelper;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;

public class MapExecutor
        implements GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {

    private final Intent intent;
    private Context context;
    private GoogleMap map;
    private SearchClusterManager clusterManager;
    private double lat;
    private double lng;
    /**
     * Everyone received so far, keyed by login. The key is what stops a person from being stored
     * or emitted twice. Hashtable rejects null keys, so a person with a null login throws in
     * addPerson.
     */
    private Map<String, OnMapPerson> persons = new Hashtable<>();
    /**
     * Written only by SearchClusterManager.onCameraChange. Until the first accepted camera change
     * it is null, and refreshClusters and filterPersonsByBounds then return without doing
     * anything.
     */
    private LatLngBounds visibleBounds;
    /**
     * Holds the boundsKey strings of regions already requested. Entries are only ever added, so
     * returning to exactly the same corners sends nothing, while any shift produces a new key.
     */
    private Set<String> requestedAreas = new HashSet<>();
    /**
     * Sent with every region request. onMapReady replaces it with the Intent's "source" extra when
     * that extra is present.
     */
    private String source = "search";
    /**
     * Emits each person that addPerson actually stores. scheduleRefresh debounces it, so a batch
     * of arrivals causes a single cluster rebuild.
     */
    private PublishSubject<OnMapPerson> personSubject = PublishSubject.create();
    private CompositeDisposable disposables = new CompositeDisposable();

    public MapExecutor(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    private String boundsKey(LatLng latLng1, LatLng latLng2) {
        // Example: corners (55.1, 37.2) and (55.0, 37.0) give "55.1x37.2x55.0x37.0". The key uses
        // the exact double text, so two keys are equal only for identical corners.
        return String.format("%sx%sx%sx%s", Double.toString(latLng1.latitude), Double.toString(latLng1.longitude), Double.toString(latLng2.latitude), Double.toString(latLng2.longitude));
    }

    /**
     * Смещает центр камеры на определенные координаты
     *
     * @param lat Широта
     * @param lng Долгота
     */
    private void centerCamera(double lat, double lng) {
        // Zoom 13 is used for city centers and profile locations. An Intent-passed person uses 17,
        // and a geocoded search location uses 7.
        centerCameraAtZoom(lat, lng, 13);
    }

    /**
     * Смещает центр камеры на определенные координаты c определенным зумом.
     *
     * @param lat  Широта
     * @param lng  Долгота
     * @param zoom Увеличение карты
     */
    private void centerCameraAtZoom(double lat, double lng, float zoom) {
        // Before onMapReady or after release, map is null and the move is silently dropped.
        if (map != null) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(new com.google.android.gms.maps.model.LatLng(lat, lng))
                    .zoom(zoom)
                    .build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    /**
     * Загружает с сервера центр запрошенного города.
     *
     * @param cityId Идентификатор запрошенного города
     */
    private void loadCityCenter(int cityId) {
        Request request = new Request(751);
        request.put("city_id", cityId);
        MyLoveRequestManager.getInstance(context)
                .sendRequest(request, new DefaultRequestListener(context) {
                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        super.onRequestFinished(request, resultData);
                        // Bundle.getDouble returns 0.0 for a missing key, so a response without
                        // coordinates moves the camera to 0,0.
                        double lat = resultData.getDouble("lat");
                        double lng = resultData.getDouble("lng");
                        centerCamera(lat, lng);
                    }
                });
    }

    private void addPerson(OnMapPerson person) {
        // Later data for a known login is ignored: the stored person is not replaced and nothing
        // is re-emitted.
        if (!persons.containsKey(person.getLogin())) {
            persons.put(person.getLogin(), person);
            personSubject.onNext(person);
        }
    }

    private void scheduleRefresh() {
        // Example: people arriving at 0.2 s, 0.5 s and 0.9 s cause one refresh at about 1.9 s,
        // because debounce waits for a full second of silence. The refresh runs on the main
        // thread, where the cluster manager is touched.
        Disposable disposable = personSubject.debounce(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(person -> {
                    refreshClusters();
                }, LogUtils::logException);
        disposables.add(disposable);
    }

    private void subscribeCameraChanges() {
        // Subscribes only once onMapReady has created the cluster manager. A resume that comes
        // before onMapReady sets up no camera subscription.
        if (clusterManager != null) {
            Disposable disposable = clusterManager.cameraChanges()
                    .throttleLast(500L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(position -> {
                        loadPersonsInRegion();
                    }, LogUtils::logException);
            disposables.add(disposable);
        }
    }

    private void refreshClusters() {
        if (visibleBounds == null) {
            return;
        }
        if (clusterManager != null) {
            // Clusters are rebuilt from scratch. People outside the current bounds stay in persons
            // but are left out of the manager until the bounds include them again.
            clusterManager.clearItems();
            for (OnMapPerson person : persons.values()) {
                if (visibleBounds.contains(person.getPosition())) {
                    clusterManager.addItem(person);
                }
            }
            clusterManager.cluster();
        }
    }

    private void loadPersonsInRegion() {
        if ((map == null) || (map.getProjection() == null)) {
            return;
        }
        // farRight and nearLeft are sent below as the ne and sw corners of the request.
        VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
        LatLng farRight = visibleRegion.farRight;
        LatLng nearLeft = visibleRegion.nearLeft;
        String key = boundsKey(farRight, nearLeft);
        if (requestedAreas.contains(key)) {
            return;
        }
        // The key is stored before the request is sent, so a failed request is not repeated for
        // the same bounds.
        requestedAreas.add(key);
        Request request = new Request(754);
        // Latitude goes into the _y parameters and longitude into the _x parameters, with both
        // values as text.
        request.put("sw_y", Double.toString(nearLeft.latitude));
        request.put("sw_x", Double.toString(nearLeft.longitude));
        request.put("ne_y", Double.toString(farRight.latitude));
        request.put("ne_x", Double.toString(farRight.longitude));
        request.put("source", source);
        MyLoveRequestManager.getInstance(context)
                .sendRequest(request, new DefaultRequestListener(context) {
                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        super.onRequestFinished(request, resultData);
                        ArrayList<OnMapPerson> mapPersons =
                                resultData.getParcelableArrayList("search");
                        if (mapPersons == null || mapPersons.isEmpty()) {
                            return;
                        }
                        // Once release has nulled map, a response that arrives later is dropped
                        // instead of adding people.
                        if (map == null || clusterManager == null) {
                            return;
                        }
                        for (OnMapPerson person : mapPersons) {
                            // Only new logins reach personSubject. The markers appear after the
                            // debounced refreshClusters, not here.
                            addPerson(person);
                        }
                    }
                });
    }

    @Override
    public void onMapLoaded() {
        // Both coordinates must be present to show a single person. That person then goes through
        // addPerson, so it is drawn only when the debounced refresh runs with visibleBounds set.
        if (intent != null && intent.hasExtra("lat") && intent.hasExtra("lng")) {
            lat = intent.getDoubleExtra("lat", 0);
            lng = intent.getDoubleExtra("lng", 0);
            String login = intent.getStringExtra("login");
            String name = intent.getStringExtra("name");
            String sex = intent.getStringExtra("sex");
            String avatar = intent.getStringExtra("avatar");
            boolean isOnline = intent.getBooleanExtra("strawberry", false);
            boolean isModerated = intent.getBooleanExtra("moderated", false);
            OnMapPerson person = new OnMapPerson(login, name, sex, avatar, lat, lng, isOnline, isModerated);
            addPerson(person);
            centerCameraAtZoom(lat, lng, 17f);
        } else {
            // Without coordinates, GetSearchSettingsRequestListener picks the start point from the
            // search settings.
            MyLoveRequestManager.getInstance(context).sendRequest(new Request(8), new GetSearchSettingsRequestListener(context));
        }
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        if (map != null) {
            this.map = map;
            this.map.setMyLocationEnabled(false);
            this.map.getUiSettings().setZoomControlsEnabled(true);
            clusterManager = new SearchClusterManager(context, this.map);
            // The cluster manager is both the camera and the marker-click listener. Its
            // onCameraChange updates visibleBounds and feeds subscribeCameraChanges.
            this.map.setOnCameraChangeListener(clusterManager);
            this.map.setOnMarkerClickListener(clusterManager);
            clusterManager.setRenderer(new PersonRenderer(this.map, clusterManager));
            clusterManager.setOnClusterItemClickListener(person -> {
                NavigationUtils.openProfile(context, person.getLogin());
                // Returning true consumes the tap, so the map's default marker handling does not
                // run.
                return true;
            });
            // A cluster tap zooms to the box around its members with 100 px padding. Exceptions
            // from the camera update are printed, and the tap is still consumed.
            clusterManager.setOnClusterClickListener(cluster -> {
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (ClusterItem item : cluster.getItems()) {
                    builder.include(item.getPosition());
                }
                LatLngBounds bounds = builder.build();
                try {
                    this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            });
            subscribeCameraChanges();
            if (intent != null && intent.hasExtra("source")) {
                source = intent.getStringExtra("source");
            }
            // Registered only after clusterManager and source are set, because onMapLoaded's
            // addPerson and the loads that follow rely on both.
            this.map.setOnMapLoadedCallback(this);
        } else {
            ToastHelper.showErrorToast(context, ru.open24.android.R.string.map_not_available);
        }
    }

    public void resume() {
        // Clearing first keeps repeated resume calls from stacking duplicate camera and refresh
        // subscriptions.
        disposables.clear();
        subscribeCameraChanges();
        scheduleRefresh();
    }

    public void clear() {
        // requestedAreas is kept, so regions already fetched are not requested again after clear.
        if (persons != null) {
            persons.clear();
        }
        if (clusterManager != null) {
            clusterManager.clearItems();
        }
    }

    public void filterPersonsByBounds() {
        if (visibleBounds == null) {
            return;
        }
        // Survivors are copied into a new map instead of being removed while the entries are
        // iterated.
        Map<String, OnMapPerson> identifiedPersons = new Hashtable<>(persons.size());
        Set<Map.Entry<String, OnMapPerson>> entries = persons.entrySet();
        for (Map.Entry<String, OnMapPerson> entry : entries) {
            if (entry != null) {
                OnMapPerson person = entry.getValue();
                if (visibleBounds.contains(person.getPosition())) {
                    identifiedPersons.put(entry.getKey(), entry.getValue());
                }
            }
        }
        persons = identifiedPersons;
        refreshClusters();
    }

    public void stop() {
        disposables.clear();
        // Drops everyone outside the last accepted bounds, so a resumed map keeps only the people
        // it was showing. Their regions stay in requestedAreas.
        filterPersonsByBounds();
    }

    public void release() {
        disposables.clear();
        if (map != null) {
            // map.clear removes every marker. After map is nulled, camera moves, region loads and
            // late responses all become no-ops.
            map.clear();
            map.setOnCameraChangeListener(null);
            map.setOnMarkerClickListener(null);
            map.setOnMapLoadedCallback(null);
            map = null;
        }
    }

    class GetSearchSettingsRequestListener extends DefaultRequestListener {

        private GetSearchSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            // Three outcomes follow. A non-blank goal is parsed as a city id. If goal is blank and
            // orientation and relationship are both empty, the profile location is used. Otherwise
            // relationship and orientation are geocoded.
            SearchSettings searchSettings = resultData.getParcelable("search_settings_additional");
            if (searchSettings.getGoal() == null || TextUtils.isEmpty(searchSettings.getGoal().trim())) {
                if (TextUtils.isEmpty(searchSettings.getOrientation()) && TextUtils.isEmpty(searchSettings.getRelationship())) {
                    String login = AppPreferences.getInstance().getLogin();
                    // The profile of the stored login is loaded, and LoadProfileRequestListener
                    // centers on its coordinates or falls back to the stored city.
                    Request profileRequest = new Request(210);
                    profileRequest.put("login", login);
                    try {
                        MyLoveRequestManager.getInstance(context)
                                .sendRequest(profileRequest, new LoadProfileRequestListener(context));
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                } else {
                    Geocoder geocoder = new Geocoder(context);
                    List<String> addressName = new ArrayList<>();
                    addressName.add(searchSettings.getRelationship());
                    addressName.add(searchSettings.getOrientation());
                    // The values are joined with ", " and only the first geocoder match is
                    // used, at zoom 7. A geocoding failure leaves the camera where it was.
                    String locationName = TextUtils.join(", ", CollectionsUtil.nonEmptyValues(addressName));
                    // The Geocoder lookup blocks, so it runs on the io scheduler and the camera is
                    // moved back on the main thread.
                    Single.fromCallable(() -> geocoder.getFromLocationName(locationName, 1))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(addressList -> {
                                if (!addressList.isEmpty()) {
                                    Address address = addressList.get(0);
                                    centerCameraAtZoom(address.getLatitude(), address.getLongitude(), 7f);
                                }
                            }, e -> {
                                // geocoding failures leave the camera unchanged
                            });
                }

            } else {
                try {
                    int cityId;
                    // Example: goal "42" loads the center of city 42 and shows it at zoom 13. A
                    // goal such as "abc" throws NumberFormatException, which is logged, and the
                    // camera stays put.
                    cityId = Integer.parseInt(searchSettings.getGoal());
                    /*Загружаем центр запрошенного города на карте*/
                    Request cityRequest = new Request(751);
                    cityRequest.put("city_id", cityId);
                    MyLoveRequestManager.getInstance(context).sendRequest(cityRequest, new DefaultRequestListener(context) {
                        @Override
                        public void onRequestFinished(Request request, Bundle resultData) {
                            super.onRequestFinished(request, resultData);
                            double lat = resultData.getDouble("lat");
                            double lng = resultData.getDouble("lng");
                            centerCamera(lat, lng);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    /**
     * Replaces ClusterManager's camera callback with one that ignores tiny moves. An accepted
     * change updates visibleBounds and is emitted on cameraSubject for subscribeCameraChanges.
     */
    private class SearchClusterManager extends ClusterManager<OnMapPerson> implements GoogleMap.OnCameraChangeListener {

        private final GoogleMap map;
        CameraPosition lastCameraPosition;
        private PublishSubject<LatLng> cameraSubject = PublishSubject.create();

        private SearchClusterManager(Context context, GoogleMap map) {
            super(context, map);
            this.map = map;
        }

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // Example: at zoom 13 the tolerance is 13 × 0.0001 = 0.0013 degrees. A move of 0.001
            // in both latitude and longitude at the same zoom is ignored, while any zoom change or
            // a larger move passes.
            if (lastCameraPosition != null
                    && lastCameraPosition.zoom == cameraPosition.zoom
                    && Math.abs(lastCameraPosition.target.latitude - cameraPosition.target.latitude) < cameraPosition.zoom * 0.0001
                    && Math.abs(lastCameraPosition.target.longitude - cameraPosition.target.longitude) < cameraPosition.zoom * 0.0001) {
                Log.d("SearchClusterManager", "onCameraChange: ");
                return;
            }

            // Only accepted positions are stored, so a chain of small moves is compared against
            // the last accepted one and passes once it adds up past the tolerance.
            lastCameraPosition = cameraPosition;
            // visibleBounds is updated before emitting, so the load and refresh that follow use
            // the new bounds.
            visibleBounds = map.getProjection().getVisibleRegion().latLngBounds;
            cameraSubject.onNext(cameraPosition.target);
        }

        PublishSubject<LatLng> cameraChanges() {
            return cameraSubject;
        }
    }

    /**
     * Draws clusters as count badges from the marker_person layout and single people as pins
     * colored by sex with an avatar inside. One avatarView and one personIconGenerator are shared
     * by every person marker, so each icon is turned into a bitmap right after the view is set.
     */
    private class PersonRenderer extends DefaultClusterRenderer<OnMapPerson> {

        private final IconGenerator personIconGenerator;
        private final IconGenerator countIconGenerator;
        private final ImageView imageView;
        private final ImageView avatarView;
        private final int avatarSize;
        private Bitmap icon;

        public PersonRenderer(GoogleMap map, ClusterManager<OnMapPerson> clusterManager) {
            super(context, map, clusterManager);
            countIconGenerator = new IconGenerator(context);
            View multiProfile = View.inflate(context, ru.open24.android.R.layout.marker_person, null);
            countIconGenerator.setContentView(multiProfile);
            countIconGenerator.setBackground(null);
            imageView = (ImageView) multiProfile.findViewById(ru.quavinia.android.R.id.image);
            personIconGenerator = new IconGenerator(context);
            avatarView = new ImageView(context);
            avatarSize = context.getResources().getDimensionPixelSize(ru.open24.android.R.dimen.custom_profile_image);
            avatarView.setLayoutParams(new ViewGroup.LayoutParams(avatarSize, avatarSize));
            int padding = (int) context.getResources().getDimension(ru.open24.android.R.dimen.pin_profile_padding);
            avatarView.setPadding(padding, padding, padding, padding);
            personIconGenerator.setColor(getColor(100));
            personIconGenerator.setContentView(avatarView);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<OnMapPerson> cluster, MarkerOptions markerOptions) {
            String bucket;
            int clusterSize = cluster.getSize();
            // Example: 37 shows "37", 51 and 100 show "50+", 101 shows "100+", and 501 shows
            // "500+".
            if (clusterSize > 500) {
                bucket = "500+";
            } else if (clusterSize > 100) {
                bucket = "100+";
            } else if (clusterSize > 50) {
                bucket = "50+";
            } else {
                bucket = String.valueOf(clusterSize);
            }
            icon = countIconGenerator.makeIcon(bucket);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected void onClusterItemRendered(OnMapPerson person, final Marker marker) {
            // The marker first carries the placeholder pin from onBeforeClusterItemRendered, and
            // the Glide load below replaces it once the avatar is ready.
            super.onClusterItemRendered(person, marker);
            if (!TextUtils.isEmpty(person.getAvatar())) {
                if (marker.getTag() == null) {
                    // The callback below updates the icon only while the tag is non-null. This
                    // gives a tag to markers that have none.
                    marker.setTag(0);
                }
                // When GlideHelper reports Glide as unavailable, the placeholder pin stays.
                if (GlideHelper.isAvailable(context)) {
                    GlideApp.with(context)
                            .asBitmap()
                            .load(person.getAvatar())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .thumbnail(0.1f)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    // The background is set again on each run because the
                                    // generator is shared with other markers that may differ in
                                    // sex.
                                    if (UserUtil.isMale(person.getSex())) {
                                        personIconGenerator.setBackground(ContextCompat.getDrawable(context, ru.open24.android.R.drawable.pin_male));
                                    } else {
                                        personIconGenerator.setBackground(ContextCompat.getDrawable(context, ru.open24.android.R.drawable.pin_female));
                                    }
                                    Drawable roundedAvatar = DrawableUtils.createRoundedDrawable(context.getResources(), resource);
                                    avatarView.setImageDrawable(roundedAvatar);
                                    icon = personIconGenerator.makeIcon();
                                    if (marker.getTag() != null)
                                    {
                                        try
                                        {
                                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                                        }
                                        catch (Exception exc)
                                        {
                                            // Failures from setIcon are logged to Crashlytics
                                            // rather than thrown from the Glide callback.
                                            Crashlytics.logException(exc);
                                        }
                                    }
                                    else
                                    {
                                        Crashlytics.log(Log.DEBUG, "MapExecutor", "onResourceReady " + " tag = " + marker.getTag());
                                    }
                                }
                            });
                }
            }
        }

        @Override
        protected void onBeforeClusterItemRendered(OnMapPerson person, MarkerOptions markerOptions) {
            // Without an avatar URL, a sex-specific default image is drawn permanently. With a
            // URL, a generic placeholder shows until the download finishes.
            if (TextUtils.isEmpty(person.getAvatar())) {
                avatarView.setImageResource(UserUtil.getAvatarDrawable(person.getSex()));
            } else {
                avatarView.setImageResource(ru.open24.android.R.drawable.ph_avatar_small);
            }
            if (UserUtil.isMale(person.getSex())) {
                personIconGenerator.setBackground(ContextCompat.getDrawable(context, ru.open24.android.R.drawable.pin_male));
            } else {
                personIconGenerator.setBackground(ContextCompat.getDrawable(context, ru.open24.android.R.drawable.pin_female));
            }
            icon = personIconGenerator.makeIcon();
            try {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
            }
            catch (Exception exc)
            {
                Crashlytics.logException(exc);
            }
        }
    }

    private class LoadProfileRequestListener extends DefaultRequestListener {

        LoadProfileRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            Profile profile = resultData.getParcelable("profile");
            lat = profile.getLatitude();
            lng = profile.getLongitude();
            // A zero in either coordinate counts as no location. Example: (0, 37.6) falls back to
            // the center of the stored city, shown at zoom 13.
            if (lat == 0 || lng == 0) {
                loadCityCenter(AppPreferences.getInstance().getCityId());
            } else {
                centerCamera(lat, lng);
            }
        }
    }
}

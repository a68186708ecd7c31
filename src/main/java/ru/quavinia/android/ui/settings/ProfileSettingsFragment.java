/*
 * Edits the signed-in user's profile settings: name, sex, birthday, country, region and city, the
 * search, video chat and hide-on-money flags, and a map location. On creation it binds the views
 * and sends requests 243 and 210 as one batch. The 243 result fills settings and populates the
 * views, then fires country, region and city lookups whose LoadGeoInfoRequestListener refills the
 * cascading spinners and reselects the stored ids. Saving copies the views back into settings and
 * sends request 245. On success it mirrors the values into AppPreferences, refreshes the gallery
 * and user info content providers and finishes the activity; the shared saveInProgress flag blocks
 * a second save while requests are pending.
 */
package ru.quavinia.android.ui.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.foxykeep.datadroid.requestmanager.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.quavinia.android.Application;
import ru.quavinia.android.R;
import ru.quavinia.android.activities.PutOnMapActivity;
import ru.quavinia.android.database.contentprovider.GalleryContentProvider;
import ru.quavinia.android.database.contentprovider.UserInfoContentProvider;
import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.object.PhotoGallery;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.setting.ProfileSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;

public class ProfileSettingsFragment extends ProgressFragment {
    /**
     * Produces the birthday label as day, full month name and four-digit year in the default
     * locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy");

    private TextView errorMessageView;

    private EditText nameEdit;

    private Spinner sexSpinner;

    private TextView birthdayDescriptionView;

    private DatePicker birthdayPicker;

    private TextView regionDescriptionView;

    private LinearLayout regionsSelectionPanel;

    private Spinner countrySpinner;
    private Spinner regionSpinner;
    private Spinner citySpinner;

    /**
     * The country lists run in parallel: spinner position i shows countryNames.get(i) and stands
     * for countryIds.get(i). They start empty and the geo listener appends to them.
     */
    private List<String> countryIds = new ArrayList<>();
    private List<String> countryNames = new ArrayList<>();

    /**
     * Null until bindViews calls the reset methods. Each reset swaps in new list objects, so an
     * adapter built on the old lists keeps showing them until fillSpinner rebinds the spinner.
     */
    private List<String> regionIds;
    private List<String> regionNames;
    /**
     * Parallel to the sex_values names shown in sexSpinner; the code at the chosen position is
     * stored through settings.setEmail and read back with settings.getEmail.
     */
    private List<String> sexCodes;
    private List<String> cityIds;
    private List<String> cityNames;
    /**
     * Set to true when the profile or save request is sent and reset by the save and geo
     * listeners. Both save entry points check it, so no save can start before the geo lookups
     * return.
     */
    boolean saveInProgress = false;
    /**
     * Package-visible so the view injector can assign it during ButterKnife.inject.
     */
    Button changeLocationView;

    private CheckBox searchCheckBox;
    private CheckBox hideSexOnMoneyCheckBox;
    private CheckBox videoChatCheckBox;

    /**
     * Null until the request 243 result arrives; saveSettings returns at once while it is null.
     */
    ProfileSettings settings;
    /**
     * Coordinates taken from the request 210 profile, replaced by the map screen's result, and
     * passed back to that screen by changeLocation.
     */
    private double latitude;
    private double longitude;

    /**
     * Builds a type 57 request for one country; LoadGeoInfoRequestListener reads its answer in the
     * 57 case.
     */
    private Request buildRegionsRequest(String countryId, String language) {
        Request request = new Request(57);
        request.put("lang", language);
        request.put("country", countryId);

        return request;
    }

    /**
     * Passing true rebinds regionSpinner to the new empty list. Passing false leaves the spinner
     * on the old adapter until refreshRegionSpinner rebinds it.
     */
    private void resetRegionLists(boolean updateSpinner) {
        regionIds = new ArrayList<>();
        regionNames = new ArrayList<>();

        if (updateSpinner) {
            fillSpinner(regionSpinner, regionNames);
        }
    }

    /**
     * Sends 243 (settings) and 210 (profile) together to one listener. Only the geo listener that
     * runs after populateSettingsViews clears saveInProgress.
     */
    private void loadProfile() {
        Request profileRequest = new Request(210);
        profileRequest.put("login", AppPreferences.getInstance().getLogin());

        saveInProgress = true;

        showContent();

        MyLoveRequestManager.getInstance(getActivity()).sendRequestArray(new Request[]{new Request(243), profileRequest}, new ProfileSettingsRequestListener(getActivity()));
    }

    /**
     * Needs settings, sexCodes and every view to be bound; it runs only from the 243 result. It
     * writes the stored values into the widgets and then starts the three geo lookups.
     */
    private void populateSettingsViews() {
        nameEdit.setText(settings.getLogin());
        // Places the cursor after the last character of the name.
        nameEdit.setSelection(settings.getLogin().length());
        // An unknown sex code returns -1 and leaves the spinner on its current position.
        int sexIndex = sexCodes.indexOf(settings.getEmail());
        if(sexIndex != -1) {
            sexSpinner.setSelection(sexIndex);
        }
        final Calendar calendar = Calendar.getInstance();

        // currentYear is captured once, so the clamp limits stay fixed for as long as the listener
        // lives.
        final int currentYear = calendar.get(Calendar.YEAR);

        // The value from getLastVisit is read as epoch milliseconds to seed the picker.
        calendar.setTime(new Date(settings.getLastVisit()));

        birthdayPicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Keeps the birth year between 85 and 16 years before the current one
                final int sixteenYearsAgo = currentYear - 16;
                final int maxAge = currentYear - 85;
                // With current year Y, picking Y-10 snaps the picker to Y-16 and picking Y-90
                // snaps it to Y-85; only a year in the allowed range updates the label here.
                if (year > currentYear || year > sixteenYearsAgo) {
                    birthdayPicker.updateDate(sixteenYearsAgo, monthOfYear, dayOfMonth);
                } else if (year < maxAge) {
                    birthdayPicker.updateDate(maxAge, monthOfYear, dayOfMonth);
                } else {
                    updateBirthdayLabel();
                }
            }
        });
        updateBirthdayLabel();

        // The checkbox is inverted: checked means hidden from search, and saveSettings inverts it
        // back.
        searchCheckBox.setChecked(!settings.isVisibleInSearch());
        videoChatCheckBox.setChecked(settings.isEmailNotify());
        hideSexOnMoneyCheckBox.setChecked(settings.isShowPhotos());

        List<Request> requests = new ArrayList<>();

        String language = Locale.getDefault().getLanguage();

        // Three lookups go out as one batch: countries, regions of the stored country (getWeight)
        // and cities of the stored region (getHeight). All are answered by
        // LoadGeoInfoRequestListener.
        Request countryReq = new Request(56);
        countryReq.put("lang", language);
        requests.add(countryReq);
        Request regionsRequest = buildRegionsRequestForCountry(Integer.toString(settings.getWeight()));
        requests.add(regionsRequest);
        requests.add(buildCitiesRequestForRegion(Integer.toString(settings.getHeight())));

        MyLoveRequestManager.getInstance(getActivity())
                .sendRequests(requests, new LoadGeoInfoRequestListener(getActivity()));
    }

    /**
     * Clears without rebinding because the geo listener calls refreshRegionSpinner right after
     * refilling the list.
     */
    private void clearRegions() {
        resetRegionLists(false);
    }


    /**
     * Clears without rebinding for the same reason: refreshCitySpinner rebinds after the refill.
     */
    private void clearCities() {
        resetCityLists(false);
    }

    /**
     * Copies every widget back into settings, writes some flags to AppPreferences at once, and
     * sends request 245. Success, custom-error and general-error handling are in
     * SaveSettingsRequestListener.
     */
    private void saveSettings() {
        if(settings == null) return;
        if (errorMessageView.getVisibility() == View.VISIBLE) {
            errorMessageView.setVisibility(View.GONE);
        }

        // The name is written before the location checks, so a save aborted by a missing selection
        // still leaves the edited name in settings.
        settings.setLogin(nameEdit.getText().toString());

        // City, region and country are checked in that order. The first one with no selection
        // shows a toast and stops the save before any id is changed.
        int selectedIndex = citySpinner.getSelectedItemPosition();
        if (selectedIndex < 0) {
            ToastHelper.showMessage(getActivity(), "Не выбран город");
            return;
        }
        selectedIndex = regionSpinner.getSelectedItemPosition();
        if (selectedIndex < 0) {
            ToastHelper.showMessage(getActivity(), "Не выбран регион");
            return;
        }
        selectedIndex = countrySpinner.getSelectedItemPosition();
        if (selectedIndex < 0) {
            ToastHelper.showMessage(getActivity(), "Не выбрана страна");
            return;
        }

        // parseInt needs the selected ids to be numeric strings. The city id is stored through
        // setAge, the region through setHeight and the country through setWeight, which are the
        // same getters the refresh methods use to reselect.
        settings.setAge(Integer.parseInt(cityIds.get(citySpinner.getSelectedItemPosition())));
        settings.setHeight(Integer.parseInt(regionIds.get(regionSpinner.getSelectedItemPosition())));
        settings.setWeight(Integer.parseInt(countryIds.get(countrySpinner.getSelectedItemPosition())));
        settings.setEmail(sexCodes.get(sexSpinner.getSelectedItemPosition()));

        // The calendar starts at the current time and only year, month and day come from the
        // picker. The result is stored as text through ProfileSettings.altDateFormat in
        // setAboutMe.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, birthdayPicker.getYear());
        calendar.set(Calendar.MONTH, birthdayPicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, birthdayPicker.getDayOfMonth());
        settings.setAboutMe(ProfileSettings.altDateFormat.format(calendar.getTimeInMillis()));

        // These flags go into AppPreferences now, before the server replies; the success listener
        // writes several of them again.
        settings.setVisibleInSearch(!searchCheckBox.isChecked());
        AppPreferences.getInstance().setInSearch(!searchCheckBox.isChecked());
        settings.setEmailNotify(videoChatCheckBox.isChecked());
        AppPreferences.getInstance().setVideochatState(videoChatCheckBox.isChecked());

        settings.setShowPhotos(hideSexOnMoneyCheckBox.isChecked());
        AppPreferences.getInstance().setHideSex(settings.isShowPhotos());

        Request request = new Request(245);
        request.put("settings", settings);

        showContent();
        saveInProgress = true;

        // Adds to the base success handling: when the hide flag is set, gallery rows with som = 1
        // are deleted. getActivity() is checked first because the fragment may have been detached
        // by then.
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new SaveSettingsRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                Activity activity = getActivity();
                if (activity != null && settings.isShowPhotos()) {
                    activity.getContentResolver().delete(GalleryContentProvider.contentUri, "som = ?", new String[]{"1"});
                }
            }
        });
    }

    /**
     * Builds a type 58 request for one region; its answer is read in the 58 case of
     * LoadGeoInfoRequestListener.
     */
    private Request buildCitiesRequest(String regionId, String language) {
        Request request = new Request(58);
        request.put("lang", language);
        request.put("region", regionId);

        return request;
    }

    private void resetCityLists(boolean updateSpinner) {
        cityIds = new ArrayList<>();
        cityNames = new ArrayList<>();
        if (updateSpinner) {
            fillSpinner(citySpinner, cityNames);
        }
    }

    /**
     * Uses the device's default language code, as the country and city lookups also do.
     */
    private Request buildRegionsRequestForCountry(String countryId) {
        String language = Locale.getDefault().getLanguage();
        return buildRegionsRequest(countryId, language);
    }

    /**
     * Binds the views and installs their listeners. Each spinner is assigned before its reset or
     * fillSpinner call, because both need the spinner and an attached activity.
     */
    private void bindViews(View view) {
        errorMessageView = (TextView) view.findViewById(R.id.settings_error_message_view);

        nameEdit = (EditText) view.findViewById(R.id.settings_name);

        sexSpinner = (Spinner) view.findViewById(R.id.settings_sex);

        birthdayDescriptionView = (TextView) view.findViewById(R.id.birthday_descripton);

        regionDescriptionView = (TextView) view.findViewById(R.id.region_description);

        regionsSelectionPanel = (LinearLayout) view.findViewById(R.id.regions_selection_panel);

        birthdayPicker = (DatePicker) view.findViewById(R.id.birthday);

        // Tapping the birthday label refreshes its text and toggles the picker between shown and
        // gone.
        birthdayDescriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBirthdayLabel();
                birthdayPicker.setVisibility(birthdayPicker.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        regionDescriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the region label shows or hides the country, region and city selectors.
                regionsSelectionPanel.setVisibility(regionsSelectionPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        ArrayList<String> sexNames = new ArrayList<String>(Arrays.asList(getResources().getStringArray(ru.open24.android.R.array.sex_values)));

        fillSpinner(sexSpinner, sexNames);

        countrySpinner = (Spinner) view.findViewById(R.id.settings_country);
        fillSpinner(countrySpinner, countryNames);
        // After the first callback, picking a country reads its id. An id of a single space clears
        // both lower lists; any other id requests that country's regions, whose result replaces
        // the region list and reselects the stored region.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            long previousId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback only records the id
                if (previousId >= 0) {
                    String countryId = countryIds.get(countrySpinner.getSelectedItemPosition());

                    updateRegionDescription();

                    if (countryId.equalsIgnoreCase(" ")) {
                        resetCityLists(true);
                        resetRegionLists(true);
                    } else {
                        Request request = buildRegionsRequestForCountry(countryId);
                        MyLoveRequestManager.getInstance(getActivity()).execute(request, new LoadGeoInfoRequestListener(getActivity()));
                    }
                }
                previousId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        regionSpinner = (Spinner) view.findViewById(R.id.settings_region);
        resetRegionLists(true);
        // Clears the city list before fetching, so the old region's cities are not shown while the
        // request runs. A single-space region id stops after that clear.
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            long previousId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback only records the id
                if (previousId >= 0) {
                    resetCityLists(true);
                    String regionId = regionIds.get(regionSpinner.getSelectedItemPosition());

                    updateRegionDescription();

                    if (regionId.equalsIgnoreCase(" ")) {
                        return;
                    }
                    Request request = buildCitiesRequestForRegion(regionId);
                    MyLoveRequestManager.getInstance(getActivity()).execute(request, new LoadGeoInfoRequestListener(getActivity()));

                }
                previousId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        citySpinner = (Spinner) view.findViewById(R.id.settings_city);
        resetCityLists(true);

        // Only refreshes the location label. It has no first-callback skip, so the label also
        // updates when the city list is rebound.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            long previousId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String cityName = cityNames.get(citySpinner.getSelectedItemPosition());
                updateRegionDescription();
                previousId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        searchCheckBox = (CheckBox) view.findViewById(R.id.settings_is_search);

        videoChatCheckBox = (CheckBox) view.findViewById(R.id.settings_videochat);
        // The video chat option is shown only when the Application reports that a WebView is
        // available.
        boolean videoChatAvailable = Application.fromActivity(getActivity()).isWebViewAvailable();
        videoChatCheckBox.setVisibility(videoChatAvailable ? View.VISIBLE : View.GONE);
        hideSexOnMoneyCheckBox = (CheckBox) view.findViewById(R.id.settings_hide_sex_on_money);
    }

    private Request buildCitiesRequestForRegion(String regionId) {
        String language = Locale.getDefault().getLanguage();
        return buildCitiesRequest(regionId, language);
    }

    /**
     * sexCodes must be loaded before the asynchronous 243 result arrives. ButterKnife.inject runs
     * last in this method, but still before onViewCreated reads changeLocationView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {

        View rootView = inflater.inflate(ru.open24.android.R.layout.fragment_settings_profile, container, false);

        sexCodes = Arrays.asList(getResources().getStringArray(ru.open24.android.R.array.sex_codes));
        setupActionBarFromActivity();

        bindViews(rootView);

        loadProfile();
        setHasOptionsMenu(true);
        setWithToolbarOffset(false);
        setLargeBottomPadding(false);

        ButterKnife.inject(this, rootView);

        return rootView;
    }

    /**
     * Request code 1 matches the map screen started by changeLocation. Missing extras fall back to
     * 0.0, and results that are not RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        if(data !=null) {
                            latitude = data.getDoubleExtra("lat", 0.0d);
                            longitude = data.getDoubleExtra("lng", 0.0d);
                        }
                        break;
                }
        }
    }

    /**
     * Replaces the title with a custom view whose accept image runs the same guarded save as the
     * apply menu item.
     */
    public void setupActionBar(AppCompatActivity parentActivity) {
        parentActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        parentActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(parentActivity);
        View actionBarView = inflater.inflate(ru.open24.android.R.layout.action_bar_with_images, null);

        TextView title = (TextView) actionBarView.findViewById(R.id.action_bar_title);
        title.setText(getString(ru.open24.android.R.string.settings_profile));

        ImageView checkImg = (ImageView) actionBarView.findViewById(R.id.second_image);
        checkImg.setImageResource(ru.open24.android.R.drawable.ic_action_accept);
        checkImg.setOnClickListener(v -> {
            if (!saveInProgress) {
                saveSettings();
            }
        });

        parentActivity.getSupportActionBar().setCustomView(actionBarView);
        parentActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(ru.open24.android.R.menu.apply_menu, menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on changeLocationView having been injected in onCreateView and puts the map icon
        // at the start of the button.
        VectorDrawableCompat drawable = VectorDrawableCompat.create(changeLocationView.getResources(), ru.open24.android.R.drawable.ic_map, changeLocationView.getContext().getTheme());
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(changeLocationView, drawable, null, null, null);
    }

    /**
     * The adapter wraps the given list itself, and the same row layout is used for the closed
     * spinner and its dropdown.
     */
    public void fillSpinner(Spinner spinner, List<String> items) {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(),
                ru.open24.android.R.layout.spinner_text_right_item, items);
        spinnerAdapter.setDropDownViewResource(ru.open24.android.R.layout.spinner_text_right_item);

        spinner.setAdapter(spinnerAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.apply:
                if (!saveInProgress) {
                    saveSettings();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void changeLocation(){
        // Needs settings to be loaded. It passes the stored city id from getAge and the current
        // coordinates; the result comes back through onActivityResult with code 1.
        startActivityForResult(new Intent(getActivity(), PutOnMapActivity.class).putExtra("city",settings.getAge()).putExtra("lat", latitude).putExtra("lng", longitude), 1);
    }

    /**
     * Replaces the whole gallery table with the photos from the result, each with som = 0. A
     * result without photos leaves the table as it was.
     */
    class UpdateGalleryRequestListener extends DefaultRequestListener {
        UpdateGalleryRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            ArrayList<PhotoGallery> photos = resultData.getParcelableArrayList("photos");
            if (photos != null) {

                ContentValues[] contentValues = new ContentValues[photos.size()];
                int i = 0;
                for (PhotoGallery photoGallery : photos) {
                    ContentValues cv = new ContentValues();
                    cv.put("_id", photoGallery.getId());
                    cv.put("login", photoGallery.getLogin());
                    cv.put("avatar_100", photoGallery.getAvatar100());
                    cv.put("avatar_180", photoGallery.getAvatar180());
                    cv.put("som", 0);
                    contentValues[i++] = cv;
                }

                // Deletes before inserting, so the table ends up holding exactly the new list.
                context.getContentResolver().delete(GalleryContentProvider.contentUri, null, null);
                context.getContentResolver().bulkInsert(GalleryContentProvider.contentUri, contentValues);
            }
        }
    }

    /**
     * Rebuilds the label from the picker's current year, month and day.
     */
    void updateBirthdayLabel() {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, birthdayPicker.getYear());
        calendar.set(Calendar.MONTH, birthdayPicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, birthdayPicker.getDayOfMonth());

        birthdayDescriptionView.setText(dateFormat.format(calendar.getTime()));
    }

    /**
     * Picks the most specific non-empty level for the label. For example, with a country selected
     * and empty region and city lists, both positions are INVALID_POSITION, so the label shows the
     * country name. A name equal to the empty_value string counts as not selected.
     */
    void updateRegionDescription() {
        final String emptyValue = getString(ru.open24.android.R.string.empty_value);
        String country = getString(ru.open24.android.R.string.empty_value);
        String region = getString(ru.open24.android.R.string.empty_value);
        String city = getString(ru.open24.android.R.string.empty_value);
        if (countrySpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
            country = countryNames.get(countrySpinner.getSelectedItemPosition());
        }
        if (regionSpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
            region = regionNames.get(regionSpinner.getSelectedItemPosition());
        }
        if (citySpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
            city = cityNames.get(citySpinner.getSelectedItemPosition());
        }

        // Shows the most specific level that is selected
        if (city.equalsIgnoreCase(emptyValue)) {
            if (region.equalsIgnoreCase(emptyValue)) {
                if (country.equalsIgnoreCase(emptyValue)) {
                    regionDescriptionView.setText(emptyValue);
                } else {
                    regionDescriptionView.setText(country);
                }
            } else {
                regionDescriptionView.setText(region);
            }
        } else {
            regionDescriptionView.setText(city);
        }
    }

    /**
     * Rebinds the spinner to countryNames and restores the stored country id if it is in the list.
     * Returns early when the spinner is not bound yet or getActivity() is null.
     */
    public void refreshCountrySpinner() {
        if (countrySpinner == null || getActivity() == null) return;
        fillSpinner(countrySpinner, countryNames);

        // The stored country id comes from getWeight; if it is not in the list, the spinner keeps
        // the position the new adapter gives it.
        String countryIdStr = Integer.toString(settings.getWeight());
        if (countryIdStr != null && !countryIdStr.equalsIgnoreCase("")) {
            int index = countryIds.indexOf(countryIdStr);
            if (index != -1) {
                countrySpinner.setSelection(index);
            }
        }
    }

    /**
     * Rebinds to cityNames and selects the id stored through getAge when it is in the list. The
     * new selection fires the city listener, which refreshes the label.
     */
    public void refreshCitySpinner() {
        if (citySpinner == null || getActivity() == null) return;
        fillSpinner(citySpinner, cityNames);

        String cityId = Integer.toString(settings.getAge());
        if (!TextUtils.isEmpty(cityId)) {
            int index = cityIds.indexOf(cityId);
            if (index != -1) {
                citySpinner.setSelection(index);
            }
        }
    }

    /**
     * Rebinds to regionNames and selects the id from getHeight. Past the first callback, the
     * resulting selection makes the region listener clear the cities and request that region's
     * cities.
     */
    public void refreshRegionSpinner() {
        if (regionSpinner == null || getActivity() == null) return;
        fillSpinner(regionSpinner, regionNames);

        String regionIdStr = Integer.toString(settings.getHeight());
        if (!TextUtils.isEmpty(regionIdStr)) {
            int index = regionIds.indexOf(regionIdStr);
            if (index != -1) {
                regionSpinner.setSelection(index);
            }
        }
    }

    /**
     * Every outcome calls showProgress and clears saveInProgress, so the accept button and apply
     * item work again.
     */
    class SaveSettingsRequestListener extends DefaultRequestListener {
        public SaveSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onGeneralError() {
            super.onGeneralError();
            showProgress();
            saveInProgress = false;
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            // On success, the saved values go into AppPreferences, a toast confirms the change,
            // the gallery and stored name are refreshed, and the activity finishes with RESULT_OK.
            showProgress();
            saveInProgress = false;
            super.onRequestFinished(request, resultData);
            AppPreferences appPreferences = AppPreferences.getInstance();
            appPreferences.setName(settings.getLogin());
            appPreferences.setCityId(settings.getAge());
            appPreferences.setInSearch(settings.isVisibleInSearch());
            appPreferences.setRegionId(settings.getHeight());
            appPreferences.setCountryId(settings.getWeight());
            appPreferences.setVideochatState(settings.isEmailNotify());

            ToastHelper.showMessageRes(getActivity(), ru.open24.android.R.string.settings_was_changed);

            Activity activity = getActivity();
            if (activity != null) {
                // Request 6 refetches the gallery, and UpdateGalleryRequestListener rewrites the
                // local table with it.
                Request request1 = new Request(6);
                MyLoveRequestManager.getInstance(getActivity()).execute(request1, new UpdateGalleryRequestListener(getActivity()));

                ContentValues cv = new ContentValues();
                cv.put("value", settings.getLogin());
                // Updates the user info row whose type is name with the new login.
                activity.getContentResolver().update(UserInfoContentProvider.contentUri, cv, "type = ?", new String[]{"name"});

                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            super.onRequestCustomError(request, resultData);
            showProgress();
            saveInProgress = false;
            String errorMessage = resultData.getString("error_message");
            errorMessageView.setText(errorMessage);
            errorMessageView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Handles the answers to lookups 56, 57 and 58. The flag is cleared before the isAdded check,
     * so it is reset even when the fragment is detached.
     */
    class LoadGeoInfoRequestListener extends DefaultRequestListener {

        public LoadGeoInfoRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            showProgress();
            saveInProgress = false;

            if (!isAdded()) return;

            // Cases fall through; each one checks for its own keys in the result
            switch (request.getRequestType()) {
                case 56: {
                    if (resultData.containsKey("country_ids_additional") && resultData.containsKey("country_names_additional")) {
                        // Countries are appended to the existing lists, while regions and cities
                        // are cleared before their new entries are added.
                        countryIds.addAll(resultData.getStringArrayList("country_ids_additional"));
                        countryNames.addAll(resultData.getStringArrayList("country_names_additional"));
                        refreshCountrySpinner();
                    }
                }
                case 57: {
                    if (resultData.containsKey("region_ids_additional") && resultData.containsKey("region_names_additional")) {
                        clearRegions();
                        regionIds.addAll(resultData.getStringArrayList("region_ids_additional"));
                        regionNames.addAll(resultData.getStringArrayList("region_names_additional"));
                        refreshRegionSpinner();
                    }
                }
                case 58: {
                    if (resultData.containsKey("city_ids_additional") && resultData.containsKey("city_names_additional")) {
                        clearCities();
                        cityIds.addAll(resultData.getStringArrayList("city_ids_additional"));
                        cityNames.addAll(resultData.getStringArrayList("city_names_additional"));
                        refreshCitySpinner();
                    }
                }
            }
            // The label is refreshed after every lookup, whichever lists changed.
            updateRegionDescription();
        }
    }

    /**
     * Routes the two answers of the initial batch by request type. This listener does not clear
     * saveInProgress; the geo lookups that follow do.
     */
    class ProfileSettingsRequestListener extends DefaultRequestListener {
        public ProfileSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            switch (request.getRequestType()) {
                case 243:

                    // populateSettingsViews must run after settings is assigned here, because it
                    // reads every value from it.
                    settings = resultData.getParcelable("settings");
                    populateSettingsViews();

                    break;
                case 210:
                    Profile profile = resultData.getParcelable("profile");
                    // The profile is dereferenced directly, so the 210 result must contain one.
                    latitude = profile.getLatitude();
                    longitude = profile.getLongitude();
                    break;
            }
        }
    }

    /**
     * Sets up the custom action bar only when the host is an AppCompatActivity; other hosts keep
     * their own bar.
     */
    public void setupActionBarFromActivity() {
        if (getActivity() instanceof AppCompatActivity) {
            setupActionBar((AppCompatActivity) getActivity());
        }
    }

    @Override
    protected int getContentViewId() {
        return R.id.progress;
    }

    @Override
    protected int getProgressViewId() {
        return R.id.content;
    }
}

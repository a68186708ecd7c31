/*
 * Lets the user edit a chat filter: it loads a FilterSetting through the request manager, binds
 * its age range, check boxes and country, region and city choice to views, and sends the edited
 * object back. onViewCreated starts loadSettings, whose reply stores filterSetting and calls
 * bindSettingsToViews. That method attaches listeners that write each change straight into
 * filterSetting, then ends with loadLocationData, which fetches the country, region and city
 * lists. Those lists arrive in LocationInformationRequestListener, which refills the parallel id
 * and name lists and reselects the stored ids. The apply menu item calls saveSettings and the
 * cancel button calls resetSettings; one shared ProgressDialog covers both and is closed once a
 * reply arrives.
 */
package ru.quavinia.android.ui.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.object.FilterSetting;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.utils.ToastHelper;
import ru.open24.android.R;

public class ChatFilterFragment extends NavigationFragment {

    /**
     * Ages offered by both age spinners, 16 through 80 inclusive (65 values). A spinner position
     * maps to an age by adding 16, so index 9 is age 25.
     */
    private static List<Integer> ageValues = new ArrayList<>();

    static {
        for (int i = 16; i < 81; i++) {
            ageValues.add(i);
        }
    }

    /**
     * Filled by ChatFilterFragment$$ViewInjector in onCreateView and nulled in onDestroyView;
     * package-private so the injector can assign them.
     */
    Spinner ageFromSpinner;
    Spinner ageToSpinner;
    CheckBox withPhotoCheckBox;
    CompoundButton fromBoys;
    CompoundButton fromGirls;
    CompoundButton searchBoys;
    CompoundButton searchGirls;
    CheckBox afterGiftCheckBox;
    Spinner countrySpinner;
    Spinner regionSpinner;
    Spinner citySpinner;
    ProgressBar progressBar;
    View contentView;
    TextView notificationText;
    TextView ageText;
    TextView regionText;
    LinearLayout ageSelectionPanel;
    LinearLayout regionSelectionPanel;
    Button cancelButton;


    /**
     * Ids and names are parallel lists: index i of an id list and of its name list describe the
     * same entry. Index 0 is a placeholder that pairs an empty id with the empty_value text, and
     * an empty id is stored in the filter as -1.
     */
    private List<String> countryIds = new ArrayList<String>() {
        {
            add("");
        }
    };
    /**
     * Given its placeholder in onViewCreated, where getString can resolve resources; the region
     * and city lists get theirs from resetRegions and resetCities.
     */
    private List<String> countryNames;
    private List<String> regionIds;
    private List<String> regionNames;
    private List<String> cityIds;
    private List<String> cityNames;

    /**
     * Shared by save, reset and load. It is created in onViewCreated before loadSettings runs,
     * because every reply callback touches it.
     */
    private ProgressDialog progressDialog2;
    private FilterSetting filterSetting;
    /**
     * saving blocks a second save until the first reply or error arrives. settingsLoaded stays
     * false until the first load reply, so saveSettings does nothing before filterSetting exists.
     */
    private boolean saving = false;
    private boolean settingsLoaded = false;

    /**
     * Builds a type-57 request for one country's regions, in the given language;
     * LocationInformationRequestListener switches on this type number.
     */
    private Request buildRegionsRequest(int countryId, String lang) {
        Request r = new Request(57);
        r.put("lang", lang);
        r.put("country", Integer.toString(countryId));
        return r;
    }

    /**
     * Same shape as buildRegionsRequest but type 58, keyed by region id; the listener reads its
     * reply in case 58.
     */
    private Request buildCitiesRequest(int regionId, String lang) {
        Request r = new Request(58);
        r.put("lang", lang);
        r.put("region", Integer.toString(regionId));
        return r;
    }

    /**
     * Resets spinner content.
     */
    private void resetCities(boolean refreshUi) {
        // Replaces the lists with new objects instead of clearing them, so an adapter built
        // earlier keeps its own list. With refreshUi the spinner gets a new adapter over the
        // placeholder alone, which is how a changed parent choice empties this level.
        cityIds = new ArrayList<String>() {
            {
                add("");
            }
        };
        cityNames = new ArrayList<String>() {
            {
                add(getString(R.string.empty_value));
            }
        };
        if (refreshUi) {
            populateSpinner(citySpinner, cityNames);
        }
    }

    /**
     * Same as resetCities but for the region level; callers that also change cities reset them
     * separately.
     */
    private void resetRegions(boolean refreshUi) {
        regionIds = new ArrayList<String>() {
            {
                add("");
            }
        };
        regionNames = new ArrayList<String>() {
            {
                add(getString(R.string.empty_value));
            }
        };
        if (refreshUi) {
            populateSpinner(regionSpinner, regionNames);
        }
    }

    /**
     * Swaps the loading bar for the form. The location listener calls this once any reply arrives
     * for a live view.
     */
    private void showContent() {
        progressBar.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends filterSetting as type 801 only when a load has finished and no save is pending, so a
     * second tap on apply during a save is ignored. On success it toasts, clears saving and calls
     * navigateUp. On a general error it only closes the dialog and clears saving, so the user can
     * retry.
     */
    private void saveSettings() {
        if (settingsLoaded && !saving) {
            saving = true;
            progressDialog2.setMessage(getString(R.string.saving));
            if (!progressDialog2.isShowing()) {
                progressDialog2.show();
            }
            Request request = new Request(801);
            request.put("filter", filterSetting);
            MyLoveRequestManager.getInstance(getContext())
                    .execute(request, new DefaultRequestListener(getContext()) {
                        @Override
                        public void onGeneralError() {
                            super.onGeneralError();
                            if (progressDialog2.isShowing()) {
                                progressDialog2.dismiss();
                            }
                            saving = false;
                        }

                        @Override
                        public void onRequestFinished(Request request, final Bundle resultData) {
                            super.onRequestFinished(request, resultData);
                            if (progressDialog2.isShowing()) {
                                progressDialog2.dismiss();
                            }
                            ToastHelper.showInfoToast(getContext(), R.string.data_has_been_changed);
                            saving = false;
                            navigateUp();
                        }
                    });
        }
    }

    /**
     * Also closes the dialog opened by resetSettings or saveSettings. Views are bound only while
     * isAdded() holds and the view exists, so a reply that arrives late does not touch views that
     * are gone.
     */
    private void loadSettings() {
        MyLoveRequestManager.getInstance(getContext())
                .execute(new Request(800),
                        new DefaultRequestListener(getContext()) {
                            @Override
                            public void onRequestFinished(Request request, final Bundle resultData) {
                                super.onRequestFinished(request, resultData);
                                settingsLoaded = true;
                                if (progressDialog2.isShowing()) {
                                    progressDialog2.dismiss();
                                }
                                // The reply's filter replaces the whole object; listeners bound
                                // earlier reach it through the field, so they write into the new
                                // instance.
                                filterSetting = resultData.getParcelable("filter");
                                if (isAdded() && getView() != null) {
                                    bindSettingsToViews();
                                }
                            }
                        });
    }

    /**
     * Sends type 802 and, once it finishes, reloads through loadSettings, which closes the
     * 'changing' dialog and rebinds every view from the new filter.
     */
    private void resetSettings() {
        progressDialog2.setMessage(getString(R.string.changing));
        if (!progressDialog2.isShowing()) {
            progressDialog2.show();
        }
        MyLoveRequestManager.getInstance(getContext())
                .execute(new Request(802),
                        new DefaultRequestListener(getContext()) {
                            @Override
                            public void onRequestFinished(Request request, final Bundle resultData) {
                                super.onRequestFinished(request, resultData);
                                loadSettings();
                            }
                        });
    }

    /**
     * These two reset the region or city lists to the placeholder without touching the spinners;
     * the listener refills the lists first and only then rebuilds the adapter.
     */
    private void clearRegions() {
        resetRegions(false);
    }

    private void clearCities() {
        resetCities(false);
    }

    /**
     * Runs after every load reply, including the one after a reset, and replaces every adapter and
     * listener each time. The age-from spinner reads getSortMode and writes setSortMode, and the
     * age-to spinner uses getLimit and setLimit, each offset by 16: a stored 30 selects position
     * 14. The location spinners store their ids through setMinAge (country), setMaxAge (region)
     * and setDistance (city), with -1 for the placeholder.
     */
    private void bindSettingsToViews() {
        ArrayAdapter<Integer> ageAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, ChatFilterFragment.ageValues);
        ageFromSpinner.setAdapter(ageAdapter);
        ageFromSpinner.setSelection(filterSetting.getSortMode() - 16);
        ageFromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filterSetting.setSortMode(position + 16);
                updateAgeRangeText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ageToSpinner.setAdapter(new ArrayAdapter<Integer>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, ChatFilterFragment.ageValues));
        ageToSpinner.setSelection(filterSetting.getLimit() - 16);
        ageToSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filterSetting.setLimit(position + 16);
                updateAgeRangeText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        updateAgeRangeText();
        withPhotoCheckBox.setChecked(filterSetting.isVerifiedOnly());
        // Each check box copies its state into one FilterSetting flag; every box except this photo
        // box also refreshes the notification text.
        withPhotoCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            filterSetting.setVerifiedOnly(isChecked);
        });
        // fromBoys, fromGirls, searchBoys and searchGirls map to isOnlyOnline, isOnlyPhoto,
        // isOnlyNew and isHideBlocked in that order. updateWriteNotification reads the four boxes
        // themselves, not these flags.
        fromBoys.setChecked(filterSetting.isOnlyOnline());
        fromBoys.setOnCheckedChangeListener((buttonView, isChecked) -> {
            filterSetting.setOnlyOnline(isChecked);
            updateWriteNotification();
        });
        fromGirls.setChecked(filterSetting.isOnlyPhoto());
        fromGirls.setOnCheckedChangeListener((buttonView, isChecked) -> {
            filterSetting.setOnlyPhoto(isChecked);
            updateWriteNotification();
        });
        searchBoys.setChecked(filterSetting.isOnlyNew());
        searchBoys.setOnCheckedChangeListener((buttonView, isChecked) -> {
            filterSetting.setOnlyNew(isChecked);
            updateWriteNotification();
        });
        searchGirls.setChecked(filterSetting.isHideBlocked());
        searchGirls.setOnCheckedChangeListener((buttonView, isChecked) -> {
            filterSetting.setHideBlocked(isChecked);
            updateWriteNotification();
        });
        afterGiftCheckBox.setChecked(filterSetting.isWithGifts());
        afterGiftCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            filterSetting.setWithGifts(isChecked);
            updateWriteNotification();
        });
        // Changing the country stores its id and then does one of two things. For the placeholder
        // it empties the region and city spinners; otherwise it asks for that country's regions,
        // and the same listener class as the initial load handles the reply.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Negative until the first selection event, which is fired when the view is bound.
            long lastId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the first event is skipped; every later one, whatever caused it, stores an
                // id and may start a request.
                if (lastId >= 0) {
                    // The position lines up with countryIds because the adapter was built over
                    // countryNames, the parallel list.
                    String countryId = countryIds.get(countrySpinner.getSelectedItemPosition
                            ());
                    updateRegionText();
                    // The id must parse as a decimal int. The placeholder's empty id is stored as
                    // -1, which loadLocationData and restoreCountry read as no country.
                    filterSetting.setMinAge(!TextUtils.isEmpty(countryId) ? Integer.parseInt
                            (countryId) : -1);
                    if (countryId.equalsIgnoreCase("")) {
                        resetCities(true);
                        resetRegions(true);
                    } else {
                        MyLoveRequestManager.getInstance(getContext())
                                .execute(buildCountryRegionsRequest(countryId),
                                        new LocationInformationRequestListener(getContext()));
                    }
                }
                lastId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        resetRegions(true);
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Uses the same first-event skip as the country listener.
            long lastId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (lastId >= 0) {
                    // Cities are emptied first, so a city from the previous region cannot stay
                    // selected while the new region's cities load, or after the placeholder region
                    // is chosen.
                    resetCities(true);
                    String regionId = regionIds.get(regionSpinner.getSelectedItemPosition());
                    updateRegionText();
                    filterSetting.setMaxAge(!TextUtils.isEmpty(regionId) ? Integer.parseInt
                            (regionId) : -1);
                    // For the placeholder region no city request is made; the cities stay at the
                    // placeholder set just above.
                    if (regionId.equalsIgnoreCase("")) {
                        return;
                    }
                    MyLoveRequestManager.getInstance(getContext())
                            .execute(buildRegionCitiesRequest(regionId),
                                    new LocationInformationRequestListener(getContext()));
                }
                this.lastId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        resetCities(true);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            long lastId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                if (lastId >= 0) {
                    // A city change needs no request; it only stores the id, or -1 for the
                    // placeholder.
                    String cityId = cityIds.get(citySpinner.getSelectedItemPosition());
                    updateRegionText();
                    if (!TextUtils.isEmpty(cityId)) {
                        filterSetting.setDistance(Integer.parseInt(cityId));
                    } else {
                        filterSetting.setDistance(-1);
                    }
                }
                // Stores the position rather than the row id. For the ArrayAdapter that
                // populateSpinner installs the two are equal, so the first-event skip works as in
                // the other listeners.
                lastId = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Started last, after every listener is attached, so the replies that fill the location
        // spinners find their listeners already in place.
        loadLocationData();
    }

    /**
     * Derives from the four boxes who can write. With all four checked the text is hidden. With no
     * 'from' box or no 'search' box checked, no_one_able_to_write is shown in red. Otherwise the
     * label colour is used: both 'from' boxes with one 'search' box, or both 'search' boxes with
     * one 'from' box, names the single restriction. Exactly one box of each kind gives the
     * combined message when both are boys or both girls, and hides the text when they differ.
     */
    private void updateWriteNotification() {
        boolean fb = fromBoys.isChecked();
        boolean fg = fromGirls.isChecked();
        boolean sb = searchBoys.isChecked();
        boolean sg = searchGirls.isChecked();
        if (fb && fg && sb && sg) {
            notificationText.setVisibility(View.GONE);
        } else {
            int color = getResources().getColor(R.color.label_text);
            notificationText.setTextColor(color);
            if ((fb || fg) && (sb || sg)) {
                // Example: fromBoys, fromGirls and searchBoys checked, searchGirls not. Both outer
                // tests pass, fb && fg holds, and sb && !sg picks able_only_who_search_man.
                if (fb && fg) {
                    if (sb && !sg) {
                        notificationText.setVisibility(View.VISIBLE);
                        notificationText.setText(R.string.able_only_who_search_man);
                    } else if (!sb && sg) {
                        notificationText.setVisibility(View.VISIBLE);
                        notificationText.setText(R.string.able_only_who_search_woman);
                    }
                } else if (sb && sg) {
                    if (fb && !fg) {
                        notificationText.setVisibility(View.VISIBLE);
                        notificationText.setText(R.string.only_receive_from_man);
                    } else if (!fb && fg) {
                        notificationText.setVisibility(View.VISIBLE);
                        notificationText.setText(R.string.only_receive_from_woman);
                    }
                } else if (fb && !fg && sb && !sg) {
                    notificationText.setVisibility(View.VISIBLE);
                    notificationText.setText(R.string.only_receive_from_man_search_man);
                } else if (!fb && fg && !sb && sg) {
                    notificationText.setVisibility(View.VISIBLE);
                    notificationText.setText(R.string.only_receive_from_woman_search_woman);
                } else {
                    // Reached only with one 'from' box and the other 'search' box, such as
                    // fromGirls with searchBoys.
                    notificationText.setVisibility(View.GONE);
                }
            } else {
                color = getResources().getColor(R.color.red);
                notificationText.setTextColor(color);
                notificationText.setVisibility(View.VISIBLE);
                notificationText.setText(R.string.no_one_able_to_write);
            }
        }
    }

    /**
     * Loads all required data from API.
     */
    private void loadLocationData() {
        String lang = Locale.getDefault().getLanguage();
        // The countries request is always queued. The regions and cities requests are added only
        // when the stored country or region id is set, so a saved region and city can be restored
        // on open without the user choosing again. All requests go out together through executeAll
        // and share one listener, which tells them apart by request type.
        List<Request> requests = new ArrayList<>();
        // Prepare countries list
        Request r = new Request(56);
        r.put("lang", lang);
        requests.add(r);
        // Prepare regions
        int targetCountry = filterSetting.getMinAge();
        if (targetCountry != -1) {
            requests.add(buildRegionsRequest(targetCountry, lang));
        }
        // Prepare cities
        int targetRegion = filterSetting.getMaxAge();
        if (targetRegion != -1) {
            requests.add(buildCitiesRequest(targetRegion, lang));
        }
        // If we have something to load
        if (!requests.isEmpty()) {
            try {
                MyLoveRequestManager.getInstance(getContext())
                        .executeAll(requests, new LocationInformationRequestListener(getContext()));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } else {
            showContent();
        }
    }

    /**
     * These two convert the string ids kept in the spinner lists back to int for the shared
     * builders, using the device language as lang; a non-numeric id throws NumberFormatException.
     */
    private Request buildCountryRegionsRequest(String countryId) {
        return buildRegionsRequest(Integer.parseInt(countryId),
                Locale.getDefault().getLanguage());
    }

    private Request buildRegionCitiesRequest(String regionId) {
        return buildCitiesRequest(Integer.parseInt(regionId), Locale.getDefault()
                .getLanguage());
    }

    /**
     * Installs the layout's toolbar as the host's action bar with an up arrow. The title gets
     * padding only on its relative end side.
     */
    private void setupToolbar(View root) {
        final Toolbar toolbar = (Toolbar) root.findViewById(ru.quavinia.android.R.id.toolbar);
        TextView title = (TextView) root.findViewById(ru.quavinia.android.R.id.toolbar_title);
        ViewCompat.setPaddingRelative(title, 0, 0,
                root.getResources().getDimensionPixelSize(R.dimen.base_16dp),
                0);
        title.setText(getString(getTitleResId()));
        // The cast requires the host returned by getActivity() to be an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
    }

    public static Fragment newInstance() {
        return new ChatFilterFragment();
    }

    /**
     * Injection has to happen here, before onViewCreated, because onViewCreated uses the injected
     * fields straight away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root;
        root = inflater.inflate(R.layout.fragment_chat_filter, container, false);
        setupToolbar(root);
        setHasOptionsMenu(true);
        ButterKnife.inject(this, root);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);
    }

    /**
     * The dialog is created before loadSettings, because the load reply dismisses it. countryNames
     * is created before any location reply can clear and refill it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        countryNames = new ArrayList<String>() {
            {
                add(getString(R.string.empty_value));
            }
        };

        // Tapping the age or region summary toggles its panel between GONE and VISIBLE; the age
        // text is refreshed first so it matches the spinners.
        ageText.setOnClickListener(v -> {
            updateAgeRangeText();
            ageSelectionPanel.setVisibility(ageSelectionPanel.getVisibility() == View.GONE ?
                    View.VISIBLE : View.GONE);

        });
        regionText.setOnClickListener(v -> {
            regionSelectionPanel.setVisibility(regionSelectionPanel.getVisibility() == View
                    .GONE ? View
                    .VISIBLE : View.GONE);

        });

        progressDialog2 = new ProgressDialog(getContext());
        progressDialog2.setIndeterminate(true);

        // Cancel does not just close the screen; it resets the filter through resetSettings and
        // then reloads it.
        cancelButton.setOnClickListener(v -> {
            resetSettings();
        });

        loadSettings();
    }

    /**
     * Builds a new adapter over items, used for both the closed spinner and its drop-down; the
     * restore methods call this again after each refill, so the spinner shows the refilled list.
     */
    public void populateSpinner(Spinner spinner, List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                R.layout.spinner_text_right_item, items);
        adapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Only the apply item is handled here, by saving, and true marks it consumed; any other item
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != ru.quavinia.android.R.id.apply) {
            return super.onOptionsItemSelected(item);
        }
        saveSettings();
        return true;
    }

    /**
     * Handles preference loading processes split into separate calls.
     */
    class LocationInformationRequestListener extends DefaultRequestListener {

        LocationInformationRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, final Bundle resultData) {
            // Replies that arrive after the view is destroyed are dropped before showContent,
            // which would otherwise touch null views.
            if (!isAdded() || getView() == null) {
                return;
            }
            showContent();

            // The cases have no break between them, so a type-56 reply also checks the region and
            // city keys, and a type-57 reply checks the city keys. Each block runs only when both
            // its id key and its name key are present.
            switch (request.getRequestType()) {
                case 56:
                    if (resultData.containsKey("country_ids_additional") && resultData
                            .containsKey("country_names_additional")) {
                        // Both lists are cleared and re-seeded with the placeholder, so index 0
                        // stays the empty choice and the id and name lists stay aligned.
                        countryIds.clear();
                        countryIds.add("");
                        countryNames.clear();
                        countryNames.add(ChatFilterFragment.this.getString(R.string.empty_value));
                        countryIds.addAll(resultData.getStringArrayList
                                ("country_ids_additional"));
                        countryNames.addAll(resultData.getStringArrayList
                                ("country_names_additional"));
                        restoreCountry();
                    }
                case 57:
                    if (resultData.containsKey("region_ids_additional") && resultData
                            .containsKey("region_names_additional")) {
                        clearRegions();
                        regionIds.addAll(resultData.getStringArrayList
                                ("region_ids_additional"));
                        regionNames.addAll(resultData.getStringArrayList
                                ("region_names_additional"));
                        restoreRegion();
                    }
                case 58:
                    if (resultData.containsKey("city_ids_additional") && resultData
                            .containsKey("city_names_additional")) {
                        clearCities();
                        cityIds.addAll(resultData.getStringArrayList
                                ("city_ids_additional"));
                        cityNames.addAll(resultData.getStringArrayList
                                ("city_names_additional"));
                        restoreCity();
                    }
                    break;
            }
            // Runs for every reply that passes the view check, so the summary follows whatever
            // selections the restore calls just made.
            updateRegionText();
        }
    }

    /**
     * Shows the most specific chosen place: the city if set, else the region, else the country,
     * else the placeholder text. A level counts as unset when its name equals empty_value,
     * ignoring case. Example: a chosen country with region and city on their placeholders shows
     * the country's name.
     */
    void updateRegionText() {
        String empty = getString(R.string.empty_value);
        String countryName = empty;
        String cityName = empty;
        String regionName = empty;
        if (countrySpinner.getSelectedItemPosition() != -1) {
            countryName = countryNames.get(countrySpinner.getSelectedItemPosition());
        }
        if (regionSpinner.getSelectedItemPosition() != -1) {
            regionName = regionNames.get(regionSpinner.getSelectedItemPosition());
        }
        if (citySpinner.getSelectedItemPosition() != -1) {
            cityName = cityNames.get(citySpinner.getSelectedItemPosition());
        }

        if (!cityName.equalsIgnoreCase(empty)) {
            regionText.setText(cityName);
        } else if (!regionName.equalsIgnoreCase(empty)) {
            regionText.setText(regionName);
        } else if (!countryName.equalsIgnoreCase(empty)) {
            regionText.setText(countryName);
        } else {
            regionText.setText(empty);
        }
    }

    /**
     * The null check covers replies that arrive after onDestroyView() has reset the view fields. The stored id
     * is matched as a decimal string, so "07" would not match 7. An id missing from the list
     * leaves the selection unchanged.
     */
    public void restoreCountry() {
        if (countrySpinner != null) {
            populateSpinner(countrySpinner, countryNames);
            int neededCountry = filterSetting.getMinAge();
            if (neededCountry != -1) {
                int neededIndex = countryIds.indexOf(Integer.toString(neededCountry));
                if (neededIndex != -1) {
                    countrySpinner.setSelection(neededIndex);
                }
            }
        }
    }

    /**
     * Same as restoreCountry but for cities, matching the id stored through setDistance.
     */
    public void restoreCity() {
        if (citySpinner != null) {
            populateSpinner(citySpinner, cityNames);
            int neededCity = filterSetting.getDistance();
            if (neededCity != -1) {
                int neededIndex = cityIds.indexOf(Integer.toString(neededCity));
                if (neededIndex != -1) {
                    citySpinner.setSelection(neededIndex);
                }
            }
        }
    }

    /**
     * Same as restoreCountry but for regions, matching the id stored through setMaxAge.
     */
    public void restoreRegion() {
        if (regionSpinner != null) {
            populateSpinner(regionSpinner, regionNames);
            int neededRegion = filterSetting.getMaxAge();
            if (neededRegion != -1) {
                int neededIndex = regionIds.indexOf(Integer.toString(neededRegion));
                if (neededIndex != -1) {
                    regionSpinner.setSelection(neededIndex);
                }
            }
        }
    }

    public int getTitleResId() {
        return R.string.chat_filter;
    }

    /**
     * Does nothing until both spinners have a selection. Otherwise the positions map back through
     * ageValues, so positions 4 and 14 show "20 - 30"; the two ends are shown as chosen, even when
     * the first exceeds the second.
     */
    void updateAgeRangeText() {
        int ageFromSelection = ageFromSpinner.getSelectedItemPosition();
        int ageToSelection = ageToSpinner.getSelectedItemPosition();
        if (ageFromSelection != -1 && ageToSelection != -1) {
            int ageFrom = ageValues.get(ageFromSelection);
            int ageTo = ageValues.get(ageToSelection);
            ageText.setText(ageFrom + " - " + ageTo);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references once the view goes away. Later callbacks rely on the null checks
        // and isAdded().
        ButterKnife.reset(this);
    }
}

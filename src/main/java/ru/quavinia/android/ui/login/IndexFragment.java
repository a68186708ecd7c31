/*
 * Runs the sign-in screen: two panels switched by radio tabs, a password login, a registration
 * form with name, email, gender, birthday and a country, region and city picker, plus VK and
 * web-based social sign-in. Location data flows through three PublishProcessors: showGeoIp feeds
 * geoCountrySelections, the country spinner feeds countrySelections and the region spinner feeds
 * regionSelections. Each chain fetches lists from AppDataApi, saves them and reloads the spinners
 * from AppPreferences. Login, registration and OAuth calls send a Request to MyLoveRequestManager,
 * and inner listeners either hand success to AuthHelper.onLoginSuccess or show field errors, an
 * email dialog or an account chooser and then resubmit. Tab, location and birthday choices are
 * written to AppPreferences so that restoreState and loadPreferences can bring them back.
 */
package ru.quavinia.android.ui.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.processors.PublishProcessor;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import ru.quavinia.android.activities.AuthWebActivity;
import ru.quavinia.android.activities.TermOfUseActivity;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.model.AppDataApi;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.model.data.CityData;
import ru.quavinia.android.model.data.CountryData;
import ru.quavinia.android.model.data.RegionData;
import ru.quavinia.android.model.data.RegistrationData;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesUnauthActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AnimationUtil;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.DatePickerDialogHelper;
import ru.quavinia.android.utils.ErrorResetTextWatcher;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.utils.broadcast.RxReceivers;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.utils.network.EmailUtils;
import ru.quavinia.android.vo.GeoIPData;
import ru.open24.android.R;

public class IndexFragment extends ProgressFragment
        implements DatePickerDialog.OnDateSetListener, CalendarView.OnDateChangeListener, IndexContract.View {

    /**
     * Formats the birthday shown in signupBirthday as day, full month name and four-digit year. No
     * Locale is passed, so month names follow the default locale at the moment this static
     * instance is built.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy");
    /**
     * Fields without private are assigned directly by IndexFragment$$ViewInjector, so they must
     * stay visible to the package; they are null outside the onCreateView to onDestroyView window.
     */
    View scrollView;
    ImageView logoView;
    View loginPanel;
    View registrationPanel;
    TextInputLayout loginLayout;
    EditText loginLogin;
    TextInputLayout passwordLayout;
    EditText loginPassword;
    TextView passwordQuestion;
    RadioButton loginTabButton;
    RadioButton regTabButton;

    Spinner country;
    Spinner region;
    Spinner city;

    Button termOfUseAgreement;

    TextInputLayout nameLayout;
    EditText signupName;
    TextInputLayout emailLayout;
    EditText signupEmail;
    RadioGroup signupGenderGroup;
    RadioButton signupGenderMale;
    RadioButton signupGenderFemale;
    TextView signupBirthday;
    TextView signupLocation;
    View signupLocationPanel;

    /**
     * Permission scopes requested from VK when vkAuth calls VKSdk.login.
     */
    private static final String[] vkScopes = new String[]{
            "notify",
            "photos",
            "email",
    };

    // Subscriptions
    private CompositeDisposable disposables = new CompositeDisposable();

    //Location
    Disposable citySubscription;
    /**
     * Latest region and country chains; they are also held in disposables, which is what actually
     * disposes them.
     */
    Disposable regionSubscription;
    Disposable countrySubscription;
    Disposable subscription;
    /**
     * Carries region codes picked in the region spinner into the city chain.
     */
    private final PublishProcessor<String> regionSelections = PublishProcessor.create();
    /**
     * Carries country codes picked in the country spinner into the region chain.
     */
    private final PublishProcessor<String> countrySelections = PublishProcessor.create();
    /**
     * Carries the country chosen by geo-IP into the full country, region and city chain.
     */
    private final PublishProcessor<String> geoCountrySelections = PublishProcessor.create();

    /**
     * Last address accepted in the email dialog; it is passed into the retried OAuth or VK
     * request.
     */
    String enteredEmail = "";
    /**
     * Selected location codes. null or empty means nothing is chosen, and the chains then fall
     * back to the top region or city from the fetched data.
     */
    private String selectedRegion;
    private String selectedCountry;
    private String selectedCity;
    /**
     * Parallel lists: codes.get(i) belongs to names.get(i), and names is what the matching spinner
     * adapter shows, so a spinner position indexes both.
     */
    private List<String> countryCodes;
    private List<String> countryNames;
    private List<String> regionCodes;
    private List<String> regionNames;
    private List<String> cityCodes;
    private List<String> cityNames;

    private AppPreferences preferences;

    /**
     * Captured once when the fragment is created and used as the reference year in onDateSet.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Boxed so that null means not chosen. birthMonth is 1-based: onDateSet adds 1 to the picker's
     * month and applyBirthday subtracts it again.
     */
    private Integer birthYear;
    private Integer birthMonth;
    private Integer birthDay;

    View geoPanel;
    ProgressBar geoPanelLoader;
    /**
     * Tracks whether geoPanel is currently expanded, so toggleLocationPanel knows which animation
     * to run.
     */
    private boolean optionsExpanded;
    /**
     * Either "b" or "g", set by the gender radio group or by checking a radio button from a server
     * suggestion; it stays null until one is checked.
     */
    private String gender;
    private IndexContract.Presenter presenter;

    /**
     * Created in onActivityCreated, so showBirthdayPicker only works after that point.
     */
    private DatePickerDialog birthdayDialog;
    /**
     * Counts taps on the logo; the fifth tap can open the admin settings dialog.
     */
    private int clickCount;
    private VKApiUserFull vkUser;
    /**
     * Set only by the connectivity receiver from watchConnectivity. While it is false, validation
     * blocks both submits and the country and region spinners ignore selections.
     */
    private boolean networkAvailable;

    /**
     * Work runs through scrollView.post, so the error text, focus, scroll and shake happen on the
     * main thread after any pending layout, and network listener callbacks can call this too. The
     * scroll target is the bottom of the field, which keeps it in view.
     */
    private void showFieldError(final TextInputLayout layout, final View view, final String error) {
        scrollView.post(() -> {
            layout.setErrorEnabled(true);
            layout.setError(error);
            view.requestFocus();
            scrollView.scrollTo(0, view.getBottom());
            view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation));
        });
    }

    /**
     * Handles only the two panels: any other panel argument does nothing apart from the keyboard
     * call. Going to registration pairs move_left and move_right, and coming back to login pairs
     * slide_right and slide_left.
     */
    private void switchPanel(final View panel, View otherPanel) {
        hideKeyboard();
        if (panel == registrationPanel) {
            Animation leftIn = AnimationUtils.loadAnimation(getActivity(), R.anim.move_left);
            Animation rightOut = AnimationUtils.loadAnimation(getActivity(), R.anim.move_right);
            otherPanel.startAnimation(rightOut);
            otherPanel.setVisibility(View.GONE);
            panel.setVisibility(View.VISIBLE);
            panel.startAnimation(leftIn);
        } else if (panel == loginPanel) {
            panel.setVisibility(View.VISIBLE);
            Animation rightIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right);
            Animation leftOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left);
            panel.startAnimation(rightIn);
            otherPanel.startAnimation(leftOut);
            otherPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Clears old errors first, then reports only the first problem. With both fields empty, only
     * the login error shows. It returns true only when both fields are non-empty and
     * networkAvailable is true.
     */
    private boolean validateLogin(final String login, final String password) {
        loginLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);

        if (TextUtils.isEmpty(login)) {
            showFieldError(loginLayout, loginLogin, getString(R.string.login_require));

        } else if (TextUtils.isEmpty(password)) {
            showFieldError(passwordLayout, loginPassword, getString(R.string.password_require));
        } else {
            if (!networkAvailable) {
                ToastHelper.showError(getActivity(), getString(R.string.error_network));
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Each connectivity broadcast recomputes networkAvailable. When connected it also calls
     * loadPreferences, so regaining the network reloads the stored selections and location data;
     * when offline it shows a toast. Errors from the stream are only printed.
     */
    private void watchConnectivity() {
        Disposable subscription = RxReceivers.fromIntentFilter(new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), getActivity())
                .subscribe(intent -> {
                    networkAvailable = ConnectionUtil.isConnected(getActivity());
                    if (!networkAvailable) ToastHelper.showError(getActivity(), getString(R.string.error_network));
                    else loadPreferences();
                }, Throwable::printStackTrace);
        disposables.add(subscription);
    }

    /**
     * Gives the stored admin override when there is one, otherwise a fixed default. It is only
     * used to prefill the admin dialog.
     */
    private String getServerUrl() {
        return preferences.getAdminApiString() == null
                ? "https://api.service.example"
                : preferences.getAdminApiString();
    }

    /**
     * Same fallback pattern for the debug session shown in the admin dialog.
     */
    private String getDebugSession() {
        return preferences.getAdminDebugSession() == null ? "PHPSTORM" : preferences.getAdminDebugSession();
    }

    /**
     * Clears the city selection and shows an empty city spinner while a new region's cities load,
     * so cities from the previous region are not offered.
     */
    private void resetCities() {
        selectedCity = null;
        cityCodes = new ArrayList<>();
        cityNames = new ArrayList<>();
        setSpinnerItems(city, cityNames);
    }

    /**
     * Regional counterpart of resetCities, run when a new country's regions start loading.
     */
    private void resetRegions() {
        selectedRegion = null;
        regionCodes = new ArrayList<>();
        regionNames = new ArrayList<>();
        setSpinnerItems(region, regionNames);
    }

    /**
     * The country and region listeners each keep their own previousPosition, which starts at 0. A
     * selection event for position 0 is therefore skipped until another position has been handled.
     */
    private void setupSpinnerListeners() {
        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int previousPosition;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Re-selecting the same position, for example when setSelection reapplies an
                // index, does not refetch anything.
                if (previousPosition == position) return;

                // Returns before previousPosition is updated, so an offline pick neither persists
                // nor fetches, and the same position is handled again once the network is back.
                if (!networkAvailable) return;
                // Reads the code at the spinner's current position. countryCodes was loaded
                // alongside the names the adapter shows, so the indexes line up.
                final String code = countryCodes.get(country.getSelectedItemPosition());
                // A blank code, or the country already selected (compared case-insensitively),
                // does not restart the chain. Clearing selectedRegion lets the region chain pick
                // the top region of the new country.
                if (!TextUtils.isEmpty(code) && !code.equalsIgnoreCase(selectedCountry)) {
                    selectedRegion = null;
                    selectedCountry = code;
                    preferences.setStringCountryId(selectedCountry);
                    countrySelections.onNext(selectedCountry);
                }
                previousPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        region.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int previousPosition;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (previousPosition == position) return;
                if (!networkAvailable) return;
                final String code = regionCodes.get(region.getSelectedItemPosition());
                // Same guard for regions. Clearing selectedCity makes the city chain take the top
                // city of the new region.
                if (!TextUtils.isEmpty(code) && !code.equalsIgnoreCase(selectedRegion)) {
                    selectedRegion = code;
                    selectedCity = null;
                    preferences.setStringRegionId(selectedRegion);
                    regionSelections.onNext(selectedRegion);
                }
                previousPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The city listener has no position guard. Each non-blank pick is persisted and refreshes
        // the location label, without any network fetch.
        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCity = cityCodes.get(city.getSelectedItemPosition());
                if (!TextUtils.isEmpty(selectedCity)) {
                    preferences.setStringCityId(selectedCity);
                    updateLocationLabel();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * When setup is complete, the spinners are rebuilt from lists already stored in preferences.
     * Otherwise the presenter is asked for geo-IP data, whose answer arrives in showGeoIp and
     * starts the full chain.
     */
    private void loadLocationData() {
        if (preferences.isSetupComplete()) {
            loadCountries();
            loadRegions();
            loadCities();
        } else {
            presenter.loadGeoIp();
        }
    }

    private void subscribeLocationStreams() {
        subscribeCountryChain();
        subscribeRegionChain();
        subscribeCityChain();
    }

    /**
     * Full cascade for a geo-IP country: countries, then regions of selectedCountry, then cities
     * of selectedRegion. onBackpressureLatest keeps only the newest code while a fetch is running.
     * flatMap does not cancel an earlier fetch, so overlapping emissions each complete. Every save
     * call comes before the load call, which reads its lists back from AppPreferences.
     */
    private void subscribeCountryChain() {
        countrySubscription = geoCountrySelections.onBackpressureLatest()
                .doOnNext(code -> {
                    selectedCountry = code;
                    geoPanelLoader.setVisibility(View.VISIBLE);
                })
                .flatMap((Function<String, Flowable<CountryData>>) m -> AppDataApi.getCountries())
                .doOnNext((_countryData) -> {
                    _countryData.saveCountries();
                    loadCountries();
                })
                .flatMap((Function<CountryData, Flowable<RegionData>>) _countryData -> AppDataApi.getRegions(selectedCountry))
                .doOnNext((_regionData) -> {
                    _regionData.saveRegions();
                    // The top region is used only when none is chosen, so a region set by
                    // showGeoIp is kept.
                    if (TextUtils.isEmpty(selectedRegion)) {
                        selectedRegion = _regionData.getTopRegionId();
                    }
                    loadRegions();
                })
                .flatMap((Function<RegionData, Flowable<CityData>>) _regionData -> AppDataApi.getCities(selectedRegion))
                .doOnNext(_cityData -> {
                    _cityData.saveCities();
                    if (TextUtils.isEmpty(selectedRegion)) {
                        selectedCity = _cityData.getTopCityId();
                    }
                    // The loader is hidden before the city spinner is rebuilt.
                    geoPanelLoader.setVisibility(View.INVISIBLE);
                    loadCities();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError((Consumer<Throwable>) $ -> geoPanelLoader.setVisibility(View.INVISIBLE))
                .subscribe((Consumer<CityData>) _cityData -> {
                }, Throwable::printStackTrace);
        disposables.add(countrySubscription);
    }

    /**
     * Runs when the country spinner changes. resetRegions clears selectedRegion, so the top region
     * of the new country is always taken. A selectedCity that is missing from the new city list
     * gives index -1 in loadCities, which then leaves the spinner at the adapter default.
     */
    private void subscribeRegionChain() {
        regionSubscription = countrySelections.onBackpressureLatest()
                .doOnNext(id -> {
                    resetRegions();
                    geoPanelLoader.setVisibility(View.VISIBLE);
                })
                .flatMap((Function<String, Flowable<RegionData>>) AppDataApi::getRegions)
                .doOnNext(_regionData -> {
                    _regionData.saveRegions();
                    if (TextUtils.isEmpty(selectedRegion)) {
                        selectedRegion = _regionData.getTopRegionId();
                    }
                    loadRegions();
                })
                .flatMap((Function<RegionData, Flowable<CityData>>) _regionData -> AppDataApi.getCities(selectedRegion))
                .doOnNext(_cityData -> {
                    _cityData.saveCities();
                    if (TextUtils.isEmpty(selectedCity)) {
                        selectedCity = _cityData.getTopCityId();
                    }
                    geoPanelLoader.setVisibility(View.INVISIBLE);
                    loadCities();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError((Consumer<Throwable>) $ -> geoPanelLoader.setVisibility(View.INVISIBLE))
                .subscribe((Consumer<CityData>) _cityData -> {
                }, Throwable::printStackTrace);
        disposables.add(regionSubscription);
    }

    /**
     * Runs when the region spinner changes and fetches only that region's cities.
     */
    private void subscribeCityChain() {

        citySubscription = regionSelections.onBackpressureLatest()
                .doOnNext(region -> {
                    resetCities();
                    geoPanelLoader.setVisibility(View.VISIBLE);
                })
                .flatMap((Function<String, Flowable<CityData>>) AppDataApi::getCities)
                .doOnNext(_cityData -> {
                    _cityData.saveCities();
                    // resetCities at the head of the chain cleared selectedCity, so the top city
                    // is taken unless a city was picked in the meantime.
                    if (TextUtils.isEmpty(selectedCity)) selectedCity = _cityData.getTopCityId();
                    geoPanelLoader.setVisibility(View.INVISIBLE);
                    loadCities();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError((Consumer<Throwable>) $ -> geoPanelLoader.setVisibility(View.INVISIBLE))
                .subscribe((Consumer<CityData>) _cityData -> {
                }, Throwable::printStackTrace);
        disposables.add(citySubscription);
    }

    /**
     * Needs all three birthday fields to be non-null, because they are unboxed here. With
     * birthMonth 3, Calendar.MONTH is set to 2, which is March in Calendar's 0-based months. It
     * persists the three parts and shows the formatted date in the selected colour.
     */
    private void applyBirthday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, birthDay);
        calendar.set(Calendar.MONTH, birthMonth - 1);
        calendar.set(Calendar.YEAR, birthYear);
        preferences.setBirthdayDay(birthDay);
        preferences.setBirthdayMonth(birthMonth);
        preferences.setBirthdayYear(birthYear);
        signupBirthday.setText(dateFormat.format(calendar.getTime()));
        signupBirthday.setTextColor(ContextCompat.getColor(getContext(), R.color.text_selected_color));
    }

    /**
     * Used for views without a TextInputLayout. An EditText gets an inline error and focus; any
     * other view, such as the gender group, gets a toast. In both cases the screen scrolls to the
     * view and it shakes.
     */
    private void showViewError(final View view, final String error) {
        scrollView.post(() -> {
            if (view instanceof EditText) {
                ((EditText) view).setError(error);
                view.requestFocus();
            } else {
                ToastHelper.show(getActivity(), error);
            }
            scrollView.scrollTo(0, view.getBottom());
            view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation));
        });
    }

    /**
     * Handles the answer to suggestGender. A returned email takes precedence over a gender.
     * Checking a radio button fires the group listener from onActivityCreated, which updates
     * gender. Failures and empty answers are only logged.
     */
    private void handleRegistrationResult(RegistrationData result) {
        if (result.isSuccess()) {
            if (result.hasEmail()) {
                signupEmail.setText(result.getEmail());
            } else if (result.hasGender()) {
                ((UserUtil.isMale(result.getGender()))
                        ? signupGenderMale
                        : signupGenderFemale)
                        .setChecked(true);
            } else {
                Crashlytics.log(Log.ERROR, "IndexFragment", "empty result = " + result.getDescription(getActivity()));
            }
        } else {
            Crashlytics.log(Log.ERROR, "IndexFragment", " receive error = " + result.getError().getMessage());
        }
    }

    /**
     * Checks name, email, gender and birthYear in that order and reports only the first failure.
     * The keyboard call runs only on success. It returns true only when every field is present and
     * the network is available.
     */
    private boolean validateRegistration(final String email, final String name) {
        nameLayout.setErrorEnabled(false);
        emailLayout.setErrorEnabled(false);

        if (TextUtils.isEmpty(name)) {
            showFieldError(nameLayout, signupName, getString(R.string.name_require));

        } else if (TextUtils.isEmpty(email)) {
            showFieldError(emailLayout, signupEmail, getString(R.string.email_require));

        } else if (TextUtils.isEmpty(gender)) {
            showViewError(signupGenderGroup, getString(R.string.sex_require));

        } else if (birthYear == null) {
            showViewError(signupBirthday, getString(R.string.birthday_require));

        } else {
            if (!networkAvailable) {
                ToastHelper.showError(getActivity(), getString(R.string.error_network));
                return false;
            }
            hideKeyboard();
            return true;
        }
        return false;
    }

    /**
     * Reverses dot-separated parts, zero-pads values under 10 and joins them with dashes.
     * "5.3.1990" gives parts 5, 3, 1990: position 2 yields "1990-", position 1 yields "03-" and
     * position 0 yields "05", giving "1990-03-05". A two-part "5.3" gives "03-05". null or empty
     * input gives "".
     */
    private String formatBirthDate(String date) {
        String parseDate = "";
        try {
            if (date != null && !TextUtils.isEmpty(date) && !date.equalsIgnoreCase("")) {
                String[] dateArray = date.split(Pattern.quote("."));
                for (int position = dateArray.length - 1; position > -1; position--) {
                    int dateInt = Integer.valueOf(dateArray[position]);
                    String dateStr = (dateInt < 10) ? "0" + dateInt : dateArray[position];
                    parseDate += (position - 1 != -1) ? dateStr + "-" : dateStr;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Crashlytics.log(Log.ERROR, "IndexFragment",
                          "-> parseBirthDate exeption:" + e.getStackTrace().toString());
        }
        return parseDate;
    }

    /**
     * Subscribes the presenter, the connectivity receiver and the three location chains. All of
     * them go into disposables, which onPause clears, so each run creates them anew.
     */
    @Override public void onResume() {
        super.onResume();
        presenter.subscribe();
        watchConnectivity();
        subscribeLocationStreams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        ButterKnife.inject(this, view);
        loginLogin.addTextChangedListener(new ErrorResetTextWatcher(loginLayout));
        loginPassword.addTextChangedListener(new ErrorResetTextWatcher(passwordLayout));
        signupEmail.addTextChangedListener(new ErrorResetTextWatcher(emailLayout));
        signupName.addTextChangedListener(new ErrorResetTextWatcher(nameLayout));
        return view;
    }

    /**
     * VKSdk.onActivityResult gets the first look and returns true when it consumed the result, in
     * which case vkCallback runs. Otherwise only RESULT_OK with request code 1 or 2 is handled
     * here, and everything else reaches super.
     */
    @Override public void onActivityResult(int requestCode, int result, Intent data) {
        // On a token, fetches the VK profile fields needed for registration, with up to 10
        // attempts, then registers with the first user in the response. Cancelling or failing VK
        // login shows a cancel toast.
        final VKCallback<VKAccessToken> vkCallback = new VKCallback<VKAccessToken>() {
            @Override public void onResult(final VKAccessToken token) {
                showProgress();
                VKRequest apiRequest = VKApi.users().get(VKParameters.from("fields",
                        "id, first_name, last_name, email, sex, bdate, city, country," +
                                " photos"));
                apiRequest.attempts = 10;
                apiRequest.executeWithListener(new VKRequest.VKRequestListener() {

                    @Override
                    public void onError(VKError error) {
                        hideProgress();
                        ToastHelper.show(getActivity(), error.errorMessage);
                    }

                    @Override
                    public void attemptFailed(VKRequest request, int total, int current) {
                    }

                    @Override
                    public void onComplete(VKResponse response) {
                        hideProgress();
                        vkUser = ((VKList<VKApiUserFull>) response.parsedModel).get(0);
                        registerWithVk(vkUser, token.accessToken, token.email, null);
                    }
                });
            }

            @Override public void onError(VKError vkError) {
                String msg = getResources().getString(R.string.vk_auth_canceled);
                ToastHelper.show(getContext(), msg);
            }
        };

        // Both handled request codes return early, so super.onActivityResult runs only for results
        // nobody here handles.
        if (!VKSdk.onActivityResult(requestCode, result, data, vkCallback)) {
            if (result == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 1:
                        final FragmentActivity activity = getActivity();
                        if (activity != null) {
                            NavigationActivity.startTab(activity, 0);
                            activity.finish();
                        }
                        return;
                    // Request code 2 is what loginWithFacebook, loginWithGooglePlus, mailAuth and
                    // odnoklassnikiAuth pass to AuthWebActivity.start. The returned code, state
                    // and service extras feed loginWithOAuthCode.
                    case 2:
                        String code = data.getStringExtra("code");
                        String state = data.getStringExtra("state");
                        String service = data.getStringExtra("service");
                        loginWithOAuthCode(code, state, service, null, null);
                        return;
                }
            }
            super.onActivityResult(requestCode, result, data);
        }
    }

    /**
     * Asks for an email when the server needs one. Does nothing when the activity is finishing or
     * isAdded() is false. The dialog is not cancelable, so only its buttons close it.
     */
    public void showEmailDialog(Activity activity, String description, final String email,
                                        final OnAcceptListener callback) {
        if (activity.isFinishing() || !isAdded()) {
            return;
        }
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(getResources().getDimensionPixelSize(R.dimen.base_16dp),
                          getResources().getDimensionPixelSize(R.dimen.base_8dp),
                          getResources().getDimensionPixelSize(R.dimen.base_16dp),
                          getResources().getDimensionPixelSize(R.dimen.base_16dp));
        TextView textView = new TextView(getActivity());

        textView.setText(description);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        layout.addView(textView);

        final EditText editText = new EditText(getActivity());
        editText.setText(email);
        editText.setHint("E-mail");
        layout.addView(editText);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.email_require)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (dialog1, which) ->
                        ToastHelper.show(getActivity(), R.string.vk_auth_canceled))
                .create();
        dialog.show();
        // The listener is replaced after show() because the dialog creates its buttons then.
        // Replacing it keeps the dialog open on an invalid address, whereas a listener passed to
        // setPositiveButton would dismiss it on every tap.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String enteredEmail = editText.getText().toString();
            if (EmailUtils.isValidEmail(enteredEmail)) {
                // The callback runs before the dialog is dismissed, and in practice it starts a
                // new request with the address.
                callback.onAccept(enteredEmail);
                dialog.dismiss();
            } else {
                Toast.makeText(getActivity(), R.string.incorrect_email, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Choosing an entry passes it straight to callback; -1 starts with nothing checked. Nothing is
     * shown when the activity is finishing or the fragment is detached.
     */
    public void showAccountChooser(Activity activity, final String[] array,
                                   final OnAcceptListener callback) {
        if (!activity.isFinishing() && isAdded()) {
            new AlertDialog.Builder(activity).setTitle(R.string.label_auth_choose_login)
                    .setSingleChoiceItems(array, -1, (dialog1, which) -> {
                        String account = array[which];
                        callback.onAccept(account);
                    }).setNegativeButton(R.string.cancel, (dialog12, which) -> ToastHelper.show(getActivity(), R.string.vk_auth_canceled))
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Installs a fresh adapter that uses the same row layout for the closed spinner and its
     * dropdown. The list is handed to the adapter, so callers replace the list rather than edit
     * it.
     */
    public void setSpinnerItems(Spinner spinner, List<String> list) {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_reg_right_item, list);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_reg_right_item);
        spinner.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Builds a sign-up request from a VK profile. login and email are sent only when non-empty. VK
     * sex 2 maps to "b" and anything else to "g", the same codes as the gender radio group. The
     * name is "first last", and city, country and photo are added only when present. Email and
     * login prompts call this method again with the added value, so each retry sends the whole
     * request.
     */
    public void registerWithVk(VKApiUserFull user, String accessToken, String email, String login) {
        showProgress();
        Request request = new Request(700);

        if (!TextUtils.isEmpty(login)) request.put("login", login);
        if (!TextUtils.isEmpty(email)) request.put("email", email);
        request.put("access_token", accessToken);
        request.put("service", "vk");
        request.put("user_id", user.id);
        request.put("gender", user.sex == 2 ? "b" : "g");
        request.put("name", String.format("%s %s", user.first_name, user.last_name));
        final String birthday = formatBirthDate(user.bdate);
        request.put("birthday", TextUtils.isEmpty(birthday) ? "" : birthday);
        request.put("lang", LangHelper.getLanguage(Locale.getDefault().getLanguage()));
        if (user.city != null) {
            request.put("city", user.city.title == null ? "" : user.city.title);
        }
        if (user.country != null) {
            request.put("country", user.country.title == null ? "" : user.country.title);
        }
        if (user.photo_max_orig != null && user.photo_max_orig.trim().length() > 0) {
            request.put("photo_url", user.photo_max_orig);
        }

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new OAuthRequestListener(getActivity()) {
            @Override
            public void onGeneralError() {
                super.onGeneralError();
                hideProgress();
            }

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                hideProgress();

                // Progress is hidden first, so a detached fragment still clears it and then stops
                // before touching the activity.
                if(!IndexFragment.this.isAdded()) return;

                // Stores the VK id that signed in, then logs the sign-up and hands the result to
                // AuthHelper.
                AppPreferences.getInstance().setLastUserVkid(user.id);
                ServerLogger.logSignUp("vk");
                AnalyticsUtils.logEvent("login",
                        Param.ofString("method", "vk"));
                AuthHelper.onLoginSuccess(getActivity(), resultData);
            }

            @Override public void onEmailRequired(String serverEmail, String name) {
                hideProgress();
                if (!IndexFragment.this.isAdded()) return;
                String emailMessage = IndexFragment.this.getString(R.string.lable_auth_set_email);
                if (!TextUtils.isEmpty(name)) {
                    emailMessage = IndexFragment.this.getString(R.string.message_as_auth, name) + "\n" + emailMessage;
                }

                // The entered address replaces email in the retry; login is carried over
                // unchanged.
                showEmailDialog(getActivity(), emailMessage, email, email1 -> {
                    enteredEmail = email1;
                    registerWithVk(user, accessToken, enteredEmail, login);
                });
            }

            @Override
            public void onLoginChoice(String serverLogin, String name, String[] list) {
                hideProgress();
                if (!IndexFragment.this.isAdded()) return;
                // The chosen login is added to the retry while the original email is kept.
                showAccountChooser(getActivity(), list, login1 ->
                        registerWithVk(user, accessToken, email, login1));
            }

            @Override public void onRequestCustomError(Request request, Bundle resultData) throws NullPointerException {
                super.onRequestCustomError(request, resultData);
                hideProgress();
            }
        });
    }

    /**
     * Turns the server's custom error map into prompts. "uinfo" holds a JSON object whose "name"
     * becomes the display name, "email" triggers onEmailRequired, and "login" triggers
     * onLoginChoice with the "logins" JSON array as choices. Both callbacks run if both keys are
     * present. super.onCustomErrors is not called, and the class is inner so that it can reach
     * hideProgress.
     */
    public abstract class OAuthRequestListener extends DefaultRequestListener {

        public OAuthRequestListener(Context context) {
            super(context);
        }

        public abstract void onEmailRequired(String serverEmail, String name);

        public abstract void onLoginChoice(String serverLogin, String name, String[] list);

        @Override
        public void onCustomErrors(Map<String, Object> map) {
            hideProgress();

            Gson gson = new Gson();
            String name = null;
            if (map.containsKey("uinfo")) {
                // The value is a JSON string that is parsed again here; only its "name" member is
                // read, into UInfo.userName.
                UInfo info = gson.fromJson((String) map.get("uinfo"), UInfo.class);
                name = info.userName;
            }
            if (map.containsKey("email")) {
                onEmailRequired((String) map.get("email"), name);
            }
            if (map.containsKey("login")) {
                String serverLogin = (String) map.get("login");
                // The anonymous TypeToken subclass keeps the List<String> type for Gson, so the
                // array is parsed into strings rather than generic objects.
                Type type = new TypeToken<List<String>>() {
                }.getType();
                List<String> list = (List<String>) gson.fromJson((String) map.get("logins"), type);
                onLoginChoice(serverLogin, name, list.toArray(new String[list.size()]));
            }
        }

        class UInfo {
            @SerializedName("name") String userName;
        }
    }

    /**
     * Single-method callback, so the dialogs can take lambdas that resubmit a request.
     */
    interface OnAcceptListener {
        void onAccept(String value);
    }

    /**
     * Sends a web OAuth code with the same request type, 700, as registerWithVk. code and service
     * are always sent; state, email and login only when non-empty. Retries keep code, state and
     * service and add what the user supplied. After an email prompt and then a login choice, the
     * third call carries both the entered email and the chosen login.
     */
    public void loginWithOAuthCode(String code, String state, String oService,
                                   String oEmail, String oLogin) {
        showProgress();
        Request request = new Request(700);
        request.put("code", code);
        if (!TextUtils.isEmpty(state)) {
            request.put("state", state);
        }
        request.put("service", oService);
        if (!TextUtils.isEmpty(oEmail)) {
            request.put("email", oEmail);
        }
        if (!TextUtils.isEmpty(oLogin)) {
            request.put("login", oLogin);
        }

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new OAuthRequestListener(getActivity()) {
            @Override
            public void onGeneralError() {
                super.onGeneralError();
                hideProgress();
            }

            @Override public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                hideProgress();

                if(!IndexFragment.this.isAdded()) return;

                ServerLogger.logSignUp(oService);
                AnalyticsUtils.logEvent("login",
                        Param.ofString("method", oService));
                AuthHelper.onLoginSuccess(getActivity(), resultData);
            }

            @Override public void onEmailRequired(String serverEmail, String name) {
                hideProgress();

                if(!IndexFragment.this.isAdded()) return;

                String emailMessage = IndexFragment.this.getString(R.string.lable_auth_set_email);
                if (!TextUtils.isEmpty(name)) {
                    emailMessage = IndexFragment.this.getString(R.string.message_as_auth, name) + "\n" + emailMessage;
                }

                showEmailDialog(getActivity(), emailMessage, oEmail, email -> {
                    enteredEmail = email;
                    loginWithOAuthCode(code, state, oService, enteredEmail, oLogin);
                });
            }

            @Override public void onLoginChoice(String serverLogin, String name, String[] list) {
                hideProgress();
                if(!IndexFragment.this.isAdded()) return;

                showAccountChooser(getActivity(), list, login -> loginWithOAuthCode(code, state, oService, oEmail, login));
            }

            @Override public void onRequestCustomError(Request request, Bundle resultData) throws NullPointerException {
                super.onRequestCustomError(request, resultData);
                hideProgress();
            }
        });
    }

    /**
     * On success, stores the country, region and city ids, using the literal "1" when an id is
     * missing, and the city name, then shows that name. Emitting the country starts the full geo
     * chain. On failure it only logs.
     */
    @Override
    public void showGeoIp(CommandResponse<GeoIPData> geoIPDataCommandResponse) {
        if (geoIPDataCommandResponse.getResult().isSuccess()) {
            GeoIPData.Geo geoData = geoIPDataCommandResponse.getResult().getGeo();

            selectedCountry = geoData.getCountryId() == null ? "1" : geoData.getCountryId();
            preferences.setStringCountryId(selectedCountry);
            selectedRegion = geoData.getRegionId() == null ? "1" : geoData.getRegionId();
            preferences.setStringRegionId(selectedRegion);
            selectedCity = geoData.getCityId() == null ? "1" : geoData.getCityId();
            preferences.setStringCityId(selectedCity);
            preferences.setCityName(geoData.getCityName());
            signupLocation.setText(geoData.getCityName());

            geoCountrySelections.onNext(selectedCountry);
        } else {
            Crashlytics.log(Log.ERROR, "IndexFragment", geoIPDataCommandResponse.getError().getMessage());
        }
    }

    /**
     * Must run before onActivityCreated and onResume, since loadPreferences can call
     * presenter.loadGeoIp and onResume calls presenter.subscribe.
     */
    @Override
    public void setPresenter(IndexContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Lets the presenter skip view updates once the fragment is detached.
     */
    @Override
    public boolean isActive() {
        return isAdded();
    }

    /**
     * Submits only for the Done action on the password field. It returns true for every action, so
     * the default IME handling, such as moving focus, never runs for this field.
     */
    protected boolean onLoginEditorAction(EditText textView, int i, KeyEvent event) {
        if (textView.getId() == ru.quavinia.android.R.id.login_password && i == EditorInfo.IME_ACTION_DONE) {
            // The keyboard is hidden first, and submitLogin runs afterwards.
            AppViewsHelper.hideKeyboardThen(textView, this::submitLogin);
        }
        return true;
    }

    /**
     * Request code 2 routes the web result to loginWithOAuthCode through onActivityResult. Only
     * the progress message is set here; progress appears later in loginWithOAuthCode.
     */
    void loginWithFacebook() {
        setProgressMessageId(R.string.login_in_progress);
        AuthWebActivity.start(this, "fb", 2);
    }

    void loginWithGooglePlus() {
        setProgressMessageId(R.string.login_in_progress);
        AuthWebActivity.start(this, "gp", 2);
    }


    /**
     * Reloads codes and names from preferences and reselects selectedCountry by its code; an
     * unknown code leaves the spinner where the new adapter put it. Returns early when the spinner
     * is unbound or getActivity() returns null.
     */
    public void loadCountries() {
        if (country == null) return;
        if (getActivity() == null) return;
        countryCodes = preferences.getCountriesIdList();
        countryNames = preferences.getCountriesNameList();

        setSpinnerItems(country, countryNames);

        if (!TextUtils.isEmpty(selectedCountry)) {
            int index = countryCodes.indexOf(selectedCountry);
            if (index != -1) country.setSelection(index);
        }
    }

    /**
     * Unlike loadCountries, an empty selection explicitly selects position 0. An unknown code
     * leaves the adapter's default position.
     */
    public void loadRegions() {
        if (region == null) return;
        if (getActivity() == null) return;

        regionCodes = preferences.getRegionsIdList();
        regionNames = preferences.getRegionsNameList();

        setSpinnerItems(region, regionNames);
        if (!TextUtils.isEmpty(selectedRegion)) {
            int index = regionCodes.indexOf(selectedRegion);
            if (index != -1) region.setSelection(index);
        } else {
            region.setSelection(0);
        }
    }

    /**
     * Same rules as loadRegions, applied to the city spinner.
     */
    public void loadCities() {
        if (city == null) return;
        if (getActivity() == null) return;

        cityCodes = preferences.getCitiesIdList();
        cityNames = preferences.getCitiesNameList();

        setSpinnerItems(city, cityNames);
        if (!TextUtils.isEmpty(selectedCity)) {
            int index = cityCodes.indexOf(selectedCity);
            if (index != -1) city.setSelection(index);
        } else {
            city.setSelection(0);
        }
    }

    /**
     * Stored tab 0 or 100 clicks the login tab and 101 clicks the registration tab, going through
     * the injector's listeners to showLoginTab or showRegistrationTab; other values leave the tabs
     * alone. Unlike the fresh start in onActivityCreated, a stored 0 leads to login here.
     */
    public void restoreState() {
        if (preferences.getTab() == 0 || preferences.getTab() == 100) {
            loginTabButton.performClick();
            preferences.setTab(100);
        } else if (preferences.getTab() == 101) {
            regTabButton.performClick();
            preferences.setTab(101);
        }


        // -1 marks a missing birthday part. The date is shown only when all three are stored, so
        // fill must reach 3.
        int fill = 0;
        if (preferences.getBirthdayDay() != -1) {
            birthDay = preferences.getBirthdayDay();
            fill++;
        }
        if (preferences.getBirthdayMonth() != -1) {
            birthMonth = preferences.getBirthdayMonth();
            fill++;
        }
        if (preferences.getBirthdayYear() != -1) {
            birthYear = preferences.getBirthdayYear();
            fill++;
        }
        if (fill == 3) applyBirthday();
    }

    /**
     * Shows the most specific non-empty name, trying city, then region, then country, and falls
     * back to the placeholder in the unselected colour. Only a city name is persisted. A position
     * of -1 means the spinner is empty and yields null.
     */
    void updateLocationLabel() {
        if (!isAdded()) return;
        String placeholder = getResources().getString(R.string.label_signup_place);

        String selectedCountry = country.getSelectedItemPosition() != -1 ? countryNames.get(country.getSelectedItemPosition()) : null;

        String selectedRegion = region.getSelectedItemPosition() != -1 ? regionNames.get(region.getSelectedItemPosition()) : null;

        String selectedCity = city.getSelectedItemPosition() != -1 ? cityNames.get(city.getSelectedItemPosition()) : null;

        if (!TextUtils.isEmpty(selectedCity)) {
            signupLocation.setText(selectedCity);
            preferences.setCityName(selectedCity);
            signupLocation.setTextColor(getResources().getColor(R.color.text_selected_color));
        } else if (!TextUtils.isEmpty(selectedRegion)) {
            signupLocation.setText(selectedRegion);
            signupLocation.setTextColor(getResources().getColor(R.color.text_selected_color));
        } else if (!TextUtils.isEmpty(selectedCountry)) {
            signupLocation.setText(selectedCountry);
            signupLocation.setTextColor(getResources().getColor(R.color.text_selected_color));
        } else {
            signupLocation.setText(placeholder);
            signupLocation.setTextColor(getResources().getColor(R.color.text_unselected_color));

        }
    }

    /**
     * Records 100 as the tab and prefills the last used login with the cursor at its end.
     */
    void showLoginTab() {
        switchPanel(loginPanel, registrationPanel);
        saveAuthMode(100);
        String lastLogin = preferences.getLastLogin();
        if (!TextUtils.isEmpty(lastLogin)) {
            loginLogin.setText(lastLogin);
            loginLogin.setSelection(lastLogin.length());
        }
    }

    void showRegistrationTab() {
        switchPanel(registrationPanel, loginPanel);
        saveAuthMode(101);
    }

    /**
     * birthdayDialog is created in onActivityCreated, so this needs that method to have run first.
     */
    void showBirthdayPicker() {
        birthdayDialog.show();
    }

    @Override protected void hideProgress() {
        super.hideProgress();
    }

    /**
     * The login is trimmed but the password is sent as typed. Nothing is sent when validateLogin
     * reports a problem.
     */
    void submitLogin() {
        hideKeyboard();

        String login = loginLogin.getText().toString().trim();
        String password = loginPassword.getText().toString();

        if (validateLogin(login, password)) {
            Request request = new Request(2);
            request.put("login", login);
            request.put("password", password);
            showProgressMessage(getString(R.string.login_in_progress));

            MyLoveRequestManager.getInstance(getActivity())
                    .execute(request, new LoginRequestListener(getActivity()));
        }
    }

    /**
     * Opens unauthenticated feedback; it needs an attached activity, since getActivity() is used
     * directly.
     */
    void openFeedbackWithoutAuth() {
        getActivity().startActivity(FeedbackCategoriesUnauthActivity
                                  .newIntent(getActivity()));
    }

    /**
     * The body is empty, so the calls in switchPanel, submitLogin and elsewhere have no effect.
     * Editor actions hide the keyboard through AppViewsHelper.hideKeyboardThen instead.
     */
    @Deprecated
    public void hideKeyboard() {
    }

    /**
     * Unlike login, email and name are not trimmed. Before sending, the email is stored as
     * unconfirmed with status 0. The city is added only when the spinner has a selection. pid
     * comes from preferences, or a fixed default when none is stored.
     */
    void submitRegistration() {
        final String email = signupEmail.getText().toString();
        final String name = signupName.getText().toString();

        hideKeyboard();
        if (validateRegistration(email, name)) {
            showProgressMessage(getString(R.string.registration_action));

            preferences.setEmailValue(email);
            preferences.setEmailConfirmed(false);
            preferences.setEmailStatusCode(0);

            Request request = new Request(3);
            request.put("name", name);
            request.put("email", email);
            request.put("gender", gender);
            request.put("birthday_year", birthYear.intValue());
            request.put("birthday_month", birthMonth.intValue());
            request.put("birthday_day", birthDay.intValue());
            int cityPosition = city.getSelectedItemPosition();
            if (cityPosition > -1) {
                request.put("city", cityCodes.get(cityPosition));
            }
            final String pid = preferences.getPid();
            if (!TextUtils.isEmpty(pid)) {
                request.put("pid", pid);
            } else {
                request.put("pid", "default:service.example");
            }
            MyLoveRequestManager.getInstance(getActivity())
                    .execute(request, new RegistrationRequestListener(getActivity()));
        }
    }

    /**
     * The VK result comes back through onActivityResult, where VKSdk.onActivityResult hands it to
     * vkCallback.
     */
    void vkAuth() {
        setProgressMessageId(R.string.login_in_progress);
        VKSdk.login(getActivity(), vkScopes);
    }

    void mailAuth() {
        setProgressMessageId(R.string.login_in_progress);
        AuthWebActivity.start(this, "mr", 2);
    }

    void odnoklassnikiAuth() {
        setProgressMessageId(R.string.login_in_progress);
        AuthWebActivity.start(this, "ok", 2);
    }

    /**
     * On Next, a name longer than one character moves focus to the end of the email field after
     * 200 ms and asks the server for a suggestion, handled by handleRegistrationResult. It returns
     * true for every action, so the default Next focus move never happens.
     */
    protected boolean onNameEditorAction(EditText view, int actionId, KeyEvent event) {
        if (view.getId() == ru.quavinia.android.R.id.signup_name) {
            if (actionId == EditorInfo.IME_ACTION_NEXT && view.getText().toString().length() > 1) {
                view.postDelayed(() -> {
                    signupEmail.requestFocus();
                    signupEmail.setSelection(signupEmail.getText().toString().length());
                }, 200);
                AppDataApi.suggestGender(view.getText().toString())
                        .subscribe(this::handleRegistrationResult, Throwable::printStackTrace);
            }
        }
        return true;
    }

    /**
     * The message is set before showing, so the progress view shows the new text.
     */
    protected void showProgressMessage(String message) {
        setProgressMessage(message);
        showProgress();
    }

    /**
     * On Next, an email longer than one character hides the keyboard and then opens the birthday
     * picker. It returns true for every action.
     */
    protected boolean onEmailEditorAction(EditText view, int actionId, KeyEvent event) {
        if (view.getId() == ru.quavinia.android.R.id.signup_email) {
            if (actionId == EditorInfo.IME_ACTION_NEXT && signupEmail.getText().toString().length() > 1) {
                AppViewsHelper.hideKeyboardThen(view, this::showBirthdayPicker);
            }
        }
        return true;
    }

    /**
     * 100 means the login tab and 101 the registration tab, as read by restoreState and
     * onActivityCreated.
     */
    void saveAuthMode(int mode) {
        preferences.setTab(mode);
    }

    /**
     * setRetainInstance keeps this instance, with presenter and the birthday fields, across
     * configuration changes. A fresh start opens login only for a stored 100 and registration for
     * anything else. Then the spinner listeners are attached and stored selections loaded. The
     * first account name that looks like an email prefills the email field.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        preferences = AppPreferences.getInstance();
        if (savedInstanceState != null) restoreState();
        else {
            switch (preferences.getTab()) {
                case 100:
                    loginTabButton.setChecked(true);
                    showLoginTab();
                    break;
                default:
                    regTabButton.setChecked(true);
                    showRegistrationTab();
                    break;
            }
        }

        setupSpinnerListeners();
        loadPreferences();

        Account[] accounts = AccountManager.get(getActivity()).getAccounts();
        for (Account account : accounts) {
            String accName = account.name;
            if (!TextUtils.isEmpty(accName)) {
                if (EmailUtils.isEmail(accName)) {
                    signupEmail.setText(accName);
                    break;
                }
            }
        }

        Calendar now = Calendar.getInstance();
        // The picker opens on January 1 of the year 16 below the current one, with month 0 in
        // DatePicker's 0-based months.
        int yearButtonEnabler = now.get(Calendar.YEAR) - 16;
        int yearDefault = yearButtonEnabler;

        birthdayDialog = DatePickerDialogHelper.createDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog,
                this, yearDefault, 0, 1);

        // The max date is today's day and month in that year at 23:59:59.999, so birthdays up to
        // exactly 16 years ago today can be picked.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        calendar.set(Calendar.YEAR, yearDefault);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        birthdayDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

        // Maps the boy and girl radio ids to "b" and "g"; any other id leaves gender unchanged.
        signupGenderGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == ru.quavinia.android.R.id.gender_boy) {
                gender = "b";
            } else if (i == ru.quavinia.android.R.id.gender_girl) {
                gender = "g";
            }
        });

        // On the fifth tap, and only when a particular package is installed, opens an admin dialog
        // prefilled with the current server and debug session.
        logoView.setOnClickListener(v -> {
            clickCount += 1;
            if (clickCount == 5 && AndroidUtils.isPackageInstalled("com.dating.dev", getContext().getPackageManager())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Настройки");
                View dialogView = View.inflate(getActivity(), R.layout.dialog_admin_settings_edit, null);
                final EditText serverUrlInput = (EditText) ButterKnife.findById(dialogView, ru.quavinia.android.R.id.input);
                final EditText debugSessionInput =
                        (EditText) ButterKnife.findById(dialogView, ru.quavinia.android.R.id.input_debug_session);
                final CheckBox debugSessionSwitch = (CheckBox) ButterKnife.findById(dialogView, ru.quavinia.android.R.id.check_debug_session);

                CharSequence server = getServerUrl();
                CharSequence session = getDebugSession();

                if(!TextUtils.isEmpty(server)) {
                    serverUrlInput.setText(server);
                    serverUrlInput.setSelection(server.length());
                }
                if(!TextUtils.isEmpty(session)) {
                    debugSessionInput.setText(session);
                    debugSessionInput.setSelection(session.length());
                }

                builder.setView(dialogView);
                builder.setNegativeButton(R.string.cancel, null);
                // An empty server entry keeps the stored value. A checked box stores a non-empty
                // session, and an unchecked box clears the stored one.
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    String server1 = serverUrlInput.getText().toString();
                    String session1 = debugSessionInput.getText().toString();
                    boolean isChecked = debugSessionSwitch.isChecked();

                    boolean serverEmpty = TextUtils.isEmpty(server1);
                    boolean sessionEmpty = TextUtils.isEmpty(session1);
                    if (!serverEmpty)
                        preferences.setAdminApiString(server1);
                    if (isChecked) {
                        if (!sessionEmpty)
                            preferences.setAdminDebugSession(session1);
                    } else {
                        preferences.clearAdminDebugSession();
                    }
                });
                builder.show();
                clickCount = 0;
            }
        });
    }

    /**
     * Handles password login results. Success logs the login and hands resultData to AuthHelper.
     * Failures hide progress and toast or mark fields.
     */
    class LoginRequestListener extends DefaultRequestListener {
        LoginRequestListener(Context context) {
            super(context);
        }

        @Override public void onGeneralError() {
            super.onGeneralError();
            hideProgress();
            ToastHelper.show(IndexFragment.this.getContext(), R.string.error_connection_error);
        }

        @Override public void onRequestFinished(Request request, Bundle resultData) {
            // Returns before hiding progress when getActivity() returns null.
            if (IndexFragment.this.getActivity() == null) return;
            hideProgress();
            ServerLogger.logLogin("app");
            AnalyticsUtils.logEvent("login",
                    Param.ofString("method", "login"));
            AuthHelper.onLoginSuccess(IndexFragment.this.getActivity(), resultData);
        }

        /**
         * Both field errors can be posted. Their runnables run in order, so with both keys the
         * password field ends up focused and scrolled to. A null value throws inside toString and
         * is only reported.
         */
        @Override
        public void onCustomErrors(Map<String, Object> errors) {
            super.onCustomErrors(errors);
            hideProgress();

            try {
                if (errors.containsKey("login")) {
                    showFieldError(loginLayout, loginLogin, errors.get("login").toString());
                }
                if (errors.containsKey("password")) {
                    showFieldError(passwordLayout, loginPassword, errors.get("password").toString());
                }
            } catch (NullPointerException e) {
                Crashlytics.logException(e);
            }
        }

        @Override public void onRequestCustomError(Request request, Bundle resultData) throws NullPointerException {
            super.onRequestCustomError(request, resultData);
            hideProgress();
        }
    }

    /**
     * On success it saves 100, so the next visit opens the login tab, then logs the sign-up and
     * hands resultData to AuthHelper.
     */
    class RegistrationRequestListener extends DefaultRequestListener {
        RegistrationRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onGeneralError() {
            super.onGeneralError();
            hideProgress();
            ToastHelper.show(IndexFragment.this.getContext(), R.string.error_connection_error);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            hideProgress();
            saveAuthMode(100);
            ServerLogger.logSignUp("registration");
            AnalyticsUtils.logEvent("sign_up",
                    Param.ofString("method", "login"));
            AuthHelper.onLoginSuccess(IndexFragment.this.getActivity(), resultData);
        }

        @Override
        public void onCustomErrors(Map<String, Object> errors) {
            super.onCustomErrors(errors);
            hideProgress();

            if (IndexFragment.this.getActivity() == null) return;

            if(!IndexFragment.this.isAdded()) return;

            // Returns above stop here when getActivity() returns null or isAdded() is false, so field errors are
            // shown only while both checks pass.
            if (errors.containsKey("name")) {
                showFieldError(nameLayout, signupName, errors.get("name").toString());

            }

            // The email stored in submitRegistration is cleared when the server rejects it.
            if (errors.containsKey("email")) {
                preferences.clearEmailValue();
                showFieldError(emailLayout, signupEmail, errors.get("email").toString());
            }
        }
    }

    void  showTermOfUse() {
        startActivity(TermOfUseActivity.createIntent(getActivity()));
    }

    /**
     * Ends the presenter subscription and every chain in disposables. The processors are final and
     * survive, but PublishProcessor does not replay, so codes emitted before onResume subscribes
     * again are lost.
     */
    @Override
    public void onPause() {
        super.onPause();
        presenter.unsubscribe();
        disposables.clear();
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    /**
     * Expands or collapses geoPanel and flips optionsExpanded to match.
     */
    void  toggleLocationPanel() {
        if (!optionsExpanded) {
            optionsExpanded = true;
            AnimationUtil.expand(geoPanel);
        } else {
            optionsExpanded = false;
            AnimationUtil.collapse(geoPanel);
        }
    }

    /**
     * Reloads the selected codes and all six lists from preferences, then refreshes the spinners
     * or asks for geo-IP through loadLocationData. It runs from onActivityCreated and on every
     * connected broadcast.
     */
    public void loadPreferences() {
        if (!TextUtils.isEmpty(preferences.getCityName()) && signupLocation != null) {
            signupLocation.setText(preferences.getCityName());
        }

        selectedCountry = preferences.getStringCountryId();
        selectedRegion = preferences.getStringRegionId();
        selectedCity = preferences.getStringCityId();

        countryCodes = preferences.getCountriesIdList();
        regionCodes = preferences.getRegionsIdList();
        cityCodes = preferences.getCitiesIdList();

        countryNames = preferences.getCountriesNameList();
        regionNames = preferences.getRegionsNameList();
        cityNames = preferences.getCitiesNameList();

        loadLocationData();
    }

    /**
     * ButterKnife.reset nulls the view fields. Clearing disposables here also stops the chains
     * when the view is destroyed while the retained instance lives on.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        disposables.clear();
    }

    /**
     * A year more than 80 below the calendar year captured at creation is rejected with a toast.
     * Exactly 80 below is accepted, while 81 below is rejected. The picker's 0-based month is
     * stored 1-based.
     */
    @Override public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (year < calendar.get(Calendar.YEAR) - 80) {
            ToastHelper.show(getActivity(), "Вам должно быть меньше 80 лет!");
        } else {
            birthYear = year;
            birthMonth = month + 1;
            birthDay = dayOfMonth;
            applyBirthday();
        }
    }

    @Override public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        int yearButtonEnabler = calendar.get(Calendar.YEAR) - 16;
        int yearDefault = yearButtonEnabler - 16;
        int yearDateErrorEnabler = yearButtonEnabler - 80;
        if (year > yearButtonEnabler || year > yearDefault) return;
        if (year < yearDateErrorEnabler) {
            ToastHelper.show(getActivity(), "Вам должно быть меньше 80 лет!");
        }
    }
}

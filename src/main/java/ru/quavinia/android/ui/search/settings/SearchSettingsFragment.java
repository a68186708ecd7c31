/*
 * Builds a search-settings screen with a simple panel (activity mode, age range, target, goal,
 * country/region/city, interest, birthday and photo flags) and a VIP panel of checkbox groups plus
 * height, weight and addiction spinners. onCreateView wires the views, and setupSearchViews sends
 * the load request; its listener stores the result in settings, and applySearchSettings fills the
 * simple panel and batches country, region and city lookups. LocationInformationRequestListener
 * fills the shared id/name lists and rebinds the location adapters. The VIP panel is built on
 * demand by setupVipView from the JSON held in settings. The apply action reads isLoading to
 * choose between saveSearchSettings and the VIP path, and both paths post a "key=value&" string
 * under SETTINGS_FIELD with request type 15.
 */
package ru.quavinia.android.ui.search.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.search.settings.Interest;
import ru.quavinia.android.object.SearchSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.vip.BuyVipActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;
import ru.open24.android.R;

public class SearchSettingsFragment extends ProgressFragment {

    /**
     * Lowest selectable age; an age spinner position p stands for age p + 16, so position 0 is 16.
     */
    private static final Integer minAgeValue = 16;
    /**
     * Number of age entries, so ageValues runs from 16 to 80 inclusive (16 + 64).
     */
    private static final Integer ageRangeCount = 65;
    /**
     * Codes sent as "starget", indexed by goalSpinner position, so their order must match the
     * dating_goal labels that fill goalOptions; position 0 is the single-space code.
     */
    private static final List<String> sexTargetCodes = new ArrayList<String>() {{
        add(" ");
        add("l");
        add("f");
        add("s");
    }};
    /**
     * Filled once by the static block below; each age spinner gets its own adapter over this same
     * array.
     */
    private static final Integer[] ageValues = new Integer[ageRangeCount];

    static {
        for (int i = 0; i < ageRangeCount; i++) {
            ageValues[i] = minAgeValue + i;
        }
    }

    /**
     * Static, so every instance shares it and the last call to loadTargetOptions wins; index i
     * must match the i-th label in targetOptions, and the last entry is the fallback target.
     */
    private static List<String> targetCodes;
    private View placePickerLayout;
    private TextView placePickerText;
    private View agePickerLayout;
    private TextView agePickerText;
    private Spinner modeSpinner;
    private Button clearVipButton;

    private CheckBox birthdayCheckBox;
    private View interestLayout;
    private Spinner interestSpinner;
    private ArrayAdapter<Interest> interestAdapter;

    public static Fragment newInstance() {
        SearchSettingsFragment fragment = new SearchSettingsFragment();
        return fragment;
    }

    private Spinner ageFromSpinner;
    private Spinner ageToSpinner;
    private Spinner targetSpinner;
    private Spinner countrySpinner;
    private Spinner regionSpinner;
    private Spinner citySpinner;
    private Spinner goalSpinner;
    private SearchSettings settings;
    private List<String> countryNames;
    /**
     * Parallel to countryNames: index 0 is the empty id for the placeholder name, and server
     * results are appended, so a countrySpinner position maps straight to its id.
     */
    private List<String> countryIds = new ArrayList<String>() {{
        add("");
    }};
    /**
     * regionIds/regionNames and cityIds/cityNames are parallel pairs; resetRegions and resetCities
     * rebuild each pair with a placeholder at index 0.
     */
    private List<String> regionIds;
    private List<String> regionNames;
    private List<String> cityIds;
    private List<String> cityNames;
    private CheckBox withPhotoCheckBox;
    private BroadcastReceiver reloadReceiver;
    /**
     * True while the VIP panel is the active one; the apply menu item and the action-bar accept
     * button read it to choose the VIP path over saveSearchSettings.
     */
    private boolean isLoading = false;
    private RadioButton simpleRadio;
    private RadioButton vipRadio;
    private View simplePanel;
    private View vipPanel;
    /**
     * Parsed from settings.getSort() in setupVipView and read by the fill and restore helpers, so
     * it must be set before setupViews runs.
     */
    private JSONObject vipSettings;
    private TextView goalText;
    private TextView zodiacText;
    private TextView yearEastText;
    private TextView marriedText;
    private TextView moneySupportText;
    private TextView childrenText;
    private TextView constitutionText;
    private TextView heightText;
    private TextView weightText;
    private TextView appearanceText;
    private TextView hairText;
    private TextView religionText;
    private TextView sociotypeText;
    private TextView habitationText;
    private TextView autoText;
    /**
     * modeOptions, targetOptions and goalOptions are filled by loadTargetOptions before
     * setupSpinners binds adapters to them; loadTargetOptions appends, so calling it twice would
     * duplicate entries.
     */
    private ArrayList<String> modeOptions = new ArrayList<>();
    private ArrayList<String> targetOptions = new ArrayList<>();
    private ArrayList<String> goalOptions = new ArrayList<>();
    /**
     * Every checkbox made by fillCheckboxGroup across all groups, walked by applyVipSettings when
     * settings are reset.
     */
    private List<CheckBox> valueCheckBoxes = new ArrayList<>();

    /**
     * Static height (140 to 210) and weight (40 to 130) values as strings; in the range spinners
     * each sits one position later because a "doesn't matter" item comes first.
     */
    private static final ArrayList<String> heightValues = new ArrayList<>();
    private static final ArrayList<String> weightValues = new ArrayList<>();

    /**
     * Taken from settings.isWithPhoto(); showVipPurchaseDialog saves directly when it is true and
     * offers the purchase otherwise.
     */
    private boolean isVip;

    /**
     * Codes the VIP checkboxes moved to unchecked or checked; saveVipSettings sends them as empty
     * or "on". Both are null until setupVipView runs, and FilterButtonOnClickListener uses that to
     * tell whether the VIP panel was built.
     */
    private List<String> uncheckedValues;
    private List<String> checkedValues;

    private Spinner heightFromSpinner;
    private Spinner heightToSpinner;
    private Spinner weightFromSpinner;
    private Spinner weightToSpinner;
    /**
     * Loaded from R.array.yes_no_empty_codes in setupVipView; a position in any addiction spinner
     * indexes this list, both when restoring and when saving.
     */
    private List<String> yesNoEmptyCodes;
    private Spinner smokingSpinner;
    private Spinner drinkSpinner;
    private Spinner drugSpinner;
    private Spinner gamblingSpinner;
    /**
     * Selected interest id; the empty placeholder id means saveSearchSettings sends no interest
     * filter.
     */
    private String interestId = "";
    private TextView addictionText;
    private TextView eyeColorText;
    /**
     * Summary text views keyed by String.valueOf(group view id); bindExpandTexts fills it before
     * fillCheckboxGroup, updateRangeText and updateAddictionText look entries up.
     */
    private HashMap<String, TextView> valueTextViews = new HashMap<>();

    /**
     * Shared by both age spinners so a change to either one recomputes the whole range summary.
     */
    AdapterView.OnItemSelectedListener ageSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            updateAgeRangeText();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    static {
        // 71 heights and 91 weights, both counted with inclusive bounds.
        for (int i = 140; i <= 210; i++) {
            heightValues.add(Integer.toString(i));
        }
        for (int i = 40; i <= 130; i++) {
            weightValues.add(Integer.toString(i));
        }
    }

    /**
     * Inflates the screen, installs the toolbar, hooks the two panel radios, then setupSearchViews
     * starts the settings load; setHasOptionsMenu makes onCreateOptionsMenu add the apply item.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_settings, container, false);

        setupToolbar(view);

        simpleRadio = ButterKnife.findById(view, ru.quavinia.android.R.id.simple_settings);
        vipRadio = ButterKnife.findById(view, ru.quavinia.android.R.id.vip_settings);
        simplePanel = ButterKnife.findById(view, ru.quavinia.android.R.id.panel_simple_settings);
        vipPanel = ButterKnife.findById(view, ru.quavinia.android.R.id.panel_vip_settings);
        // Each radio gets its own listener instance; the VIP one remembers whether it has already
        // built the VIP panel.
        simpleRadio.setOnClickListener(new FilterButtonOnClickListener(false));
        vipRadio.setOnClickListener(new FilterButtonOnClickListener(true));

        setupSearchViews(view);
        setupActionBarView();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Installs the layout's toolbar as the support action bar with a back arrow and pads the
     * segmented tab group at its end by base_24dp; the cast requires the host to be an
     * AppCompatActivity.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(ru.quavinia.android.R.id.toolbar);
        SegmentedGroup segmentedGroup = toolbar.findViewById(ru.quavinia.android.R.id.tab_settings);
        int paddingLarge = view.getResources().getDimensionPixelSize(R.dimen.base_24dp);
        ViewCompat.setPaddingRelative(segmentedGroup, 0, 0, paddingLarge, 0);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Builds the VIP panel. bindExpandTexts must run first because the checkbox and range
     * listeners look up their summary views; each fillCheckboxGroup call adds new checkboxes, so
     * running this twice would double every group.
     */
    private void setupViews(View view) {
        bindExpandTexts(view);
        fillCheckboxGroup(view, ru.quavinia.android.R.id.value_goal, R.array.target_values, R.array.search_target_codes);
        fillCheckboxGroup(view, ru.quavinia.android.R.id.value_zodiac, R.array.zodiac_values, R.array.search_zodiac_codes);
        fillCheckboxGroup(view, ru.quavinia.android.R.id.value_year_east, R.array.search_year_east_values, R.array.search_year_east_codes);
        fillCheckboxGroup(view, ru.quavinia.android.R.id.value_married, R.array.search_married_values, R.array.search_married_codes);
        fillCheckboxGroup(view, ru.quavinia.android.R.id.value_money_support, R.array.search_money_support_values, R.array.search_money_support_codes);
        fillCheckboxGroup(view, ru.quavinia.android.R.id.value_children, R.array.search_children_values, R.array.search_children_codes);
        fillCheckboxGroup(view, ru.quavinia.android.R.id.value_constitution, R.array.search_constitution_values, R.array.search_constitution_codes);
        setupHeightSpinners(view);
        setupWeightSpinners(view);
        fillCheckboxGroup(view, ru.quavinia.android.R.id.value_appearance, R.array.search_appearance_values, R.array.search_appearance_codes);
        fillCheckboxGroup(view, ru.quavinia.android.R.id.value_hair, R.array.search_hair_values, R.array.search_hair_codes);
        fillCheckboxGroup(view, ru.quavinia.android.R.id.value_eye_color, R.array.search_eye_color_values, R.array.search_eye_color_codes);
        fillCheckboxGroup(view, ru.quavinia.android.R.id.value_religion, R.array.search_religion_values, R.array.search_religion_codes);
        fillCheckboxGroup(view, ru.quavinia.android.R.id.value_sociotype, R.array.search_sociotype_values, R.array.search_sociotype_codes);
        fillCheckboxGroup(view, ru.quavinia.android.R.id.value_habitation, R.array.search_habitation_values, R.array.search_habitation_codes);
        setupAddictionSpinners(view);
        fillCheckboxGroup(view, ru.quavinia.android.R.id.value_auto, R.array.search_auto_values, R.array.search_auto_codes);
        clearVipButton = view.findViewById(ru.quavinia.android.R.id.clear_vip_settings);
        clearVipButton.setOnClickListener(view1 -> resetVipSettings());
    }

    /**
     * Hides each summary text and registers it under its value group's id, the same key form the
     * fill and update methods use.
     */
    private void bindExpandTexts(View view) {
        goalText = view.findViewById(ru.quavinia.android.R.id.expand_goal_text);
        goalText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_goal), goalText);

        zodiacText = view.findViewById(ru.quavinia.android.R.id.expand_zodiac_text);
        zodiacText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_zodiac), zodiacText);

        yearEastText = view.findViewById(ru.quavinia.android.R.id.expand_year_east_text);
        yearEastText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_year_east), yearEastText);

        marriedText = view.findViewById(ru.quavinia.android.R.id.expand_married_text);
        marriedText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_married), marriedText);

        moneySupportText = view.findViewById(ru.quavinia.android.R.id.expand_money_support_text);
        moneySupportText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_money_support), moneySupportText);

        childrenText = view.findViewById(ru.quavinia.android.R.id.expand_children_text);
        childrenText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_children), childrenText);

        constitutionText = view.findViewById(ru.quavinia.android.R.id.expand_constitution_text);
        constitutionText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_constitution), constitutionText);

        heightText = view.findViewById(ru.quavinia.android.R.id.expand_height_text);
        heightText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_height), heightText);

        weightText = view.findViewById(ru.quavinia.android.R.id.expand_weight_text);
        weightText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_weight), weightText);

        appearanceText = view.findViewById(ru.quavinia.android.R.id.expand_appearance_text);
        appearanceText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_appearance), appearanceText);

        hairText = view.findViewById(ru.quavinia.android.R.id.expand_hair_text);
        hairText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_hair), hairText);

        eyeColorText = view.findViewById(ru.quavinia.android.R.id.expand_eye_color_text);
        eyeColorText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_eye_color), eyeColorText);

        religionText = view.findViewById(ru.quavinia.android.R.id.expand_religion_text);
        religionText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_religion), religionText);

        sociotypeText = view.findViewById(ru.quavinia.android.R.id.expand_sociotype_text);
        sociotypeText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_sociotype), sociotypeText);

        habitationText = view.findViewById(ru.quavinia.android.R.id.expand_habitation_text);
        habitationText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_habitation), habitationText);

        addictionText = view.findViewById(ru.quavinia.android.R.id.expand_addiction_text);
        addictionText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_addiction), addictionText);

        autoText = view.findViewById(ru.quavinia.android.R.id.expand_auto_text);
        autoText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_auto), autoText);
    }

    /**
     * Both spinners share one adapter where item 0 is "doesn't matter" and item k is height 139 +
     * k with the unit appended; e.g. item 11 reads "150" plus the unit.
     */
    private void setupHeightSpinners(View view) {
        heightFromSpinner = view.findViewById(ru.quavinia.android.R.id.height_from);
        heightToSpinner = view.findViewById(ru.quavinia.android.R.id.height_to);
        final String dimen = getString(R.string.height_dimentions);
        final List<String> items = new ArrayList<String>() {{
            add(SearchSettingsFragment.this.getString(R.string.doesnt_matter));
        }};
        for (String height : heightValues) {
            items.add(String.format("%s %s", height, dimen));
        }
        final ArrayAdapter<String> heightAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_text_right_item, items);
        heightFromSpinner.setAdapter(heightAdapter);
        heightToSpinner.setAdapter(heightAdapter);

        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateRangeText(heightFromSpinner.getSelectedItemPosition(), heightToSpinner.getSelectedItemPosition(), items, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        // Listeners are attached before the stored values are restored, so the selection callbacks
        // from the restore also fill the height summary.
        heightFromSpinner.setOnItemSelectedListener(onItemSelectedListener);
        heightToSpinner.setOnItemSelectedListener(onItemSelectedListener);
        try {
            if (vipSettings.has("height_from") && !TextUtils.isEmpty(vipSettings.getString("height_from"))) {
                // Reverses the adapter layout: a stored "170" gives 170 - 140 + 1 = 31, the item
                // showing heightValues[30], which is "170".
                int selection = Integer.parseInt(vipSettings.getString("height_from")) - 140 + 1;
                // A stored 139 gives position 0, the "doesn't matter" item; smaller values are
                // skipped.
                if (selection > -1) {
                    heightFromSpinner.setSelection(selection);
                }
            }
            if (vipSettings.has("height_to") && !TextUtils.isEmpty(vipSettings.getString("height_to"))) {
                int selection = Integer.parseInt(vipSettings.getString("height_to")) - 140 + 1;
                if (selection > -1) {
                    heightToSpinner.setSelection(selection);
                }
            }
        } catch (JSONException e) {
            Crashlytics.log(Log.ERROR, "VIP_SETTINGS", e.getMessage());
        }
    }

    /**
     * Same layout as the height spinners with the weight unit; item 0 is "doesn't matter" and item
     * k is weight 39 + k.
     */
    private void setupWeightSpinners(View view) {
        weightFromSpinner = view.findViewById(ru.quavinia.android.R.id.weight_from);
        weightToSpinner = view.findViewById(ru.quavinia.android.R.id.weight_to);
        final String dimen = getString(R.string.weight_dimentions);
        final List<String> items = new ArrayList<String>() {{
            add(SearchSettingsFragment.this.getString(R.string.doesnt_matter));
        }};
        for (String weight : weightValues) {
            items.add(String.format("%s %s", weight, dimen));
        }
        final ArrayAdapter<String> weightAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_text_right_item, items);
        weightFromSpinner.setAdapter(weightAdapter);
        weightToSpinner.setAdapter(weightAdapter);

        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateRangeText(weightFromSpinner.getSelectedItemPosition(), weightToSpinner.getSelectedItemPosition(), items, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        weightFromSpinner.setOnItemSelectedListener(onItemSelectedListener);
        weightToSpinner.setOnItemSelectedListener(onItemSelectedListener);
        try {
            if (vipSettings.has("weight_from") && !TextUtils.isEmpty(vipSettings.getString("weight_from"))) {
                // A stored "60" gives 60 - 40 + 1 = 21, the item showing weightValues[20], which
                // is "60".
                int selection = Integer.parseInt(vipSettings.getString("weight_from")) - 40 + 1;
                if (selection > -1) {
                    weightFromSpinner.setSelection(selection);
                }
            }
            if (vipSettings.has("weight_to") && !TextUtils.isEmpty(vipSettings.getString("weight_to"))) {
                int selection = Integer.parseInt(vipSettings.getString("weight_to")) - 40 + 1;
                if (selection > -1) {
                    weightToSpinner.setSelection(selection);
                }
            }
        } catch (JSONException e) {
            Crashlytics.log(Log.ERROR, "VIP_SETTINGS", e.getMessage());
        }
    }

    /**
     * Each addiction spinner's tag holds its settings key, which restoreSpinner,
     * appendSpinnerValue and findCodeIndex read; the listeners go on first so restoring also
     * refreshes the addiction summary.
     */
    private void setupAddictionSpinners(View view) {
        smokingSpinner = view.findViewById(ru.quavinia.android.R.id.spinner_addiction_smoking);
        drinkSpinner = view.findViewById(ru.quavinia.android.R.id.spinner_addiction_drink);
        drugSpinner = view.findViewById(ru.quavinia.android.R.id.spinner_addiction_drug);
        gamblingSpinner = view.findViewById(ru.quavinia.android.R.id.spinner_addiction_gambling);
        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateAddictionText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        smokingSpinner.setOnItemSelectedListener(onItemSelectedListener);
        drinkSpinner.setOnItemSelectedListener(onItemSelectedListener);
        drugSpinner.setOnItemSelectedListener(onItemSelectedListener);
        gamblingSpinner.setOnItemSelectedListener(onItemSelectedListener);

        restoreSpinner(smokingSpinner);
        restoreSpinner(drinkSpinner);
        restoreSpinner(drugSpinner);
        restoreSpinner(gamblingSpinner);
    }

    /**
     * Inflates one checkbox per label/code pair, tags it with its code and adds it to the group
     * and to valueCheckBoxes; if the arrays differ in length the mismatch is logged and only the
     * shorter count is used, e.g. 5 labels and 4 codes give 4 checkboxes.
     */
    private void fillCheckboxGroup(View view, int resId, int valuesId, int codesId) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        LinearLayout viewGroup = view.findViewById(resId);
        // Null when the group id was not registered by bindExpandTexts; the final summary step
        // below checks for that.
        TextView textView = valueTextViews.get(String.valueOf(resId));
        String[] values = getResources().getStringArray(valuesId);
        String[] codes = getResources().getStringArray(codesId);
        if (values.length != codes.length) {
            Crashlytics.logException(new Throwable("values: " + values.length + ", codes: " + codes.length));
        }
        int minLength = Math.min(values.length, codes.length);
        final List<CheckBox> checkBoxes = new LinkedList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < minLength; i++) {
            CheckBox checkBox = (CheckBox) View.inflate(getActivity(), R.layout.block_settings_checkbox, null);
            String code = codes[i];
            checkBox.setTag(code);
            checkBox.setText(values[i]);
            checkBoxes.add(checkBox);
            valueCheckBoxes.add(checkBox);
            // Moves the code between checkedValues and uncheckedValues, then rebuilds this group's
            // summary from its checked boxes in order, joined with ", ", and hides it when none
            // are checked.
            checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    checkedValues.add(compoundButton.getTag().toString());
                    uncheckedValues.remove(compoundButton.getTag().toString());
                } else {
                    checkedValues.remove(compoundButton.getTag().toString());
                    uncheckedValues.add(compoundButton.getTag().toString());
                }
                StringBuilder textBuilder = new StringBuilder();
                for (CheckBox cb : checkBoxes) {
                    if (cb.isChecked()) {
                        if (textBuilder.toString().length() == 0) {
                            textBuilder.append(cb.getText());
                        } else {
                            textBuilder.append(", " + cb.getText());
                        }
                    }
                }
                int visibility;
                if (textBuilder.toString().length() != 0) {
                    textView.setText(textBuilder.toString());
                    visibility = View.VISIBLE;
                } else {
                    textView.setText("");
                    visibility = View.GONE;
                }
                textView.setVisibility(visibility);
            });
            // The listener is already attached, so checking a stored "on" value here also puts
            // that code in checkedValues, and an untouched VIP save resends the restored flags.
            try {
                // The stored value is compared with "on" ignoring case; matching labels are
                // collected in sb for the initial summary.
                if (vipSettings.has(code) && "on".equalsIgnoreCase(vipSettings.getString(code))) {
                    checkBox.setChecked(true);
                    sb.append(sb.toString().length() == 0 ? values[i] : ", " + values[i]);
                }
            } catch (JSONException e) {
                Crashlytics.log(Log.ERROR, "VIP_SETTINGS", e.getMessage());
            }
            viewGroup.addView(checkBox);
        }
        viewGroup.invalidate();

        // The summary is shown only when at least one box was restored as checked; otherwise it
        // stays hidden as bindExpandTexts left it.
        if (textView != null && !TextUtils.isEmpty(sb)) {
            textView.setText(sb.toString());
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selects the stored code's index in yesNoEmptyCodes and falls back to the last code when the
     * key is missing, empty, unknown or unreadable.
     */
    private void restoreSpinner(Spinner spinner) {
        String code = spinner.getTag().toString();
        try {
            String value = vipSettings.getString(code);
            if (!vipSettings.has(code) || TextUtils.isEmpty(value)) {
                spinner.setSelection(yesNoEmptyCodes.size() - 1);
            } else {
                int index = yesNoEmptyCodes.indexOf(value);
                if (index > -1) {
                    spinner.setSelection(index);
                } else {
                    spinner.setSelection(yesNoEmptyCodes.size() - 1);
                }
            }
        } catch (JSONException e) {
            Crashlytics.log(Log.ERROR, "VIP_SETTINGS", e.getMessage());
            spinner.setSelection(yesNoEmptyCodes.size() - 1);
        }
    }

    /**
     * Appends "tag=code&" where the code is yesNoEmptyCodes at the selected position, so that list
     * and the spinner entries must share an order.
     */
    private void appendSpinnerValue(Spinner spinner, StringBuilder sb) {
        sb.append(spinner.getTag().toString());
        sb.append("=");
        sb.append(yesNoEmptyCodes.get(spinner.getSelectedItemPosition()));
        sb.append("&");
    }

    /**
     * Position 0 sends an empty value; position p sends p + offset - 1, e.g. height position 31
     * with offset 140 gives "height_from=170&", the inverse of the restore math.
     */
    private void appendOffsetValue(Spinner spinner, StringBuilder sb, String name, int offset) {
        int selectedItemPosition = spinner.getSelectedItemPosition();
        String value;
        if (selectedItemPosition > 0) {
            sb.append(name).append("=");
            value = Integer.toString(selectedItemPosition + offset - 1);
        } else {
            sb.append(name).append("=");
            value = "";
        }
        sb.append(value);
        sb.append("&");
    }

    /**
     * Pushes a settings map from the reset response into VIP views that are already built. Each
     * checkbox follows readFlag of its code and goes through its listener, so checkedValues,
     * uncheckedValues and the summaries stay in step; the isChecked guards skip boxes already in
     * the target state.
     */
    private void applyVipSettings(Map vipSettings) {
        for (CheckBox checkBox : valueCheckBoxes) {
            String code = (String) checkBox.getTag();
            if (readFlag(vipSettings, code)) {
                if (!checkBox.isChecked()) {
                    checkBox.setChecked(true);
                }
            } else {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                }
            }
        }
        boolean withPhoto = readFlag(vipSettings, "with_photos");
        withPhotoCheckBox.setChecked(withPhoto);

        restoreHeight(vipSettings);

        restoreWeight(vipSettings);

        // Unlike restoreSpinner, a missing or unknown code leaves the spinner where it is rather
        // than moving it to the last code.
        int index = findCodeIndex(vipSettings, (String) smokingSpinner.getTag());
        if (index >= 0) {
            smokingSpinner.setSelection(index);
        }

        index = findCodeIndex(vipSettings, (String) drugSpinner.getTag());
        if (index >= 0) {
            drugSpinner.setSelection(index);
        }

        index = findCodeIndex(vipSettings, (String) drinkSpinner.getTag());
        if (index >= 0) {
            drinkSpinner.setSelection(index);
        }

        index = findCodeIndex(vipSettings, (String) gamblingSpinner.getTag());
        if (index >= 0) {
            gamblingSpinner.setSelection(index);
        }
    }

    /**
     * Returns the position of the map's value for this tag in yesNoEmptyCodes, or -1 when the
     * value is empty, missing or not in the list.
     */
    private int findCodeIndex(Map vipSettings, String tag) {
        String field = (String) vipSettings.get(tag);
        if (TextUtils.isEmpty(field)) {
            return -1;
        }
        for (int i = 0; i < yesNoEmptyCodes.size(); i++) {
            if (yesNoEmptyCodes.get(i).equals(field)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same mapping as setupWeightSpinners, read from a Map; missing or empty keys leave the
     * spinners unchanged, and a non-numeric value throws NumberFormatException, which
     * resetVipSettings' catch logs.
     */
    private void restoreWeight(Map vipSettings) {
        String weightFrom = (String) vipSettings.get("weight_from");
        if (!TextUtils.isEmpty(weightFrom)) {
            int selection = Integer.parseInt(weightFrom) - 40 + 1;
            if (selection > -1) {
                weightFromSpinner.setSelection(selection);
            }
        }
        String weightTo = (String) vipSettings.get("weight_to");
        if (!TextUtils.isEmpty(weightTo)) {
            int selection = Integer.parseInt(weightTo) - 40 + 1;
            if (selection > -1) {
                weightToSpinner.setSelection(selection);
            }
        }
    }

    /**
     * Height counterpart of restoreWeight, using offset 140, so a stored "150" selects position
     * 11.
     */
    private void restoreHeight(Map vipSettings) {
        String value = (String) vipSettings.get("height_from");
        if (!TextUtils.isEmpty(value)) {
            int selection = Integer.parseInt(value) - 140 + 1;
            if (selection > -1) {
                heightFromSpinner.setSelection(selection);
            }
        }
        value = (String) vipSettings.get("height_to");
        if (!TextUtils.isEmpty(value)) {
            int selection = Integer.parseInt(value) - 140 + 1;
            if (selection > -1) {
                heightToSpinner.setSelection(selection);
            }
        }
    }

    /**
     * True only for exactly "on"; unlike the JSON path in fillCheckboxGroup, case matters here.
     */
    private static boolean readFlag(Map map, String name) {
        String value = (String) map.get(name);
        return !TextUtils.isEmpty(value) && value.equals("on");
    }

    /**
     * Adds each of the three fixed keys whose stored value is "on" to allowedKeys; setupVipView
     * passes uncheckedValues, so saveVipSettings sends them empty unless a checkbox with the same
     * code is later checked, which removes the first copy.
     */
    @Deprecated
    private static void collectAllowedKeys(JSONObject settings, List<String> allowedKeys) {
        final List<String> viewOnlySettings = Arrays.asList("a_target_target_psevdo_wedding", "a_target_target_sex_virtual", "a_target_target_sex_unregular");
        for (String key : viewOnlySettings) {
            try {
                if (settings.has(key) && "on".equalsIgnoreCase(settings.getString(key))) {
                    allowedKeys.add(key);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * View ids handed to the ProgressFragment base; showContent is called after loads and location
     * results.
     */
    @Override
    protected int getProgressViewId() {
        return ru.quavinia.android.R.id.progress;
    }

    @Override
    protected int getContentViewId() {
        return ru.quavinia.android.R.id.content;
    }

    /**
     * clearRegions and clearCities rebuild the lists without rebinding the spinner; callers that
     * then append entries rebind through the matching refresh method.
     */
    private void clearRegions() {
        resetRegions(false);
    }

    private void clearCities() {
        resetCities(false);
    }

    /**
     * Replaces both lists with new objects holding only the placeholder pair; an adapter bound to
     * the old lists keeps showing them, so updateAdapter rebinds regionSpinner to the new names.
     * It returns early when the fragment is detached because getString needs a context.
     */
    private void resetRegions(boolean updateAdapter) {
        if (!isAdded()) {
            return;
        }
        regionIds = new ArrayList<String>() {{
            add("");
        }};
        regionNames = new ArrayList<String>() {{
            add(SearchSettingsFragment.this.getString(R.string.empty_value));
        }};
        if (updateAdapter) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    R.layout.spinner_text_right_item, regionNames);
            adapter.setDropDownViewResource(R.layout.spinner_text_right_item);
            regionSpinner.setAdapter(adapter);
        }
    }

    /**
     * City counterpart of resetRegions, rebinding citySpinner when updateAdapter is set.
     */
    private void resetCities(boolean updateAdapter) {
        if (!isAdded()) {
            return;
        }
        cityIds = new ArrayList<String>() {{
            add("");
        }};
        cityNames = new ArrayList<String>() {{
            add(SearchSettingsFragment.this.getString(R.string.empty_value));
        }};
        if (updateAdapter) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    R.layout.spinner_text_right_item, cityNames);
            adapter.setDropDownViewResource(R.layout.spinner_text_right_item);
            citySpinner.setAdapter(adapter);
        }
    }

    /**
     * VIP users save right away; others get a dialog whose buy button starts BuyVipActivity with
     * request code 3, which onActivityResult answers by reloading settings, and whose cancel
     * button resets the VIP panel to the server state.
     */
    private void showVipPurchaseDialog() {
        if (isVip) {
            saveVipSettings();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.vip_status_buy_notification);
            builder.setPositiveButton(R.string.buy_vip_status, (dialog, which) -> BuyVipActivity.startForResult(this, 3));
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                resetVipSettings();
            });
            builder.show();
        }
    }

    /**
     * Builds a string that begins and ends with "&": the photo flag, each checked code as "=on",
     * each unchecked code as empty, four addiction codes, then the four ranges. With no photo,
     * nothing toggled and ranges at 0, it runs "&with_photos=&", the addiction pairs, then
     * "height_from=&height_to=&weight_from=&weight_to=&". Codes of boxes never toggled or restored
     * are not sent.
     */
    private void saveVipSettings() {
        StringBuilder sb = new StringBuilder();
        sb.append("&");
        sb.append("with_photos").append("=").append(withPhotoCheckBox.isChecked() ? "on" : "").append("&");
        for (String key : checkedValues) {
            sb.append(key).append("=").append("on").append("&");
        }
        for (String key : uncheckedValues) {
            sb.append(key).append("=").append("").append("&");
        }
        appendSpinnerValue(smokingSpinner, sb);
        appendSpinnerValue(drugSpinner, sb);
        appendSpinnerValue(drinkSpinner, sb);
        appendSpinnerValue(gamblingSpinner, sb);

        appendOffsetValue(heightFromSpinner, sb, "height_from", 140);
        appendOffsetValue(heightToSpinner, sb, "height_to", 140);
        appendOffsetValue(weightFromSpinner, sb, "weight_from", 40);
        appendOffsetValue(weightToSpinner, sb, "weight_to", 40);
        // Same request type and SETTINGS_FIELD key as saveSearchSettings; only the contents of the
        // string differ.
        Request request = new Request(15);
        request.put("SETTINGS_FIELD", sb.toString());
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {

            @Override
            public void onGeneralError() {
                super.onGeneralError();
            }

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                // A detached fragment returns before the base handler runs; otherwise success
                // shows a toast, sets RESULT_OK and finishes the host.
                if (SearchSettingsFragment.this.getActivity() == null) {
                    return;
                }
                super.onRequestFinished(request, resultData);
                Crashlytics.log(Log.DEBUG, "SAVE_SETTINGS", "done");
                ToastHelper.showToast(SearchSettingsFragment.this.getActivity(), R.string.settings_was_changed);
                Activity activity = SearchSettingsFragment.this.getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        });
    }

    /**
     * Also clears isLoading, so the next apply goes to saveSearchSettings.
     */
    private void showSimplePanel() {
        isLoading = false;
        vipPanel.setVisibility(View.GONE);
        simplePanel.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves isLoading alone; FilterButtonOnClickListener sets it before calling this.
     */
    private void showVipPanel() {
        simplePanel.setVisibility(View.GONE);
        vipPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Sends request type 907. On success the returned "new_settings" map, if present, is applied
     * to the VIP views and a toast confirms it. A connection error shows an error toast, and a
     * detached fragment stops before the base handler runs.
     */
    private void resetVipSettings() {
        Request request = new Request(907);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onGeneralError() {
                super.onGeneralError();
                ToastHelper.showErrorToast(SearchSettingsFragment.this.getContext(), R.string.error_connection);
            }

            @Override
            public void onRequestFinished(Request request1, Bundle resultData) {
                if (SearchSettingsFragment.this.getActivity() == null) {
                    return;
                }
                if (!SearchSettingsFragment.this.isAdded()) {
                    return;
                }
                super.onRequestFinished(request1, resultData);
                try {
                    Crashlytics.log(Log.DEBUG, "Reset VIP settings", "start");
                    Map newSettings = (Map) resultData.getSerializable("new_settings");
                    if (newSettings != null) {
                        applyVipSettings(newSettings);
                    }
                    Toast.makeText(SearchSettingsFragment.this.getContext(), R.string.vip_settings_reset, Toast.LENGTH_LONG).show();
                    Crashlytics.log(Log.DEBUG, "Reset VIP settings", "done");
                } catch (Exception e) {
                    LogUtils.logExceptionWithString(e, "error", e.toString());
                }
            }
        });
    }

    /**
     * isLoading follows which radio was clicked. The first VIP click builds the VIP panel; loaded
     * becomes true only if setupVipView got far enough to create checkedValues, so a click made
     * before settings arrive retries on the next click.
     */
    class FilterButtonOnClickListener implements View.OnClickListener {

        private boolean vip;
        private boolean loaded = false;

        FilterButtonOnClickListener(boolean vip) {
            this.vip = vip;
        }

        @Override
        public void onClick(View v) {
            isLoading = vip;
            if (vip) {
                if (!loaded) {
                    setupVipView(getView());
                    loaded = checkedValues != null;
                }
                showVipPanel();
            } else {
                showSimplePanel();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);
    }

    /**
     * Home closes the host without saving; apply picks the VIP path or the simple save from
     * isLoading, just as the action-bar accept button does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            getActivity().finish();
            return true;
        } else if (itemId == ru.quavinia.android.R.id.apply) {
            if (isLoading) {
                showVipPurchaseDialog();
            } else {
                saveSearchSettings();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each age spinner gets its own adapter over the shared array, so a position p always reads as
     * age 16 + p.
     */
    public void setAgeAdapter(Spinner ageSpinner, Integer[] ageValues) {
        ArrayAdapter<Integer> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_text_right_item, ageValues);
        adapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        ageSpinner.setAdapter(adapter);
    }

    /**
     * Sends request type 8. With isApplyResult true, the listener also pushes the result into the
     * simple views; with false, used by the reload broadcast and the VIP purchase result, only
     * settings and isVip are refreshed.
     */
    public void loadSearchSettings(boolean isApplyResult) {
        try {
            final Request request = new Request(8);
            MyLoveRequestManager.getInstance(getActivity()).execute(request, new GetSearchSettingsRequestListener(getActivity(), isApplyResult));
        } catch (Exception e) {
            LogUtils.logExceptionWithString(e, "error", "network 1");
        }
    }

    /**
     * Adds one line, label plus suffix, for each addiction spinner not at position 2, and hides
     * the summary when none qualify. E.g. smoking at 0 and the rest at 2 give a single line ending
     * in a newline, because only the gambling line has no trailing newline.
     */
    public void updateAddictionText() {
        if (!isAdded()) {
            return;
        }
        TextView textView = valueTextViews.get(String.valueOf(ru.quavinia.android.R.id.value_addiction));
        textView.setText("");
        StringBuilder sb = new StringBuilder();
        final int smokingValue = smokingSpinner.getSelectedItemPosition();
        final int drinkValue = drinkSpinner.getSelectedItemPosition();
        final int drugValue = drugSpinner.getSelectedItemPosition();
        final int gamblingValue = gamblingSpinner.getSelectedItemPosition();
        sb.append(smokingValue != 2 ?
                getResources().getString(R.string.addiction_smoking) + getAddictionSuffix(smokingValue) + "\n" : "");

        sb.append(drinkValue != 2 ?
                getResources().getString(R.string.addiction_drink) + getAddictionSuffix(drinkValue) + "\n" : "");

        sb.append(drugValue != 2 ?
                getResources().getString(R.string.addiction_drug) + getAddictionSuffix(drugValue) + "\n" : "");

        sb.append(gamblingValue != 2 ?
                getResources().getString(R.string.addiction_gambling) + getAddictionSuffix(gamblingValue) : "");
        int visibility;
        if (sb.toString().length() != 0) {
            textView.setText(sb.toString());
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        textView.setVisibility(visibility);
    }

    /**
     * Positions 0 and 1 map to two fixed suffixes after " - "; any other position adds nothing.
     */
    public String getAddictionSuffix(int value) {
        String result = "";
        if (value == 0) {
            result = " - " + "\u0414а";
        } else if (value == 1) {
            result = " - " + "Нет";
        }
        return result;
    }

    /**
     * Both positions are clamped into 0..64 before lookup, so -1 (no selection) shows 16;
     * positions 2 and 14 show "18 - 30".
     */
    void updateAgeRangeText() {
        int fromAge = ageFromSpinner.getSelectedItemPosition();
        int toAge = ageToSpinner.getSelectedItemPosition();
        fromAge = Math.max(0, fromAge);
        fromAge = Math.min(fromAge, ageValues.length - 1);
        toAge = Math.max(0, toAge);
        toAge = Math.min(toAge, ageValues.length - 1);
        int fromAgeValue = ageValues[fromAge];
        int toAgeValue = ageValues[toAge];
        agePickerText.setText(fromAgeValue + " - " + toAgeValue);
    }

    /**
     * Positions index the list whose item 0 is "doesn't matter". Both at 0 hides the summary; only
     * one set shows a fixed prefix with that value; both set show "from - to", e.g. positions 11
     * and 31 give "150 <unit> - 170 <unit>".
     */
    public void updateRangeText(int fromPosition, int toPosition, List<String> valuesList, boolean isWeight) {
        int viewId;
        if (isWeight) {
            viewId = ru.quavinia.android.R.id.value_weight;
        } else {
            viewId = ru.quavinia.android.R.id.value_height;
        }
        TextView textView = valueTextViews.get(String.valueOf(viewId));
        String fromValue = valuesList.get(fromPosition);
        String toValue = valuesList.get(toPosition);
        if (fromPosition == 0 && toPosition == 0) {
            textView.setVisibility(View.GONE);
            return;
        } else if (fromPosition != 0 && toPosition == 0) {
            textView.setText("от " + fromValue);
        } else if (fromPosition == 0 && toPosition != 0) {
            textView.setText("до " + toValue);
        } else {
            textView.setText(fromValue + " - " + toValue);
        }
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the most specific chosen place, city over region over country, comparing each name
     * with empty_value ignoring case; e.g. a chosen country with the region placeholder shows the
     * country name.
     */
    void updatePlaceText() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        String emptyString = getString(R.string.empty_value);
        String countryName = countryNames.get(countrySpinner.getSelectedItemPosition());
        String regionName = regionNames.get(regionSpinner.getSelectedItemPosition());
        String cityName = cityNames.get(citySpinner.getSelectedItemPosition());
        if (cityName.equalsIgnoreCase(emptyString)) {
            if (regionName.equalsIgnoreCase(emptyString)) {
                if (countryName.equalsIgnoreCase(emptyString)) {
                    placePickerText.setText(emptyString);
                } else {
                    placePickerText.setText(countryName);
                }
            } else {
                placePickerText.setText(regionName);
            }
        } else {
            placePickerText.setText(cityName);
        }
    }

    /**
     * Chooses target labels and a parallel code list from AppPreferences. A bi user gets
     * search_target_values with six codes. Gender "b" gets boy values with codes w and " " when
     * there are no interests or the one interest is "interest_girl", bi values with w, b, " " when
     * there are several, and otherwise the full list. Other genders mirror this with girl values
     * and b, " ". An empty interest set leaves targets null and falls back to the full list with
     * the default six codes.
     */
    void loadTargetOptions() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        String[] targets = null;
        String[] goals = getResources().getStringArray(R.array.dating_goal);
        ArrayList<String> target_codes = new ArrayList<String>() {{
            add("b");
            add("w");
            add("m");
            add("l");
            add("g");
            add(" ");
        }};
        final Set<String> hobbySet = AppPreferences.getInstance().getInterests();
        final boolean isBi = AppPreferences.getInstance().isBi();
        if (isBi) {
            targets = getResources().getStringArray(R.array.search_target_values);
        } else if (AppPreferences.getInstance().getGender().equalsIgnoreCase("b")) {
            if (hobbySet == null) {
                targets = getResources().getStringArray(R.array.search_boy_target_values);
                target_codes = new ArrayList<String>() {{
                    add("w");
                    add(" ");
                }};
            } else {
                if (hobbySet.size() > 1) {
                    targets = getResources().getStringArray(R.array.search_bi_target_values);
                    target_codes = new ArrayList<String>() {{
                        add("w");
                        add("b");
                        add(" ");
                    }};
                } else if (hobbySet.size() == 1) {
                    if (hobbySet.contains("interest_girl")) {
                        targets = getResources().getStringArray(R.array.search_boy_target_values);
                        target_codes = new ArrayList<String>() {{
                            add("w");
                            add(" ");
                        }};
                    } else {
                        targets = getResources().getStringArray(R.array.search_target_values);
                    }
                }
            }
        } else {
            if (hobbySet == null) {
                targets = getResources().getStringArray(R.array.search_girl_target_values);
                target_codes = new ArrayList<String>() {{
                    add("b");
                    add(" ");
                }};
            } else {
                if (hobbySet.size() > 1) {
                    targets = getResources().getStringArray(R.array.search_bi_target_values);
                    target_codes = new ArrayList<String>() {{
                        add("w");
                        add("b");
                        add(" ");
                    }};
                } else if (hobbySet.size() == 1) {
                    if (!hobbySet.contains("interest_girl")) {
                        targets = getResources().getStringArray(R.array.search_girl_target_values);
                        target_codes = new ArrayList<String>() {{
                            add("b");
                            add(" ");
                        }};
                    } else {
                        targets = getResources().getStringArray(R.array.search_target_values);

                    }
                }
            }
        }
        if (targets == null) {
            targets = getResources().getStringArray(R.array.search_target_values);
        }
        // The last code of each list is " ", which applySearchSettings selects when the stored
        // target is unknown.
        SearchSettingsFragment.targetCodes = target_codes;
        targetOptions.addAll(Arrays.asList(targets));
        goalOptions.addAll(Arrays.asList(goals));

        // Mode labels must follow the order applySearchSettings and saveSearchSettings assume:
        // all, online, newbly, recently.
        String[] modes = getResources().getStringArray(R.array.search_mode_values);
        Collections.addAll(modeOptions, modes);
    }

    /**
     * Pushes loaded settings into the simple panel, then requests location data so the refresh
     * methods can reselect the stored ids.
     */
    public void applySearchSettings() {
        String mode = settings.getActivityFilter();
        // The mode string maps by fixed order, e.g. "online" gives 1; an unknown value falls back
        // to 0.
        int modeIndex = Arrays.asList("all", "online", "newbly", "recently").indexOf(mode);
        modeSpinner.setSelection(modeIndex == -1 ? 0 : modeIndex);
        String target = settings.getHobby();
        int targetIndex = targetCodes.indexOf(target);
        targetSpinner.setSelection(targetIndex == -1 ? targetCodes.size() - 1 : targetIndex);
        // Stored ages become positions by subtracting 16, e.g. 25 gives 9; clampAgeSpinners then
        // makes a negative position 0.
        ageToSpinner.setSelection(settings.getAgeTo() - minAgeValue);
        ageFromSpinner.setSelection(settings.getAgeFrom() - minAgeValue);
        clampAgeSpinners();
        updateAgeRangeText();
        String starget = settings.getCar();
        int sTargetIndex = sexTargetCodes.indexOf(starget);
        // An unknown goal code leaves goalSpinner where it is.
        if (sTargetIndex > -1) {
            goalSpinner.setSelection(sTargetIndex);
        }
        // The country list is always requested; regions are added only for a non-blank country id
        // from getChildren(), and cities only for a non-blank region id from getHousing().
        List<Request> requestsList = new ArrayList<>();
        String locale = Locale.getDefault().getLanguage();
        Request countryRequest = new Request(56);
        countryRequest.put("lang", locale);
        requestsList.add(countryRequest);
        String country = settings.getChildren();
        if (!TextUtils.isEmpty(country.trim())) {
            requestsList.add(buildRegionsRequest(country, locale));
        }

        String region = settings.getHousing();
        if (!TextUtils.isEmpty(region.trim())) {
            requestsList.add(buildCitiesRequest(region, locale));
        }

        birthdayCheckBox.setChecked(settings.isVerifiedOnly());

        interestId = settings.getBodyType();
        List<Interest> list = new ArrayList<>();
        list.add(new Interest("", getString(R.string.empty_value), ""));
        list.addAll(settings.getInterests());
        int selection = 0;
        // selection stays 0, the placeholder, when strict match is off or the stored id is not in
        // the list.
        if (settings.isStrictMatch()) {

            for (int i = 0; i < list.size(); i++) {
                Interest interest = list.get(i);
                if (interestId.equals(interest.getId())) {
                    selection = list.indexOf(interest);
                    break;
                }
            }
        }
        interestAdapter = new ArrayAdapter<>(interestSpinner.getContext(), R.layout.spinner_text_right_item, list);
        interestAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        interestSpinner.setAdapter(interestAdapter);
        interestSpinner.setSelection(selection);

        // Hiding the layout also makes saveSearchSettings send by_interest empty, since it checks
        // isShown.
        interestLayout.setVisibility(list.size() <= 1 ? View.GONE : View.VISIBLE);

        // Any non-empty getStatus() value counts as the photo filter being on.
        withPhotoCheckBox.setChecked(!TextUtils.isEmpty(settings.getStatus()));

        try {
            // The whole batch goes through one LocationInformationRequestListener, which handles
            // each result type separately.
            MyLoveRequestManager.getInstance(getActivity()).sendRequests(requestsList, new LocationInformationRequestListener(getActivity()));
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * Makes a negative position 0 and reselects both spinners with the adjusted positions.
     */
    private void clampAgeSpinners() {
        int ageFrom = ageFromSpinner.getSelectedItemPosition();
        int ageTo = ageToSpinner.getSelectedItemPosition();
        if (ageFrom < 0) {
            ageFrom = 0;
        } else if (ageFrom > ageValues.length) {
            ageFrom = ageValues.length - 1;
        }
        if (ageTo < 0) {
            ageTo = 0;
        } else if (ageTo > ageValues.length) {
            ageTo = ageValues.length - 1;
        }
        ageFromSpinner.setSelection(ageFrom);
        ageToSpinner.setSelection(ageTo);
    }

    /**
     * Builds the simple settings string: mode flags, searchme, birthday, interest, ages, target
     * codes and location ids. E.g. mode position 2 sends "online=&newbly=on&recently=&"; position
     * 0 sends all three empty, and no selection skips the mode block entirely.
     */
    public void saveSearchSettings() {
        Request request = new Request(15);
        StringBuilder sb = new StringBuilder();
        int modeIndex = modeSpinner.getSelectedItemPosition();
        if (modeIndex >= 0) {
            sb.append("online").append("=").append(modeIndex == 1 ? "on" : "").append("&");
            sb.append("newbly").append("=").append(modeIndex == 2 ? "on" : "").append("&");
            sb.append("recently").append("=").append(modeIndex == 3 ? "on" : "").append("&");
            sb.append("searchme").append("=").append("").append("&");
        }
        sb.append("birthday").append("=").append(birthdayCheckBox.isChecked() ? "on" : "").append("&");
        // isShown is also false when an ancestor view is hidden; then "by_interest=" is sent with
        // no interest key.
        if (interestLayout.isShown() && !TextUtils.isEmpty(interestId)) {
            sb.append("by_interest").append("=").append("on").append("&");
            sb.append("interest").append("=").append(interestId);
        } else {
            sb.append("by_interest").append("=").append("");
        }
        sb.append("&");
        // Positions turn back into ages by adding 16, e.g. position 9 sends "age_from=25".
        sb.append("age_from").append("=").append(ageFromSpinner.getSelectedItemPosition() + minAgeValue).append("&");
        sb.append("age_to").append("=").append(ageToSpinner.getSelectedItemPosition() + minAgeValue).append("&");
        // Both code lists are indexed by spinner position, so they must stay aligned with
        // targetOptions and goalOptions.
        sb.append("target").append("=").append(targetCodes.get(targetSpinner.getSelectedItemPosition())).append("&");
        sb.append("starget").append("=").append(sexTargetCodes.get(goalSpinner.getSelectedItemPosition())).append("&");
        // No selection sends an empty id; the placeholder at index 0 sends its empty id too.
        sb.append("place_country").append("=").
                append(countrySpinner.getSelectedItemPosition() < 0 ?
                        "" : countryIds.get(countrySpinner.getSelectedItemPosition())).append("&");
        sb.append("place_region").append("=").
                append(regionSpinner.getSelectedItemPosition() < 0 ?
                        "" : regionIds.get(regionSpinner.getSelectedItemPosition())).append("&");
        sb.append("place_city").append("=").append(citySpinner.getSelectedItemPosition() < 0 ? "" : cityIds.get(citySpinner.getSelectedItemPosition()));
        request.put("SETTINGS_FIELD", sb.toString());
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new SaveSearchSettingsRequestListener(getActivity()));
    }

    /**
     * getCitiesRequest and getRegionsRequest use the default locale's language, matching the batch
     * built in applySearchSettings.
     */
    private Request getCitiesRequest(String regionId) {
        Locale current = Locale.getDefault();
        String locale = current.getLanguage();
        return buildCitiesRequest(regionId, locale);
    }

    private Request getRegionsRequest(String countryId) {
        Locale current = Locale.getDefault();
        String locale = current.getLanguage();
        return buildRegionsRequest(countryId, locale);
    }

    /**
     * Type 58 carries the region id and type 57 the country id; LocationInformationRequestListener
     * tells results apart by these types.
     */
    private Request buildCitiesRequest(String regionId, String locale) {
        Request cityRequest = new Request(58);
        cityRequest.put("lang", locale);
        cityRequest.put("region", regionId);
        return cityRequest;
    }

    private Request buildRegionsRequest(String countryId, String locale) {
        Request regionRequest = new Request(57);
        regionRequest.put("lang", locale);
        regionRequest.put("country", countryId);
        return regionRequest;
    }

    /**
     * Rebinds countrySpinner to the current countryNames and reselects the stored getChildren() id
     * when it is present. All three refresh methods test regionSpinner, which setupSpinners
     * assigns along with the other location spinners.
     */
    public void refreshCountryAdapter() {
        if (regionSpinner != null && isAdded()) {
            ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.spinner_text_right_item, countryNames);
            countryAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
            countrySpinner.setAdapter(countryAdapter);
            String country = settings.getChildren();
            if (country != null && !country.equalsIgnoreCase("")) {
                int index = countryIds.indexOf(country);
                if (index != -1) {
                    countrySpinner.setSelection(index);
                }
            }
        }
    }


    /**
     * Rebinds citySpinner to the current cityNames and reselects the stored getGoal() id when it
     * is present.
     */
    public void refreshCityAdapter() {
        if (regionSpinner != null && isAdded()) {
            ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.spinner_text_right_item, cityNames);
            cityAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
            citySpinner.setAdapter(cityAdapter);
            String city = settings.getGoal();
            if (!TextUtils.isEmpty(city)) {
                int index = cityIds.indexOf(city);
                if (index != -1) {
                    citySpinner.setSelection(index);
                }
            }
        }
    }

    /**
     * Rebinds regionSpinner to the current regionNames and reselects the stored getHousing() id
     * when it is present.
     */
    public void refreshRegionAdapter() {
        if (regionSpinner != null && isAdded()) {
            ArrayAdapter<String> regionAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.spinner_text_right_item, regionNames);
            regionAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
            regionSpinner.setAdapter(regionAdapter);
            String region = settings.getHousing();
            if (!TextUtils.isEmpty(region)) {
                int index = regionIds.indexOf(region);
                if (index != -1) {
                    regionSpinner.setSelection(index);
                }
            }
        }
    }


    /**
     * Hides the home icon and title and shows a custom view with the screen title and an accept
     * image whose click follows the same isLoading choice as the apply menu item.
     */
    public void setupActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        View actionView = LayoutInflater.from(activity).inflate(R.layout.action_bar_with_images, null);
        ((TextView) actionView.findViewById(ru.quavinia.android.R.id.action_bar_title)).setText(getString(R.string.search_settings_title));
        ImageView accept = actionView.findViewById(ru.quavinia.android.R.id.second_image);
        accept.setImageResource(R.drawable.ic_action_accept);
        accept.setOnClickListener(v -> {
            if (isLoading) {
                showVipPurchaseDialog();
            } else {
                saveSearchSettings();
            }
        });
        activity.getSupportActionBar().setCustomView(actionView);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    /**
     * Skipped when the host is not an AppCompatActivity.
     */
    public void setupActionBarView() {
        if (getActivity() instanceof AppCompatActivity) {
            setupActionBar((AppCompatActivity) getActivity());
        }
    }

    /**
     * Needs settings to be loaded and returns early otherwise, leaving checkedValues null so the
     * VIP radio retries. Malformed JSON from getSort() becomes an IllegalArgumentException thrown
     * from the click handler. yesNoEmptyCodes and both lists must exist before setupViews, because
     * restoreSpinner and the checkbox listeners use them.
     */
    public void setupVipView(View container) {
        if (!isAdded() || settings == null) {
            return;
        }
        isLoading = true;
        try {
            vipSettings = new JSONObject(settings.getSort());
            isVip = settings.isWithPhoto();
        } catch (JSONException e) {
            throw new IllegalArgumentException("Incorrect vip settings format");
        }
        yesNoEmptyCodes = Arrays.asList(getResources().getStringArray(R.array.yes_no_empty_codes));
        checkedValues = new LinkedList<>();
        uncheckedValues = new LinkedList<>();
        collectAllowedKeys(vipSettings, uncheckedValues);
        setupViews(container);
    }

    /**
     * Wires the simple panel and starts the load. clearRegions, clearCities and loadTargetOptions
     * must run before setupSpinners, which binds adapters to those lists, and
     * loadSearchSettings(true) comes last so its result finds every view in place.
     */
    public void setupSearchViews(View view) {
        showContent();
        if (!isAdded()) {
            return;
        }
        isLoading = false;
        agePickerText = ButterKnife.findById(view, ru.quavinia.android.R.id.age_picker_text);
        agePickerLayout = ButterKnife.findById(view, ru.quavinia.android.R.id.age_picker_layout);
        placePickerLayout = ButterKnife.findById(view, ru.quavinia.android.R.id.place_picker_layout);

        // Refreshes the age summary and toggles the age picker between shown and gone on each tap.
        agePickerText.setOnClickListener(v -> {
            updateAgeRangeText();
            agePickerLayout.setVisibility(agePickerLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        });

        placePickerText = view.findViewById(ru.quavinia.android.R.id.place_picker_text);
        placePickerText.setOnClickListener(v -> {
            placePickerLayout.setVisibility(placePickerLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        });
        countryNames = new ArrayList<String>() {{
            add(SearchSettingsFragment.this.getString(R.string.empty_value));
        }};
        birthdayCheckBox = view.findViewById(ru.quavinia.android.R.id.birthday);
        interestLayout = view.findViewById(ru.quavinia.android.R.id.interest_layout);
        interestSpinner = view.findViewById(ru.quavinia.android.R.id.settings_interest);
        // Starts with only the placeholder interest; applySearchSettings replaces the adapter once
        // the settings arrive.
        interestAdapter = new ArrayAdapter<>(interestSpinner.getContext(),
                R.layout.spinner_text_right_item, new Interest[]{new Interest("", getString(R.string.empty_value), "")});
        interestAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        interestSpinner.setAdapter(interestAdapter);

        interestSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Interest selectedInterest = (Interest) parent.getSelectedItem();
                interestId = selectedInterest.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        clearRegions();
        clearCities();
        loadTargetOptions();
        setupSpinners(view);
        loadSearchSettings(true);
    }

    /**
     * Binds every simple-panel spinner to its option or location list; the mode listener does
     * nothing, since the mode is read directly when saving.
     */
    public void setupSpinners(View view) {
        modeSpinner = ButterKnife.findById(view, ru.quavinia.android.R.id.settings_mode);
        ArrayAdapter <String> adapterMode = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_text_right_item, modeOptions);
        adapterMode.setDropDownViewResource(R.layout.spinner_text_right_item);
        modeSpinner.setAdapter(adapterMode);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ageToSpinner = ButterKnife.findById(view, ru.quavinia.android.R.id.age_to);
        ageFromSpinner = ButterKnife.findById(view, ru.quavinia.android.R.id.age_from);
        setAgeAdapter(ageToSpinner, ageValues);
        setAgeAdapter(ageFromSpinner, ageValues);

        ageToSpinner.setOnItemSelectedListener(ageSelectedListener);
        ageFromSpinner.setOnItemSelectedListener(ageSelectedListener);
        targetSpinner = ButterKnife.findById(view, ru.quavinia.android.R.id.settings_target);
        ArrayAdapter <String> adapterTarget = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_text_right_item, targetOptions);
        adapterTarget.setDropDownViewResource(R.layout.spinner_text_right_item);
        targetSpinner.setAdapter(adapterTarget);
        countrySpinner = ButterKnife.findById(view, ru.quavinia.android.R.id.settings_country);
        ArrayAdapter <String> adapterCountry = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_text_right_item, countryNames);
        adapterCountry.setDropDownViewResource(R.layout.spinner_text_right_item);
        countrySpinner.setAdapter(adapterCountry);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Stays negative until the first selection callback has passed
            long lastId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skipping the first callback, which the spinner fires from its initial layout,
                // keeps it from wiping regions and cities before stored values arrive; a later
                // choice of the placeholder resets both lists, and any other country requests its
                // regions.
                if (lastId >= 0) {
                    String countryId = countryIds.get(countrySpinner.getSelectedItemPosition());
                    updatePlaceText();
                    if (countryId.equalsIgnoreCase("")) {
                        resetCities(true);
                        resetRegions(true);
                    } else {
                        MyLoveRequestManager.getInstance(getActivity()).execute(getRegionsRequest(countryId), new LocationInformationRequestListener(getActivity()));
                    }
                }
                lastId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        regionSpinner = ButterKnife.findById(view, ru.quavinia.android.R.id.settings_region);
        ArrayAdapter <String> adapterRegion = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_text_right_item, regionNames);
        adapterRegion.setDropDownViewResource(R.layout.spinner_text_right_item);
        regionSpinner.setAdapter(adapterRegion);
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Same first-callback guard as the country listener.
            long lastId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each later change resets cities, updates the place text and, for a non-empty
                // region id, requests that region's cities.
                if (lastId >= 0) {
                    resetCities(true);
                    String regionId = regionIds.get(regionSpinner.getSelectedItemPosition());
                    String regionName = regionNames.get(regionSpinner.getSelectedItemPosition());
                    updatePlaceText();
                    if (regionId.equalsIgnoreCase("")) {
                        return;
                    }
                    MyLoveRequestManager.getInstance(getActivity()).execute(getCitiesRequest(regionId), new LocationInformationRequestListener(getActivity()));
                }
                lastId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        citySpinner = ButterKnife.findById(view, ru.quavinia.android.R.id.settings_city);
        ArrayAdapter <String> adapterCity = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_text_right_item, cityNames);
        adapterCity.setDropDownViewResource(R.layout.spinner_text_right_item);
        citySpinner.setAdapter(adapterCity);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            long lastId = -1;

            // Only refreshes the place text; city ids are read when saving.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String cityName = cityNames.get(citySpinner.getSelectedItemPosition());
                updatePlaceText();
                lastId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        goalSpinner = ButterKnife.findById(view, ru.quavinia.android.R.id.settings_goal);
        ArrayAdapter <String> adapterGoal = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_text_right_item, goalOptions);
        adapterGoal.setDropDownViewResource(R.layout.spinner_text_right_item);
        goalSpinner.setAdapter(adapterGoal);
        withPhotoCheckBox = ButterKnife.findById(view, ru.quavinia.android.R.id.with_photo);
    }

    /**
     * Country results are appended to the existing lists, while region and city results clear
     * their lists, append the new entries and rebind with the stored id reselected. The place text
     * is refreshed and the content view shown after every result, whatever its type.
     */
    class LocationInformationRequestListener extends DefaultRequestListener {
        LocationInformationRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            SearchSettingsFragment fragment = SearchSettingsFragment.this;
            // Cases fall through: a country result may also carry region and city data
            switch (request.getRequestType()){
                case 56: {
                    if (resultData.containsKey("country_ids_additional") && resultData.containsKey("country_names_additional")){
                        fragment.countryIds.addAll(resultData.getStringArrayList("country_ids_additional"));
                        fragment.countryNames.addAll(resultData.getStringArrayList("country_names_additional"));
                        fragment.refreshCountryAdapter();
                    }
                }
                case 57: {
                    if (resultData.containsKey("region_ids_additional") && resultData.containsKey("region_names_additional")){
                        fragment.clearRegions();
                        fragment.regionIds.addAll(resultData.getStringArrayList("region_ids_additional"));
                        fragment.regionNames.addAll(resultData.getStringArrayList("region_names_additional"));
                        fragment.refreshRegionAdapter();
                    }
                }
                case 58: {
                    if (resultData.containsKey("city_ids_additional") && resultData.containsKey("city_names_additional")){
                        fragment.clearCities();
                        fragment.cityIds.addAll(resultData.getStringArrayList("city_ids_additional"));
                        fragment.cityNames.addAll(resultData.getStringArrayList("city_names_additional"));
                        fragment.refreshCityAdapter();
                    }
                    break;
                }
                default:
                    break;
            }
            fragment.updatePlaceText();
            fragment.showContent();
        }
    }

    /**
     * Stores the result in settings and isVip and returns early when the fragment is detached; the
     * result reaches the views only when reloadOnResult is set.
     */
    class GetSearchSettingsRequestListener extends DefaultRequestListener {
        private boolean reloadOnResult;

        private GetSearchSettingsRequestListener(Context context, boolean reloadOnResult) {
            super(context);
            this.reloadOnResult = reloadOnResult;
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            if (!SearchSettingsFragment.this.isAdded() || SearchSettingsFragment.this.getActivity() == null) {
                return;
            }
            settings = resultData.getParcelable("search_settings_additional");
            isVip = settings.isWithPhoto();
            if (reloadOnResult) {
                applySearchSettings();
            }
        }
    }

    /**
     * On success shows a toast, sets RESULT_OK and finishes the host when one is still attached.
     */
    class SaveSearchSettingsRequestListener extends DefaultRequestListener {
        SaveSearchSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onGeneralError() {
            super.onGeneralError();
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            Activity activity = SearchSettingsFragment.this.getActivity();
            if (activity != null) {
                ToastHelper.showToast(activity, R.string.settings_was_changed);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }

    /**
     * Registers a receiver that reloads settings without reapplying them to the views. onPause
     * unregisters it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A fresh receiver is made on each resume, and onPause clears it, so each resume/pause
        // pair registers and unregisters exactly one.
        reloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadSearchSettings(false);
            }
        };
        getActivity().registerReceiver(reloadReceiver,
                new IntentFilter("ru.quavinia.android.fragment.SearchSettingsFragment.RELOAD_SETTINGS_ACTION"));
    }

    /**
     * Only RESULT_OK is handled. Code 3 is the VIP purchase started by showVipPurchaseDialog and
     * reloads settings without reapplying them, so isVip is refreshed; code 1 passes RESULT_OK on
     * to the host.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3: {
                    loadSearchSettings(false);
                    break;
                }
                case 1: {
                    getActivity().setResult(Activity.RESULT_OK);
                    break;
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause and clears the field, so a second pause does not
        // unregister the same receiver twice.
        if (reloadReceiver != null) {
            getActivity().unregisterReceiver(reloadReceiver);
            reloadReceiver = null;
        }
        super.onPause();
    }
}

/*
 * Edits extended search filters held as a JSON string inside the SearchSettings argument, and
 * sends them back as a single query-like string of code=value pairs. onCreateView parses the JSON
 * and creates the code lists first, because every setup step reads settingsJson and the checkbox
 * listeners write to selectedCodes and unselectedCodes. setupViews then builds three kinds of
 * control from string-array resources and restores their state: checkbox groups, four yes/no
 * spinners, and height and weight range spinners. Each block's summary label lives in labelViews,
 * keyed by the block's view id as a string. Saving always goes through saveSettings, which is
 * reached from confirmAndSave, a purchase result with request code 1, or a broadcast received
 * while the fragment is resumed.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.SearchSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.ui.vip.BuyVipActivity;
import ru.quavinia.android.utils.ToastHelper;
import ru.open24.android.R;

@Deprecated
public class VIPSearchSettingsFragment extends BaseFragment {

    /**
     * Heights 140 to 210 inclusive (71 entries), filled by the static block. Spinner position 0 is
     * "doesn't matter", so position p stands for 140 + p - 1.
     */
    private static final ArrayList<String> heightValues = new ArrayList();
    /**
     * Weights 40 to 130 inclusive (91 entries). Spinner position p stands for 40 + p - 1, with
     * position 0 meaning no value.
     */
    private static final ArrayList<String> weightValues = new ArrayList();
    /**
     * Codes from yes_no_empty_codes. A spinner's selected position indexes this list when saving,
     * and its last index is the fallback when restoring. updateAddictionText treats positions 0
     * and 1 as yes and no, and position 2 as not set.
     */
    private List<String> yesNoCodes;
    private Spinner smokingSpinner;
    private Spinner drugSpinner;
    private Spinner drinkSpinner;
    private Spinner gamblingSpinner;
    private Spinner heightFromSpinner;
    private Spinner heightToSpinner;
    private Spinner weightFromSpinner;
    private Spinner weightToSpinner;
    private TextView expandGoalText;
    private TextView expandZodiacText;
    private TextView expandYearEastText;
    private TextView expandMarriedText;
    private TextView expandMoneySupportText;
    private TextView expandChildrenText;
    private TextView expandConstitutionText;
    private TextView expandHeightText;
    private TextView expandWeightText;
    private TextView expandAppearanceText;
    private TextView expandHairText;
    private TextView expandEyeColorText;
    private TextView expandReligionText;
    private TextView expandSociotypeText;
    private TextView expandHabitationText;
    private TextView expandAddictionText;
    /**
     * Filled by bindExpandTexts under String.valueOf(block id). addCheckboxes, updateRangeText and
     * updateAddictionText look labels up here, so bindExpandTexts has to run before any of them.
     */
    private HashMap<String, TextView> labelViews = new HashMap();
    /**
     * Overwritten with the block label's text each time addCheckboxes runs, so after setupViews it
     * holds the text captured for the last checkbox block.
     */
    private String currentLabel = "";
    private TextView expandAutoText;
    private TextView expandBreastText;
    private TextView expandDickText;
    private TextView expandExciteText;
    /**
     * Parsed from settings.getSort(). Its keys are the checkbox codes (value "on" when checked),
     * the spinner tags, and height_from, height_to, weight_from and weight_to as plain numbers.
     */
    private JSONObject settingsJson;
    /**
     * Taken from settings.isWithPhoto(). confirmAndSave uses it to decide between saving at once
     * and showing the purchase dialog first.
     */
    private boolean isVip;
    /**
     * Non-null only between onResume and onPause. The null check in onPause depends on this.
     */
    private BroadcastReceiver settingsReceiver;
    /**
     * Kept in step by the checkbox listeners. saveSettings writes each selected code as "on" and
     * each unselected code as an empty value. A code whose box never changed state appears in
     * neither list and is not sent.
     */
    private List<String> selectedCodes;
    private List<String> unselectedCodes;


    static {
        // Inclusive bounds: 210 - 140 + 1 = 71 heights.
        for (int i = 140; i <= 210; i++) {
            heightValues.add(Integer.toString(i));
        }

        // Inclusive bounds: 130 - 40 + 1 = 91 weights.
        for (int i = 40; i <= 130; i++) {
            weightValues.add(Integer.toString(i));
        }

    }

    /**
     * @param settings текущие сохраннные настрйоки
     * @return fragment
     */
    public static VIPSearchSettingsFragment newInstance(SearchSettings settings) {

        // The settings travel as a Parcelable under the key "settings", which onCreateView reads
        // back.
        final VIPSearchSettingsFragment fragment = new VIPSearchSettingsFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("settings", settings);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Связать коды сс чекбоксами и закинуть значения
     *
     * @param view фрагмент
     */
    private void addCheckboxes(View view, int block_id, final int values_list_id, int codes_list_id) {
        // Builds one checkbox per value/code pair inside the block's LinearLayout. It restores
        // each box from settingsJson and keeps the block's summary label in sync. The label is
        // found in labelViews by the same block id, so bindExpandTexts must have registered it
        // first.
        final LinearLayout checkboxV = (LinearLayout) view.findViewById(block_id);

        final TextView label = this.labelViews.get(String.valueOf(block_id));
        final String[] values = this.getResources().getStringArray(values_list_id);
        final String[] codes = this.getResources().getStringArray(codes_list_id);

        // Extra entries in the longer array are ignored. For example, 5 values and 4 codes produce
        // 4 checkboxes, pairing values[i] with codes[i].
        final int listSize = Math.min(values.length, codes.length);

        this.currentLabel = label.getText().toString();
        final List<CheckBox> checkboxList = new LinkedList<>();
        final StringBuilder labelText = new StringBuilder();

        for (int i = 0; i < listSize; i++) {
            // Each box is inflated separately from block_settings_checkbox with no parent; it is
            // attached to the block only after its state is restored.
            final CheckBox checkBox = (CheckBox) View.inflate(this.getActivity(), R.layout.block_settings_checkbox, null);

            final String code = codes[i];

            // The tag carries the code that the listener later copies into selectedCodes or
            // unselectedCodes.
            checkBox.setTag(code);
            checkBox.setText(values[i]);

            checkboxList.add(checkBox);
            // The listener is attached before the checked state is restored below. As a result,
            // setChecked(true) fires it, and every pre-checked code is put into selectedCodes and
            // sent again on save.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        selectedCodes.add(buttonView.getTag().toString());
                        unselectedCodes.remove(buttonView.getTag().toString());
                    } else {
                        selectedCodes.remove(buttonView.getTag().toString());
                        unselectedCodes.add(buttonView.getTag().toString());
                    }

                    // Rebuilds the label from all checked boxes of this block, in array order,
                    // joined with ",\n". For example, checked "A" and "B" give "A,\nB".
                    final StringBuilder sb = new StringBuilder();

                    for (CheckBox box : checkboxList) {
                        if (box.isChecked()) {
                            if (sb.toString().length() == 0) {
                                sb.append(box.getText());
                            } else {
                                sb.append(",\n" + box.getText());
                            }
                        }
                    }

                    // With nothing checked, the label is emptied and hidden so the block shows no
                    // summary.
                    if (sb.toString().length() != 0) {
                        label.setText(sb.toString());
                        label.setVisibility(View.VISIBLE);
                    } else {
                        label.setText("");
                        label.setVisibility(View.GONE);
                    }

                }
            });
            //кидаем значения
            try {
                // Only a present key whose value equals "on", ignoring case, checks the box.
                // Missing keys and any other value leave it unchecked.
                if (settingsJson.has(code) && "on".equalsIgnoreCase(settingsJson.getString(code))) {
                    checkBox.setChecked(true);
                    // The initial summary joins values with "\n" only. After the user's first
                    // click, the listener rebuilds it with ",\n".
                    labelText.append(labelText.toString().length() == 0 ? values[i] : "\n" + values[i]);
                }
            } catch (JSONException e) {
                // A JSON error is logged to Crashlytics and the box stays unchecked; the remaining
                // codes are still processed.
                Crashlytics.log(Log.ERROR, "VIP_SETTINGS", e.getMessage());
            }

            checkboxV.addView(checkBox);
        }

        checkboxV.invalidate();

        // Runs after all boxes are built, so it replaces any text the listener set while
        // restoring. If nothing was checked, the label keeps the GONE state set by
        // bindExpandTexts.
        if (label != null && labelText.toString().length() != 0) {
            label.setText(labelText.toString());
            label.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Восстановить значение спиннера
     *
     * @param spinner спиннер
     */
    private void restoreSpinnerSelection(Spinner spinner) {
        // The spinner's tag doubles as its JSON key. A missing key makes getString throw, which
        // lands in the catch block and selects the last position.
        final String tag = spinner.getTag().toString();
        try {
            final String value = settingsJson.getString(tag);
            int idx = yesNoCodes.size();

            // A stored code is mapped to its index in yesNoCodes. An empty or unknown value falls
            // back to the last position, just as a missing key does.
            if (settingsJson.has(tag) && !TextUtils.isEmpty(value)) {
                idx = yesNoCodes.indexOf(value);
                if (idx > -1)
                    spinner.setSelection(idx);
                else
                    spinner.setSelection(yesNoCodes.size() - 1);
            } else {
                spinner.setSelection(yesNoCodes.size() - 1);
            }
        } catch (JSONException e) {
            Crashlytics.log(Log.ERROR, "VIP_SETTINGS", e.getMessage());
            spinner.setSelection(yesNoCodes.size() - 1);
        }
    }

    /**
     * @param spinner spinner list to search
     * @param sb      string-builder to append settings
     */
    private void appendSpinnerValue(Spinner spinner, StringBuilder sb) {
        // Emits "tag=code&", where code is the yesNoCodes entry at the selected position. This
        // relies on the spinner entries being in the same order as yesNoCodes.
        sb.append(spinner.getTag().toString());
        sb.append("=");
        sb.append(yesNoCodes.get(spinner.getSelectedItemPosition()));
        sb.append("&");
    }

    /**
     * Дописать значение диапазона
     *
     * @param spinner спиннер
     * @param sb      строка с настройками
     */
    private void appendRangeValue(Spinner spinner, StringBuilder sb, String code, int startValue) {
        // Position 0 ("doesn't matter") is sent as an empty value. Any other position is turned
        // back into a number: height position 31 gives 140 + 31 - 1 = 170, so "height_to=170&".
        final int idx = spinner.getSelectedItemPosition();

        if (idx > 0) {
            sb.append(code);
            sb.append("=");
            sb.append(Integer.toString(startValue + idx - 1));
        } else {
            sb.append(code);
            sb.append("=");
            sb.append("");
        }
        sb.append("&");
    }


    /**
     * сохранить измененные насйтроки
     */
    private void saveSettings() {
        // The result has the form "code=on&code=&smoking=..&...&weight_to=..&" with a trailing
        // "&". The order is selected codes, unselected codes, the four addiction spinners, then
        // the four range values.
        final StringBuilder sb = new StringBuilder();
        //чекбоксы
        for (String code : selectedCodes) {
            sb.append(code);
            sb.append("=");
            sb.append("on");
            sb.append("&");
        }

        for (String code : unselectedCodes) {
            sb.append(code);
            sb.append("=");
            sb.append("");
            sb.append("&");
        }

        //спиннеры
        appendSpinnerValue(smokingSpinner, sb);
        appendSpinnerValue(drugSpinner, sb);
        appendSpinnerValue(drinkSpinner, sb);
        appendSpinnerValue(gamblingSpinner, sb);

        // Both height spinners share one adapter, so they use the same start value. The same holds
        // for the weight pair below.
        appendRangeValue(heightFromSpinner, sb, "height_from", 140);
        appendRangeValue(heightToSpinner, sb, "height_to", 140);

        appendRangeValue(weightFromSpinner, sb, "weight_from", 40);
        appendRangeValue(weightToSpinner, sb, "weight_to", 40);

        // The whole settings string goes in the SETTINGS_FIELD entry of a request of type 15.
        Request request = new Request(15);

        request.put("SETTINGS_FIELD", sb.toString());

        // Runs through the MyLoveRequestManager singleton. Errors fall through to
        // DefaultRequestListener's handling, since onGeneralError only calls super.
        MyLoveRequestManager.getInstance(this.getActivity()).execute(request, new DefaultRequestListener(this.getActivity()) {
            @Override
            public void onGeneralError() {
                super.onGeneralError();
            }

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                // super is called first, so the base listener's handling runs before the fragment
                // reacts.
                super.onRequestFinished(request, resultData);

                Crashlytics.log(Log.DEBUG, "SAVE_SETTINGS", "done");

                // When getActivity() returns null at reply time, no toast is shown and nothing is finished.
                final Activity activity = VIPSearchSettingsFragment.this.getActivity();

                if (activity != null) {
                    // Shows a toast, then reports RESULT_OK and closes the host screen, so nothing
                    // else is done with this view after a successful save.
                    ToastHelper.showToast(VIPSearchSettingsFragment.this.getActivity(), R.string.settings_was_changed);

                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }

            }
        });
    }

    /**
     * настроить все вью
     */
    private void setupViews(View v) {

        // Must come first: every addCheckboxes call and the range and addiction listeners look up
        // labels that bindExpandTexts registers.
        bindExpandTexts(v);
        // Block view ids come from ru.quavinia.android.R, while the arrays, layouts and strings
        // come from the imported R class.
        addCheckboxes(v, ru.quavinia.android.R.id.value_goal, R.array.target_values, R.array.search_target_codes);
        addCheckboxes(v, ru.quavinia.android.R.id.value_zodiac, R.array.zodiac_values, R.array.search_zodiac_codes);
        addCheckboxes(v, ru.quavinia.android.R.id.value_year_east, R.array.search_year_east_values, R.array.search_year_east_codes);
        addCheckboxes(v, ru.quavinia.android.R.id.value_married, R.array.search_married_values, R.array.search_married_codes);
        addCheckboxes(v, ru.quavinia.android.R.id.value_money_support, R.array.search_money_support_values, R.array.search_money_support_codes);

        addCheckboxes(v, ru.quavinia.android.R.id.value_children, R.array.search_children_values, R.array.search_children_codes);
        addCheckboxes(v, ru.quavinia.android.R.id.value_constitution, R.array.search_constitution_values, R.array.search_constitution_codes);

        // Height and weight are range spinners rather than checkbox groups, so they have their own
        // setup methods. They are placed between the constitution and appearance blocks.
        setupHeightViews(v);
        setupWeightViews(v);

        addCheckboxes(v, ru.quavinia.android.R.id.value_appearance, R.array.search_appearance_values, R.array.search_appearance_codes);
        addCheckboxes(v, ru.quavinia.android.R.id.value_hair, R.array.search_hair_values, R.array.search_hair_codes);
        addCheckboxes(v, ru.quavinia.android.R.id.value_eye_color, R.array.search_eye_color_values, R.array.search_eye_color_codes);
        addCheckboxes(v, ru.quavinia.android.R.id.value_religion, R.array.search_religion_values, R.array.search_religion_codes);
        addCheckboxes(v, ru.quavinia.android.R.id.value_sociotype, R.array.search_sociotype_values, R.array.search_sociotype_codes);
        addCheckboxes(v, ru.quavinia.android.R.id.value_habitation, R.array.search_habitation_values, R.array.search_habitation_codes);

        // Addiction uses four yes/no spinners instead of checkboxes. Its summary is built by
        // updateAddictionText.
        setupAddictionViews(v);

        addCheckboxes(v, ru.quavinia.android.R.id.value_auto, R.array.search_auto_values, R.array.search_auto_codes);
        addCheckboxes(v, ru.quavinia.android.R.id.value_breast, R.array.search_breast_values, R.array.search_breast_codes);
        addCheckboxes(v, ru.quavinia.android.R.id.value_dick, R.array.search_dick_values, R.array.search_dick_codes);
        addCheckboxes(v, ru.quavinia.android.R.id.value_excite, R.array.search_excite_values, R.array.search_excite_codes);

    }

    /**
     * Привычки и прочая мура
     */
    private void setupAddictionViews(View view) {
        final TextView expand = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_addiction);

        // These fields are read later by saveSettings and updateAddictionText, so they must be
        // assigned here before either runs.
        smokingSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.spinner_addiction_smoking);
        drinkSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.spinner_addiction_drink);
        drugSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.spinner_addiction_drug);
        gamblingSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.spinner_addiction_gambling);


        // One listener serves all four spinners. Any selection rebuilds the full addiction summary
        // from all four positions.
        final AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateAddictionText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        // Listeners are attached before the selections are restored, so restored values reach the
        // summary through the same path as user choices.
        smokingSpinner.setOnItemSelectedListener(listener);
        drinkSpinner.setOnItemSelectedListener(listener);
        drugSpinner.setOnItemSelectedListener(listener);
        gamblingSpinner.setOnItemSelectedListener(listener);

        // Restores each spinner from the JSON key stored in its tag, falling back to the last
        // position.
        restoreSpinnerSelection(smokingSpinner);
        restoreSpinnerSelection(drinkSpinner);
        restoreSpinnerSelection(drugSpinner);
        restoreSpinnerSelection(gamblingSpinner);


    }

    /**
     * Спиннеры диапазона веса и восстановление сохранённых значений
     */
    private void setupWeightViews(View view) {
        final TextView expandWeightText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_weight);

        weightFromSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.weight_from);
        weightToSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.weight_to);

        // Entries read "40 <unit>" through "130 <unit>", after the "doesn't matter" entry at index
        // 0. The local list shadows the static field, which is why the loop names the class
        // explicitly.
        final String unit = getString(R.string.weight_dimentions);
        final List<String> weightValues = new ArrayList<String>() {
            {
                add(getString(R.string.doesnt_matter));
            }
        };

        for (String weight : VIPSearchSettingsFragment.weightValues) {
            weightValues.add(String.format("%s %s", weight, unit));
        }

        // One adapter backs both spinners, so "from" and "to" always offer the same entries.
        final ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_right_item, weightValues);

        weightFromSpinner.setAdapter(adapter);
        weightToSpinner.setAdapter(adapter);

        final AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both positions are passed on every change, so the label always shows the
                // complete range.
                updateRangeText(weightFromSpinner.getSelectedItemPosition(), weightToSpinner.getSelectedItemPosition(), weightValues, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        weightFromSpinner.setOnItemSelectedListener(listener);
        weightToSpinner.setOnItemSelectedListener(listener);

        try {
            if (settingsJson.has("weight_from") && !TextUtils.isEmpty(settingsJson.getString("weight_from"))) {
                // This is the inverse of appendRangeValue: a stored 75 gives 75 - 40 + 1 = 36, the
                // position showing "75 <unit>". A stored 39 gives 0 ("doesn't matter"), and
                // smaller values give a negative index and are skipped.
                int idx = Integer.parseInt(settingsJson.getString("weight_from")) - 40 + 1;
                if (idx > -1) {
                    weightFromSpinner.setSelection(idx);
                }
            }

            if (settingsJson.has("weight_to") && !TextUtils.isEmpty(settingsJson.getString("weight_to"))) {
                int idx = Integer.parseInt(settingsJson.getString("weight_to")) - 40 + 1;
                if (idx > -1) {
                    weightToSpinner.setSelection(idx);
                }
            }

        } catch (JSONException e) {
            // A JSON error leaves both spinners at their default position 0.
            Crashlytics.log(Log.ERROR, "VIP_SETTINGS", e.getMessage());
        }

    }

    /**
     * Спиннеры диапазона роста и восстановление сохранённых значений
     */
    private void setupHeightViews(View view) {
        final TextView expandHeightText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_height);

        heightFromSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.height_from);
        heightToSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.height_to);

        final String unit = getString(R.string.height_dimentions);
        // Built the same way as the weight list: index 0 is "doesn't matter", followed by "140
        // <unit>" through "210 <unit>".
        final List<String> heightValues = new ArrayList<String>() {
            {
                add(getString(R.string.doesnt_matter));
            }
        };
        for (String height : VIPSearchSettingsFragment.heightValues) {
            heightValues.add(String.format("%s %s", height, unit));
        }

        // A shared adapter, as with weight, so both spinners list identical entries.
        final ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_right_item, heightValues);

        heightFromSpinner.setAdapter(adapter);
        heightToSpinner.setAdapter(adapter);

        final AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateRangeText(heightFromSpinner.getSelectedItemPosition(), heightToSpinner.getSelectedItemPosition(), heightValues, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        heightFromSpinner.setOnItemSelectedListener(listener);
        heightToSpinner.setOnItemSelectedListener(listener);

        try {
            if (settingsJson.has("height_from") && !TextUtils.isEmpty(settingsJson.getString("height_from"))) {
                // A stored 170 gives 170 - 140 + 1 = 31, the position of "170 <unit>". Values
                // below 139 give a negative index and are ignored.
                int idx = Integer.parseInt(settingsJson.getString("height_from")) - 140 + 1;
                if (idx > -1) {
                    heightFromSpinner.setSelection(idx);
                }
            }

            if (settingsJson.has("height_to") && !TextUtils.isEmpty(settingsJson.getString("height_to"))) {
                int idx = Integer.parseInt(settingsJson.getString("height_to")) - 140 + 1;
                if (idx > -1) {
                    heightToSpinner.setSelection(idx);
                }
            }

        } catch (JSONException e) {
            Crashlytics.log(Log.ERROR, "VIP_SETTINGS", e.getMessage());
        }
    }

    /**
     * Связать блоки с текво владами
     */
    private void bindExpandTexts(View view) {

        //1
        expandGoalText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_goal_text);
        // Every summary label starts hidden and is registered under its block id. Later code shows
        // a label only once it has something to display.
        expandGoalText.setVisibility(View.GONE);
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_goal), expandGoalText);
        //2
        expandZodiacText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_zodiac_text);
        expandZodiacText.setVisibility(View.GONE);
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_zodiac), expandZodiacText);
        //3
        expandYearEastText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_year_east_text);
        expandYearEastText.setVisibility(View.GONE);
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_year_east), expandYearEastText);

        //4
        expandMarriedText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_married_text);
        expandMarriedText.setVisibility(View.GONE);
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_married), expandMarriedText);

        //5
        expandMoneySupportText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_money_support_text);
        expandMoneySupportText.setVisibility(View.GONE);
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_money_support), expandMoneySupportText);
        //6
        expandChildrenText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_children_text);
        expandChildrenText.setVisibility(View.GONE);
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_children), expandChildrenText);

        //7
        expandConstitutionText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_constitution_text);
        expandConstitutionText.setVisibility(View.GONE);
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_constitution), expandConstitutionText);

        //8
        expandHeightText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_height_text);
        expandHeightText.setVisibility(View.GONE);
        // The height and weight labels are keyed by value_height and value_weight, the ids
        // updateRangeText uses to find them.
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_height), expandHeightText);

        //9
        expandWeightText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_weight_text);
        expandWeightText.setVisibility(View.GONE);
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_weight), expandWeightText);

        //10
        expandAppearanceText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_appearance_text);
        expandAppearanceText.setVisibility(View.GONE);
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_appearance), expandAppearanceText);

        //11
        expandHairText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_hair_text);
        expandHairText.setVisibility(View.GONE);
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_hair), expandHairText);

        //12
        expandEyeColorText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_eye_color_text);
        expandEyeColorText.setVisibility(View.GONE);
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_eye_color), expandEyeColorText);

        //13
        expandReligionText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_religion_text);
        expandReligionText.setVisibility(View.GONE);
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_religion), expandReligionText);

        //14
        expandSociotypeText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_sociotype_text);
        expandSociotypeText.setVisibility(View.GONE);
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_sociotype), expandSociotypeText);

        //15
        expandHabitationText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_habitation_text);
        expandHabitationText.setVisibility(View.GONE);
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_habitation), expandHabitationText);

        //16
        expandAddictionText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_addiction_text);
        expandAddictionText.setVisibility(View.GONE);
        // Registered under value_addiction, the key updateAddictionText reads.
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_addiction), expandAddictionText);

        //17
        expandAutoText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_auto_text);
        expandAutoText.setVisibility(View.GONE);
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_auto), expandAutoText);


        //18
        expandBreastText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_breast_text);
        expandBreastText.setVisibility(View.GONE);
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_breast), expandBreastText);

        //19
        expandDickText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_dick_text);
        expandDickText.setVisibility(View.GONE);
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_dick), expandDickText);

        //20
        expandExciteText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_excite_text);
        expandExciteText.setVisibility(View.GONE);
        labelViews.put(String.valueOf(ru.quavinia.android.R.id.value_excite), expandExciteText);
    }

    private void confirmAndSave() {
        // VIP users save immediately. Others see a dialog in which either button still leads to a
        // save: buying returns through onActivityResult, and cancel saves directly. Dismissing the
        // dialog any other way saves nothing.
        if (isVip) {
            saveSettings();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

            builder.setMessage(R.string.vip_status_buy_notification);
            builder.setPositiveButton(R.string.buy_vip_status, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Request code 1 matches the case handled in onActivityResult, which saves
                    // only when the purchase screen returns RESULT_OK.
                    BuyVipActivity.startForResult(VIPSearchSettingsFragment.this, 1);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveSettings();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A broadcast with this action saves the settings directly. This pairs with onPause(), which
        // unregisters the receiver and clears the field.
        settingsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //подтверждено покупкой вип статуса
                VIPSearchSettingsFragment.this.saveSettings();
            }
        };

        // Registered on the host activity on every resume, so a broadcast with this action
        // triggers saveSettings only while the fragment is resumed.
        getActivity().registerReceiver(settingsReceiver, new IntentFilter("com.dating.mylove.fragment.VIPSearchSettingsFragment.BUY_VIP_AND_SAVE_ACTION"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must contain every view id looked up by the setup methods.
        final View v = inflater.inflate(R.layout.fragment_search_vip_settings, container, false);

        // Reads the Parcelable stored by newInstance under the same key.
        final SearchSettings settings = this.getArguments().getParcelable("settings");

        // With no settings, the host activity is asked to finish.
        if (settings == null) {
            final Activity activity = this.getActivity();

            if (activity != null) {
                activity.finish();
            }
        }

        try {
            // getSort carries the JSON text. Malformed JSON turns into an IllegalArgumentException
            // from onCreateView, without the original exception attached.
            settingsJson = new JSONObject(settings.getSort());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Incorrect vip settings format");
        }

        // This flag decides in confirmAndSave whether the purchase dialog is shown.
        isVip = settings.isWithPhoto();

        // Arrays.asList gives a fixed-size list, which is only read by index and indexOf.
        yesNoCodes = Arrays.asList(getResources().getStringArray(R.array.yes_no_empty_codes));

        // Fresh lists on each view creation, so choices recorded for an earlier view are not
        // carried over.
        selectedCodes = new LinkedList<>();
        unselectedCodes = new LinkedList<>();

        setupActionBarIfNeeded();

        // Runs only after settingsJson, yesNoCodes and both code lists exist, because restoring
        // state reads the first two and the checkbox listeners write to the lists.
        setupViews(v);

        // Enables onCreateOptionsMenu, which adds the apply item handled in onOptionsItemSelected.
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, including a cancelled purchase, saves nothing.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            // Code 1 is the purchase screen started by the dialog in confirmAndSave.
            case 1:
                //all ok
                saveSettings();
        }
    }


    /**
     * Показать выбранный диапазон роста или веса в подписи блока
     *
     * @param min    позиция спиннера "от"
     * @param max    позиция спиннера "до"
     * @param list   значения спиннеров
     * @param weight true для веса, false для роста
     */
    public void updateRangeText(final int min, final int max, final List<String> list, final boolean weight) {

        // Both spinners share the list, so from and to are the display strings at the two
        // positions, such as "150 <unit>".
        final TextView label = weight ? this.labelViews.get(String.valueOf(ru.quavinia.android.R.id.value_weight)) : this.labelViews.get(String.valueOf(ru.quavinia.android.R.id.value_height));
        final String from = list.get(min);
        final String to = list.get(max);

        //если 0:0 то все норм.
        if (min == 0 && max == 0) {
            label.setVisibility(View.GONE);
            return;
        }

        //если х:0
        else if (min != 0 && max == 0) {
            label.setText("от " + from);
        }
        //если 0:у
        else if (min == 0 && max != 0) {
            label.setText("до " + to);
        }
        //если х:у
        else {
            label.setText(from + " - " + to);
        }

        label.setVisibility(View.VISIBLE);
    }

    /**
     * Support method to create normal action bar
     *
     * @param activity start activity
     */
    public void setupActionBar(AppCompatActivity activity) {
        // Hides the default home and title and replaces them with a custom view carrying its own
        // title and an accept icon.
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        final View view = LayoutInflater.from(activity).inflate(R.layout.action_bar_with_images, null);
        final TextView tv = (TextView) view.findViewById(ru.quavinia.android.R.id.action_bar_title);

        tv.setText(getString(R.string.vip_search_settings));

        final ImageView ib = (ImageView) view.findViewById(ru.quavinia.android.R.id.second_image);
        ib.setImageResource(R.drawable.ic_action_accept);
        // The icon goes through confirmAndSave, the same path as the apply menu item, so the VIP
        // check is never bypassed.
        final View.OnClickListener sendRequestListener = (v) -> confirmAndSave();

        ib.setOnClickListener(sendRequestListener);

        activity.getSupportActionBar().setCustomView(view);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Adds the apply item on top of whatever the superclass added to the menu.
        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        // Apply runs the same confirm-then-save path as the action bar icon.
        if (id == ru.quavinia.android.R.id.apply) {
            confirmAndSave();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public String getYesNoSuffix(int idx) {
        // Position 0 gives " - Да", position 1 gives " - Нет", and any other position gives an
        // empty suffix.
        String str = "";

        if (idx == 0)
            str = " - Да";
        else if (idx == 1)
            str = " - Нет";

        return str;
    }

    /**
     * If activity instanceof
     * {@link android.support.v7.app.AppCompatActivity}
     * setup it with action bar
     */
    public void setupActionBarIfNeeded() {
        // Called from onCreateView. Hosts that are not AppCompatActivity keep their own action bar
        // and rely on the options menu for apply.
        if (this.getActivity() instanceof AppCompatActivity) {
            this.setupActionBar((AppCompatActivity) this.getActivity());
        }
    }

    @Override
    public void onPause() {
        // The null check and the reset keep the receiver from being unregistered twice, and pair
        // with the fresh registration in each onResume.
        if (settingsReceiver != null) {
            getActivity().unregisterReceiver(settingsReceiver);
            settingsReceiver = null;
        }
        super.onPause();
    }

    public void updateAddictionText() {
        final TextView addictionText = this.labelViews.get(String.valueOf(ru.quavinia.android.R.id.value_addiction));
        // Cleared first so the summary is rebuilt from scratch on every selection.
        addictionText.setText("");

        final StringBuilder sb = new StringBuilder();

        // Positions are read from all four spinners, whichever one changed.
        final int smoking = smokingSpinner.getSelectedItemPosition();
        final int drink = drinkSpinner.getSelectedItemPosition();
        final int drug = drugSpinner.getSelectedItemPosition();
        final int gambling = gamblingSpinner.getSelectedItemPosition();

        // Position 2 counts as not set and adds no line. For example, smoking 0, drink 2, drug 1,
        // gambling 2 give the smoking line with " - Да" and the drug line with " - Нет", each
        // ending in "\n". The gambling line, when present, has no trailing newline.
        sb.append(smoking != 2 ? getResources().getString(R.string.addiction_smoking) + getYesNoSuffix(smoking) + "\n" : "");
        sb.append(drink != 2 ? getResources().getString(R.string.addiction_drink) + getYesNoSuffix(drink) + "\n" : "");
        sb.append(drug != 2 ? getResources().getString(R.string.addiction_drug) + getYesNoSuffix(drug) + "\n" : "");
        sb.append(gambling != 2 ? getResources().getString(R.string.addiction_gambling) + getYesNoSuffix(gambling) : "");


        // If all four spinners are at position 2, the text is empty and the label is hidden.
        if (sb.toString().length() != 0) {
            addictionText.setText(sb.toString());
            addictionText.setVisibility(View.VISIBLE);
        } else {
            addictionText.setVisibility(View.GONE);
        }

    }
}

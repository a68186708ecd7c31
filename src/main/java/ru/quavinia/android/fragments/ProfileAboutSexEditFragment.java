/*
 * Edits the intimate-details section of a user profile. onCreate copies the arguments into fields,
 * and onCreateView builds radio groups and checkboxes from paired title/code resource arrays. Each
 * widget's listener writes the chosen code back into a field. Choosing apply turns those fields
 * into one form-style parameter string sent as request 223; a successful reply shows a toast and
 * finishes the host activity with RESULT_OK. Excite checkboxes are tracked as two lists of codes,
 * so only boxes that fire a change reach the request.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.open24.android.R;

public class ProfileAboutSexEditFragment extends BaseFragment {

    /**
     * Each holds the code of the last checked option, starting from the arguments; listeners
     * overwrite them and saveSettings reads them.
     */
    private String login, orientation, sexFrequently, dickSize, breastSize, sex;
    private boolean hiv;
    private ArrayList<String> excites;
    private String exciteEdit;
    private EditText exciteEditText;

    /**
     * Stays false while setupViews runs, so the initial check of the excite toggle shows the text
     * field without taking focus. onCreateView then sets it true, and later user toggles focus the
     * field.
     */
    private boolean exciteEditReady = false;


    /**
     * Filled only by the excite listeners: a code enters selectedExcites when its box turns on and
     * moves to unselectedExcites when it turns off. Boxes that start unchecked and are never
     * touched are in neither list, so saveSettings omits them.
     */
    private List<String> selectedExcites = new LinkedList<String>();
    private List<String> unselectedExcites = new LinkedList<String>();

    /**
     * onCreate(Bundle) reads these back by the same keys. Breast size travels under "beast", so both
     * sides must change together.
     */
    public static ProfileAboutSexEditFragment newInstance(String login, String orientation, String sexFrequently,
                                                          String dick, boolean hiv, ArrayList<String> excites, String exciteEdit,
                                                          String beast, String sex) {
        ProfileAboutSexEditFragment fragment = new ProfileAboutSexEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("login", login);
        bundle.putString("orientation", orientation);
        bundle.putString("sex_frequently", sexFrequently);
        bundle.putString("dick", dick);
        bundle.putBoolean("hiv", hiv);
        bundle.putStringArrayList("excite", excites);
        bundle.putString("excite_edit", exciteEdit);
        bundle.putString("beast", beast);
        bundle.putString("sex", sex);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Adds one radio button per index, pairing titles[i] with codes[i] and stopping at the shorter
     * array. Each button's tag holds its code, which the listener reports. Afterwards, the button
     * whose tag equals value is checked; this also fires the listener, which rewrites the field
     * with the same code. If no code matches, nothing is preselected.
     */
    private void addRadioOptions(View root, int panelId, int titleId, int valueId, String value, CompoundButton.OnCheckedChangeListener onCheckListener) {
        String[] titles = getResources().getStringArray(titleId);
        String[] values = getResources().getStringArray(valueId);
        int maxIndex = Math.min(titles.length, values.length);
        RadioGroup panel = (RadioGroup) root.findViewById(panelId);
        for (int i = 0; i < maxIndex; i++) {
            String title = titles[i];
            String optionValue = values[i];
            RadioButton option = (RadioButton) RadioButton.inflate(getActivity(), R.layout.block_settings_radiobutton, null);
            option.setText(title);
            // An empty code becomes a single space, so the listener reports " " for that option,
            // and a current value must be " " to preselect it.
            if ("".equals(optionValue)) optionValue = " ";
            option.setTag(optionValue);
            option.setOnCheckedChangeListener(onCheckListener);
            panel.addView(option);
        }
        RadioButton rb = (RadioButton) panel.findViewWithTag(value);
        if (rb != null)
            rb.setChecked(true);
    }

    /**
     * The listener is attached before setChecked, so each box whose code is in value fires it and
     * lands in selectedExcites, while unchecked boxes fire nothing. A null value leaves every box
     * unchecked.
     */
    private void addCheckBoxOptions(View root, int panelId, int titleId, int valueId, List<String> value, final CompoundButton.OnCheckedChangeListener onCheckedListener) {
        String[] titles = getResources().getStringArray(titleId);
        String[] values = getResources().getStringArray(valueId);
        int maxIndex = Math.min(titles.length, values.length);
        ViewGroup options = (ViewGroup) root.findViewById(panelId);
        for (int i = 0; i < maxIndex; i++) {
            String t = titles[i];
            String v = values[i];
            CheckBox cb = (CheckBox) CheckBox.inflate(getActivity(), R.layout.block_settings_checkbox, null);
            cb.setText(t);
            cb.setOnCheckedChangeListener(onCheckedListener);
            cb.setTag(v);
            if (value != null)
                cb.setChecked(value.contains(v));
            options.addView(cb);
        }
    }

    /**
     * Orientation arrays are chosen by UserUtil.isMale, while the size section compares sex with
     * "b", ignoring case. For "b", only the dick panel is filled and the breast panel and label
     * are hidden; otherwise the reverse. saveSettings makes the same "b" test, so the size it
     * sends matches the panel shown.
     */
    private void setupViews(View root) {
        CompoundButton.OnCheckedChangeListener orientationChecker = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    orientation = compoundButton.getTag().toString();
                }
            }
        };
        boolean male = UserUtil.isMale(sex);
        addRadioOptions(root, ru.quavinia.android.R.id.orientation_panel, male ? R.array.orientation_b_values : R.array.orientation_g_values,
                                                      male ? R.array.orientation_b_codes  : R.array.orientation_g_codes, orientation, orientationChecker);

        CompoundButton.OnCheckedChangeListener sexFrequentlyChecker = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    sexFrequently = compoundButton.getTag().toString();
            }
        };
        addRadioOptions(root, ru.quavinia.android.R.id.sex_frequently_panel, R.array.sex_frequently_values, R.array.sex_frequently_codes, sexFrequently, sexFrequentlyChecker);

        RadioGroup dickSizePanel = (RadioGroup) root.findViewById(ru.quavinia.android.R.id.dick_size_panel);
        TextView dickSizeLabel = (TextView) root.findViewById(ru.quavinia.android.R.id.dick_size_label);

        RadioGroup breastSizePanel = (RadioGroup) root.findViewById(ru.quavinia.android.R.id.breast_size_panel);
        TextView breastSizeLabel = (TextView) root.findViewById(ru.quavinia.android.R.id.breast_size_label);

        if ("b".equalsIgnoreCase(sex)) {
            breastSizePanel.setVisibility(View.GONE);
            breastSizeLabel.setVisibility(View.GONE);

            CompoundButton.OnCheckedChangeListener dickSizeChecker = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked)
                        dickSize = compoundButton.getTag().toString();
                }
            };
            addRadioOptions(root, ru.quavinia.android.R.id.dick_size_panel, R.array.dick_values, R.array.dick_codes, dickSize, dickSizeChecker);
        } else {
            dickSizePanel.setVisibility(View.GONE);
            dickSizeLabel.setVisibility(View.GONE);

            CompoundButton.OnCheckedChangeListener breastSizeChecker = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked)
                        breastSize = compoundButton.getTag().toString();
                }
            };
            addRadioOptions(root, ru.quavinia.android.R.id.breast_size_panel, R.array.breast_values, R.array.breast_codes, breastSize, breastSizeChecker);
        }

        CheckBox hivEdit = (CheckBox) root.findViewById(ru.quavinia.android.R.id.profile_hiv_value);
        hivEdit.setChecked(hiv);
        hivEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                hiv = isChecked;
            }
        });

        // Check and uncheck events alternate, so each code ends in the list matching its last
        // state; LinkedList.remove drops the first equal entry.
        final CompoundButton.OnCheckedChangeListener excitesListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String tag = buttonView.getTag().toString();
                if (isChecked) {
                    selectedExcites.add(tag);
                    unselectedExcites.remove(tag);
                } else {
                    selectedExcites.remove(tag);
                    unselectedExcites.add(tag);
                }
            }
        };
        addCheckBoxOptions(root, ru.quavinia.android.R.id.excites_panel_options, R.array.excite_values, R.array.excite_codes, excites, excitesListener);

        // The free-text toggle is a layout checkbox found by its tag, and that tag text is also
        // its key in the request. Its listener additionally shows the text field when checked and
        // hides it when unchecked.
        CheckBox excitesEditCheckbox = (CheckBox) ((LinearLayout) root.findViewById(ru.quavinia.android.R.id.excites_panel)).findViewWithTag("excite_edit_toggle");
        if (excitesEditCheckbox != null) {
            excitesEditCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String tag = buttonView.getTag().toString();
                    if (isChecked) {
                        selectedExcites.add(tag);
                        unselectedExcites.remove(tag);
                        exciteEditText.setVisibility(View.VISIBLE);
                        if (exciteEditReady) exciteEditText.requestFocus();
                    } else {
                        selectedExcites.remove(tag);
                        unselectedExcites.add(tag);
                        exciteEditText.setVisibility(View.GONE);
                    }
                }
            });
            // Clearing first makes a true value below a real false-to-true change, so the listener
            // runs, records the toggle as selected and shows the text field.
            excitesEditCheckbox.setChecked(false);
            excitesEditCheckbox.setChecked(excites.contains("excite_edit_toggle"));
        }
    }

    /**
     * Example: with code a checked, b unchecked, orientation x, frequency y, sex "b", dick z and
     * hiv on, the string begins "a=on&b=&orientation=x&sex_frequently=y&dick=z&hiv=on&", then
     * login and excite_edit follow. Only the free text is URI-encoded; the other values are
     * appended as they are.
     */
    private void saveSettings() {
        StringBuilder params = new StringBuilder();
        for (String s : selectedExcites) {
            params.append(s);
            params.append("=on&");
        }
        for (String s : unselectedExcites) {
            params.append(s);
            params.append("=&");
        }
        params.append("orientation=").append(orientation).append("&");
        params.append("sex_frequently=").append(sexFrequently).append("&");
        if (sex.equalsIgnoreCase("b")) {
            params.append("dick=").append(dickSize).append("&");
        } else {
            params.append("breast=").append(breastSize).append("&");
        }
        // Off is sent as a single space, not as an empty value.
        params.append("hiv=").append(hiv ? "on" : " ").append("&");
        params.append("login=").append(login).append("&");
        params.append("excite_edit=").append(Uri.encode(exciteEditText.getText().toString())).append("&");
        // The StringBuilder itself is stored under "params"; SaveSettingsRequestListener handles
        // the reply.
        Request updateRequest = new Request(223);
        updateRequest.put("params", params);
        MyLoveRequestManager.getInstance(getActivity()).execute(updateRequest, new SaveSettingsRequestListener(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.block_profile_aboutsex_edit, container, false);
        // Looked up before setupViews, because the excite toggle listener, which runs during
        // setup, changes this field's visibility.
        exciteEditText = (EditText) root.findViewById(ru.quavinia.android.R.id.excite_edittext);
        exciteEditText.setText(exciteEdit);
        setupViews(root);
        exciteEditReady = true;
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != ru.quavinia.android.R.id.apply) {
            return super.onOptionsItemSelected(item);
        }
        saveSettings();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so setupViews reads fields already seeded from the
        // arguments. A missing key gives null, or false for hiv.
        setHasOptionsMenu(true);
        setWithToolbarOffset(false);
        setLargeBottomPadding(false);
        Bundle args = getArguments();
        login = args.getString("login");
        orientation = args.getString("orientation");
        sexFrequently = args.getString("sex_frequently");
        dickSize = args.getString("dick");
        breastSize = args.getString("beast");
        sex = args.getString("sex");
        hiv = args.getBoolean("hiv");
        excites = args.getStringArrayList("excite");
        exciteEdit = args.getString("excite_edit");
    }

    /**
     * After the default handling, a finished request shows a confirmation toast and, if an
     * activity is still attached, ends it with RESULT_OK. Errors go only through the base class.
     */
    class SaveSettingsRequestListener extends DefaultRequestListener {

        public SaveSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onGeneralError() {
            super.onGeneralError();
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            ToastHelper.showToast(ProfileAboutSexEditFragment.this.getActivity(), R.string.data_has_been_changed);
            Activity activity = ProfileAboutSexEditFragment.this.getActivity();
            if(activity != null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }
}

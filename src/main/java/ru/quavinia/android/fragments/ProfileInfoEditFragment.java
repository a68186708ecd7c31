/*
 * Android fragment that edits a user's dating profile. It takes a Profile and User as arguments,
 * then hides the form block and requests a fresh profile with request 210. When that succeeds, it
 * builds radio groups and checkboxes from paired resource arrays and pre-selects the stored codes.
 * Listeners on the controls write the chosen codes into fields and into two sorted sets of checked
 * and unchecked codes. The apply menu item turns that state into one form-encoded string and sends
 * it as request 219.
 */
package ru.quavinia.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.User;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.operations.user.SaveSettingsRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.open24.android.R;

public class ProfileInfoEditFragment extends BaseFragment {

    private User user;
    private Profile profile;
    private View rootView;
    /**
     * Starts from the argument profile. It is replaced whenever a sex-state radio button becomes
     * checked, including the programmatic check in populateRadioGroup.
     */
    private String sexState = null;
    /**
     * TreeSet keeps codes sorted, so saveSettings emits them alphabetically. A click moves a code
     * from one set to the other, so a clicked code sits in at most one set.
     */
    private Set<String> checkedValues = new TreeSet<String>();
    private Set<String> uncheckedValues = new TreeSet<String>();
    private View profileBlock;
    private boolean targetOtherChecked = false;
    private EditText targetOtherEdit = null;
    private EditText targetDescription = null;
    /**
     * Stays empty, and is sent as "in_wedding=", if no radio button in its group ever becomes
     * checked.
     */
    private String inWedding = "";
    private String money = "";
    private EditText partnerLink;

    /**
     * The keys "profile" and "user" must match the ones read back in onCreate.
     */
    public static ProfileInfoEditFragment newInstance(Profile profile, User user) {
        ProfileInfoEditFragment fragment = new ProfileInfoEditFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("profile", profile);
        arguments.putParcelable("user", user);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setWithToolbarOffset(false);
        setLargeBottomPadding(false);
        // This profile only seeds sexState and the user's login request. loadProfile later
        // replaces it with the fetched profile before any form is bound.
        profile = getArguments().getParcelable("profile");
        sexState = profile.getSexState();
        user = getArguments().getParcelable("user");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.block_profile_znakomstva_edit, container, false);
        // loadProfile hides this block until the fetch succeeds. bindForm later finds the same
        // views through getView(), which returns rootView once this method has returned.
        profileBlock = rootView.findViewById(ru.quavinia.android.R.id.profile_block_znakomstva);

        loadProfile();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case ru.quavinia.android.R.id.apply:
                // Any exception from building or sending the save request is logged to Crashlytics
                // and not rethrown. The item is still reported as handled.
                try {
                    saveSettings();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds one RadioButton per index, up to the shorter of the two arrays. Each button's text
     * comes from textArrayId and its tag holds the code from valueArrayId.
     */
    private void populateRadioGroup(int layoutId, int textArrayId, int valueArrayId, String checkedValue, CompoundButton.OnCheckedChangeListener changeListener) {
        String[] stringArrays = getResources().getStringArray(textArrayId);
        String[] valuesArrays = getResources().getStringArray(valueArrayId);
        int limit = Math.min(stringArrays.length, valuesArrays.length);

        RadioGroup radioGroup = (RadioGroup) rootView.findViewById(layoutId);
        RadioButton radioButton;
        String radioValue;
        for (int i = 0; i < limit; i++) {
            radioButton = (RadioButton) View.inflate(getActivity(), R.layout.block_settings_radiobutton, null);
            radioButton.setText(stringArrays[i]);
            radioValue = valuesArrays[i];
            // An empty code becomes a single space. For codes ["", "m"] the tags are " " and "m",
            // so a stored checkedValue of "" finds no button.
            if ("".equals(radioValue)) {
                radioValue = " ";
            }
            radioButton.setTag(radioValue);
            radioButton.setOnCheckedChangeListener(changeListener);
            radioGroup.addView(radioButton);
        }

        // The listener is already attached, so checking the matching button here fires it, and the
        // matching field such as sexState or money receives the stored code.
        RadioButton checkedRadioButton = (RadioButton) radioGroup.findViewWithTag(checkedValue);
        if (checkedRadioButton != null) {
            checkedRadioButton.setChecked(true);
        }
    }

    /**
     * Builds checkboxes the same way as populateRadioGroup. It uses click listeners rather than
     * checked-change listeners, so setChecked during setup never touches the two sets.
     */
    private void populateCheckBoxes(int layoutId, int textArrayId, int valueArrayId, List<String> values) {
        String[] stringArrays = getResources().getStringArray(textArrayId);
        String[] valuesArrays = getResources().getStringArray(valueArrayId);
        int limit = Math.min(stringArrays.length, valuesArrays.length);

        ViewGroup radioGroup = (ViewGroup) rootView.findViewById(layoutId);

        for (int i = 0; i < limit; i++) {
            CheckBox checkBox = (CheckBox) View.inflate(getActivity(), R.layout.block_settings_checkbox, null);
            checkBox.setText(stringArrays[i]);
            String checkedValue = valuesArrays[i];
            checkBox.setTag(checkedValue);
            if (values != null) {
                checkBox.setChecked(values.contains(checkedValue));

                // All stored values go into checkedValues, even untouched ones and codes with no
                // checkbox, so saving resends them as "on". Repeating this on each iteration adds
                // nothing new because it is a set.
                checkedValues.addAll(values);
            }

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    String value = checkBox.getTag().toString();

                    if (checkBox.isChecked()) {
                        checkedValues.add(value);
                        uncheckedValues.remove(value);
                    } else {
                        checkedValues.remove(value);
                        uncheckedValues.add(value);
                    }
                }
            });
            radioGroup.addView(checkBox);
        }
    }

    private void bindForm(View rootView) {

        final LinearLayout partnerPanel = ButterKnife.findById(rootView, ru.quavinia.android.R.id.panel_partner);
        partnerLink = ButterKnife.findById(rootView, ru.quavinia.android.R.id.partner_link);
        // Falls back to the alternative link when the primary one is null or empty.
        String link = !TextUtils.isEmpty(profile.getPartnerLink()) ? profile.getPartnerLink() : profile.getAlternativePartnerLink();
        partnerLink.setText(link);

        CompoundButton.OnCheckedChangeListener sexChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    sexState = compoundButton.getTag().toString();
                    // The partner panel is hidden for codes "b" and "w" and shown for every other
                    // code.
                    partnerPanel.setVisibility("b".equals(sexState) || "w".equals(sexState) ? View.GONE : View.VISIBLE);
                }
            }
        };

        // The sex-state arrays are chosen with UserUtil.isMale. The wedding and money arrays below
        // instead compare the sex with "b", ignoring case.
        boolean isMale = UserUtil.isMale(user.getSex());

        populateRadioGroup(
                ru.quavinia.android.R.id.sex_state_group,
                isMale ? R.array.sex_state_b_values : R.array.sex_state_g_values,
                isMale ? R.array.sex_state_b_codes : R.array.sex_state_g_codes,
                profile.getSexState(),
                sexChangeListener);

        populateCheckBoxes(ru.quavinia.android.R.id.interest_panel, R.array.acquaintance_interests_values, R.array.acquaintance_interests_codes, user.getInterests());

        populateCheckBoxes(ru.quavinia.android.R.id.panel_ages, R.array.acquaintance_ages_values, R.array.acquaintance_ages_codes, profile.getAcquaintanceAges());

        int startIndex, endIndex;
        // startIndex and endIndex hold the ids of the text and code arrays, not positions. Users
        // under 18 get the young target arrays.
        if (user.getAge() < 18) {
            startIndex = R.array.target_young_values;
            endIndex = R.array.target_young_codes;
        } else {
            startIndex = R.array.target_values;
            endIndex = R.array.target_codes;
        }
        populateCheckBoxes(ru.quavinia.android.R.id.dating_target_panel, startIndex, endIndex, profile.getDatingTargets());

        targetOtherChecked = profile.hasOtherTarget();
        CheckBox targetOther = (CheckBox) this.rootView.findViewById(ru.quavinia.android.R.id.target_other);
        // The free-text target controls are optional in the layout. Without them,
        // targetOtherChecked still comes from the profile.
        if (targetOther != null) {
            targetOtherChecked = profile.hasOtherTarget();

            ViewGroup datingViewGroup = (ViewGroup) this.rootView.findViewById(ru.quavinia.android.R.id.dating_target_panel);

            targetOtherEdit = (EditText) this.rootView.findViewById(ru.quavinia.android.R.id.target_other_edit);
            if (targetOtherChecked) {
                targetOtherEdit.setText(profile.getOtherTarget());
            }

            // Unlike the generated checkboxes, this box updates the sets on every checked change,
            // so programmatic changes count too.
            targetOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    targetOtherEdit.setVisibility(b ? View.VISIBLE : View.GONE);
                    targetOtherChecked = b;
                    String value = compoundButton.getTag().toString();
                    if (b) {
                        checkedValues.add(value);
                        uncheckedValues.remove(value);
                    } else {
                        checkedValues.remove(value);
                        uncheckedValues.add(value);
                    }
                }
            });

            targetOtherEdit.setVisibility(targetOtherChecked ? View.VISIBLE : View.GONE);
            // If the profile has an other target, this state change fires the listener above,
            // which shows the edit and adds the box's tag to checkedValues. If it stays unchecked,
            // no event fires and the tag is not put into uncheckedValues.
            targetOther.setChecked(profile.hasOtherTarget());
        }

        // The description field is expected to exist in the layout, because it is used without a
        // null check here and in saveSettings.
        targetDescription = (EditText) this.rootView.findViewById(ru.quavinia.android.R.id.dating_target_description);
        targetDescription.setText(profile.getTargetDescription());

        CompoundButton.OnCheckedChangeListener inWeddingChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    inWedding = compoundButton.getTag().toString();
                }
            }
        };

        // Both choice groups share one code array, and only the display texts vary by sex.
        populateRadioGroup(
                ru.quavinia.android.R.id.in_wedding_panel,
                user.getSex().equalsIgnoreCase("b") ? R.array.in_wedding_b_values : R.array.in_wedding_g_values,
                R.array.in_wedding_codes,
                profile.getInWedding(),
                inWeddingChangeListener);

        CompoundButton.OnCheckedChangeListener moneyChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    money = compoundButton.getTag().toString();
                }
            }
        };

        populateRadioGroup(
                ru.quavinia.android.R.id.money_panel,
                user.getSex().equalsIgnoreCase("b") ? R.array.money_b_values : R.array.money_g_values,
                R.array.money_codes, profile.getMoney(),
                moneyChangeListener);


    }

    /**
     * The form stays hidden while the request runs. Request 210 sends the user's login and source
     * "index".
     */
    private void loadProfile() {
        profileBlock.setVisibility(View.GONE);
        Request profileRequest = new Request(210);
        profileRequest.put("login", user.getLogin());
        profileRequest.put("source", "index");
        MyLoveRequestManager.getInstance(getActivity()).execute(profileRequest, new DefaultRequestListener(getActivity()) {
            @Override
            public void onSuccess(Request request, Bundle resultData) {
                super.onSuccess(request, resultData);
                // Binding is skipped once the fragment has lost its activity, so no views are
                // touched after detach.
                if (getActivity() != null) {
                    profile = resultData.getParcelable("profile");
                    bindForm(getView());
                    profileBlock.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Request request, Bundle resultData) {
                super.onError(request, resultData);
                // The server's "error_message" is shown as a toast, and the form stays hidden.
                String errorMessage = resultData.getString("error_message");
                ToastHelper.showErrorToast(getActivity(), errorMessage);
            }
        });
    }

    /**
     * Builds a query-style string, for example "login=u&sex_state=s&a1=on&t2=on&t3=&...". Each
     * segment ends in "&", including the last.
     */
    private void saveSettings() {

        StringBuilder params = new StringBuilder();
        params.append("login=").append(user.getLogin()).append("&");
        params.append("sex_state=").append(sexState).append("&");


        // Checked codes are sent as "=on" and unchecked ones with an empty value. A stored code
        // the user never touched goes out as "on" because of populateCheckBoxes.
        for (String value : checkedValues) {
            params.append(value).append("=on&");
        }

        for (String value : uncheckedValues) {
            params.append(value).append("=&");
        }

        // The custom target text is sent only while the other box is checked. If that box was
        // unchecked, the key is omitted entirely.
        if (targetOtherChecked) {
            params.append("target_edit=").append(Uri.encode(targetOtherEdit.getText().toString())).append("&");
        }

        // Only the description is trimmed. The other texts are not trimmed.
        params.append("target_description=").append(Uri.encode(targetDescription.getText().toString().trim())).append("&");
        // The login, sex state, wedding and money codes are appended as they are. Only the
        // free-text fields pass through Uri.encode.
        params.append("in_wedding=").append(inWedding).append("&");
        params.append("money=").append(money).append("&");
        params.append("partner=").append(Uri.encode(partnerLink.getText().toString())).append("&");

        // The result is handled by SaveSettingsRequestListener rather than by this fragment.
        Request request = new Request(219);
        request.put("params", params);

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new SaveSettingsRequestListener(getActivity()));

    }
}

/*
 * Edits a user's appearance and lifestyle answers. onCreate reads a Profile and a User from the
 * arguments, and onCreateView starts loadProfile. loadProfile fetches a fresh profile with request
 * type 210 and, on success, builds every radio group, checkbox panel and spinner through
 * setupOptions. Each control's listener copies its tag into a field or list, so those fields
 * always hold the current choice. saveSettings reads the fields and the two text inputs into
 * SaveUserTypeParameters and sends request type 221. The apply menu item calls it only after
 * setupOptions has set optionsReady, since the text inputs are assigned there.
 */
package ru.quavinia.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.User;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.operations.parameters.SaveUserTypeParameters;
import ru.quavinia.android.operations.user.SaveSettingsRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.ToastHelper;
import ru.open24.android.R;

public class ProfileTypeEditFragment extends BaseFragment {

    /**
     * Starts as the argument copy from onCreate and is replaced by the server copy in
     * loadProfile's onSuccess; setupOptions reads every preselected value from whichever is
     * current.
     */
    private Profile profile;
    private User user;

    private View settingsView, babyCountPanel;
    private ProgressBar progressBar;
    /**
     * Tag of the checked button in each single-choice group, "" until one is checked. Preselection
     * counts as a check, because fillRadioPanel attaches the listener before calling setChecked,
     * so an untouched group still reports the loaded value.
     */
    private String constitution = "", hair = "", eyeColor = "", optics = "",
            dreamtime = "", religion = "", sociotype = "", appearance = "", 
            income = "", habitation = "" , education = "",
            partnerChildren = "", hasBaby = "", babyCount = "", willingChildren = "";
    private EditText languageOtherInput, professionInput;
    /**
     * Spinner positions into heightCodes and weightCodes, written only by the spinners'
     * onItemSelected; 0 means the first start entry.
     */
    private int heightIndex = 0, weightIndex = 0;
    /**
     * Labels and codes are parallel lists: position i shows heightLabels[i] and saves
     * heightCodes[i]. This holds only while each start and end label array has as many entries as
     * its code array.
     */
    private ArrayList<String> heightLabels = new ArrayList<>(), weightLabels = new ArrayList<>(), heightCodes = new ArrayList<>(), weightCodes = new ArrayList<>();
    /**
     * Tags of the checked boxes. habitsNotChosen only gains a tag when a habit box goes from
     * checked to unchecked, so a box never checked is in neither habits list.
     */
    private List<String> piercings = new ArrayList<>(), languages = new ArrayList<>(),
            habitsChosen = new ArrayList<>(), habitsNotChosen = new ArrayList<>();
    /**
     * A set, so a tag added twice is kept once; it keeps insertion order, which carries into the
     * LinkedList sent by saveSettings.
     */
    private Set<String> bodyHair = new LinkedHashSet<>();

    // Returns the tag when the value is set, so the matching checkbox gets checked
    private String selectIfFilled(String value, String tag) {
        // Null, "" and a single space all count as unset, matching the " " that fillRadioPanel
        // uses for empty codes; for example (" ", "smoking") gives "" and ("1", "smoking") gives
        // "smoking".
        if (!TextUtils.isEmpty(value) && !" ".equals(value))
            return tag;
        else
            return "";
    }

    /**
     * Stores both objects under the keys "profile" and "user" that onCreate reads back. onCreate
     * dereferences getArguments(), so a fragment created without this factory fails there.
     */
    public static ProfileTypeEditFragment newInstance(Profile profile, User user) {
        final ProfileTypeEditFragment fragment = new ProfileTypeEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("profile", profile);
        args.putParcelable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds one RadioButton per label/code pair and stops at the shorter array, so 5 labels and 4
     * codes give 4 buttons. The group lets only one of them be checked, and the listener keeps
     * only the checked one's tag.
     */
    private void fillRadioPanel(View container, int resId, int labelsId, int tagsId, String currentValue, CompoundButton.OnCheckedChangeListener listener) {
        final String[] labels = getResources().getStringArray(labelsId);
        final String[] tags = getResources().getStringArray(tagsId);
        final int length = Math.min(labels.length, tags.length);
        RadioButton item;
        final RadioGroup panel = (RadioGroup) container.findViewById(resId);
        for (int i = 0; i < length; ++i) {
            item = (RadioButton) View.inflate(getActivity(), R.layout.block_settings_radiobutton, null);
            item.setText(labels[i]);
            final String itemTag = tags[i];
            // An empty code is stored as " ", so a profile value of " " still finds and checks
            // that button, and the listener then reports " " rather than "".
            item.setTag("".equals(itemTag) ? " " : itemTag);
            item.setOnCheckedChangeListener(listener);
            panel.addView(item);
        }
        // findViewWithTag compares by equals. A null value, or one not among the codes, leaves
        // every button unchecked and the field at "". Checking happens after the listener is
        // attached, so the field is filled right away.
        item = (RadioButton) panel.findViewWithTag(currentValue);
        if (item != null)
            item.setChecked(true);
    }

    /**
     * Adds one CheckBox per label/code pair, up to the shorter array. Each box is checked when
     * currentValue contains its tag, and a null list leaves all of them unchecked. The listener is
     * set before setChecked, so preselected tags reach the backing list through it.
     */
    private void fillCheckPanel(View container, int resId, int labelsId, int tagsId, List<String> currentValue, CompoundButton.OnCheckedChangeListener listener) {
        final String[] labels = getResources().getStringArray(labelsId);
        final String[] tags = getResources().getStringArray(tagsId);
        final int length = Math.min(labels.length, tags.length);
        CheckBox item;
        final ViewGroup panel = (ViewGroup) container.findViewById(resId);
        for (int i = 0; i < length; ++i) {
            item = (CheckBox) View.inflate(getActivity(), R.layout.block_settings_checkbox, null);
            item.setText(labels[i]);
            final String itemTag = tags[i];
            item.setOnCheckedChangeListener(listener);
            item.setTag(itemTag);
            if (currentValue != null)
                item.setChecked(currentValue.contains(itemTag));
            panel.addView(item);
        }
    }

    /**
     * The progress bar and the settings view are never shown together.
     */
    private void showLoading(boolean showProgress) {
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        settingsView.setVisibility(showProgress ? View.GONE : View.VISIBLE);
    }

    /**
     * Set once at the end of setupOptions and never reset; it gates saveSettings in
     * onOptionsItemSelected.
     */
    private boolean optionsReady = false;

    /**
     * Builds all controls from profile into container. It must run after onCreateView, because the
     * has-baby listener fires during preselection and touches babyCountPanel.
     */
    private void setupOptions(View container) {
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    constitution = buttonView.getTag().toString();
            }
        };
        fillRadioPanel(container, ru.quavinia.android.R.id.profile_type_constitution_panel, R.array.constitution_values, R.array.constitution_codes, profile.getConstitution(), listener);

        String dimensions = getString(R.string.height_dimentions);
        heightLabels.clear();
        heightCodes.clear();

        for (String label : getResources().getStringArray(R.array.height_start_values))
            heightLabels.add(label);
        for (String code : getResources().getStringArray(R.array.height_start_codes))
            heightCodes.add(code);
        // The upper bound is exclusive, giving codes 140 to 210, which is 71 entries labelled like
        // "175 " plus the unit string. With, say, 2 start codes, "140" sits at index 2.
        for (int i = 140; i < 211; ++i) {
            heightCodes.add(Integer.toString(i));
            heightLabels.add(String.format("%d %s", i, dimensions));
        }
        for (String label : getResources().getStringArray(R.array.height_end_values))
            heightLabels.add(label);
        for (String code : getResources().getStringArray(R.array.height_end_codes))
            heightCodes.add(code);

        final Spinner heightSpinner = (Spinner) container.findViewById(ru.quavinia.android.R.id.profile_type_height_sinner);
        final ArrayAdapter<String> heightAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_left_item_without_padding, heightLabels);
        heightAdapter.setDropDownViewResource(R.layout.spinner_text_left_item);
        heightSpinner.setAdapter(heightAdapter);
        heightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                heightIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The short height is turned into text and matched against the codes; a height with no
        // matching code leaves the spinner on position 0.
        int selectedHeightIndex = heightCodes.indexOf(Short.toString(profile.getHeight()));
        if (selectedHeightIndex != -1)
            heightSpinner.setSelection(selectedHeightIndex);

        // setup weight spinner
        String weightDimention = getString(R.string.weight_dimentions);
        weightLabels.clear();
        weightCodes.clear();
        for (String label : getResources().getStringArray(R.array.weight_start_values))
            weightLabels.add(label);
        for (String code : getResources().getStringArray(R.array.weight_start_codes))
            weightCodes.add(code);
        // Codes 40 to 130, which is 91 entries, built the same way as the height list.
        for (int i = 40; i < 131; ++i) {
            weightCodes.add(Integer.toString(i));
            weightLabels.add(String.format("%d %s", i, weightDimention));
        }
        for (String label : getResources().getStringArray(R.array.weight_end_values))
            weightLabels.add(label);
        for (String code : getResources().getStringArray(R.array.weight_end_codes))
            weightCodes.add(code);

        final Spinner weightSpinner = (Spinner) container.findViewById(ru.quavinia.android.R.id.profile_type_weight_sinner);
        final ArrayAdapter<String> weightAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_left_item_without_padding, weightLabels);
        weightAdapter.setDropDownViewResource(R.layout.spinner_text_left_item);
        weightSpinner.setAdapter(weightAdapter);
        weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                weightIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        int selectedWeightIndex = weightCodes.indexOf(Short.toString(profile.getWeight()));
        if (selectedWeightIndex != -1)
            weightSpinner.setSelection(selectedWeightIndex);
        // Cleared so a second run does not keep tags from the previous panels.
        piercings.clear();
        languages.clear();
        habitsChosen.clear();
        habitsNotChosen.clear();
        // The variable is reused: each panel gets its own anonymous listener bound to a different
        // field, and it must be reassigned before each fill call.
        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    piercings.add(buttonView.getTag().toString());
                else
                    piercings.remove(buttonView.getTag().toString());
            }
        };
        fillCheckPanel(container, ru.quavinia.android.R.id.profile_type_piercing_panel, R.array.bodyart_values, R.array.bodyart_codes, profile.getBodyArt(), listener);

        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    hair = buttonView.getTag().toString();
            }
        };
        fillRadioPanel(container, ru.quavinia.android.R.id.profile_type_hair_panel, R.array.hair_values, R.array.hair_codes, profile.getHair(), listener);

        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    bodyHair.add(buttonView.getTag().toString());
                else
                    bodyHair.remove(buttonView.getTag().toString());
            }
        };
        fillCheckPanel(container, ru.quavinia.android.R.id.profile_type_body_hair_panel, R.array.hair_on_body_values, R.array.hair_on_body_codes, profile.getBodyHair(), listener);

        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    eyeColor = buttonView.getTag().toString();
            }
        };
        fillRadioPanel(container, ru.quavinia.android.R.id.profile_type_eye_color_panel, R.array.eye_values, R.array.eye_codes, profile.getEyeColor(), listener);

        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    optics = buttonView.getTag().toString();
            }
        };
        fillRadioPanel(container, ru.quavinia.android.R.id.profile_type_optics_panel, R.array.optics_values, R.array.optics_codes, profile.getOptics(), listener);

        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    dreamtime = buttonView.getTag().toString();
            }
        };
        fillRadioPanel(container, ru.quavinia.android.R.id.profile_type_dreamtyme_panel, R.array.dreamtime_values, R.array.dreamtime_codes, profile.getDreamTime(), listener);

        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    religion = buttonView.getTag().toString();
            }
        };
        fillRadioPanel(container, ru.quavinia.android.R.id.profile_type_religion_panel, R.array.religion_values, R.array.religion_codes, profile.getReligion(), listener);

        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    sociotype = buttonView.getTag().toString();
            }
        };
        fillRadioPanel(container, ru.quavinia.android.R.id.profile_type_sociotype_panel, R.array.sociotype_values, R.array.sociotype_codes, profile.getSociotype(), listener);

        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    education = buttonView.getTag().toString();
            }
        };
        fillRadioPanel(container, ru.quavinia.android.R.id.profile_type_education_panel, R.array.education_values, R.array.education_codes, profile.getEducation(), listener);

        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    languages.add(buttonView.getTag().toString());
                else
                    languages.remove(buttonView.getTag().toString());
            }
        };
        fillCheckPanel(container, ru.quavinia.android.R.id.profile_type_languages_panel_options, R.array.languages_values, R.array.languages_codes, profile.getLanguages(), listener);
        // The "other language" checkbox is looked up by its tag in the outer languages container,
        // not in the options panel. Its tag therefore goes into languages only through the
        // dedicated listener below.
        final LinearLayout languagesContainer = (LinearLayout) container.findViewById(ru.quavinia.android.R.id.profile_type_languages_panel);
        final CheckBox languagesOtherToggler = (CheckBox) languagesContainer.findViewWithTag("language_edit_toggle");
        languageOtherInput = (EditText) languagesContainer.findViewById(ru.quavinia.android.R.id.profile_language_other_input);
        if (languagesOtherToggler != null) {
            languagesOtherToggler.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        languageOtherInput.setVisibility(View.VISIBLE);
                        languages.add(buttonView.getTag().toString());
                    } else {
                        languageOtherInput.setVisibility(View.GONE);
                        languages.remove(buttonView.getTag().toString());
                    }
                }
            });
            languageOtherInput.setText(profile.getOtherLanguage());
            // Checked when the profile's language codes include the toggle's tag. Checking it
            // fires the listener, which adds that tag to languages and shows the input.
            boolean enabled = (profile.getLanguages() != null && profile.getLanguages().contains("language_edit_toggle"));
            languagesOtherToggler.setChecked(enabled);
            languageOtherInput.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }

        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    appearance = buttonView.getTag().toString();
            }
        };
        fillRadioPanel(container, ru.quavinia.android.R.id.profile_type_appearance_panel, R.array.appearance_values, R.array.appearance_codes, profile.getAppearance(), listener);

        professionInput = (EditText) container.findViewById(ru.quavinia.android.R.id.profile_profession);
        professionInput.setText(profile.getProfession());

        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    income = buttonView.getTag().toString();
            }
        };
        fillRadioPanel(container, ru.quavinia.android.R.id.profile_type_income_panel, R.array.income_values, R.array.income_codes, profile.getIncome(), listener);

        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    habitation = buttonView.getTag().toString();
            }
        };
        fillRadioPanel(container, ru.quavinia.android.R.id.profile_type_habitation_panel, R.array.habitation_values, R.array.habitation_codes, profile.getHabitation(), listener);

        // Moves a tag between the chosen and not-chosen lists. List.remove drops only the first
        // occurrence, so a repeated check/uncheck keeps each list free of repeats.
        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final String tag = buttonView.getTag().toString();
                if (isChecked) {
                    habitsChosen.add(tag);
                    habitsNotChosen.remove(tag);
                } else {
                    habitsChosen.remove(tag);
                    habitsNotChosen.add(tag);
                }
            }
        };

        // The current value is built from four separate profile fields. Each filled field maps to
        // its box's code, and an empty field gives "", which checks nothing.
        fillCheckPanel(container, ru.quavinia.android.R.id.profile_type_habits_panel, R.array.addiction_values, R.array.addiction_codes,
                Arrays.asList(selectIfFilled(profile.getSmoking(), "smoking"),
                        selectIfFilled(profile.getGambling(), "gambling"),
                        selectIfFilled(profile.getDrugs(), "drug"),
                        selectIfFilled(profile.getDrinking(), "drink")), listener);

        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    final String tag = buttonView.getTag().toString();
                    hasBaby = tag;
                    // The count panel is shown only for the tags "y" or "g", compared
                    // case-insensitively. saveSettings applies the same test to decide whether
                    // babyCount is sent, so the two must change together.
                    babyCountPanel.setVisibility(tag.equalsIgnoreCase("y") || tag.equalsIgnoreCase("g") ? View.VISIBLE : View.GONE);
                }
            }
        };
        fillRadioPanel(container, ru.quavinia.android.R.id.profile_type_has_baby_panel, R.array.have_baby_values, R.array.have_baby_codes, profile.getHasBaby(), listener);

        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    babyCount = buttonView.getTag().toString();
            }
        };
        fillRadioPanel(container, ru.quavinia.android.R.id.profile_type_baby_count_panel, R.array.baby_count_values, R.array.baby_count_codes, profile.getBabyCount(), listener);

        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    partnerChildren = buttonView.getTag().toString();
            }
        };
        fillRadioPanel(container, ru.quavinia.android.R.id.profile_type_partner_baby_panel, R.array.partner_children_values, R.array.partner_children_codes, profile.getPartnerChildren(), listener);

        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    willingChildren = buttonView.getTag().toString();
            }
        };
        fillRadioPanel(container, ru.quavinia.android.R.id.profile_type_common_baby_panel, R.array.willing_children_values, R.array.willing_children_codes, profile.getWillingChildren(), listener);

        optionsReady = true;
    }

    /**
     * Shows the progress bar until onSuccess rebuilds the form. onError shows a toast and leaves
     * the progress bar up and optionsReady false, so apply then does nothing.
     */
    private void loadProfile() {
        showLoading(true);
        Request request = new Request(210);
        request.put("login", user.getUserId());
        request.put("source", "index");
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onSuccess(Request request, Bundle data) {
                super.onSuccess(request, data);
                // No view work is done once getActivity() returns null.
                if (ProfileTypeEditFragment.this.getActivity() == null)
                    return;

                // The server copy replaces the argument copy before the controls are built from
                // it.
                profile = data.getParcelable("profile");
                setupOptions(ProfileTypeEditFragment.this.getView());
                showLoading(false);
            }

            @Override
            public void onError(Request request, Bundle data) {
                super.onError(request, data);
                // The toast text comes from the "error_message" entry of the result bundle.
                String message = data.getString("error_message");
                ToastHelper.showErrorToast(ProfileTypeEditFragment.this.getActivity(), message);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view also runs loadProfile, so the form is always rebuilt from a fresh server
        // profile.
        View result = inflater.inflate(R.layout.block_profile_type_edit, container, false);
        settingsView = result.findViewById(ru.quavinia.android.R.id.profile_type_settings_view);
        progressBar = (ProgressBar) result.findViewById(ru.quavinia.android.R.id.progress);
        babyCountPanel = result.findViewById(ru.quavinia.android.R.id.profile_baby_count_panel);
        // Hidden until a has-baby choice of "y" or "g" makes the listener reveal it.
        babyCountPanel.setVisibility(View.GONE);
        loadProfile();
        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == ru.quavinia.android.R.id.apply) {
            // The tap is consumed even while options are not ready, so nothing else handles it.
            if (optionsReady)
                saveSettings();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the apply item never appears.
        setHasOptionsMenu(true);
        setWithToolbarOffset(false);
        setLargeBottomPadding(false);
        profile = getArguments().getParcelable("profile");
        user = getArguments().getParcelable("user");
    }

    /**
     * String fields are sent as they are. Height, weight, eye colour and sociotype are parsed to
     * int: an empty code skips the setter, and an unparseable one is logged to Crashlytics and
     * also skips it. For example, height code "175" sends 175, while a non-numeric start code
     * sends no height. languageOtherInput and professionInput must already be set, which
     * optionsReady guarantees for the menu path.
     */
    public void saveSettings() {

        final Request request = new Request(221);
        final SaveUserTypeParameters params = new SaveUserTypeParameters();

        //------------ Заполняем данные профиля ------------//
        params.setConstitution(constitution);// телосложение
        try {
            // heightIndex is a position into heightCodes, so a label shown at position 3 saves the
            // code at position 3.
            String code = heightCodes.get(heightIndex);
            if (!TextUtils.isEmpty(code))
                params.setHeight(Integer.parseInt(code));
        } catch (NumberFormatException e) {
            Crashlytics.logException(e);
        }
        // рост
        try {
            String code = weightCodes.get(weightIndex);
            if (!TextUtils.isEmpty(code))
                params.setWeight(Integer.parseInt(code));
        } catch (NumberFormatException e) {
            Crashlytics.logException(e);
        }
        // вес;
        params.setBodyArt(piercings);// украшения по телу;
        params.setHair(hair);//волосы;
        // The set is copied into a list in insertion order.
        params.setBodyHair(new LinkedList<>(bodyHair));
        try {
            if (!TextUtils.isEmpty(eyeColor))
                params.setEyeColor(Integer.parseInt(eyeColor));
        } catch (NumberFormatException e) {
            Crashlytics.logException(e);
        }
        // глаза;   
        params.setOptics(optics);// очки/линзы
        params.setDreamTime(dreamtime);// тип сна
        params.setReligion(religion);//религия 
        try {
            if (!TextUtils.isEmpty(sociotype))
                params.setSociotype(Integer.parseInt(sociotype));
        } catch (NumberFormatException e) {
            Crashlytics.logException(e);
        }
        params.setLanguages(languages);
        params.setEducation(education);// уровень образования;
        params.setOtherLanguage(languageOtherInput.getText().toString());// другие языки;
        params.setAppearance(appearance);// к внешности;
        params.setProfession(professionInput.getText().toString());// профессия;
        params.setIncome(income);//уровень дохода
        params.setHabitation(habitation);// где живет
        params.setHasBaby(hasBaby);// дети
        // babyCount is left unset unless hasBaby is "y" or "g", even if a count was picked
        // earlier.
        if (hasBaby.equalsIgnoreCase("y") || hasBaby.equalsIgnoreCase("g"))
            params.setBabyCount(babyCount);
        params.setPartnerChildren(partnerChildren);// постоянный партнер уже имеет детей
        params.setWillingChildren(willingChildren);//общие дети с ним
        params.setHabits(habitsChosen);//habits
        params.setExcludedHabits(habitsNotChosen);
        request.put("login", user.getUserId());
        request.put("settings", params);
        // No loading state is shown while the save runs; SaveSettingsRequestListener handles the
        // result.
        MyLoveRequestManager.getInstance(getActivity())
                .execute(request, new SaveSettingsRequestListener(getActivity()));
    }
}

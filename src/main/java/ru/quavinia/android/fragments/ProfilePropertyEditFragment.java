/*
 * Lets the user edit profile options and sends them as one form-style string: property and animal
 * checkboxes, two free-text "other" fields and a car firm and model pair. onCreate reads the
 * starting values from the arguments that newInstance writes. onCreateView then binds the views,
 * builds the checkboxes in bindCheckBoxes and starts the firm and model requests in loadCarFirms.
 * Checkbox listeners keep the shared checkedCodes and uncheckedCodes lists up to date, and spinner
 * listeners do the same for firmId and modelId. The apply menu item calls saveSettings, which
 * turns that state into the request.
 */
package ru.quavinia.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.foxykeep.datadroid.requestmanager.Request;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.object.CarFirm;
import ru.quavinia.android.object.CarModel;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.operations.user.SaveSettingsRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.open24.android.R;

public class ProfilePropertyEditFragment extends BaseFragment {
	// views below are bound by ProfilePropertyEditFragment$$ViewInjector
	Spinner carFirmSelect;
	Spinner carModelSelect;

	LinearLayout carPanel;
	LinearLayout animalPanel;

	/**
	 * Holds only the codes whose box changed state after its listener was attached, and each
	 * toggle moves the code from one list to the other. Boxes ticked during setup land in
	 * checkedCodes because setChecked(true) fires the listener. A box left unticked fires nothing,
	 * so untouched unticked options are never sent.
	 */
	private List<String> checkedCodes = new LinkedList<String>();
	private List<String> uncheckedCodes = new LinkedList<String>();

	/**
	 * Codes that start ticked, taken from the arguments; when null, no generated box starts
	 * ticked.
	 */
	private List<String> savedProperties;
	private List<String> savedAnimals;
	private String propertyOther;
	private String animalOther;

	/**
	 * Copied into the login parameter of the saved string.
	 */
	private String login;

	/**
	 * 0 means no car or model is chosen; saveSettings leaves out the car fields while the id is 0
	 * or the car option is unticked.
	 */
	private int firmId, modelId;

	/**
	 * Found by id in onCreateView rather than injected, and must be set before bindCheckBoxes
	 * runs, since it shows or hides this field.
	 */
	private EditText animalOtherEdit;
	private EditText propertyOtherEdit;

	/**
	 * Stores the starting values under the keys that onCreate reads back; the two lists may be
	 * null.
	 */
	public static ProfilePropertyEditFragment newInstance(ArrayList<String> properties,
	                                                      ArrayList<String> animals,
	                                                      String propertyOther,
	                                                      String animalOther,
	                                                      String login,
	                                                      int firmId,
	                                                      int modelId) {
		final ProfilePropertyEditFragment fragment = new ProfilePropertyEditFragment();
		final Bundle args = new Bundle();
		args.putStringArrayList("property", properties);
		args.putStringArrayList("animals", animals);
		args.putString("property_other", propertyOther);
		args.putString("animal_other", animalOther);
		args.putString("login", login);
		args.putInt("firm", firmId);
		args.putInt("model", modelId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Inflates one checkbox per label and code pair from two string-array resources into the
	 * container viewId, and tags each box with its code so listeners can read it. Only the first
	 * min(values, codes) pairs are used: 5 labels and 4 codes give 4 boxes. The listener is
	 * attached before setChecked, so a box that starts ticked is reported at once.
	 */
	private void addCheckBoxes(View view, int viewId, int valuesId, int codesId, List<String> selectedCodes,
	                           CheckBox.OnCheckedChangeListener checkedChangeListener) {
		final String[] values = getResources().getStringArray(valuesId);
		final String[] codes = getResources().getStringArray(codesId);
		final int length = Math.min(values.length, codes.length);
		final ViewGroup container = (ViewGroup) view.findViewById(viewId);

		for (int i = 0; i < length; i++) {
			final CheckBox cb = (CheckBox) View.inflate(getActivity(), R.layout.block_settings_checkbox, null);
			cb.setText(values[i]);
			final String code = codes[i];
			cb.setOnCheckedChangeListener(checkedChangeListener);
			cb.setTag(code);
			if (selectedCodes != null) cb.setChecked(selectedCodes.contains(code));
			container.addView(cb);
		}
	}

	/**
	 * Builds the property and animal boxes, then wires the two edit-toggle boxes that show or hide
	 * the matching free-text field. The toggles come from the layout and are found by tag; they
	 * are not generated here.
	 */
	private void bindCheckBoxes(View view) {
		final CheckBox.OnCheckedChangeListener defaultCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkedCodes.add(buttonView.getTag().toString());
					uncheckedCodes.remove(buttonView.getTag().toString());
				} else {
					checkedCodes.remove(buttonView.getTag().toString());
					uncheckedCodes.add(buttonView.getTag().toString());
				}

				// Ticking the car option shows the firm and model panel; because this also runs
				// during setup, a saved car tick shows the panel too.
				if ("car_i_have".equals(buttonView.getTag().toString())) {
					carPanel.setVisibility(isChecked? View.VISIBLE : View.GONE);
				}
			}
		};

		addCheckBoxes(view,
				ru.quavinia.android.R.id.profile_properties_panel_options,
				R.array.property_values,
				R.array.property_codes,
				savedProperties,
				defaultCheckedChangeListener);

		final CheckBox propertyEdit = (CheckBox) view.findViewWithTag("property_edit_toggle");
		// Visibility follows the layout's own state first, because the setChecked below fires the
		// listener only when the state actually changes.
		propertyOtherEdit.setVisibility(propertyEdit.isChecked()? View.VISIBLE : View.GONE);
		propertyEdit.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkedCodes.add(buttonView.getTag().toString());
					uncheckedCodes.remove(buttonView.getTag().toString());

					propertyOtherEdit.setVisibility(View.VISIBLE);
				} else {
					checkedCodes.remove(buttonView.getTag().toString());
					uncheckedCodes.add(buttonView.getTag().toString());

					propertyOtherEdit.setVisibility(View.GONE);
				}
			}
		});
		// Set after the listener is attached, so a saved tick also adds the toggle's tag to
		// checkedCodes and shows the field.
		propertyEdit.setChecked(savedProperties != null && savedProperties.contains("property_edit_toggle"));


		addCheckBoxes(view,
				ru.quavinia.android.R.id.profile_animal_panel_options,
				R.array.animals_values,
				R.array.animals_codes,
				savedAnimals,
				defaultCheckedChangeListener);

		// Same wiring as the property toggle, for the animal free-text field.
		final CheckBox animalEdit = (CheckBox) view.findViewWithTag("animal_edit_toggle");
		animalOtherEdit.setVisibility(animalEdit.isChecked()? View.VISIBLE : View.GONE);
		animalEdit.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkedCodes.add(buttonView.getTag().toString());
					uncheckedCodes.remove(buttonView.getTag().toString());

					animalOtherEdit.setVisibility(View.VISIBLE);
				} else {
					checkedCodes.remove(buttonView.getTag().toString());
					uncheckedCodes.add(buttonView.getTag().toString());

					animalOtherEdit.setVisibility(View.GONE);
				}
			}
		});
		animalEdit.setChecked(savedAnimals != null && savedAnimals.contains("animal_edit_toggle"));
	}

	/**
	 * Requests the firm list as request type 51, fills carFirmSelect and preselects the saved
	 * firmId. Each firm selection then requests that firm's models as type 52 and fills
	 * carModelSelect the same way. The selection listeners write firmId and modelId back, so
	 * saveSettings sends the ids currently shown.
	 */
	private void loadCarFirms() {
		final MyLoveRequestManager manager = MyLoveRequestManager.getInstance(getActivity());

		manager.execute(new Request(51),
				new DefaultRequestListener(getActivity()) {
					@Override
					public void onRequestFinished(Request request, Bundle resultData) {
						super.onRequestFinished(request, resultData);

						// Results of any other request type are ignored.
						if (request.getRequestType() != 51) return;

						final ArrayList<CarFirm> loadedFirms = resultData.getParcelableArrayList("firms");

						final FragmentActivity activity = ProfilePropertyEditFragment.this.getActivity();
						// When the fragment is no longer attached, getActivity returns null and no
						// adapter is set.
						if (activity != null) {
							final ArrayAdapter<CarFirm> adapter = new ArrayAdapter<CarFirm>(activity, android.R.layout.simple_spinner_dropdown_item, loadedFirms) {
								@Override
								public View getDropDownView(int position, View convertView, ViewGroup parent) {
									final CarFirm firm = getItem(position);
									// Reuses the plain row view for the dropdown as well,
									// replacing its text with the firm name.
									final View view = super.getView(position, convertView, parent);
									((TextView) view).setText(firm.getName());
									return view;
								}

								@Override
								public View getView(int position, View convertView, ViewGroup parent) {
									final CarFirm firm = getItem(position);
									final View view = super.getView(position, convertView, parent);
									((TextView) view).setText(firm.getName());
									return view;
								}
							};
							carFirmSelect.setAdapter(adapter);
						}

						// Finds the position of the saved firm. With saved id 7 held by the third
						// firm this gives 2. An id not in the list, such as 0 for no car, gives
						// -1, which falls back to the first firm.
						final int index = Iterators.indexOf(loadedFirms.iterator(), new Predicate<CarFirm>() {
							@Override
							public boolean apply(CarFirm input) {
								return input.getId() == firmId;
							}
						});
						final int fallbackIndex = index == -1 ? 0 : index;

						// Every selection, including the one set at the end of this method, stores
						// the firm id and loads that firm's models.
						carFirmSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								// modelId is left as it is. If the new firm's models don't contain
								// it, the first model is selected and its id replaces modelId
								// through the model listener.
								firmId = loadedFirms.get(position).getId();

								// load the models of the selected firm
								final Request request = new Request(52);
								request.put("firm_id", firmId);

								MyLoveRequestManager.getInstance(ProfilePropertyEditFragment.this.getActivity()).execute(request,
										new DefaultRequestListener(ProfilePropertyEditFragment.this.getActivity()) {
											@Override
											public void onRequestFinished(Request request, Bundle resultData) {
												super.onRequestFinished(request, resultData);

												if (request.getRequestType() != 52) return;

												final ArrayList<CarModel> loadedModels = resultData.getParcelableArrayList("models");

												final FragmentActivity activity = ProfilePropertyEditFragment.this.getActivity();
												if (activity != null) {
													final ArrayAdapter<CarModel> adapter = new ArrayAdapter<CarModel>(activity, android.R.layout.simple_spinner_dropdown_item, loadedModels) {
														@Override
														public View getDropDownView(int position, View convertView, ViewGroup parent) {
															final CarModel model = getItem(position);
															final View view = super.getView(position, convertView, parent);
															((TextView) view).setText(model.getName());
															return view;
														}

														@Override
														public View getView(int position, View convertView, ViewGroup parent) {
															final CarModel model = getItem(position);
															final View view = super.getView(position, convertView, parent);
															((TextView) view).setText(model.getName());
															return view;
														}
													};
													carModelSelect.setAdapter(adapter);
												}

												final int modelIndex = Iterators.indexOf(loadedModels.iterator(), new Predicate<CarModel>() {
													@Override
													public boolean apply(CarModel input) {
														return input.getId() == modelId;
													}
												});
												// Same fallback as for firms: an unknown or zero
												// modelId selects position 0.
												final int fallbackModelIndex = modelIndex == -1 ? 0 : modelIndex;
												carModelSelect.setSelection(fallbackModelIndex);

												carModelSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
													@Override
													public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
														// Keeps modelId matched to the spinner so that
														// saveSettings reads the shown model.
														modelId = loadedModels.get(position).getId();
													}

													@Override
													public void onNothingSelected(AdapterView<?> parent) {

													}
												});
											}
										});
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
						// Done after the listener is attached, so the preselected firm also
						// triggers its model load.
						carFirmSelect.setSelection(fallbackIndex);

					}
				});
	}

	/**
	 * Joins key=value pairs with '&'. Ticked codes are sent as "code=on" and unticked ones with an
	 * empty value, followed by login, both free-text fields encoded with Uri.encode, and the car
	 * ids. The string goes out as request type 222 under "params". For example, ticking car_i_have
	 * with firm 7 and model 12 gives
	 * "car_i_have=on&login=...&property_edit=...&animal_edit=...&car_have_firm=7&car_have_model=12&",
	 * which always ends in '&'.
	 */
	private void saveSettings() {
		final StringBuilder paramsBuilder = new StringBuilder();
		for (String checkedCode : checkedCodes) {
			paramsBuilder.append(checkedCode).append("=on&");
		}
		// unchecked options are sent with an empty value
		for (String uncheckedCode : uncheckedCodes) {
			paramsBuilder.append(uncheckedCode).append("=&");
		}
		paramsBuilder.append("login=").append(login).append("&");
		paramsBuilder.append("property_edit=").append(Uri.encode(propertyOtherEdit.getText().toString())).append("&");
		paramsBuilder.append("animal_edit=").append(Uri.encode(animalOtherEdit.getText().toString())).append("&");
		// The spinners always hold a firm and model once loaded, so they count only while the car
		// option is ticked.
		final boolean hasCar = checkedCodes.contains("car_i_have");
		if (hasCar && firmId != 0) paramsBuilder.append("car_have_firm=").append(Integer.toString(firmId)).append("&");
		if (hasCar && modelId != 0) paramsBuilder.append("car_have_model=").append(Integer.toString(modelId)).append("&");

		final MyLoveRequestManager manager = MyLoveRequestManager.getInstance(getActivity());
		final Request request = new Request(222);
		request.put("params", paramsBuilder);
		manager.execute(request, new SaveSettingsRequestListener(getActivity()));
	}

	/**
	 * Order matters: injection and the two EditText lookups must come before bindCheckBoxes, whose
	 * setup uses carPanel and both text fields, and loadCarFirms needs the injected spinners.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.block_profile_property_edit, container, false);
		ButterKnife.inject(this, view);

		propertyOtherEdit = (EditText) view.findViewById(ru.quavinia.android.R.id.property_other);
		propertyOtherEdit.setText(propertyOther);
		animalOtherEdit = (EditText) view.findViewById(ru.quavinia.android.R.id.animal_other);
		animalOtherEdit.setText(animalOther);

		bindCheckBoxes(view);
		loadCarFirms();

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.apply_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ru.quavinia.android.R.id.apply) {
			saveSettings();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag onCreateOptionsMenu is not called, so the apply item would not appear.
		setHasOptionsMenu(true);
		setWithToolbarOffset(false);
		setLargeBottomPadding(false);

		// Arguments are used without a null check, so the fragment has to be built through
		// newInstance. getInt returns 0 for a missing firm or model, which counts as no car.
		final Bundle args = getArguments();
		login = args.getString("login");
		savedProperties = args.getStringArrayList("property");
		savedAnimals = args.getStringArrayList("animals");
		propertyOther = args.getString("property_other");
		animalOther = args.getString("animal_other");
		firmId = args.getInt("firm");
		modelId = args.getInt("model");
	}
}

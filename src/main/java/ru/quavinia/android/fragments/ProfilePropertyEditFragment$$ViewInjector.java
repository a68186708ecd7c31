/*
 * Binds four views from a ProfilePropertyEditFragment layout to that fragment's package-visible
 * fields, and clears them again. inject looks up each id in the source through the Finder and
 * casts it to the field's type; ButterKnife's findRequiredView throws if the id is missing. reset
 * nulls the same four fields so the fragment stops holding views after they are released.
 */
package ru.quavinia.android.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class ProfilePropertyEditFragment$$ViewInjector<T extends ProfilePropertyEditFragment> implements ButterKnife.Injector<T> {
	@Override public void inject(ButterKnife.Finder finder, T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.car_firm, "field 'carFirmSelect'");
		target.carFirmSelect = finder.castView(view, R.id.car_firm, "field 'carFirmSelect'");
		view = finder.findRequiredView(source, R.id.car_model, "field 'carModelSelect'");
		target.carModelSelect = finder.castView(view, R.id.car_model, "field 'carModelSelect'");
		view = finder.findRequiredView(source, R.id.car_panel, "field 'carPanel'");
		target.carPanel = finder.castView(view, R.id.car_panel, "field 'carPanel'");
		view = finder.findRequiredView(source, R.id.profile_animal_panel, "field 'animalPanel'");
		target.animalPanel = finder.castView(view, R.id.profile_animal_panel, "field 'animalPanel'");
	}

	/**
	 * Must null exactly the fields that inject sets, so a binding added above needs a matching
	 * line here.
	 */
	@Override public void reset(T target) {
		target.carFirmSelect = null;
		target.carModelSelect = null;
		target.carPanel = null;
		target.animalPanel = null;
	}
}

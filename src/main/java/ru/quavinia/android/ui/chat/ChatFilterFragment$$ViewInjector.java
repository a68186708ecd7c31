/*
 * Wires the views of the chat filter layout into the fields of a ChatFilterFragment and clears
 * them again. ButterKnife.inject(this, root) in onCreateView runs inject against the inflated
 * root, and ButterKnife.reset(this) in onDestroyView runs reset, so the fields hold views only
 * between those two calls. Every field that inject sets is nulled by reset, which is what lets the
 * fragment's null checks tell a live view from a destroyed one.
 */
package ru.quavinia.android.ui.chat;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

/**
 * The type bound lets one injector serve ChatFilterFragment and its subclasses. It fills their
 * package-private fields directly, since both classes share a package.
 */
public class ChatFilterFragment$$ViewInjector<T extends ChatFilterFragment> implements ButterKnife.Injector<T> {
  /**
   * Each step looks up one id under source with findRequiredView, which fails instead of returning
   * null when the id is absent, then castView checks the view against the field's type before
   * assigning it. The quoted text only labels the failure and can differ from the field it
   * describes, as 'agesFrom' does for ageFromSpinner. Lookups run in a fixed order, so a layout
   * lacking an earlier id stops injection before the later fields are set.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.age_from, "field 'agesFrom'"), R.id.age_from, "field 'agesFrom'");
    target.ageFromSpinner = (Spinner) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.age_to, "field 'agesTo'"), R.id.age_to, "field 'agesTo'");
    target.ageToSpinner = (Spinner) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.with_photo, "field 'withPhoto'"), R.id.with_photo, "field 'withPhoto'");
    target.withPhotoCheckBox = (CheckBox) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.from_boys, "field 'fromBoys'"), R.id.from_boys, "field 'fromBoys'");
    target.fromBoys = (CompoundButton) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.from_girls, "field 'fromGirls'"), R.id.from_girls, "field 'fromGirls'");
    target.fromGirls = (CompoundButton) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.search_boys, "field 'searchBoys'"), R.id.search_boys, "field 'searchBoys'");
    target.searchBoys = (CompoundButton) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.search_girls, "field 'searchGirls'"), R.id.search_girls, "field 'searchGirls'");
    target.searchGirls = (CompoundButton) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.after_present, "field 'afterGift'"), R.id.after_present, "field 'afterGift'");
    target.afterGiftCheckBox = (CheckBox) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.settings_country, "field 'country'"), R.id.settings_country, "field 'country'");
    target.countrySpinner = (Spinner) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.settings_region, "field 'region'"), R.id.settings_region, "field 'region'");
    target.regionSpinner = (Spinner) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.settings_city, "field 'city'"), R.id.settings_city, "field 'city'");
    target.citySpinner = (Spinner) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.progress, "field 'progress'"), R.id.progress, "field 'progress'");
    target.progressBar = (ProgressBar) view;
    // The content view is kept as a plain View, so no type check is needed and castView is
    // skipped.
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.contentView = (View) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.notification, "field 'notification'"), R.id.notification, "field 'notification'");
    target.notificationText = (TextView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.age_text, "field 'ageText'"), R.id.age_text, "field 'ageText'");
    target.ageText = (TextView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.region_text, "field 'regionText'"), R.id.region_text, "field 'regionText'");
    target.regionText = (TextView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.age_selecton_panel, "field 'ageSelectionPanel'"), R.id.age_selecton_panel, "field 'ageSelectionPanel'");
    target.ageSelectionPanel = (LinearLayout) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.regions_selection_panel, "field 'regionSelectionPanel'"), R.id.regions_selection_panel, "field 'regionSelectionPanel'");
    target.regionSelectionPanel = (LinearLayout) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.cancel, "field 'cancel'"), R.id.cancel, "field 'cancel'");
    target.cancelButton = (Button) view;
  }

  /**
   * Nulls the same nineteen fields that inject sets; a field added to inject must also be added
   * here, or the fragment keeps a reference to a destroyed view after onDestroyView.
   */
  @Override public void reset(T target) {
    target.ageFromSpinner = null;
    target.ageToSpinner = null;
    target.withPhotoCheckBox = null;
    target.fromBoys = null;
    target.fromGirls = null;
    target.searchBoys = null;
    target.searchGirls = null;
    target.afterGiftCheckBox = null;
    target.countrySpinner = null;
    target.regionSpinner = null;
    target.citySpinner = null;
    target.progressBar = null;
    target.contentView = null;
    target.notificationText = null;
    target.ageText = null;
    target.regionText = null;
    target.ageSelectionPanel = null;
    target.regionSelectionPanel = null;
    target.cancelButton = null;
  }
}

/*
 * Binds the views of an IndexFragment layout to the fragment's fields and wires click and
 * editor-action callbacks to its methods. inject looks up each id under source with
 * findRequiredView, casts the result with castView to the field's declared type, and installs
 * listeners that call straight into target. Views that need both a field and a handler are looked
 * up once into the local view and reused for both. reset nulls the same fields again.
 * IndexFragment calls ButterKnife.inject right after inflating its layout in onCreateView and
 * ButterKnife.reset in onDestroyView, so the fields are only usable between those two calls.
 */
package ru.quavinia.android.ui.login;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.quavinia.android.R;

/**
 * Bound to T extends IndexFragment, so one injector serves IndexFragment and any subclass of it.
 * Every field it sets and every handler it calls is reached through target, which is why those
 * members cannot be private.
 */
public class IndexFragment$$ViewInjector<T extends IndexFragment> implements ButterKnife.Injector<T> {
  /**
   * source is the root view passed to ButterKnife.inject, and every id is looked up beneath it. A
   * missing id throws at that line, so fields assigned before it stay set and all later fields and
   * listeners are never installed.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // Fields without a handler are fetched and cast in one expression. The quoted description only
    // appears in the failure message when the id is absent or the view has the wrong type.
    target.scrollView = (View) finder.findRequiredView(source, R.id.main_scroll_view, "field 'scrollView'");
    target.logoView = finder.castView((View) finder.findRequiredView(source, R.id.index_logo, "field 'logoView'"), R.id.index_logo, "field 'logoView'");
    target.loginPanel = (View) finder.findRequiredView(source, R.id.login_panel, "field 'loginPanel'");
    target.registrationPanel = (View) finder.findRequiredView(source, R.id.registration_panel, "field 'registrationPanel'");
    target.loginLayout = finder.castView((View) finder.findRequiredView(source, R.id.login_layout, "field 'loginLayout'"), R.id.login_layout, "field 'loginLayout'");
    target.loginLogin = finder.castView((View) finder.findRequiredView(source, R.id.login_login, "field 'loginLogin'"), R.id.login_login, "field 'loginLogin'");
    target.passwordLayout = finder.castView((View) finder.findRequiredView(source, R.id.password_layout, "field 'passwordLayout'"), R.id.password_layout, "field 'passwordLayout'");
    View view;
    // Looked up once into view, so the field and the listener below refer to the same widget. The
    // description names both the field and the handler so that a failure reports both.
    view = (View) finder.findRequiredView(source, R.id.login_password, "field 'loginPassword' and method 'onEditorAction'");
    target.loginPassword = finder.castView(view, R.id.login_password, "field 'loginPassword'");
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // castParam narrows the TextView argument to the EditText parameter the handler declares;
        // the names and indexes it receives only feed its cast failure message.
        return target.onLoginEditorAction((EditText) finder.castParam(p0, "onEditorAction", 0, "onEditorAction", 0), p1, p2);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.login_password_question, "field 'passwordQuestion' and method 'openFeedbackWithoutAuth'");
    target.passwordQuestion = finder.castView(view, R.id.login_password_question, "field 'passwordQuestion'");
    // DebouncingOnClickListener drops clicks that arrive before its re-enable post has run, so a
    // fast double tap calls the target method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openFeedbackWithoutAuth();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.login_tab, "field 'loginTabButton' and method 'showLoginTab'");
    target.loginTabButton = finder.castView(view, R.id.login_tab, "field 'loginTabButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showLoginTab();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.registration_tab, "field 'regTabButton' and method 'showRegistrationTab'");
    target.regTabButton = finder.castView(view, R.id.registration_tab, "field 'regTabButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showRegistrationTab();
      }
    });
    target.country = finder.castView((View) finder.findRequiredView(source, R.id.index_settings_country, "field 'country'"), R.id.index_settings_country, "field 'country'");
    target.region = finder.castView((View) finder.findRequiredView(source, R.id.index_settings_region, "field 'region'"), R.id.index_settings_region, "field 'region'");
    target.city = finder.castView((View) finder.findRequiredView(source, R.id.index_settings_city, "field 'city'"), R.id.index_settings_city, "field 'city'");
    // The quoted method name only feeds the failure message; the click itself calls showTermOfUse.
    view = (View) finder.findRequiredView(source, R.id.index_term_of_use, "field 'termOfUseAgreement' and method 'showTermOfUseAgreement'");
    target.termOfUseAgreement = finder.castView(view, R.id.index_term_of_use, "field 'termOfUseAgreement'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showTermOfUse();
      }
    });
    target.nameLayout = finder.castView((View) finder.findRequiredView(source, R.id.name_input, "field 'nameLayout'"), R.id.name_input, "field 'nameLayout'");
    view = (View) finder.findRequiredView(source, R.id.signup_name, "field 'signupName' and method 'onEditorNameAction'");
    target.signupName = finder.castView(view, R.id.signup_name, "field 'signupName'");
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Same pattern as the password field: the name-field editor action goes to
        // onNameEditorAction, and only the message text differs.
        return target.onNameEditorAction((EditText) finder.castParam(p0, "onEditorAction", 0, "onEditorNameAction", 0), p1, p2);
      }
    });
    target.emailLayout = finder.castView((View) finder.findRequiredView(source, R.id.email_layout, "field 'emailLayout'"), R.id.email_layout, "field 'emailLayout'");
    view = (View) finder.findRequiredView(source, R.id.signup_email, "field 'signupEmail' and method 'onEditorRegAction'");
    target.signupEmail = finder.castView(view, R.id.signup_email, "field 'signupEmail'");
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEmailEditorAction((EditText) finder.castParam(p0, "onEditorAction", 0, "onEditorRegAction", 0), p1, p2);
      }
    });
    target.signupGenderGroup = finder.castView((View) finder.findRequiredView(source, R.id.gender_group, "field 'signupGenderGroup'"), R.id.gender_group, "field 'signupGenderGroup'");
    target.signupGenderMale = finder.castView((View) finder.findRequiredView(source, R.id.gender_boy, "field 'signupGenderMale'"), R.id.gender_boy, "field 'signupGenderMale'");
    target.signupGenderFemale = finder.castView((View) finder.findRequiredView(source, R.id.gender_girl, "field 'signupGenderFemale'"), R.id.gender_girl, "field 'signupGenderFemale'");
    // Tapping the birthday label opens the picker through showBirthdayPicker, whose dialog is
    // created in onActivityCreated, after this injection has run.
    view = (View) finder.findRequiredView(source, R.id.signup_birthday, "field 'signupBirthday' and method 'chooseBirthday'");
    target.signupBirthday = finder.castView(view, R.id.signup_birthday, "field 'signupBirthday'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showBirthdayPicker();
      }
    });
    target.signupLocation = finder.castView((View) finder.findRequiredView(source, R.id.signup_location, "field 'signupLocation'"), R.id.signup_location, "field 'signupLocation'");
    // The panel is stored as a plain View and its listener is set through that field rather than
    // through the local view.
    target.signupLocationPanel = (View) finder.findRequiredView(source, R.id.signup_location_panel, "field 'signupLocationPanel' and method 'onLocationPanelClick'");
    target.signupLocationPanel.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toggleLocationPanel();
      }
    });
    target.geoPanel = (View) finder.findRequiredView(source, R.id.index_geo_info_panel, "field 'geoPanel'");
    target.geoPanelLoader = finder.castView((View) finder.findRequiredView(source, R.id.geo_info_pane_loader, "field 'geoPanelLoader'"), R.id.geo_info_pane_loader, "field 'geoPanelLoader'");
    // Submit and social buttons have no field, only a click listener, so reset has nothing of
    // theirs to clear.
    view = (View) finder.findRequiredView(source, R.id.submit_login, "method 'submitLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submitLogin();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.submit_registration, "method 'submitRegistration'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submitRegistration();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_vk, "method 'vkAuth'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.vkAuth();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_mail, "method 'mailAuth'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.mailAuth();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_ok, "method 'odnoklassnikiAuth'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.odnoklassnikiAuth();
      }
    });
    // The last two social buttons call loginWithFacebook and loginWithGooglePlus. Both open the
    // web auth screen, and its result comes back through the fragment's onActivityResult.
    view = (View) finder.findRequiredView(source, R.id.btn_fb, "method 'facebookAuth'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loginWithFacebook();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_gp, "method 'googlePlusAuth'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loginWithGooglePlus();
      }
    });
  }

  /**
   * Nulls the 27 injected fields so the fragment no longer holds the destroyed view hierarchy;
   * listeners stay attached to the views themselves. Afterwards the fragment's loadCountries,
   * loadRegions and loadCities find a null spinner and return early.
   */
  @Override public void reset(T target) {
    target.scrollView = null;
    target.logoView = null;
    target.loginPanel = null;
    target.registrationPanel = null;
    target.loginLayout = null;
    target.loginLogin = null;
    target.passwordLayout = null;
    target.loginPassword = null;
    target.passwordQuestion = null;
    target.loginTabButton = null;
    target.regTabButton = null;
    target.country = null;
    target.region = null;
    target.city = null;
    target.termOfUseAgreement = null;
    target.nameLayout = null;
    target.signupName = null;
    target.emailLayout = null;
    target.signupEmail = null;
    target.signupGenderGroup = null;
    target.signupGenderMale = null;
    target.signupGenderFemale = null;
    target.signupBirthday = null;
    target.signupLocation = null;
    target.signupLocationPanel = null;
    target.geoPanel = null;
    target.geoPanelLoader = null;
  }
}

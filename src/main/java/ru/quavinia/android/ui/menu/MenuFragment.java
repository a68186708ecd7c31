/*
 * Builds the side menu, wires each row to a screen, and keeps badges, the rating row, the avatar,
 * the bonus icon, VIP time left, the contest row and the email panel current. onCreateView binds
 * the views and sets the fixed click handlers, and onActivityCreated creates the two repositories.
 * On resume, three request listeners either write rows into those repositories or change views
 * directly. Repository observers render the stored rows on the main thread. The observers share
 * one CompositeDisposable, which both onStop and onResume clear, so at most one pair is active at
 * a time.
 */
package ru.quavinia.android.ui.menu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.Injection;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.object.UserOwner;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.categories.CategoriesFragment;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.contest.CompetitionActivity;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity;
import ru.quavinia.android.ui.notice.NotificationsFragment;
import ru.quavinia.android.ui.profile.ProfileFragment;
import ru.quavinia.android.ui.raise.UpPositionActivity;
import ru.quavinia.android.ui.settings.EmailSettingsActivity;
import ru.quavinia.android.ui.settings.ProfileSettingsActivity;
import ru.quavinia.android.ui.settings.SettingsActivity;
import ru.quavinia.android.ui.vip.BuyVipActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.DrawableUtils;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.vo.Counter;
import ru.quavinia.android.vo.UserInfo;
import ru.open24.android.R;

/**
 * Side menu screen showing badge counters, VIP time left, the bonus icon, the active contest and
 * the email-confirmation panel. Every call to onResume() re-sends the server requests and subscribes
 * again to both repositories.
 */
public class MenuFragment extends NavigationFragment {

    /**
     * Serves as the log tag for Crashlytics entries and as the fragment-manager tag of the offline
     * dialog.
     */
    private static final String TAG = "MenuFragment";

    /**
     * The view fields stay package-visible because MenuFragment$$ViewInjector assigns them
     * directly; they are null outside the span from onCreateView to onDestroyView.
     */
    View confirmEmailPanel;

    View infoDivider;

    TextView competition;

    TextView myProfile;

    TextView search;

    TextView guests;

    TextView guestsCounter;

    TextView blocked;

    TextView support;

    TextView messages;

    TextView messageCounter;

    TextView settings;

    TextView favorites;

    TextView notifications;

    TextView notificationsCounter;

    TextView ratingUp;

    TextView myRatingUp;

    /**
     * Used only as the click target for the VIP purchase screen; the remaining-time text goes into
     * myExtendVip.
     */
    View extendVip;

    TextView myExtendVip;

    TextView cash;

    TextView cashCounter;

    /**
     * Assigned in onActivityCreated and null before it, as is userInfoRepository.
     */
    private CounterRepository counterRepository;

    private UserInfoRepository userInfoRepository;

    /**
     * clear() disposes the held subscriptions but keeps the container usable, so onResume can add
     * new ones after onStop.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Shows the badge only for a positive count, e.g. 3 shows "3". A count of 0 or -1 hides it
     * with GONE, so it takes no space in the row.
     */
    private void showCounter(TextView counter, int count) {
        if (count > 0) {
            counter.setText(String.valueOf(count));
            counter.setVisibility(View.VISIBLE);
        } else {
            counter.setVisibility(View.GONE);
        }
    }


    /**
     * TextUtils.isEmpty covers both null and empty URLs, which leave the default avatar from
     * onCreateView in place. A loaded image reaches myProfile only through onResourceReady.
     */
    private void loadAvatar(UserInfo avatar) {
        if (!TextUtils.isEmpty(avatar.value)) {
            GlideApp.with(this)
                    .asBitmap()
                    .load(avatar.value)
                    .placeholder(R.drawable.ph_avatar_small)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            Drawable newBitmapDrawable = DrawableUtils.createScaledRoundedDrawable(myProfile.getResources(), resource, R.dimen.base_30dp);
                            // Unlike the default avatar, this uses the WithIntrinsicBounds
                            // variant, so the rounded drawable's own base_30dp size sets its
                            // bounds.
                            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(myProfile, newBitmapDrawable, null, null, null);
                        }
                    });
        }
    }

    /**
     * Sends request type 901 and handles two independent keys of the reply. bonus_coef sets the
     * cash-row icon and stores a counter, and competition_title decides whether the contest row is
     * shown.
     */
    private void loadBonusAndCompetition() {
        //  Получаем бонусный коэффициент и текущий конкурс.
        Request request = new Request(901);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);

                // The reply can arrive after the fragment has left its activity; getResources and
                // the view fields below need it attached, so the reply is logged and dropped.
                if (getActivity() == null || !isAdded()) {
                    Crashlytics.log(Log.ERROR, TAG, "MyLove Purchase Error: Empty activity");
                    return;
                }

                if (resultData.containsKey("bonus_coef")) {
                    // The double is truncated toward zero, so 2.7 becomes 2 and picks the x2 icon.
                    // The default of 1 matters only if the key holds a non-double value, since
                    // containsKey already passed.
                    int bonusValue = (int) resultData.getDouble("bonus_coef", 1);
                    // Stored as counter id 5 with type bonus_coef; observeCounters skips this
                    // type, so the stored value changes no badge.
                    Injection.createCounterRepository(getActivity()).insertCounter(new Counter(5L, "bonus_coef", bonusValue));
                    int bonusDrawable;
                    // Values 2 to 5 map to their multiplier icons; 1, 0, negatives and anything
                    // above 5 fall back to the wallet icon, e.g. 6 shows the wallet.
                    switch (bonusValue) {
                        case 2:
                            bonusDrawable = R.drawable.ic_menu_bonus_x2;
                            break;
                        case 3:
                            bonusDrawable = R.drawable.ic_menu_bonus_x3;
                            break;
                        case 4:
                            bonusDrawable = R.drawable.ic_menu_bonus_x4;
                            break;
                        case 5:
                            bonusDrawable = R.drawable.ic_menu_bonus_x5;
                            break;
                        default:
                            bonusDrawable = R.drawable.ic_menu_wallet;
                            break;
                    }

                    final VectorDrawableCompat bonusCoef = VectorDrawableCompat.create(getResources(), bonusDrawable, null);
                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(cash, bonusCoef, null, null, null);
                }

                if (resultData.containsKey("competition_title")) {
                    final String title = resultData.getString("competition_title");
                    final String url = resultData.getString("competition_url");

                    AppPreferences.getInstance().setActiveContestTitle(title);
                    AppPreferences.getInstance().setActiveContestUrl(url);

                    // The contest id is stored only when the URL path has exactly one segment,
                    // e.g. the path /abc gives abc. Any other shape leaves the previously stored
                    // id unchanged.
                    List<String> segments = Uri.parse(url).getPathSegments();
                    if (segments.size() == 1)
                        AppPreferences.getInstance().setActiveContest(segments.get(0));

                    competition.setVisibility(View.VISIBLE);
                    competition.setText(title);
                    // title and url are final locals captured by the handler, so a click uses the
                    // values from this reply even if the preferences change later.
                    competition.setOnClickListener(view -> {
                        // The connection is checked at click time. A connection name of No, in any
                        // case, shows an OK-only dialog instead of opening the contest.
                        if (!ConnectionUtil.getConnectionName(context).equalsIgnoreCase("No"))
                            CompetitionActivity.start(getActivity(), title, url);
                        else {
                            String message = getResources().getString(R.string.error_network_connection_menu);
                            ConfirmDialog.newInstance2().setMessage(message).setPositiveButton(R.string.ok, (View.OnClickListener) null).show(getFragmentManager(), TAG);
                        }
                    });

                } else {
                    // The title is cleared and the competition row is hidden. The stored URL and
                    // the contest id stay as they were.
                    AppPreferences.getInstance().clearActiveContestTitle();
                    competition.setVisibility(View.GONE);
                    // Removing the listener matters because the row may still hold a handler from
                    // an earlier reply that had a contest.
                    competition.setOnClickListener(null);
                }
            }
        });
    }

    /**
     * Sends request type 209 and turns the returned user into repository rows, which
     * observeUserInfo then renders. The listener changes no view itself and writes only to
     * userInfoRepository.
     */
    private void loadUserInfo() {
        Request request = new Request(209);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                UserOwner user = resultData.getParcelable("user");
                if (user != null) {
                    Context context = getContext();
                    // When getContext() returns null the avatar row (id 2) is skipped, but the place row
                    // (id 3) is still written.
                    if (context != null) {
                        userInfoRepository.insertUserInfo(
                                new UserInfo(2L, "avatar", user.getAvatarUrl(context)));
                    }
                    // The place row holds getFriendCount2() as text when isHidden() is true, and
                    // -1 otherwise; observeUserInfo reads the string -1 as not in search.
                    userInfoRepository.insertUserInfo(new UserInfo(3L,
                            "place", user.isHidden() ? String.valueOf(user.getFriendCount2()) : String.valueOf(-1)));
                }
            }
        });
    }


    /**
     * Fills confirmEmailPanel from the email state in AppPreferences. It runs on each onResume, so
     * returning from the email settings screen shows the updated state.
     */
    private void updateEmailConfirmation() {
        // These subviews are not bound by the injector, so they are looked up inside the panel, by
        // ids from ru.quavinia.android.R, on each call.
        TextView statusText = ButterKnife.findById(confirmEmailPanel, ru.quavinia.android.R.id.info_header);
        TextView infoText = ButterKnife.findById(confirmEmailPanel, ru.quavinia.android.R.id.info_message);
        TextView emailText = ButterKnife.findById(confirmEmailPanel, ru.quavinia.android.R.id.email_link);
        final Button settingsButton = ButterKnife.findById(confirmEmailPanel, ru.quavinia.android.R.id.resend_email);

        AppPreferences preferences = AppPreferences.getInstance();
        if (!preferences.isEmailConfirmed()) {
            confirmEmailPanel.setVisibility(View.VISIBLE);
            infoDivider.setVisibility(View.VISIBLE);

            // Status 0 and 5 show the confirm header and description and hide the settings button.
            // Every other status hides the description and shows the stored error message, with a
            // button that opens email settings under request code 1.
            int status = preferences.getEmailStatusCode();
            switch (status) {
                case 0:
                case 5: {
                    settingsButton.setVisibility(View.GONE);

                    statusText.setText(getResources().getString(R.string.confirm_email_header));

                    infoText.setVisibility(View.VISIBLE);
                    infoText.setText(getResources().getString(R.string.confirm_email_description));

                    final String url = preferences.getEmailServiceUrl();
                    // The link handler is set only when a service URL is stored. The click reads
                    // the URL from preferences again and puts it after https: unchanged.
                    if (!TextUtils.isEmpty(url)) {
                        emailText.setOnClickListener(view -> {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(String.format("https:%s", preferences.getEmailServiceUrl())));
                                // Request code 1 matches the code used by the settings button, so
                                // both returns reach the same branch of onActivityResult.
                                startActivityForResult(intent, 1);
                            } catch (ActivityNotFoundException e) {
                                // When no app can open the link, an error toast is shown and the
                                // exception is reported instead of propagating.
                                ToastHelper.showErrorToast(getContext(), R.string.message_email_app_not_founded);
                                Crashlytics.logException(e);
                            }
                        });
                    }
                }
                break;
                default: {
                    infoText.setVisibility(View.GONE);

                    settingsButton.setVisibility(View.VISIBLE);
                    settingsButton.setText(getString(R.string.settings_email));
                    settingsButton.setOnClickListener(view -> EmailSettingsActivity
                            .startForResult(MenuFragment.this, 1));

                    statusText.setText(preferences.getEmailErrorMessage());
                }
                break;
            }

            // The current-address line does not depend on the status: it is shown whenever an
            // email is stored, and hidden when the value is null or empty.
            String emailValue = preferences.getEmailValue();
            if (!TextUtils.isEmpty(emailValue)) {
                emailText.setVisibility(View.VISIBLE);
                emailText.setText(getResources().getString(R.string.current_email_with_param, emailValue));
            } else {
                emailText.setVisibility(View.GONE);
            }
        } else {
            confirmEmailPanel.setVisibility(View.GONE);
            infoDivider.setVisibility(View.GONE);
        }
    }


    private void onEmailChanged() {
    }

    /**
     * Sends request type 275 as a one-element list through sendRequests. The reply's interval goes
     * into myExtendVip via TimeUtils.setRemainingText. An exception thrown while sending is only
     * logged, and the VIP text keeps its previous value.
     */
    private void loadVipStatus() {
        // Запрашиваем статус VIP и показываем оставшееся время.
        List<Request> requests = new LinkedList<>();
        requests.add(new Request(275));
        try {
            MyLoveRequestManager.getInstance(getActivity()).sendRequests(requests, new DefaultRequestListener(getActivity()) {
                @Override
                public void onRequestFinished(Request request, Bundle resultData) {
                    super.onRequestFinished(request, resultData);
                    // Returns once the fragment is detached, because myExtendVip may already be
                    // unbound.
                    if (!isAdded()) {
                        return;
                    }

                    switch (request.getRequestType()) {
                        case 275:
                            // A reply without an interval key leaves the text unchanged.
                            if (resultData.containsKey("interval")) {
                                int interval = resultData.getInt("interval");
                                TimeUtils.setRemainingText(myExtendVip, interval);
                            }
                            break;
                    }
                }

                @Override
                public void onRequestCustomError(Request request, Bundle resultData) {
                    super.onRequestCustomError(request, resultData);
                    // The error text is only sent to Crashlytics; nothing in this override touches
                    // the views.
                    String errorMessage = resultData.getString("error_message");
                    Crashlytics.log(Log.ERROR, "GetVIP status error", errorMessage);
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Reads all user-info rows on the io scheduler and renders them on the main thread,
     * re-rendering every row on each emission. Rows are dispatched by name, and names other than
     * avatar and place are ignored. An error is logged and ends this subscription until the next
     * onResume.
     */
    private void observeUserInfo() {
        disposables.add(userInfoRepository.getUserInfos()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ui -> {
                    for (UserInfo u : ui) {
                        switch (u.name) {
                            case "avatar":
                                loadAvatar(u);
                                break;
                            case "place":
                                // The place row leads to one of two states: a rank text whose
                                // click opens UpPositionActivity, or the not-in-search text whose
                                // click opens profile settings. Either one replaces the handler
                                // set in onCreateView.
                                myRatingUp.setVisibility(View.VISIBLE);
                                // The value is compared as text with -1, the marker loadUserInfo
                                // writes when the user is not hidden.
                                if (!u.value.equals("-1")) {
                                    ratingUp.setText(R.string.profile_to_raise_up);
                                    myRatingUp.setText(NumberUtil.format(getString(R.string.rank_string, u.value)));
                                    ratingUp.setOnClickListener(view -> {
                                        view.getContext().startActivity(
                                                new Intent(view.getContext(), UpPositionActivity.class));
                                    });
                                } else {
                                    ratingUp.setText(R.string.add_in_search);
                                    myRatingUp.setText(R.string.not_in_search);
                                    ratingUp.setOnClickListener(view -> ProfileSettingsActivity.start(view.getContext()));
                                }
                                break;
                        }

                    }
                }, Crashlytics::logException));
    }

    /**
     * Maps each counter type to its badge and passes the count to showCounter. Unknown types are
     * logged at debug level and skipped; errors end the subscription like in observeUserInfo.
     */
    private void observeCounters() {
        disposables.add(counterRepository.getCounters()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(counters -> {
                    for (Counter counter : counters) {
                        TextView targetView = null;
                        switch (counter.type) {
                            case "notifications":
                                targetView = notificationsCounter;
                                break;
                            case "messages":
                                targetView = messageCounter;
                                break;
                            case "guests":
                                targetView = guestsCounter;
                                break;
                            case "cash":
                                targetView = cashCounter;
                                break;
                            case "bonus_coef":
                                // no need to anything due to loadBonusAndCompetition()
                                break;
                            default:
                                Crashlytics.log(Log.DEBUG, TAG, String.format("Found unexpected type: %s", counter.type));
                                break;
                        }
                        // targetView stays null for bonus_coef and unknown types, so only the four
                        // badge types reach showCounter.
                        if (targetView != null) {
                            showCounter(targetView, counter.count);
                        }
                    }
                }, Crashlytics::logException));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing here stops repository emissions from updating the views while the menu is
        // hidden; onResume subscribes again.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first drops any subscriptions still held, so a resume without a stop in between
        // does not leave two observers on one repository.
        disposables.clear();

        // Обновляем информацию в меню(счетчики).
        loadVipStatus();
        loadBonusAndCompetition(); // получаем инфу по бонусу(i) и соревнованиям(i).
        loadUserInfo();

        observeCounters();

        observeUserInfo();

        // Reads only local preferences, so the panel is filled right away without waiting for any
        // reply.
        updateEmailConfirmation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup view, Bundle savedInstance) {
        // attachToRoot is false: the container only supplies layout params, and the fragment
        // manager adds the view itself.
        View rootView = inflater.inflate(R.layout.fragment_menu, view, false);
        // Binding has to come before the listeners below, because the fields are null until then.
        ButterKnife.inject(this, rootView);

        // This is the default handler; observeUserInfo replaces it once a place row arrives.
        ratingUp.setOnClickListener(v -> {
            v.getContext().startActivity(new Intent(v.getContext(), UpPositionActivity.class));
        });

        extendVip.setOnClickListener(v -> BuyVipActivity.start(getActivity()));

        // Opens the profile of the logged-in user, found by the login stored in AppPreferences.
        myProfile.setOnClickListener(v -> notifyFragment(ProfileFragment.newInstanceForLogin(AppPreferences.getInstance().getLogin())));
        // The default avatar is picked by the stored sex and stays until loadAvatar replaces it.
        Drawable avatarDrawable = ContextCompat.getDrawable(myProfile.getContext(), UserUtil.getAvatarDrawable(AppPreferences.getInstance().getSex()));
        // Explicit bounds are needed because the drawable is set with TextViewCompat.setCompoundDrawablesRelative, which
        // takes the bounds as given.
        avatarDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.base_30dp), getResources().getDimensionPixelSize(R.dimen.base_30dp));
        TextViewCompat.setCompoundDrawablesRelative(myProfile, avatarDrawable, null, null, null);

        // Indices passed to notifyItemSelected: search 0, guests 1, messages 2, cash 3.
        search.setOnClickListener(v -> notifyItemSelected(0));
        messages.setOnClickListener(v -> notifyItemSelected(2));
        guests.setOnClickListener(v -> notifyItemSelected(1));
        cash.setOnClickListener(v -> notifyItemSelected(3));

        // Favorites and blocked both open a new CategoriesFragment with no arguments.
        favorites.setOnClickListener(v -> notifyFragment(new CategoriesFragment()));
        blocked.setOnClickListener(v -> notifyFragment(new CategoriesFragment()));
        notifications.setOnClickListener(v -> notifyFragment(new NotificationsFragment()));
        settings.setOnClickListener(v -> {
            v.getContext().startActivity(new Intent(v.getContext(), SettingsActivity.class));
        });
        support.setOnClickListener(v -> FeedbackCategoriesActivity.start(v.getContext()));
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored; the only handled request code is 1, which both
        // email flows use.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case 1:
                onEmailChanged();
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = getContext();
        // Both repositories must exist before onResume() runs the user-info request and the observers.
        // loadBonusAndCompetition creates its own counter repository instead of using this field.
        counterRepository = Injection.createCounterRepository(context);
        userInfoRepository = Injection.createUserInfoRepository(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are dropped before ButterKnife.reset nulls the fields. The lambdas capture the
        // fragment, so the released views no longer point back to it.
        myProfile.setOnClickListener(null);
        search.setOnClickListener(null);
        guests.setOnClickListener(null);
        favorites.setOnClickListener(null);
        blocked.setOnClickListener(null);
        notifications.setOnClickListener(null);
        settings.setOnClickListener(null);
        support.setOnClickListener(null);
        // After this every view field is null until the next onCreateView; onStop has already
        // disposed the observers that write to them.
        ButterKnife.reset(this);
    }
}

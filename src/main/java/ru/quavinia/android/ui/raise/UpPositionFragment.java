/*
 * Lets the user pay to raise their position, choosing one of five packages with a seek bar whose
 * progress indexes three parallel arrays. On start, loadUpInfo fetches each package price, the
 * user's place and search visibility, and the coin balance; these fill thingPrices, the
 * description views, the user-info content provider and the counter repository. Between onResume
 * and onPause the balance view follows the "cash" counter. startPayment gets an invoice id from
 * the server, and payOrBuy then either pays that invoice with coins or starts an in-app purchase
 * for it. Either success path ends in finishWithSuccess, and paymentInProgress blocks a second
 * payment from starting meanwhile.
 */
package ru.quavinia.android.ui.raise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.database.contentprovider.UserInfoContentProvider;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BillingFragment;
import ru.quavinia.android.ui.settings.ProfileSettingsActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.Counter;
import ru.open24.android.R;

/**
 * Billing callbacks (purchase success, refusal, consumption, error) arrive through the
 * BillingFragment overrides below and share paymentInProgress and invoiceId with the coin path.
 */
public class UpPositionFragment extends BillingFragment {
    // thing names
    private static final String[] THING_NAMES = new String[]{"up", "up2", "up3", "up5", "up10"};
    /**
     * Index i means the same package in all three arrays; for example, index 3 is thing "up5", 5
     * raises and SKU "up_5". This makes the valid seek bar progress 0..4.
     */
    private static final int[] UP_COUNTS = new int[]{1, 2, 3, 5, 10};
    // in-app SKU names
    private static final String[] SKU_NAMES = new String[]{"up_1", "up_2", "up_3", "up_5", "up_10"};
    private static final String TAG = "UpPositionFragment";
    /**
     * Prices keyed by thing name, filled by the type-264 responses as they arrive; a missing key
     * means that price has not loaded yet, and updatePayDescription then shows nothing new.
     */
    private Map<String, Integer> thingPrices = new HashMap<>();
    private TextView genderDescriptionView;
    private TextView payDescriptionView;
    private TextView placeDescriptionView;
    private TextView currentMoneyView;
    private SeekBar countSeekBar;
    private View contentView;

    private View progressView;
    /**
     * Set from the pay-info response, then sent both in the coin "pay-invoice" request and as the
     * payload of the billing flow.
     */
    private String invoiceId;
    /**
     * Set true in startPayment and reset on failure, refusal, consumption, error and the
     * not-in-search dialog, so a second tap is ignored while one payment runs.
     */
    private boolean paymentInProgress;
    /**
     * clear() in onPause disposes the subscriptions but keeps the container usable, so onResume
     * can add a fresh one each time.
     */
    private CompositeDisposable disposables;
    private CounterRepository counterRepository;
    /**
     * Filled from the place response; until then it is false, so paying before that response
     * arrives shows the hidden-in-search dialog.
     */
    boolean inSearch = false;

    final AppPreferences preferences = AppPreferences.getInstance();

    public UpPositionFragment() {
        this.disposables = new CompositeDisposable();
    }

    /**
     * Equal amounts count as enough: with money 50 and price 50 the invoice is paid in coins,
     * while money 30 and price 50 launches the in-app purchase for skuName.
     */
    private void payOrBuy(int money, int price, String skuName) {
        if (price > money) {
            logPayment("Not enough money, try buy in-app");
            // If billing setup failed, the flag is reset so the user can tap again after the error
            // toast.
            if (BillingModule.getInstance().getHelper().setupSuccessful()) {
                BillingModule.getInstance().launchPurchaseFlow(getActivity(), skuName, invoiceId);
            } else {
                paymentInProgress = false;
                ToastHelper.showErrorToast(getActivity(), R.string.google_paid_unreachable);
                logPayment("Problem setting up in-app billing");
            }
        } else {
            logPayment("Enough money -> Up page with coins");
            Map<String, Object> items = new HashMap<>();
            items.put("invoice_id", invoiceId);

            // Pays the same invoice the pay-info call created, this time from the coin balance.
            String requestString = RequestUtil.buildRequest("pay/up", "pay-invoice", items);
            Application.getCashModelApi()
                    .payInvoice(requestString)
                    .enqueue(new Callback<ResultEmpty>() {
                        @Override
                        public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                            if (response.body() != null && response.isSuccessful()) {
                                if (response.body().getError() == null) {
                                    ResultEmpty entity = response.body();
                                    // Success is signalled only by a non-null, empty result list;
                                    // any other body leaves the screen open with no message.
                                    if (entity.getResult() != null && entity.getResult().size() == 0) {
                                        finishWithSuccess();
                                    }
                                } else {
                                    ToastHelper.showErrorToast(getActivity(), response.body().getError().getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResultEmpty> call, Throwable t) {
                            logPayment("Retrofit error: " + t.getLocalizedMessage());
                        }
                    });
        }
    }

    public static UpPositionFragment newInstance() {
        return new UpPositionFragment();
    }

    @Override
    public void onPurchaseSuccess() {
        // Only shows a waiting state; the screen closes later, when onPurchaseConsumed reports the
        // purchase.
        setProgressMessageId(R.string.message_checking_payment);
        showProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribed again on every resume because onPause clears the previous subscription.
        observeCashCounter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_positin_up, container, false);

        progressView = v.findViewById(ru.quavinia.android.R.id.progress);
        contentView = v.findViewById(ru.quavinia.android.R.id.content);
        payDescriptionView = (TextView) v.findViewById(ru.quavinia.android.R.id.pay_description);
        placeDescriptionView = (TextView) v.findViewById(ru.quavinia.android.R.id.place_description);
        currentMoneyView = (TextView) v.findViewById(ru.quavinia.android.R.id.current_money_amount);
        genderDescriptionView = (TextView) v.findViewById(ru.quavinia.android.R.id.up_gender_description);
        // Each tap goes through startPayment's guard, so repeated taps during a payment do
        // nothing.
        v.findViewById(ru.quavinia.android.R.id.pay_up).setOnClickListener(v1 -> startPayment());

        countSeekBar = (SeekBar) v.findViewById(ru.quavinia.android.R.id.up_count);
        countSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user and programmatic changes alike, since fromUser is not checked.
                updatePayDescription(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        return v;
    }

    @Override
    public void onSetupFinished() {

    }

    @Override
    public void onPurchaseRefused(IabResult result, Purchase info) {
        // Reset whatever the result is; a non-null result is also reported to the server log.
        paymentInProgress = false;
        if (result != null) {
            paymentInProgress = false;
            ServerLogger.sendErrorLog(String.format("Error purchasing. Result failed: %s", result));
        }
    }

    @Override
    public void onPurchaseConsumed(Purchase info) {
        paymentInProgress = false;
        // A null purchase only ends the payment state and keeps the screen open.
        if (info != null) {
            finishWithSuccess();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onStart and onResume, which run after onCreate, both use it.
        counterRepository = Injection.createCounterRepository(getContext());
    }

    void logPayment(String message) {
        // priority 3 is the debug log level
        Crashlytics.log(3, TAG, "Mylove payment: " + message);
    }

    @Override
    public void onPurchaseError() {
        hideProgress();
        paymentInProgress = false;
    }

    /**
     * Swaps the content and progress views; only one is visible at a time.
     */
    private void setLoading(boolean loading) {
        contentView.setVisibility(loading ? View.GONE : View.VISIBLE);
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        disposables.clear();
    }

    /**
     * Records the raise locally (page position and place 1, suggest_up off), then closes the host
     * activity with RESULT_OK. Without an attached activity it does nothing at all.
     */
    private void finishWithSuccess() {
        Activity activity = getActivity();

        if (activity != null) {
            ContentResolver cr = activity.getContentResolver();

            preferences.setPagePosition(1);

            ContentValues cv = new ContentValues();
            cv.put("value", 1);
            // Updates only the user-info row whose type is "place"; the place handler in
            // loadUpInfo writes that row too, as a string.
            cr.update(UserInfoContentProvider.CONTENT_URI, cv, "type = ?", new String[]{"place"});

            ContentValues cv1 = new ContentValues();
            cv1.put("value", false);
            // Turns off the "suggest_up" row once the raise is bought.
            cr.update(UserInfoContentProvider.CONTENT_URI, cv1, "type = ?", new String[]{"suggest_up"});
            ToastHelper.showSuccessToast(getActivity(), getResources().getString(R.string.payment_ready));
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads prices, place and balance on each start, so the values are fresh when the screen
        // returns.
        loadUpInfo();
    }

    private void startPayment() {
        // Read before the guard, so the progress must already be in 0..4 here.
        final String skuName = SKU_NAMES[countSeekBar.getProgress()];
        // The tap is ignored without an activity, before billing setup has finished, or while a
        // payment is running.
        if (getActivity() != null && isBillingSetupFinished() && !paymentInProgress) {
            paymentInProgress = true;
            Map<String, Object> items = new HashMap<>();
            // The server prices the selected number of raises; for example, progress 4 sends count
            // 10.
            items.put("count", UP_COUNTS[countSeekBar.getProgress()]);
            String requestString = RequestUtil.buildRequest("pay/up", "pay-info", items);
            Application.getCashModelApi()
                    .getPayInfo(requestString)
                    .enqueue(new Callback<ResultPay>() {
                        @Override
                        public void onResponse(Call<ResultPay> call, Response<ResultPay> response) {
                            // A null body makes no change to the screen or the flag.
                            if (response.body() != null) {
                                ResultPay result = response.body();
                                if (result.getError() != null) {
                                    logPayment("Problem to start payment process: " + result.getError().getMessage());
                                    return;
                                }
                                if (!TextUtils.isEmpty(result.getInvoiceId())) {
                                    // Balance and price arrive as strings and are parsed to int
                                    // here, before the two are compared in payOrBuy.
                                    int money = Integer.parseInt(result.getMoney());
                                    int price = Integer.parseInt(result.getPrice());
                                    invoiceId = result.getInvoiceId();
                                    if (isBillingSetupFinished()) {
                                        // Only users visible in search go on to pay; other users
                                        // get a dialog whose settings button opens the profile
                                        // settings.
                                        if (inSearch)
                                            payOrBuy(money, price, skuName);
                                        else {
                                            // Reset before the dialog, so the user can pay again
                                            // after changing the setting.
                                            paymentInProgress = false;
                                            new AlertDialog.Builder(getActivity())
                                                    .setNegativeButton(R.string.ok, null)
                                                    .setMessage(R.string.warning_hidden_in_search)
                                                    .setPositiveButton(R.string.button_settings, (dialog, which) -> ProfileSettingsActivity.start(getActivity()))
                                                    .setNegativeButton(R.string.cancel, null).show();
                                        }
                                    }
                                } else {
                                    // Without an invoice there is nothing to pay, so the flow
                                    // stops and is logged both on the server and in Crashlytics.
                                    paymentInProgress = false;
                                    ServerLogger.sendErrorLog(String.format("%s: sku = %s -> receive empty invoice_id", TAG, skuName));
                                    logPayment("Problem with invoice_id - it empty");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResultPay> call, Throwable t) {
                            paymentInProgress = false;
                            logPayment("Error to start payment process: " + t.getLocalizedMessage());
                        }
                    });
        }
    }

    private void loadUpInfo() {
        List<Request> requests = new LinkedList<>();

        // One price request per package, each tagged with its thing name so the response can be
        // matched back.
        for (String thingName : THING_NAMES) {
            Request byPriceRequest = new Request(264);
            byPriceRequest.put("thing_name", thingName);
            requests.add(byPriceRequest);
        }

        // Adds the place/search-visibility request (270) and then the money request (260), for
        // seven requests in all.
        requests.add(new Request(270));

        requests.add(new Request(260));
        // Hidden again by the first finished request of any type, not after all seven.
        setLoading(true);
        try {
            MyLoveRequestManager.getInstance(getActivity())
                    .sendRequests(requests, new DefaultRequestListener(getActivity()) {
                        @Override
                        public void onRequestFinished(Request request, Bundle resultData) {
                            super.onRequestFinished(request, resultData);
                            setLoading(false);
                            switch (request.getRequestType()) {
                                // money account
                                case 260:
                                    // A missing "money" key counts as 0 coins.
                                    int cash = resultData.getInt("money", 0);
                                    // Stored as the counter named "cash", which observeCashCounter
                                    // looks for to update the balance text.
                                    counterRepository.insertCounter(new Counter(2L, "cash", cash));
                                    break;
                                // user place
                                case 270:
                                    Activity activity = getActivity();

                                    if (activity != null) {
                                        // Read only while attached, because the views, strings and
                                        // content resolver below need the activity.
                                        int place = resultData.getInt("place");
                                        inSearch = resultData.getBoolean("in_search");
                                        String s = NumberUtil.formatNumber(place);
                                        placeDescriptionView.setText(UpPositionFragment.this.getString(R.string.place_description_string, preferences.getName(), s));
                                        // The extra gender-based hint appears only below the top
                                        // nine; for example, place 12 shows it and place 9 hides
                                        // it.
                                        if (place > 9) {
                                            String strGenderDescription;

                                            if (UserUtil.isCurrentUserMale())
                                                strGenderDescription = UpPositionFragment.this.getString(R.string.up_man_description);
                                            else
                                                strGenderDescription = UpPositionFragment.this.getString(R.string.up_girl_description);

                                            genderDescriptionView.setText(strGenderDescription);
                                            genderDescriptionView.setVisibility(View.VISIBLE);
                                        } else genderDescriptionView.setVisibility(View.GONE);

                                        // Both the preferences and the provider's "place" row get
                                        // the server value, which finishWithSuccess later sets to
                                        // 1.
                                        preferences.setPagePosition(place);
                                        ContentResolver cr = activity.getContentResolver();
                                        ContentValues cv = new ContentValues();
                                        cv.put("value", Integer.toString(place));
                                        cr.update(UserInfoContentProvider.CONTENT_URI, cv, "type = ?", new String[]{"place"});
                                    }
                                    break;
                                // thing price
                                case 264:
                                    int price = resultData.getInt("price");
                                    // Stored under the name taken back from the request, then the
                                    // text for the current selection is rebuilt in case it was
                                    // waiting for this price.
                                    thingPrices.put(request.getString("thing_name"), price);
                                    updatePayDescription(countSeekBar.getProgress());
                                    break;
                            }
                        }
                    });
        } catch (Exception ex) {
            // A failure to send is only logged; the screen stays in the loading state.
            LogUtils.logExceptionWithString(ex, "error", "network");
        }
    }

    /**
     * The subscription is added to disposables and cleared in onPause(), so it does not outlive that
     * callback.
     */
    private void observeCashCounter() {
        // Counters are read on the io scheduler and applied on the main thread, where the TextView
        // may be touched.
        disposables.add(counterRepository.getCounters()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<Counter> counters) -> {
                    // Stops at the first counter named "cash"; other counters are ignored.
                    for (Counter counter : counters) {
                        String counterName = counter.name;
                        if (counterName.equals("cash")) {
                            // The coin word follows the count's plural form, with the count also
                            // inserted as the format argument.
                            String textCash = getString(R.string.person_cash_have, currentMoneyView.getContext().getResources().getQuantityString(R.plurals.coins, counter.count, counter.count));
                            currentMoneyView.setText(NumberUtil.formatNumbers(textCash));
                            break;
                        }
                    }
                }));
    }

    /**
     * Builds the price text for the selected package: position 0 gets a short text with the price
     * only, while higher positions also name the extra days and the current time. It returns
     * without touching the view if the price has not loaded or no activity is attached.
     */
    private void updatePayDescription(int position) {
        if (getActivity() == null) return;

        String result;
        if (position > 0) {
            String resultLongHelp = getString(R.string.pay_up_full_information);
            String days;
            // Position 1 is two raises, so the second one falls on tomorrow.
            if (position == 1) days = getString(R.string.and_tomorrow);
            else {
                // The extra days are the raises after today; position 3 has UP_COUNTS 5 and so
                // gives 4 days.
                days = payDescriptionView.getContext().getResources().getQuantityString(R.plurals.days, UP_COUNTS[position] - 1, UP_COUNTS[position] - 1);
                days = String.format(getString(R.string.and_next_days), days);
            }

            Date date = new Date();
            // Current local time as hours and two-digit minutes; for example, 9 hours 5 minutes
            // prints "9:05".
            String availableTime = String.format(Locale.ENGLISH, "%d:%02d", date.getHours(), date.getMinutes());
            String price;
            Integer price_str = thingPrices.get(THING_NAMES[position]);
            // No price yet means no update; the type-264 handler calls this again when the price
            // arrives.
            if (price_str == null) return;
            price = payDescriptionView.getContext().getResources().getQuantityString(R.plurals.coins, price_str, price_str);
            result = String.format(resultLongHelp, days, availableTime, price);
        } else {
            String str;
            String resultFirstHelp = getString(R.string.pay_up_short_information);
            String price = "";
            if (thingPrices.containsKey(THING_NAMES[position])) {
                Integer price_str = thingPrices.get(THING_NAMES[position]);
                price = getActivity().getResources().getQuantityString(R.plurals.coins, price_str, price_str);
            }
            // An empty price means the first package's price has not loaded, so the old text
            // stays.
            if (TextUtils.isEmpty(price)) return;
            str = price;
            result = String.format(resultFirstHelp, str);
        }
        // The finished text goes through NumberUtil.formatNumbers before display, as the balance
        // text does.
        String nboResult = NumberUtil.formatNumbers(result);
        payDescriptionView.setText(nboResult);

    }
}

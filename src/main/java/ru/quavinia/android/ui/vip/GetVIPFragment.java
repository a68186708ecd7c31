/*
 * Shows VIP plan choices on a seek bar and runs the purchase. On each start it requests plan
 * prices, the coin balance and, for the current user, the remaining VIP time, and fills the price
 * text and a counter repository; the balance label is fed from that repository while the fragment
 * is resumed. Pressing buy asks the server for an invoice for the chosen plan. It then pays the
 * invoice in coins when the balance covers the price, or otherwise launches an in-app purchase
 * through BillingModule. Coin payment and the billing callbacks end in finishWithVip, and
 * paymentInProgress blocks a second payment while one is open.
 */
package ru.quavinia.android.ui.vip;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BillingFragment;
import ru.quavinia.android.utils.AnimationUtil;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.Counter;
import ru.open24.android.R;

public class GetVIPFragment extends BillingFragment {
    private static String TAG = "GetVIPFragment";

    /**
     * These three arrays are parallel and are indexed by the seek bar progress: index 1 means plan
     * super25, product vip_25 and 25 days. Because the progress is used directly as the index, the
     * seek bar's maximum must be 2.
     */
    private static final String[] PLAN_NAMES = {
            "super7",
            "super25",
            "super50",
    };
    private static final String[] PRODUCT_IDS = {
            "vip_7",
            "vip_25",
            "vip_50",
    };
    private static final int[] PLAN_DAYS = {
            7,
            25,
            50,
    };
    TextView youReceive;
    /**
     * Price in coins per plan name, filled as each price reply arrives. A plan without an entry
     * shows no description.
     */
    private Map<String, Integer> prices = new HashMap<>();
    /**
     * Defaults to buying for the current user when the arguments lack isme.
     */
    private boolean isMe = true;
    Button submitButton;
    TextView vipTitle;
    SeekBar optionsSeek;
    TextView timeLeft;
    TextView description;
    View timeLeftTitle;
    TextView currentMoneyAmount;

    View vipInfoLayout;
    private CompositeDisposable disposables = new CompositeDisposable();
    private CounterRepository counterRepository;
    private View progressView, contentView;
    private String loginTo, guestNameValue;
    /**
     * Invoice from the latest pay-info reply; purchaseVip either pays it in coins or passes it to
     * the in-app flow.
     */
    private String invoiceId;
    /**
     * Set when a payment starts and cleared by the failure and billing callbacks, so taps made in
     * between are ignored.
     */
    private boolean paymentInProgress;

    /**
     * Arguments use the same keys as the hosting activity's extras, and onCreateView reads them
     * back, so a null login reaches loginTo as null.
     */
    public static GetVIPFragment newInstance(String login, boolean isMe, String guestName) {
        Bundle args = new Bundle();
        args.putString("login", login);
        args.putBoolean("isme", isMe);
        args.putString("guestName", guestName);
        GetVIPFragment fragment = new GetVIPFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chooses the payment route by comparing the server's price with the coin balance. A balance
     * of 30 against a price of 50 goes to in-app billing for targetSKU, while 60 against 50 pays
     * the invoice with coins. Equal amounts pay with coins.
     */
    private void purchaseVip(final int currentMoney, int priceMoney, final String targetSKU) {
        if (priceMoney > currentMoney) {
            logPayment("Not enough money, try buy in-app");
            // The in-app purchase only starts when the billing helper reports a successful setup.
            // Otherwise the flag is cleared so the user can try again.
            if (BillingModule.getInstance().getHelper().setupSuccessful()) {
                BillingModule.getInstance().launchPurchaseFlow(getActivity(), targetSKU, invoiceId);
            } else {
                paymentInProgress = false;
                ToastHelper.showErrorToast(getActivity(), R.string.google_paid_unreachable);
                logPayment("Problem setting vip in-app billing");
            }
        } else {
            logPayment("Enough money -> Vip buy with coins");
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("invoice_id", invoiceId);
            Application.getCashModelApi()
                    .payInvoice(RequestUtil.buildRequest("pay/super", "pay-invoice", paramMap))
                    .enqueue(new Callback<ResultEmpty>() {
                        @Override
                        public void onFailure(Call<ResultEmpty> call, Throwable t) {
                            logPayment("Retrofit error: " + t.getLocalizedMessage());
                        }

                        @Override
                        public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                            if (response.body() != null && response.isSuccessful()) {
                                if (response.body().getError() == null) {
                                    ResultEmpty resultEmpty = response.body();
                                    // Success means a body with no error and a non-null, empty
                                    // result list; only then does the activity finish with VIP.
                                    if (resultEmpty.getResult() != null && resultEmpty.getResult().size() == 0) {
                                        finishWithVip();
                                    }
                                } else {
                                    ToastHelper.showErrorToast(getActivity(), response.body().getError().getMessage());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Switches between the progress view and the content. Both are found in onCreateView, so this
     * must run after it.
     */
    private void showLoading(boolean isLoading) {
        contentView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Queues one price request per plan, the remaining-time request only for the current user, and
     * the balance request last, then sends them together through the request manager. With isMe
     * true that makes five requests.
     */
    private void loadPrices() {
        List<Request> requests = new LinkedList<>();
        for (String planName : PLAN_NAMES) {
            Request req = new Request(264);
            req.put("thing_name", planName);
            requests.add(req);
        }

        if (isMe) {
            requests.add(new Request(275));
        }

        requests.add(new Request(260));
        showLoading(true);
        try {
            MyLoveRequestManager.getInstance(getActivity())
                    .sendRequests(requests, new DefaultRequestListener(getActivity()) {
                        @Override
                        public void onRequestFinished(Request request, Bundle data) {
                            super.onRequestFinished(request, data);
                            // The loader is hidden when the first request finishes, not after all
                            // of them.
                            showLoading(false);

                            switch (request.getRequestType()) {
                                // price of one VIP option
                                case 264:
                                    // Keyed by the thing_name echoed back from the request, so
                                    // replies can arrive in any order.
                                    prices.put(request.getString("thing_name"), data.getInt("price"));
                                    // isAdded guards view access, because replies may arrive after
                                    // the fragment is detached.
                                    if (isAdded()) {
                                        updatePriceDescription(optionsSeek.getProgress());
                                        updateSubmitButton();
                                    }
                                    break;
                                // current coin balance
                                case 260:
                                    int currentMoney = data.getInt("money", 0);
                                    // The balance is stored rather than shown directly;
                                    // subscribeToCash renders it from the repository.
                                    counterRepository.insertCounter(new Counter(
                                            2L, "cash", currentMoney
                                    ));
                                    break;
                                // remaining VIP time
                                case 275:
                                    if (data.containsKey("interval") && isAdded()) {
                                        int interval = data.getInt("interval");
                                        showTimeLeft(interval);
                                    }
                                    break;
                            }
                        }

                        @Override
                        public void onRequestCustomError(Request request, Bundle data) {
                            super.onRequestCustomError(request, data);
                            Crashlytics.log(Log.ERROR, "GetVIP status error", data.getString("error_message"));
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while sending are logged, not rethrown.
            LogUtils.logExceptionWithString(e, "error", "network");
        }
    }

    /**
     * The label depends on the target and the stored VIP flag: gift, extend or take.
     */
    private void updateSubmitButton() {
        if (getView() == null) {
            return;
        }

        if (!isMe) {
            submitButton.setText(R.string.donate_vip_to);
        } else if (AppPreferences.getInstance().isVip()) {
            submitButton.setText(R.string.continue_vip);
        } else {
            submitButton.setText(R.string.take_vip);
        }
    }

    /**
     * Sets the local VIP flag only for the current user, since a gift does not change it. It then
     * returns RESULT_OK to the caller and closes the screen.
     */
    private void finishWithVip() {
        final Activity activity = getActivity();
        if (activity == null || !isAdded()) {
            return;
        }
        if (isMe) {
            AppPreferences.getInstance().setVip(true);
        }
        ToastHelper.showSuccessToast(activity, getResources().getString(R.string.payment_ready));
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    private void startPayment() {
        // Does nothing when detached or while a payment is open, so repeated taps before a reply
        // start only one request.
        if (getActivity() == null || !isAdded() || paymentInProgress) {
            return;
        }
        paymentInProgress = true;
        // Days and SKU are taken from the seek bar now, so moving it during the request does not
        // change the purchase. For example, progress 2 gives 50 days and vip_50.
        final int days = PLAN_DAYS[optionsSeek.getProgress()];
        final String currentSKU = PRODUCT_IDS[optionsSeek.getProgress()];
        Map<String, Object> params = new HashMap<>();
        params.put("days", days);
        // login_to is only sent when a login was passed; without one the request carries no
        // recipient.
        if (loginTo != null) {
            params.put("login_to", loginTo);
        }

        Application.getCashModelApi()
                .getPayInfo(RequestUtil.buildRequest("pay/super", "pay-info", params))
                .enqueue(new Callback<ResultPay>() {
                    @Override
                    public void onFailure(Call<ResultPay> call, Throwable t) {
                        paymentInProgress = false;
                        logPayment("Error to start payment process: " + t.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call<ResultPay> call, Response<ResultPay> response) {
                        if (response.body() == null) return;
                        ResultPay payInfo = response.body();
                        if (payInfo.getError() != null) {
                            logPayment("Problem to start payment process: " + payInfo.getError().getMessage());
                        } else if (!TextUtils.isEmpty(payInfo.getInvoiceId())) {
                            // Money and price arrive as strings and are parsed to ints before the
                            // comparison, so both must be integer strings.
                            int currentMoney = Integer.parseInt(payInfo.getMoney());
                            int priceMoney = Integer.parseInt(payInfo.getPrice());
                            invoiceId = payInfo.getInvoiceId();
                            // The purchase only continues while the fragment is attached, because
                            // purchaseVip uses getActivity.
                            if (isAdded()) {
                                purchaseVip(currentMoney, priceMoney, currentSKU);
                            }
                        } else {
                            paymentInProgress = false;
                            // An empty invoice id clears the flag and is reported to the server
                            // log together with the SKU.
                            ServerLogger.sendErrorLog(String.format("%s: sku = %s -> receive empty invoice_id", TAG, currentSKU));
                            logPayment("Problem with invoice_id - it empty");
                        }
                    }
                });
    }

    /**
     * Only the first "cash" counter is rendered, and the loop returns there. For example, a count
     * of 25 is formatted with the coins plural. The subscription is disposed in onPause().
     */
    private void subscribeToCash() {
        disposables.add(
                counterRepository
                        .getCounters()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(counters -> {
                            for (Counter counter : counters) {
                                String counterName = counter.name;
                                switch (counterName) {
                                    case "cash":
                                        String format = currentMoneyAmount.getContext()
                                                .getResources()
                                                .getQuantityString(R.plurals.coins, counter.count, counter.count);
                                        String showText = getString(R.string.person_cash_have, format);
                                        currentMoneyAmount.setText(NumberUtil.formatNumbers(showText));
                                        return;
                                }
                            }
                        })
        );
    }

    /**
     * Only the largest nonzero unit is shown: if splitDuration yields 2 days and 5 hours, just the
     * days plural for 2 appears. When days, hours and minutes are all zero, the text is empty but
     * both views still become visible.
     */
    private void showTimeLeft(int interval) {
        TimeUtils.TimeAgoInfo info = TimeUtils.splitDuration(interval);

        List<String> formattedParts = new LinkedList<>();
        if (info.getDays() > 0) {
            formattedParts
                    .add(timeLeft.getContext()
                            .getResources()
                            .getQuantityString(R.plurals.days, info.getDays(), info.getDays()));
        } else if (info.getHours() > 0) {
            formattedParts
                    .add(timeLeft.getContext()
                            .getResources()
                            .getQuantityString(R.plurals.hours, info.getHours(), info.getHours()));
        } else if (info.getMinutes() > 0) {
            formattedParts
                    .add(timeLeft.getContext()
                            .getResources()
                            .getQuantityString(R.plurals.minutes, info.getMinutes(), info.getMinutes()));
        }

        // With at most one part, the join adds no spaces; formatNumbers is applied to the joined
        // text.
        String value = NumberUtil.formatNumbers(TextUtils.join(" ", formattedParts));

        timeLeftTitle.setVisibility(View.VISIBLE);
        timeLeft.setText(value);
        timeLeft.setVisibility(View.VISIBLE);
    }

    private void updatePriceDescription(int selectedIndex) {
        if (getActivity() == null || !isAdded()) {
            return;
        }

        // selectedIndex is the seek bar progress and indexes PLAN_NAMES directly. If that plan's
        // price has not loaded yet, the previous description is left unchanged.
        String planName = PLAN_NAMES[selectedIndex];
        if (prices.containsKey(planName)) {
            int price = prices.get(planName);
            String priceString =
                    description.getContext().getResources().getQuantityString(R.plurals.coins, price, price);

            String template = getString(R.string.vip_pay_short_description);
            description.setText(NumberUtil.formatNumbers(String.format(template, priceString)));
        }
    }

    @Override
    public void onSetupFinished() {

    }

    /**
     * After a successful in-app purchase, a progress message stays up while the payment is
     * checked. Finishing happens in onPurchaseConsumed.
     */
    @Override
    public void onPurchaseSuccess() {
        setProgressMessageId(R.string.message_checking_payment);
        showProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribed on resume and cleared on pause, so balance updates reach the label only while
        // the screen is visible.
        subscribeToCash();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pay_vip, container, false);
        // Binding must come before the argument handling below, which writes to vipTitle and
        // youReceive.
        ButterKnife.inject(this, view);
        progressView = view.findViewById(ru.quavinia.android.R.id.progress);
        contentView = view.findViewById(ru.quavinia.android.R.id.content);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("isme"))
                isMe = args.getBoolean("isme");
            if (args.containsKey("login")) {
                loginTo = args.getString("login");
            }
            if (args.containsKey("guestName"))
                guestNameValue = args.getString("guestName");

            // For the current user the title uses the stored name. For a gift, the receive label
            // is formatted with the guest name instead.
            if (isMe) {
                vipTitle.setText(getString(R.string.vip_options_title, AppPreferences.getInstance().getName()));
                youReceive.setText(R.string.label_you_receive);
            } else {
                if (args.containsKey("guestName"))
                    guestNameValue = args.getString("guestName");

                vipTitle.setText(getString(R.string.vip_donate_options_title));
                youReceive.setText(getString(R.string.format_user_receive, guestNameValue));
            }
        }

        vipInfoLayout = view.findViewById(ru.quavinia.android.R.id.vip_info_layout);
        // Tapping the info panel collapses it, and tapping the receive label toggles it according
        // to whether it is currently shown.
        vipInfoLayout.setOnClickListener(v -> AnimationUtil.collapse(vipInfoLayout));

        youReceive.setOnClickListener(v -> {
            if (vipInfoLayout.isShown()) {
                AnimationUtil.collapse(vipInfoLayout);
            } else {
                AnimationUtil.expand(vipInfoLayout);
            }
        });

        optionsSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The description updates on every progress change, including programmatic ones,
                // because fromUser is not checked.
                updatePriceDescription(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        return view;
    }

    @Override
    public void onPurchaseRefused(IabResult result, Purchase purchase) {
        // A refused purchase clears the flag whatever the result, and a non-null result is also
        // sent to the server log.
        paymentInProgress = false;
        if (result != null) {
            paymentInProgress = false;
            ServerLogger.sendErrorLog(String.format("Error purchasing. Result failed: %s", result));
        }
    }

    @Override
    public void onPurchaseConsumed(Purchase purchase) {
        // Consumption finishes with VIP only when a purchase object is given; in either case a new
        // payment may start.
        paymentInProgress = false;
        if (purchase != null)
            finishWithVip();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The repository is created here, before onStart and onResume use it in loadPrices and
        // subscribeToCash.
        counterRepository = Injection.createCounterRepository(getContext());
    }

    void logPayment(String str) {
        Crashlytics.log(Log.ERROR, TAG, "Mylove payment: " + str);
    }

    @Override
    public void onPurchaseError() {
        // A billing error hides the checking progress shown by onPurchaseSuccess and allows
        // another attempt.
        hideProgress();
        paymentInProgress = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        disposables.clear();
    }

    void tryBuyVIP() {
        startPayment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Prices, balance and remaining time are requested again every time onStart() runs.
        loadPrices();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views so the fragment keeps no references to a destroyed view.
        ButterKnife.reset(this);
    }
}

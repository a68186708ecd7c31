/*
 * Shows the coin purchase screen: it loads the user's balance, bonus multiplier, bonus time and
 * purchase variants, draws them onto five price buttons and starts an in-app purchase when one is
 * tapped. Server data arrives through three batched requests handled by
 * LoadPayCashInfoRequestListener, store prices through payRepository and the balance through
 * counterRepository; all of them fill shared fields (bonusCoef, bonusLeft, coinVariants,
 * skuDetails) that bindCoinButtons and updateBonusViews redraw from. A tap asks the pay-info API
 * for an invoice id and hands sku and invoice to BillingModule, whose callbacks on this fragment
 * finish the purchase, log it and reload the data. paymentInProgress is set on a tap so further
 * taps are ignored until a callback clears it. The billing subscription follows onStart and
 * onStop, the Rx subscriptions follow onResume and onPause.
 */
package ru.quavinia.android.ui.wallet;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.AppSchedulers;
import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.billing.Config;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.cash.CoinModel;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.utils.AnimationUtil;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.Counter;
import ru.open24.android.R;

/** Модуль покупки монет. */
public class BuyCoinsFragment extends NavigationFragment implements BillingModule.BillingUpdatesListener {

    /**
     * Counts the bonus's remaining time down once per interval and writes hours, minutes and
     * seconds into their digit views; when it runs out it drops the bonus and redraws the buttons
     * at the plain rate.
     */
    public class BonusLeftDownTimer extends CountDownTimer {

        public BonusLeftDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The timer keeps running on its own schedule and can fire after the fragment is
            // detached, when its views and resources are no longer usable.
            if (getActivity() == null || !isAdded()) return;
            // удаляем данные о бонусе по окончании таймера
            bonusLeft = 0;
            // A coefficient of 1 sends bindCoinButtons into its no-multiplier branch, so prices
            // show plain coin counts again.
            bonusCoef = 1;
            bonusTitle = null;
            bonusImageUrl = null;
            updateBonusViews();
            bindCoinButtons(bonusCoef, coinVariants, skuDetails);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates to whole seconds: 59999 ms gives 59.
            final int bonusTimeLeft = (int) (millisUntilFinished / 1000);
            if (!isAdded()) return;
            TimeUtils.TimeAgoInfo diff = TimeUtils.splitDuration( bonusTimeLeft);
            // Each number is split into its tens and units digit for the two views, so 7 hours
            // shows "0" and "7" and 12 hours shows "1" and "2".
            hourHi.setText(String.valueOf(diff.getHours() / 10));
            hourLo.setText(String.valueOf(diff.getHours() % 10));
            // The label is a plural resource chosen by the hour count, so the word agrees with the
            // number shown.
            labelHours.setText(getResources().getQuantityText(R.plurals.hours_text, diff.getHours()));
            minutesHi.setText(String.valueOf(diff.getMinutes() / 10));
            minutesLo.setText(String.valueOf(diff.getMinutes() % 10));
            labelMinutes.setText(getResources().getQuantityText(R.plurals.minutes_text, diff.getMinutes()));
            secondsHi.setText(String.valueOf(diff.getSeconds() / 10));
            secondsLo.setText(String.valueOf(diff.getSeconds() % 10));
        }
    }


    //region Members

    View contentView;
    /**
     * Shown instead of contentView while loadPayCashInfo waits; setProgressVisible keeps exactly
     * one of the two visible.
     */
    View progressView;

    /**
     * Картинка монет
     */
    ImageView image;
    /**
     * Блок с таймером бонуса
     */
    View bonusLayout;
    /**
     * Иконка бонуса
     */
    ImageView bonusImage;
    /**
     * Тайтл бонуса
     */
    TextView bonus;
    /**
     * Кнопка покупки посредством стороннего сервиса
     */
    Button buyOther;
    /**
     * Кнопка покупки 100 монет
     */
    Button coins100Button;
    /**
     * Кнопка покупки 200 монет
     */
    Button coins200Button;
    /**
     * Кнопка покупки 300 монет
     */
    Button coins300Button;
    /**
     * Кнопка покупки 500 монет
     */
    Button coins500Button;
    /**
     * Кнопка покупки 1000 монет
     */
    Button coins1000Button;
    /**
     * Информационное поле - текущий остаток монет пользователя
     */
    TextView coinsCount;
    /**
     * Информационное поле - сколько осталось до конца бонуса
     */
    TextView bonusLeftView;
    /**
     * Filled once in setupClickListeners with a string built from the stored user name.
     */
    TextView yourCoinsNumber;

    /**
     * Buttons in coin-variant order; bindCoinButtons writes variant i onto entry i.
     */
    List<Button> paymentButtons;
    /**
     * Подпись к часам, оставшимся до конца
     */
    TextView labelHours;
    /**
     * Информационное поле - сколько часов осталось до конца, часть 1
     */
    TextView hourHi;
    /**
     * Информационное поле - сколько часов осталось до конца, часть 2
     */
    TextView hourLo;
    /**
     * Подпись к минутам, оставшимся до конца
     */
    TextView labelMinutes;
    /**
     * Информационное поле - сколько минут осталось до конца, часть 1
     */
    TextView minutesHi;
    /**
     * Информационное поле - сколько минут осталось до конца, часть 2
     */
    TextView minutesLo;
    /**
     * Информационное поле - сколько секунд осталось до конца, часть 1
     */
    TextView secondsHi;
    /**
     * Информационное поле - сколько секунд осталось до конца, часть 2
     */
    TextView secondsLo;
    /**
     * Текущий коэффициент бонуса
     */
    private double bonusCoef;
    /**
     * Сколько секунд осталось текущему бонусу
     */
    private double bonusLeft;
    /**
     * Тайтл текущего бонуса
     */
    private String bonusTitle;
    /**
     * Варианты покупки монет
     */
    private ArrayList<CoinModel> coinVariants;
    /**
     * Ссылка для покупки посредством стороннего ресурса
     */
    private String bonusUrl;
    /**
     * Изображение бонуса
     */
    private String bonusImageUrl;

    /**
     * The timer most recently started by updateBonusViews; it is cancelled in onDestroy or when a
     * redraw finds no bonus time left.
     */
    private CountDownTimer bonusTimer;

    /**
     * The "cash" counter stored here drives the balance text, and the 260-type result writes it
     * back.
     */
    private CounterRepository counterRepository;
    /**
     * Репозиторий для взаимодействия с платежной системой
     */
    private PayRepository payRepository;
    /**
     * True from a tap until a billing callback, a failed pay-info call, a billing setup failure or
     * an empty invoice id clears it; while true, taps are ignored.
     */
    private boolean paymentInProgress;
    /**
     * Invoice id from the pay-info response, passed to the billing purchase flow.
     */
    private String invoiceId;
    /**
     * Variant of the purchase in progress, chosen by button index in onClick and used by
     * onPurchaseConsumed for logging.
     */
    private CoinModel selectedCoin;
    /**
     * Store details keyed by sku; until loadSkuDetails fills it, buttons show the server's price
     * instead of the store's.
     */
    private Map<String, SkuDetails> skuDetails = new HashMap<>();
    /**
     * Counts calls to updateBonusViews since the last loadPayCashInfo; drawing starts only at the
     * second call.
     */
    private int loadCounter = 0;
    /**
     * Holds the counter and inventory subscriptions so onPause can end them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True until the first full bonus redraw, so the initial layout is set without animation.
     */
    private boolean firstDraw = true;
    //endregion

    //region SimpleInterface
    public static BuyCoinsFragment newInstance() {
        return new BuyCoinsFragment();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setHasOptionsMenu(true);
        setLargeBottomPadding(false);
        BillingModule.getInstance().ensureHelper();

        counterRepository = Injection.createCounterRepository(getContext());
        payRepository = Injection.createPayRepository();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // ButterKnife.inject below must run before onActivityCreated, since setupClickListeners
        // uses the bound buttons.
        View view = inflater.inflate(R.layout.fragment_buy_coins, viewGroup, false);
        Toolbar toolbar = (Toolbar) view.findViewById(ru.quavinia.android.R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(ru.quavinia.android.R.id.toolbar_title);
        title.setText(getTitleResId());
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ViewCompat.setPaddingRelative(title, view.getResources().getDimensionPixelSize(R.dimen.base_32dp), 0, 0, 0);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ButterKnife.inject(this, view);
        return view;
    }

    public int getTitleResId() {
        return R.string.buy_coins;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setupClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeCashCounter();
        loadSkuDetails();
    }

    /**
     * Pay data is reloaded and the billing listener subscribed each time this runs. onStop() removes
     * the subscription.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadPayCashInfo();
        BillingModule.getInstance().subscribe(this);
        BillingModule.getInstance().runInventoryCheck();
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear, unlike dispose, leaves the CompositeDisposable usable for the next onResume.
        disposables.clear();
    }

    @Override
    public void onDestroy() {
        // bonusTimer is cancelled here so it cannot keep ticking after the fragment is destroyed.
        super.onDestroy();

        BillingModule.getInstance().dispose();
        ButterKnife.reset(this);

        if (null != bonusTimer) bonusTimer.cancel();
    }

    @Override
    public void onStop() {
        super.onStop();
        BillingModule.getInstance().unsubscribe(this);
    }
    //endregion

    public void setupActionBar(AppCompatActivity activity) {
        // Replaces the action bar's home and title with a custom view whose history icon opens
        // CoinsHistoryFragment, the same screen the menu item opens.
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.action_bar_with_images, null);
        ((TextView) view.findViewById(ru.quavinia.android.R.id.action_bar_title)).setText(getString(R.string.buy_coins));
        ImageView historyButton = (ImageView) view.findViewById(ru.quavinia.android.R.id.second_image);
        historyButton.setImageResource(R.drawable.ic_history);
        historyButton.setOnClickListener(v -> notifyFragment(CoinsHistoryFragment.newInstance()));
        activity.getSupportActionBar().setCustomView(view);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    /**
     * A null or empty image url both count as no bonus image.
     */
    public boolean hasBonusImage() {
        return !TextUtils.isEmpty(bonusImageUrl);
    }

    /**
     * Ignored when getActivity() is null or isAdded() is false, so a late counter update does not touch views.
     */
    public void updateCoinsCount(int count) {
        if (getActivity() != null && isAdded()) {
            // The count picks the plural form and fills it in, then formatNumbers is applied to
            // the whole string, for example 5 gives the plural text for 5 coins.
            String text = NumberUtil.formatNumbers(getActivity().getResources().getQuantityString(R.plurals.coins, count, Integer.valueOf(count)));
            coinsCount.setText(text);
        }
    }

    /**
     * Writes each coin variant's description and price onto the button with the same index; it
     * runs after pay data, after store details and when the bonus timer ends, using whatever of
     * the three has arrived.
     */
    private void bindCoinButtons(double coef, List<CoinModel> coins, Map<String, SkuDetails> coinsSkuDetails) {
        // Variants arrive only with the 260-type result, so a call that comes before it (for
        // example from loadSkuDetails) draws nothing.
        if (coins == null) return;

        for (int i = 0; i < coins.size(); i++){
            CoinModel coin = coins.get(i);
            Button button = paymentButtons.get(i);
            // The tag encodes the variant index times 10; onClick divides by 10 to get it back,
            // and a button without a tag ignores taps.
            button.setTag(i * 10);
            String description;

            // With no multiplier each variant shows its own bonus if it has one: 100 coins with 20
            // bonus uses format_simple_bonus with 100, 20 and the plural text for the total.
            if (coef == 1) {
                if (coin.getBonus() > 0) {
                    description = getString(R.string.format_simple_bonus, coin.getCoins(), coin.getBonus(), getActivity().getResources().getQuantityString(R.plurals.coins, coin.getTotalCoins(), coin.getTotalCoins()));
                } else {
                    description =  getActivity().getResources().getQuantityString(R.plurals.coins, coin.getTotalCoins(), coin.getTotalCoins());
                }
            } else {
                // With a multiplier the shown total is coins times coef, truncated: 150 coins at
                // 1.5 shows 225.
                description = getString(R.string.format_multiple_bonus, coin.getCoins(), coef, getActivity().getResources().getQuantityString(R.plurals.coins, (int) (coin.getCoins() * coef), (int) (coin.getCoins() * coef)));
            }

            String title = description + " ";
            SkuDetails skuDetail = coinsSkuDetails.get(coin.getSku());
            // The store's price for coin.getSku() wins when its details are loaded; otherwise the
            // server's price is shown with price_rub.
            button.setText(skuDetail != null ? title + getString(R.string.format_price_for, skuDetail.getPrice()) : title + getString(R.string.price_rub, coin.getPrice()));
        }
    }

    private void setProgressVisible(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        contentView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Fetches store details for Config.coinsProducts off the main thread and rebinds the buttons
     * with them on the main thread; on error it only logs, so buttons keep the server price.
     */
    private void loadSkuDetails() {
        AppSchedulers appSchedulers = Injection.createSchedulers();
        disposables.add(payRepository.getInventory(Config.coinsProducts)
                .subscribeOn(appSchedulers.io())
                .observeOn(appSchedulers.mainThread())
                .subscribe(inventory -> {
                    skuDetails = inventory.getSkuMap();
                    bindCoinButtons(bonusCoef, coinVariants, skuDetails);
                }, LogUtils::logException));
    }

    /**
     * Each listener is fixed to a coin amount and a sku: the amount goes to the pay-info request
     * and the sku to the billing flow.
     */
    private void setupClickListeners() {
        initActionBar();

        yourCoinsNumber.setText(getString(R.string.person_you_have, AppPreferences.getInstance().getUserName()));
        coins100Button.setOnClickListener(new BuyCoinsClickListener(100, "coins_100_1"));
        coins200Button.setOnClickListener(new BuyCoinsClickListener(200, "coins_200"));
        coins300Button.setOnClickListener(new BuyCoinsClickListener(300, "coins_300"));
        coins500Button.setOnClickListener(new BuyCoinsClickListener(500, "coins_500"));
        coins1000Button.setOnClickListener(new BuyCoinsClickListener(1000, "coins_1000_1"));
    }

    /**
     * Sends the three pay-data requests as one batch, each result reaching
     * LoadPayCashInfoRequestListener; it is called from onStart and again after a consumed
     * purchase.
     */
    private void loadPayCashInfo() {
        setProgressVisible(true);
        List<Request> requests = new ArrayList<>();
        requests.add(new Request(260));
        Request r = new Request(650);
        r.put("url_path", "/cash/");
        r.put("domain", "dating-service.example");
        requests.add(r);
        requests.add(new Request(901));
        // Reset so that updateBonusViews again waits for two results of this batch before drawing.
        loadCounter = 0;
        try {
            MyLoveRequestManager.getInstance(getActivity())
                    .sendRequests(requests, new LoadPayCashInfoRequestListener(getActivity()));
        } catch (Exception ex) {
            // A send failure is only logged.
            LogUtils.logExceptionWithString(ex, "error", "network");
        }
    }

    private void initActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            setupActionBar(activity);
        }
    }

    private void subscribeCashCounter() {
        // Only the first counter named "cash" updates the balance; other counters in each emission
        // are skipped.
        disposables.add(counterRepository.getCounters()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(counters -> {
                    for (Counter counter : counters) {
                        if (counter.name.equals("cash")) {
                            updateCoinsCount(counter.count);
                            break;
                        }
                    }
                })
        );
    }

    /**
     * Chooses the wallet or bonus image, the multiplier icon, the title and the countdown from
     * bonusImageUrl, bonusCoef, bonusTitle and bonusLeft.
     */
    private void updateBonusViews() {
        loadCounter++;
        // Both the 901 and 260 results call this method, so with loadCounter reset to 0 the first
        // one to arrive returns here and the second draws, whichever order they come in.
        if (loadCounter < 2) return;

        // A bonus image replaces both the multiplier icon and the title.
        if (hasBonusImage()) {
            // Показываем картинку с заявленным бонусом
            showView(image);
            GlideApp.with(image.getContext())
                    .load(bonusImageUrl)
                    .fitCenter()
                    .into(image);

            // прячем все данные по бонусу
            bonus.setVisibility(View.GONE);
            bonusImage.setVisibility(View.GONE);
        } else if (bonusCoef > 1) {
            hideView(image);
        } else {
            // без бонусов показываем обычную картинку
            showView(image);
            image.setImageResource(R.drawable.img_wallet);
        }

        if (bonusCoef > 1) {
            // бонус x2, x3, etc...

            // без картинки бонуса показываем тайтл и иконку
            bonus.setVisibility(hasBonusImage() ? View.GONE : View.VISIBLE);
            bonusImage.setVisibility(hasBonusImage() ? View.GONE : View.VISIBLE);

            // The coefficient is truncated, so 2.5 picks the x2 icon; only 2 to 5 have an icon.
            switch ((int) bonusCoef) {
                case 2:
                    bonusImage.setImageResource(R.drawable.img_bonus_x2);
                    break;
                case 3:
                    bonusImage.setImageResource(R.drawable.img_bonus_x3);
                    break;
                case 4:
                    bonusImage.setImageResource(R.drawable.img_bonus_x4);
                    break;
                case 5:
                    bonusImage.setImageResource(R.drawable.img_bonus_x5);
                    break;
                default:
                    bonus.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(bonusTitle)) {
                bonus.setText(bonusTitle);
                bonus.setVisibility(hasBonusImage() ? View.GONE: View.VISIBLE);
            } else {
                bonus.setVisibility(View.GONE);
            }

            if (bonusLeft > 0) {
                // bonusLeft is in seconds: 90 gives a 90000 ms timer ticking every 1000 ms.
                bonusTimer = new BonusLeftDownTimer((long) bonusLeft * 1000, 1000);
                bonusTimer.start();
                // Показываем таймер бонуса
                showView(bonusLayout);
            } else {
                if (null != bonusTimer) {
                    bonusTimer.cancel();
                }
                hideView(bonusLayout);
            }
        } else {
            // бонуса вообще нет
            hideView(bonusLayout);
        }
        // After the first full draw, showView and hideView animate instead of switching visibility
        // at once.
        firstDraw = false;
    }

    private void hideView(View view) {
        // On the first draw visibility is set directly, later changes go through AnimationUtil.
        if (firstDraw) {
            view.setVisibility(View.GONE);
        } else {
            AnimationUtil.hideAnimated(view);
        }
    }

    private void showView(View view) {
        if (firstDraw) {
            view.setVisibility(View.VISIBLE);
        } else {
            AnimationUtil.showAnimated(view);
        }
    }

    //region CallBacks

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The history menu item opens CoinsHistoryFragment through the navigation parent; other
        // items go to the default handling.
        if (item.getItemId() == ru.quavinia.android.R.id.menu_history) {
            notifyFragment(CoinsHistoryFragment.newInstance());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_wallet, menu);
    }

    @Override
    public void onSetupFinished() {
        // Billing setup finishing leaves no purchase running.
        paymentInProgress = false;
    }

    // Listen for purchases

    @Override
    public void onPurchaseConsumed(Purchase purchase) {
        // Logging needs both the purchase and the variant picked in onClick; afterwards the pay
        // data is reloaded so balance and bonus reflect the purchase.
        paymentInProgress = false;
        if (null != purchase && null != selectedCoin) {
            ServerLogger.logPurchase(purchase, selectedCoin);

            ToastHelper.showSuccessToast(getActivity(), getResources().getString(R.string.payment_ready));
            loadPayCashInfo();
        }
    }

    @Override
    public void onPurchaseError() {
        // Hides the checking-payment progress that onPurchaseSuccess showed.
        hideProgress();
        paymentInProgress = false;
    }

    @Override
    public void onPurchaseRefused(IabResult result, Purchase info) {
        // The flag is cleared whether or not a result came; only a non-null result is sent to the
        // server log.
        paymentInProgress = false;
        if (null != result) {
            paymentInProgress = false;
            ServerLogger.sendErrorLog(String.format("Error purchasing. Result failed: %s", result));
        }
    }


    @Override
    public void onPurchaseSuccess() {
        // показываем прогресс проверки платежа
        setProgressMessageId(R.string.message_checking_payment);
        showProgress();
    }
    //endregion

    //region Supporting Class

    class LoadPayCashInfoRequestListener extends DefaultRequestListener {

        /**
         * Handles each finished request of the loadPayCashInfo batch by its request type and
         * stores what it returns into the fragment's fields.
         */
        LoadPayCashInfoRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            // Results can arrive after the fragment is detached; then nothing is touched.
            if (getActivity() == null || !isAdded()) return;
            // The first finished request of the batch already hides the progress and shows the
            // content.
            setProgressVisible(false);
            switch (request.getRequestType()) {
                case 901:
                    // Stores the image url and counts one of the two arrivals that
                    // updateBonusViews waits for.
                    bonusImageUrl = resultData.getString("bonus_image_url");
                    updateBonusViews();
                    break;
                case 650:
                    // buyOther is shown only when this result has a url; the click opens it in a
                    // browser.
                    if (resultData.containsKey("url")) {
                        bonusUrl = resultData.getString("url");
                        buyOther.setOnClickListener(v -> {
                            if (getActivity() != null) {
                                NavigationUtils.openInBrowser(getActivity(), Uri.parse(bonusUrl));
                            }
                        });
                        buyOther.setVisibility(View.VISIBLE);
                    }
                    break;
                case 260:
                    // Missing values default to no money, a coefficient of 1 (no multiplier) and
                    // no bonus time.
                    int money = resultData.getInt("money", 0);

                    bonusCoef = resultData.getDouble("bonus_coef", 1);
                    bonusLeft = resultData.getInt("bonus_left", 0);
                    bonusTitle = resultData.getString("bonus_title");

                    // Without a "variants" key the previously loaded variants are kept.
                    if (resultData.containsKey("variants")) {
                        coinVariants = resultData.getParcelableArrayList("variants");
                    }
                    // The coefficient is stored truncated to int; the "cash" counter written here
                    // is the one subscribeCashCounter reads back into the balance text.
                    counterRepository.insertCounter(new Counter(5L, "bonus_coef", (int) bonusCoef));
                    counterRepository.insertCounter(new Counter(2L, "cash", money));

                    // Counts the other arrival for updateBonusViews, then redraws the buttons with
                    // the new coefficient and variants.
                    updateBonusViews();
                    bindCoinButtons(bonusCoef, coinVariants, skuDetails);
                    AnalyticsUtils.logEvent("bonus_view", Param.ofDouble("coefficient", bonusCoef));
                    break;
            }
        }
    }

    class BuyCoinsClickListener implements View.OnClickListener {
        private String sku;
        private int coins;

        /**
         * coins is the amount sent to pay-info; sku is the product passed to the billing flow, not
         * the variant's own sku.
         */
        public BuyCoinsClickListener(int coins, String sku) {
            this.sku = sku;
            this.coins = coins;
        }

        @Override
        public void onClick(View view) {
            // Taps after the fragment is detached are ignored.
            if (getActivity() == null || !isAdded()) return;
            if (!paymentInProgress && view.getTag() != null) {
                paymentInProgress = true;
                // Recovers the variant index from the tag set in bindCoinButtons: tag 30 gives
                // index 3.
                final int index = (int) view.getTag() / 10;
                selectedCoin = coinVariants.get(index);
                Map<String, Object> params = new HashMap<>();
                params.put("coins", coins);
                // The request payload carries only the coin amount.
                String request = RequestUtil.buildRequest("pay/cash", "pay-info", params);
                Application.getCashModelApi().getPayInfo(request).enqueue(new Callback<ResultPay>() {
                    @Override
                    public void onFailure(Call<ResultPay> call, Throwable t) {
                        // Clearing the flag lets the user tap again after a network failure.
                        paymentInProgress = false;
                        Crashlytics.log(Log.ERROR, "BuyCoinsFragment", "App Purchase Error: Error to start payment process: " + t.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call<ResultPay> call, Response<ResultPay> response) {
                        // Taken before the checks so the same activity is used for the purchase
                        // flow and the error toast.
                        FragmentActivity activity = getActivity();
                        if (response.body() == null) return;
                        ResultPay resultPay = response.body();
                        if (resultPay.getError() != null) {
                            Crashlytics.log(Log.ERROR, "BuyCoinsFragment", "App Purchase Error: Problem to start payment process: " + resultPay.getError().getMessage());
                        } else if (!isAdded()) {
                            return;
                        } else if (!TextUtils.isEmpty(resultPay.getInvoiceId())) {
                            invoiceId = resultPay.getInvoiceId();
                            // The purchase flow starts only when billing setup succeeded;
                            // otherwise the flag is cleared, the error is logged locally and to
                            // the server, and the user sees a toast.
                            if (BillingModule.getInstance().getHelper().setupSuccessful()) {
                                BillingModule.getInstance().launchPurchaseFlow(activity, sku, invoiceId);
                            } else {
                                paymentInProgress = false;
                                Crashlytics.log(Log.ERROR, "BuyCoinsFragment", "App Purchase Error: Problem setting up in-app billing");
                                ServerLogger.sendErrorLog("openIabHelper not initialized -> invoice_id = " + invoiceId);
                                ToastHelper.showErrorToast(activity, getResources().getString(R.string.google_paid_unreachable));
                            }
                        } else {
                            // An empty invoice id ends the attempt: the flag is cleared and the
                            // sku is logged.
                            paymentInProgress = false;
                            ServerLogger.sendErrorLog(String.format("%s: sku = %s -> receive empty invoice_id", "BuyCoinsFragment", sku));
                            Crashlytics.log(Log.ERROR, "BuyCoinsFragment", "App Purchase Error: Problem with invoice_id - it empty");
                        }
                    }
                });
            }
        }
    }
}

/*
 * Shows a screen where the user picks one of their photos and a number of copies to place in a
 * paid gallery, then pays for it with coins or an in-app purchase. On start it sends one batch of
 * requests for option prices, the user's photos, the photos allowed in the gallery and the cash
 * balance. PayGalleryLoadInfoRequestListener fills the shared lists and the price map as each
 * answer lands. The seek bar picks an option index that selects the name, the copy count and the
 * SKU from parallel arrays. Tapping pay asks the server for an invoice; purchaseGallery then
 * either pays it from the coin balance or launches billing, whose outcome comes back as EventBus
 * events, and success finishes the host activity with RESULT_OK.
 */
package ru.quavinia.android.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.eventbus.payment.PaymentConsumed;
import ru.quavinia.android.model.eventbus.payment.PaymentRefused;
import ru.quavinia.android.object.PhotoAvailableGallery;
import ru.quavinia.android.object.PhotoGallery;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.ui.common.SpacesItemDecoration;
import ru.quavinia.android.ui.common.StartSnapHelper;
import ru.quavinia.android.utils.AnimationUtil;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.Counter;
import ru.quavinia.android.widget.DrawableTopLeftTextView;
import ru.open24.android.R;

public class PayGalleryFragment extends BaseFragment {

    //-----------------------------------------------------------------------------------
//Constants
//-----------------------------------------------------------------------------------
    public static final String LOG_TAG = PayGalleryFragment.class.getSimpleName();
    /**
     * GALLERY_NAMES, GALLERY_PRICES and GALLERY_SKUS are parallel arrays indexed by seek bar
     * progress, so all three must keep the same length and order. For example, index 3 gives the
     * name gallery5, 5 copies and the SKU gallery_5.
     */
    private static final String[] GALLERY_NAMES = new String[]{
            "gallery", "gallery2", "gallery3", "gallery5", "gallery10"
    };
    /**
     * These values are used only as the number of copies of the chosen photo in the preview; the
     * coin price comes from the server for each name.
     */
    private static final int[] GALLERY_PRICES = new int[]{
            1, 2, 3, 5, 10
    };
    private static final String[] GALLERY_SKUS = new String[]{
            "gallery_1", "gallery_2", "gallery_3", "gallery_5", "gallery_10"
    };

    //-----------------------------------------------------------------------------------
//Fields
//-----------------------------------------------------------------------------------

    View rulesExpanded;
    /**
     * These package-private fields are filled by the generated view injector in onCreateView and
     * nulled in onDestroyView, so they are only usable between those two calls.
     */
    LinearLayout rulesView;
    SeekBar optionsSeek;
    Button payGalleryButton;
    RecyclerView gallery;
    TextView description;
    RecyclerView photos;
    TextView currentMoneyAmount;


    /**
     * These are looked up with plain findViewById. progressBar shows while the startup requests
     * run, and contentView and emptyView are swapped once the gallery photo list arrives.
     */
    private ProgressBar progressBar;
    private View contentView;
    private View emptyView;

    /**
     * Holds the server price in coins for each option name, one entry per answer to a price
     * request. It is created in onActivityCreated, before onStart sends those requests.
     */
    private Map<String, Integer> priceByName;

    private CounterRepository counterRepository;
    /**
     * Holds the cash-balance subscription. It is cleared in onPause and refilled in onResume, so
     * the balance is observed only while the fragment is resumed.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    //-----------------------------------------------------------------------------------
//Members
//-----------------------------------------------------------------------------------
    private ArrayList<PhotoGallery> userPhotos;
    /**
     * userPhotos and galleryPhotos arrive in separate answers and stay null until then. The
     * preview is built only once userPhotos exists, and a payment can start only once
     * galleryPhotos exists.
     */
    private ArrayList<PhotoGallery> galleryPhotos;
    /**
     * Invoice id from the last pay-info answer; purchaseGallery passes it to the billing flow or
     * pays it with coins.
     */
    private String invoiceId;


    /**
     * Set when a payment starts and cleared on a request failure, an empty invoice, unavailable
     * billing or a billing event, so taps that come in between are ignored.
     */
    private boolean paymentInProgress;
    /**
     * Number of copies of the chosen gallery photo placed at the front of the preview; it is
     * updated from GALLERY_PRICES when the seek bar moves.
     */
    private int photosCount = 1;

    /**
     * Index into galleryPhotos of the photo to place; it is set from the photo strip or from a
     * result with request code 1.
     */
    private int selectedPhotoIndex = 0;

    //-----------------------------------------------------------------------------------
//Public methods
//-----------------------------------------------------------------------------------

    public static PayGalleryFragment newInstance() {
        return new PayGalleryFragment();
    }


    //-----------------------------------------------------------------------------------
//Override BaseFragment methods
//-----------------------------------------------------------------------------------

    @Override
    public void onPause() {
        super.onPause();
        // Disposes the balance subscription so it stops updating views while paused; onResume
        // subscribes again.
        disposables.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_pay, container, false);

        // View injection with Butterknife
        ButterKnife.inject(this, view);

        progressBar = (ProgressBar) view.findViewById(ru.quavinia.android.R.id.progress);
        contentView = view.findViewById(ru.quavinia.android.R.id.content);
        emptyView = view.findViewById(ru.quavinia.android.R.id.empty);

        int rulePadding = getResources().getDimensionPixelSize(R.dimen.base_5dp);
        String[] rulesArray = getResources().getStringArray(R.array.gallery_photo_rules);
        // Builds one text row per rule string, with a left icon and vertical padding. Inserting at
        // i + 1 keeps the child the layout already holds at index 0 first, so three rules land at
        // positions 1, 2 and 3.
        for (int i = 0; i < rulesArray.length; i++) {
            TextView ruleItemView = new DrawableTopLeftTextView(getContext());
            TextViewCompat.setTextAppearance(ruleItemView, R.style.AppTextAppearance_Text2);
            ruleItemView.setTextColor(ContextCompat.getColor(ruleItemView.getContext(), R.color.text_color2));
            ruleItemView.setPadding(0, rulePadding, 0, rulePadding);
            ruleItemView.setText(rulesArray[i]);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(ruleItemView, ContextCompat.getDrawable(ruleItemView.getContext(), R.drawable.ic_rule_item), null, null, null);
            ruleItemView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.base_20dp));
            rulesView.addView(ruleItemView, i + 1);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Replaces the layout params so the rules block fills the width and wraps its height once
        // the rows are added.
        rulesView.setLayoutParams(layoutParams);

        return view;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register call in onStart, so payment events are delivered only between
        // onStart and onStop.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts observing the stored cash balance each time the fragment resumes.
        subscribeCashBalance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // For request code 1, the picked index comes from the extra named choose, and
                // getIntExtra falls back to 0 when that extra is absent.
                if (resultCode == Activity.RESULT_OK) {
                    selectedPhotoIndex = data.getIntExtra("choose", 0);
                    refreshGalleryAdapter();
                }
                break;
            case 10001:
                // Results for code 10001 are handed to the billing helper, but only when one
                // exists.
                if (BillingModule.getInstance().getHelper() != null) {
                    BillingModule.getInstance().getHelper().handleActivityResult(requestCode, resultCode, data);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Replaces the default title with a custom view inflated from action_bar_simple that shows the
     * submit-photos string. It expects the activity to have a support action bar.
     */
    public void setupActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null);
        TextView title = (TextView) v.findViewById(ru.quavinia.android.R.id.action_bar_title);
        title.setText(getString(R.string.submit_photos));
        activity.getSupportActionBar().setCustomView(v);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The preview strip scrolls horizontally and snaps items to its start edge.
        gallery.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        gallery.setHasFixedSize(true);
        new StartSnapHelper().attachToRecyclerView(gallery);
        // The photo picker strip gets its own horizontal manager, whose orientation also
        // configures the 4dp spacing decoration.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        photos.setLayoutManager(linearLayoutManager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.base_4dp),
                linearLayoutManager.getOrientation(), 1, false, false);
        photos.addItemDecoration(decoration);
        photos.setHasFixedSize(true);

        // Tapping the header toggles the rules block according to whether it is shown; tapping the
        // block itself always collapses it.
        rulesExpanded.setOnClickListener(v -> {
            if (rulesView.isShown()) {
                AnimationUtil.collapse(rulesView);
            } else {
                AnimationUtil.expand(rulesView);
            }
        });

        rulesView.setOnClickListener(v -> AnimationUtil.collapse(rulesView));
    }

    /**
     * Rebuilds the picker over galleryPhotos with the current selection highlighted. A tap stores
     * the new index, moves the highlight and rebuilds the preview so the chosen photo appears at
     * its front.
     */
    public void setupPhotoAdapter() {
        if (isAdded() && getActivity() != null) {
            final GalleryPhotoAdapter adapter = new GalleryPhotoAdapter(galleryPhotos, selectedPhotoIndex);
            photos.setAdapter(adapter);
            adapter.setOnPhotoClickListener((photo, index) -> {
                selectedPhotoIndex = index;
                adapter.setSelectedPosition(selectedPhotoIndex);
                refreshGalleryAdapter();
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so it exists before onResume subscribes to it and before the balance
        // answer writes to it.
        counterRepository = Injection.provideCounterRepository(getContext());
    }

    void logPayment(String message) {
        // Records each payment step in the Crashlytics log at error level under LOG_TAG.
        Crashlytics.log(Log.ERROR, LOG_TAG, "Mylove payment: " + message);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here, before onStart sends the price requests whose answers fill it.
        priceByName = new HashMap<>();

        optionsSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar pSeekBar, int progress, boolean fromUser) {
                // Progress serves as an index into the parallel arrays, so the seek bar's range
                // must stay within 0 to 4. For example, progress 4 gives 10 copies, and the
                // description shows the price of gallery10 once it is known.
                photosCount = GALLERY_PRICES[progress];
                refreshGalleryAdapter();
                updateDescription(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar pSeekBar) {
                // ignore
            }

            @Override
            public void onStopTrackingTouch(SeekBar pSeekBar) {
                // ignore
            }
        });

        // Runs once the activity exists and changes the action bar only for an AppCompatActivity
        // host.
        setupActionBarIfNeeded();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for payment events before loading. It then reloads all screen data and asks
        // the billing module for an inventory check every time the fragment starts.
        EventBus.getDefault().register(this);
        loadGalleryData();
        BillingModule.getInstance().runInventoryCheck();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the injected views to match the destroyed view hierarchy.
        ButterKnife.reset(this);
    }

    //-----------------------------------------------------------------------------------
//Private methods
//-----------------------------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentConsumedEvent(PaymentConsumed event) {
        // Delivered on the main thread. It clears the in-progress flag and finishes with success
        // only when the event carries a purchase.
        paymentInProgress = false;
        if (event.purchase != null) {
            finishWithPaymentSuccess();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentConsumedEvent(PaymentRefused event) {
        // A refusal only clears the flag and sends a non-null result to the server log, so the
        // user stays on the screen and can try again.
        paymentInProgress = false;
        if (event.result != null) {
            paymentInProgress = false;
            ServerLogger.sendErrorLog(String
                    .format("Error purchasing. Result failed: %s", event.result));
        }
    }

    /**
     * Chooses how to pay by comparing the balance the server reported with the price. With 3 coins
     * and a price of 5 it launches the in-app product for the SKU with the invoice id; with 10
     * coins and a price of 5 it pays the invoice from coins.
     */
    private void purchaseGallery(int currentMoney, int targetMoney, String productId) {
        if (targetMoney > currentMoney) {
            logPayment("Not enough money, try buy in-app");
            if (BillingModule.getInstance().getHelper().isAvailable()) {
                BillingModule.getInstance().launchPurchaseFlow(getActivity(), productId, invoiceId);
            } else {
                // No purchase was started, so the flag is cleared here to let the user tap again.
                paymentInProgress = false;
                ToastHelper.showErrorToast(getActivity(), R.string.google_paid_unreachable);
                logPayment("Problem setting vip in-app billing");
            }

        } else {
            logPayment("Enough money -> Vip buy with coins");

            Map<String, Object> params = new HashMap<>();
            params.put("invoice_id", invoiceId);
            // Pays the invoice issued for startPayment; RequestUtil assembles the URL from the
            // module, the action and the params.
            final String url = RequestUtil.buildRequest("pay/gallery", "pay-invoice", params);
            Application.getCashModelApi().payInvoice(url).enqueue(new Callback<ResultEmpty>() {
                @Override
                public void onFailure(Call<ResultEmpty> call, Throwable t) {
                    logPayment("Retrofit error: " + t.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                    // Success needs a successful HTTP response whose body has no error and an
                    // empty, non-null result list. An error in the body is shown as a toast
                    // instead.
                    if (response.body() != null && response.isSuccessful()) {
                        if (response.body().getError() == null) {
                            ResultEmpty resultEmpty = response.body();
                            if (resultEmpty.getResult() != null && resultEmpty.getResult().size() == 0) {
                                finishWithPaymentSuccess();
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
     * Sends one batch of price, photo, user-info and balance requests; each answer comes back
     * separately to PayGalleryLoadInfoRequestListener.
     */
    private void loadGalleryData() {
        if (isAdded() && getActivity() != null) {
            progressBar.setVisibility(View.VISIBLE);
            List<Request> requests = new LinkedList<>();
            // user's own photos
            Request request = new Request(6);
            // user info with the photos available for the gallery
            Request userInfoRequest = new Request(11);
            // Sends one price request per option name, tagged with thing_name so the listener
            // knows which map entry the answer fills.
            for (String galleryName : GALLERY_NAMES) {
                // price of one gallery option
                Request priceInfoRequest = new Request(264);
                priceInfoRequest.put("thing_name", galleryName);
                requests.add(priceInfoRequest);
            }
            requests.add(request);
            requests.add(userInfoRequest);
            // cash balance
            requests.add(new Request(260));
            try {
                MyLoveRequestManager
                        .getInstance(getActivity())
                        .sendRequests(requests, new PayGalleryLoadInfoRequestListener(getActivity()));
            } catch (Exception pE) {
                LogUtils.logExceptionWithString(pE, "error", "network");
            }
        }
    }

    /**
     * Builds the preview list with photosCount copies of the chosen gallery photo at the front,
     * then the user's photos. With 4 user photos, photosCount 3 and selectedPhotoIndex 2, the list
     * holds galleryPhotos[2] three times followed by the 4 user photos. It does nothing until
     * userPhotos has arrived, and without gallery photos it shows only the user's photos.
     */
    private void refreshGalleryAdapter() {
        if (isAdded()) {
            if (userPhotos == null) {
                return;
            }
            // Copies userPhotos so that inserting at the front leaves the stored list unchanged.
            final ArrayList<PhotoGallery> list = new ArrayList<>(userPhotos);
            if (galleryPhotos != null && !galleryPhotos.isEmpty()) {
                for (int i = 0; i < photosCount; i++) {
                    list.add(0, galleryPhotos.get(selectedPhotoIndex));
                }
            }
            gallery.setAdapter(new GalleryAdapter(getActivity(), list));
        }
    }

    /**
     * Entry point for the pay button click wired by the view injector.
     */
    void setPhotoInGallery() {
        if (isAdded()) {
            startPayment();
        }
    }

    private void startPayment() {
        // Ignores taps while detached, while a payment is in flight, or before the gallery photos
        // have loaded.
        if (getActivity() == null || !isAdded() || paymentInProgress || galleryPhotos == null) {
            return;
        }
        paymentInProgress = true;
        // The SKU is read now, so a later in-app purchase matches the option selected at the
        // moment of the tap.
        final String productId = GALLERY_SKUS[optionsSeek.getProgress()];
        Map<String, Object> params = new HashMap<>();
        params.put("link", 1);
        params.put("text", "");
        params.put("photos", photosCount);
        // Sends the copy count and the chosen gallery photo's id. The answer carries the invoice
        // id, the user's money and the price.
        params.put("photo_id", galleryPhotos.get(selectedPhotoIndex).getId());
        String url = RequestUtil.buildRequest("pay/gallery", "pay-info", params);

        Application.getCashModelApi().getPayInfo(url).enqueue(new Callback<ResultPay>() {
            @Override
            public void onFailure(Call<ResultPay> call, Throwable t) {
                paymentInProgress = false;
                logPayment("Error to start payment process: " + t.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call<ResultPay> call, Response<ResultPay> response) {
                if (response.body() == null) {
                    return;
                }
                ResultPay resultPay = response.body();
                if (resultPay.getError() != null) {
                    logPayment("Problem to start payment process: " + resultPay.getError().getMessage());
                    return;
                }
                // A non-empty invoice id is required. Money and price arrive as strings and are
                // parsed to ints for the comparison in purchaseGallery.
                if (!TextUtils.isEmpty(resultPay.getInvoiceId())) {
                    int currentMoney = Integer.parseInt(resultPay.getMoney());
                    int targetMoney = Integer.parseInt(resultPay.getPrice());
                    invoiceId = resultPay.getInvoiceId();
                    purchaseGallery(currentMoney, targetMoney, productId);
                } else {
                    paymentInProgress = false;
                    ServerLogger.sendErrorLog(String.format("%s: sku = %s -> receive empty invoice_id", LOG_TAG, productId));
                    logPayment("Problem with invoice_id - it empty");
                }
            }
        });
    }

    /**
     * Shows a success toast and closes the host activity with RESULT_OK; it is skipped if the
     * fragment is no longer attached to an activity.
     */
    private void finishWithPaymentSuccess() {
        if (getActivity() != null) {
            ToastHelper.showSuccessToast(getActivity(), R.string.payment_ready);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Reads stored counters off the main thread and shows the first counter named cash as a plural
     * coin count. Returning from the lambda once that counter is found skips the rest of the list.
     */
    private void subscribeCashBalance() {
        disposables.add(counterRepository.getCounters()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(counters -> {
                    for (Counter counter : counters) {
                        switch (counter.name) {
                            case "cash":
                                String cashBalanceText = getString(R.string.person_cash_have, currentMoneyAmount
                                        .getContext()
                                        .getResources()
                                        .getQuantityString(R.plurals.coins, counter.count, counter.count));
                                currentMoneyAmount.setText(NumberUtil.formatNumbers(
                                        cashBalanceText));
                                return;
                            default:
                                // skip all other types of values
                        }
                    }
                }));
    }

    /**
     * Handles each answer of the startup batch by its request type. The user-photo and
     * gallery-photo answers can arrive in either order, so each one checks for the other before
     * falling through to refresh the preview.
     */
    class PayGalleryLoadInfoRequestListener extends DefaultRequestListener {

        PayGalleryLoadInfoRequestListener(Context context) {
            super(context);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            // Answers that arrive after the fragment has detached are dropped.
            if (!isAdded()) {
                return;
            }
            // Whichever answer arrives first hides the spinner.
            progressBar.setVisibility(View.GONE);

            switch (request.getRequestType()) {
                case 264:
                    // price of one gallery option
                    final String itemName = request.getString("thing_name");
                    // Stores the price under the name sent with the request and refreshes the
                    // description, since the current option's price may have just arrived.
                    priceByName.put(itemName, resultData.getInt("price"));
                    if (optionsSeek != null) {
                        updateDescription(optionsSeek.getProgress());
                    }
                    return;
                case 6:
                    // user's own photos
                    ArrayList<PhotoGallery> resultPhotosList = resultData.getParcelableArrayList("photos");
                    if (resultPhotosList != null) {
                        // Copies the id and both URLs into fresh PhotoGallery objects.
                        userPhotos = new ArrayList<>();
                        for (final PhotoGallery photoGallery : resultPhotosList) {
                            final PhotoGallery p = new PhotoGallery();
                            p.setId(photoGallery.getId());
                            p.setUrl(photoGallery.getUrl());
                            p.setFullUrl(photoGallery.getFullUrl());
                            userPhotos.add(p);
                        }
                    }
                    // Waits for the gallery photos before building the picker and the preview.
                    if (galleryPhotos == null) {
                        return;
                    }
                    setupPhotoAdapter();
                    break;
                case 11:
                    // user info with the photos available for the gallery
                    final ArrayList<PhotoAvailableGallery> galleryPhotos = resultData.getParcelableArrayList("photos_gallery");

                    if (galleryPhotos != null) {
                        boolean validData = !galleryPhotos.isEmpty();
                        // An empty list shows the empty view and hides the content; a non-empty
                        // list does the opposite.
                        PayGalleryFragment.this.emptyView.setVisibility(validData ? View.GONE : View.VISIBLE);
                        PayGalleryFragment.this.contentView.setVisibility(validData ? View.VISIBLE : View.GONE);
                        if (validData) {
                            PayGalleryFragment.this.galleryPhotos = new ArrayList<>();
                            for (final PhotoAvailableGallery galleryPhoto : galleryPhotos) {
                                final PhotoGallery p = new PhotoGallery();
                                p.setId(galleryPhoto.getId());
                                p.setUrl(galleryPhoto.getUrl());
                                p.setFullUrl(galleryPhoto.getFullUrl());
                                logPayment("test url " + galleryPhoto.getUrl() + " : " + galleryPhoto.getFullUrl());
                                PayGalleryFragment.this.galleryPhotos.add(p);
                            }
                            setupPhotoAdapter();
                        }
                    }
                    // Without the user's photos there is nothing to preview yet; their answer
                    // refreshes the preview once they arrive.
                    if (userPhotos == null) {
                        return;
                    }
                    break;
                case 260:
                    // cash balance
                    int coins = resultData.getInt("money", 0);
                    // Saves the balance as the counter named cash with fixed id 2, the name that
                    // subscribeCashBalance looks for.
                    counterRepository.insertCounter(new Counter(2L, "cash", coins));
                    return;
                default:
                    return;
            }
            // Reached only from the two photo cases: case 6 gets here only when gallery photos
            // exist, and case 11 only when user photos exist.
            refreshGalleryAdapter();
        }
    }

    /**
     * Shows the server price of the option at index as a plural coin count; for example, index 1
     * looks up gallery2. Nothing changes until that price is in priceByName.
     */
    private void updateDescription(int index) {
        if (isAdded()) {
            final String itemName = GALLERY_NAMES[index];
            if (priceByName.containsKey(itemName)) {
                int price = priceByName.get(itemName);
                final String descriptionText = getString(R.string.pay_gallery_description, description.getResources().getQuantityString(R.plurals.coins, price, price));
                description.setText(NumberUtil
                        .formatNumbers(descriptionText));
            }
        }
    }

    public void setupActionBarIfNeeded() {
        // Customises the action bar only when the host is an AppCompatActivity; any other host is
        // left untouched.
        if (getActivity() instanceof AppCompatActivity) {
            final AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            setupActionBar(appCompatActivity);
        }
    }

}

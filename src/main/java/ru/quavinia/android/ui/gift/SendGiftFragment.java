/*
 * Lets the user pick a gift from a grid, add a message and a visibility flag, and send it to
 * another user. onActivityCreated reads the arguments, shows the recipient's avatar and calls
 * loadSurprises, which fills the grid and preselects a default gift. trySendGift leads to
 * sendGift, which takes the free path (a pay-free request) or the paid path. On the paid path,
 * requestPaymentInfo fetches an invoice, and buyGift pays with coins or starts an in-app purchase
 * whose billing callbacks finish the flow. Success sets RESULT_OK and finishes the activity.
 */
package ru.quavinia.android.ui.gift;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.adapters.GiftAdapter;
import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.billing.Config;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.object.Surprise;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BillingFragment;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.open24.android.R;

public class SendGiftFragment extends BillingFragment {

	private static final String TAG = "SendGiftFragment";

	/**
	 * View fields are filled by the ButterKnife injector and set back to null in onDestroyView.
	 */
	ImageView giftChoice;

	Button sendGiftButton;

	CheckBox giftVisible;

	EditText giftMessage;

	ImageView userAvatarView;

	RecyclerView giftsGrid;

	public static SendGiftFragment newInstance(String login, String avatar, String sex) {
		Bundle fragmentArgs = new Bundle();
		fragmentArgs.putString("login", login);
		fragmentArgs.putString("avatar", avatar);
		fragmentArgs.putString("gender", sex);

		SendGiftFragment sendGiftFragment = new SendGiftFragment();
		sendGiftFragment.setArguments(fragmentArgs);
		return sendGiftFragment;
	}

	/**
	 * Read from the arguments in onActivityCreated. They become "" when the key is absent.
	 */
	private String login;
	private String gender;

	/**
	 * Set from the pay-info response just before buyGift, and used by both the coin payment and
	 * the in-app purchase flow.
	 */
	private String invoiceId;

	/**
	 * Set in requestPaymentInfo so that a second paid attempt is dropped. Every ending path of the
	 * paid flow clears it, including failures, error bodies and billing callbacks.
	 */
	private boolean paymentInProgress;

	private GridLayoutManager layoutManager;
	private RecyclerView.Adapter giftAdapter;
	/**
	 * Set either by the default preselection or by a grid click. sendGift uses giftPrice to choose
	 * the paid or free path.
	 */
	private String selectedGiftId;
	private int giftPrice;

	/**
	 * Created in onActivityCreated. get() can return null once the activity or view is gone.
	 */
	private WeakReference<Activity> activityRef;
	private WeakReference<View> viewRef;

	/**
	 * Uses coins when money >= giftPrice and an in-app purchase otherwise. For example, money 300
	 * and price 500 starts the in-app flow, while 500 and 500 pays with coins. On the in-app path
	 * the progress flag stays set until a billing callback clears it.
	 */
	private void buyGift(int money, int giftPrice, String itemSKU) {
		// на счету недостаточно средств
		// пользователь попытается оплатить через in-app покупку
		if (giftPrice > money) {
			logMessage("Not enough money, try buy in-app");
			if (BillingModule.getInstance().getHelper().setupSuccessful()) {
				BillingModule.getInstance().launchPurchaseFlow(activityRef.get(), itemSKU, invoiceId);
			} else {
				paymentInProgress = false;
				ToastHelper.showError(activityRef.get(), R.string.google_paid_unreachable);
				logMessage("Problem setting vip in-app billing");
			}
		} else {
			logMessage("Enough money -> Vip buy with coins");
			// покупка за монеты
			Map<String, Object> parameters = new HashMap<>();
			parameters.put("invoice_id", invoiceId);

			String baseURL = RequestUtil.buildUrl("pay/surprise", "pay-invoice", parameters);
			Call<ResultEmpty> call = Application.getApi().requestEmpty(baseURL);
			call.enqueue(new Callback<ResultEmpty>() {

				@Override
				public void onFailure(Call<ResultEmpty> call, Throwable t) {
					paymentInProgress = false;
					logMessage("Retrofit error: " + t.getLocalizedMessage());
				}

				@Override
				public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
					// The flag is cleared first on any response. A null body or a non-success
					// status ends silently, and a body with an error shows the server message.
					paymentInProgress = false;
					if (response.body() == null || !response.isSuccessful()) {
						return;
					}
					if (response.body().getError() == null) {
						ResultEmpty result = response.body();
						// Success means no error and a non-null, empty result list; only then does
						// the payment count as complete.
						if (result.getResult() != null && result.getResult().size() == 0) {
							onPaymentReady();
						}
					} else {
						ToastHelper.showError(activityRef.get(), response.body().getError().getMessage());
					}
				}

			});
		}
	}

	/**
	 * Sends request type 280 with the recipient login through MyLoveRequestManager. The result
	 * builds the grid adapter, the span rules and the default selection.
	 */
	private void loadSurprises() {
		Request request = new Request(280);
		request.put("login", login);

		MyLoveRequestManager.getInstance(activityRef.get()).execute(request, new DefaultRequestListener(activityRef.get()) {

			@Override
			public void onRequestFinished(Request request, Bundle data) {
				super.onRequestFinished(request, data);
				// The response can arrive after the fragment is detached, and then nothing is
				// touched.
				if (!SendGiftFragment.this.isAdded()) {
					return;
				}

				ArrayList<Surprise> surprises = data.getParcelableArrayList("surprises");

				// A grid click shows the chosen gift's image, or clears the preview when it has no
				// image URL, then records its id and price.
				giftAdapter = new GiftAdapter(surprises, gift -> {
					if (!TextUtils.isEmpty(gift.getImageUrl())) {
						GlideApp.with(SendGiftFragment.this.getContext())
								.load(gift.getImageUrl())
								.placeholder(R.drawable.ph_avatar_small)
								.into(giftChoice);
					} else {
						GlideApp.with(giftChoice.getContext())
								.clear(giftChoice);
					}
					selectedGiftId = gift.getId();
					giftPrice = gift.getPrice();
				});

				// Items of view type 2 take one cell, and every other type spans the full row.
				// With 4 columns, a type 2 item gets 1 and any other item gets 4.
				layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					@Override
					public int getSpanSize(int position) {
						return giftAdapter.getItemViewType(position) != 2 ? layoutManager.getSpanCount() : 1;
					}
				});

				giftsGrid.setAdapter(giftAdapter);

				// Gender "g" or "l", in any case, gives default id "1003". Any other value,
				// including "" or null, gives "1170".
				String giftId = !"g".equalsIgnoreCase(gender) && !"l".equalsIgnoreCase(gender) ?
						"1170" : "1003";
				// The price is set to 500 before the search, so a default selection goes down the
				// paid path. If no surprise matches the id, selectedGiftId keeps its earlier
				// value.
				giftPrice = 500;
				Surprise choiceGift = null;
				for (Surprise surprise : surprises) {
					if (surprise.getId().equalsIgnoreCase(giftId)) {
						choiceGift = surprise;
						break;
					}
				}
				if (choiceGift != null) {
					selectedGiftId = choiceGift.getId();
					if (!TextUtils.isEmpty(choiceGift.getImageUrl())) {
						GlideApp.with(giftChoice.getContext())
								.load(choiceGift.getImageUrl())
								.placeholder(R.drawable.ph_avatar_small)
								.into(giftChoice);
					}
				}
			}

			// Custom errors are only logged to Crashlytics, and the grid stays empty.
			@Override
			public void onRequestCustomError(Request request, Bundle data) {
				super.onRequestCustomError(request, data);
				Crashlytics.log(Log.ERROR, SendGiftFragment.TAG, "load surprises error");
			}

		});
	}

	/**
	 * With no selection, an error toast is shown and nothing is sent. A price above 0 takes the
	 * paid path, and 0 or less takes the free path.
	 */
	private void sendGift() {
		if (selectedGiftId == null) {
			ToastHelper.showError(activityRef.get(), "Выберите подарок");
			return;
		}

		if (giftPrice > 0) {
			requestPaymentInfo();
		} else {
			sendFreeGift();
		}
	}

	/**
	 * Returns silently when the activity is gone, the fragment is detached, or a paid attempt is
	 * already running, so a second tap while waiting is ignored.
	 */
	private void requestPaymentInfo() {
		if (activityRef.get() == null || !isAdded()) {
			return;
		}

		if (paymentInProgress) {
			return;
		}
		paymentInProgress = true;

		Map<String, Object> parameters = new HashMap<>();
		parameters.put("login", login);
		parameters.put("surprise_id", selectedGiftId);
		// only_user comes from the checkbox and text from the message field. The same values go
		// into the free request.
		parameters.put("only_user", giftVisible.isChecked());
		parameters.put("text", giftMessage.getText().toString());

		String baseURL = RequestUtil.buildUrl("pay/surprise", "pay-info", parameters);
		Call<ResultPay> call = Application.getApi().requestPay(baseURL);
		call.enqueue(new Callback<ResultPay>() {
			@Override
			public void onFailure(Call<ResultPay> call, Throwable t) {
				paymentInProgress = false;
				logMessage("Error to start payment process: " + t.getLocalizedMessage());
			}

			@Override
			public void onResponse(Call<ResultPay> call, Response<ResultPay> response) {
				// Only the body is checked here, not the HTTP status. A null body just clears the
				// flag.
				if (response.body() == null) {
					paymentInProgress = false;
					return;
				}

				ResultPay paymentResult = response.body();
				if (paymentResult.getError() != null) {
					paymentInProgress = false;
					logMessage("Problem to start payment process: " + paymentResult.getError().getMessage());
					ToastHelper.showError(activityRef.get(), paymentResult.getError().getMessage());
					return;
				}

				// Money and price arrive as strings and are parsed to ints. For example "300" and
				// "500" call buyGift(300, 500, sku), with the SKU looked up in
				// Config.surpriseNames by the price 500.
				if (!TextUtils.isEmpty(paymentResult.getInvoiceId())) {
					int money = Integer.parseInt(paymentResult.getMoney());
					int price = Integer.parseInt(paymentResult.getPrice());
					invoiceId = paymentResult.getInvoiceId();

					buyGift(money, price, Config.surpriseNames.get(price));
				} else {
					paymentInProgress = false;
					ServerLogger.log(String.format("%s: gift_id = %s -> receive empty invoice_id", TAG, selectedGiftId));
					logMessage("Problem with invoice_id - it empty");
				}
			}
		});
	}

	/**
	 * The free path posts the same gift, login, text and visibility data to pay-free, without the
	 * paymentInProgress flag. On success it uses getActivity() directly to report RESULT_OK and
	 * close the screen.
	 */
	private void sendFreeGift() {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("surprise_id", selectedGiftId);
		parameters.put("login", login);
		parameters.put("text", giftMessage.getText().toString());
		parameters.put("only_user", giftVisible.isChecked());

		String baseURL = RequestUtil.buildUrl("pay/surprise", "pay-free", parameters);
		Call<ResultEmpty> call = Application.getApi().requestEmpty(baseURL);
		call.enqueue(new Callback<ResultEmpty>() {
			@Override
			public void onFailure(Call<ResultEmpty> call, Throwable t) {
				logMessage("Retrofit error: " + t.getLocalizedMessage());
			}

			@Override
			public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
				if (response.body() == null || !response.isSuccessful()) {
					return;
				}
				if (response.body().getError() == null) {
					ResultEmpty result = response.body();
					if (result.getResult() != null && result.getResult().size() == 0) {
						Activity activity = getActivity();
						if (activity != null && isAdded()) {
							ToastHelper.showSuccess(activity, R.string.gift_sent);
							activity.setResult(Activity.RESULT_OK);
							activity.finish();
						}
					}
				} else {
					ToastHelper.showError(activityRef.get(), response.body().getError().getMessage());
				}
			}

		});
	}

	/**
	 * Shared by the coin path and the consumed-purchase callback. It returns RESULT_OK to the
	 * caller of SendGiftActivity, and does nothing if the activity is gone or the fragment is
	 * detached.
	 */
	private void onPaymentReady() {
		if (activityRef.get() != null && isAdded()) {
			ToastHelper.showSuccess(activityRef.get(), R.string.payment_ready);
			activityRef.get().setResult(Activity.RESULT_OK);
			activityRef.get().finish();
		}
	}

	/**
	 * Shows progress and hands verification to checkPayment in the base class. The flag stays set
	 * until a later callback.
	 */
	@Override
	public void onPurchaseSuccess() {
		showProgress(R.string.message_checking_payment);
		checkPayment();
	}

	@Override
	public void onPurchaseConsumed(Purchase purchase) {
		paymentInProgress = false;
		if (purchase != null) {
			onPaymentReady();
		}
	}

	@Override
	public void onPurchaseError() {
		hideProgress();
		paymentInProgress = false;
	}

	@Override
	public void onPurchaseRefused(IabResult result, Purchase purchase) {
		paymentInProgress = false;
		if (result != null) {
			paymentInProgress = false;
			ServerLogger.log(String.format("Error purchasing. Result failed: %s", result));
		}
	}

	/**
	 * Wired to the message editor by the injector. It finds the field again from the stored root
	 * view, drops its focus and hides the keyboard. Returning true consumes the editor action, and
	 * the event argument is not read.
	 */
	protected boolean onEditorMessageAction(KeyEvent event) {
		EditText giftMessageView = ButterKnife.findById(viewRef.get(), ru.quavinia.android.R.id.gift_message);
		giftMessageView.clearFocus();
		InputMethodManager imm = (InputMethodManager) activityRef.get().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(giftMessageView.getWindowToken(), 0, new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
			}
		});
		return true;
	}

	/**
	 * Click target bound by the injector to the send button.
	 */
	void trySendGift() {
		sendGift();
	}

	@Override
	public void onSetupFinished() {
		// Nothing do
	}

	/**
	 * Every message goes to Crashlytics at ERROR level with a fixed payment prefix.
	 */
	void logMessage(String message) {
		Crashlytics.log(Log.ERROR, TAG, "Mylove payment: " + message);
	}

	/**
	 * Depends on activityRef, so it must run after onActivityCreated has set the references.
	 */
	public void setupActionBarIfNeeded() {
		if (activityRef.get() instanceof AppCompatActivity) {
			setupActionBar((AppCompatActivity) activityRef.get());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The column count is the screen width divided by 80dp in pixels, using integer division.
		// For example, at density 3 the cell is 240px, so a 1080px-wide screen gives 4 columns.
		View view = inflater.inflate(R.layout.fragment_send_gift, container, false);
		ButterKnife.inject(this, view);

		giftsGrid.setHasFixedSize(true);
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		int gridWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, metrics);
		int columnsCount = metrics.widthPixels / gridWidth;
		layoutManager = new GridLayoutManager(getActivity(), columnsCount);
		giftsGrid.setLayoutManager(layoutManager);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The weak references are created first, because setupActionBarIfNeeded, loadSurprises and
		// all later callbacks read them.
		viewRef = new WeakReference<>(getView());
		activityRef = new WeakReference<>(getActivity());
		setupActionBarIfNeeded();

		Bundle frgArgs = getArguments();
		if (frgArgs != null) {
			login = frgArgs.containsKey("login") ? frgArgs.getString("login") : "";
			gender = frgArgs.containsKey("gender") ? frgArgs.getString("gender") : "";

			// An avatar URL is shown circle-cropped. Without one, a placeholder chosen from gender
			// is used.
			if (!TextUtils.isEmpty(getArguments().getString("avatar"))) {
				GlideApp.with(userAvatarView.getContext())
						.asBitmap()
						.apply(RequestOptions.circleCropTransform())
						.transition(BitmapTransitionOptions.withCrossFade())
						.load(getArguments().getString("avatar"))
						.placeholder(R.drawable.ph_avatar_small)
						.into(userAvatarView);
			} else {
				userAvatarView.setImageResource(UserUtil.getAvatarPlaceholder(gender));
			}
		}

		// Called only after login is set, since the request sends it.
		loadSurprises();
	}

	/**
	 * Hides the default icon and title and puts in a custom bar view whose title is the "choose a
	 * gift" string.
	 */
	public void setupActionBar(AppCompatActivity activity) {
		activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
		activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		View actionBarCustomView = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null);
		((TextView) actionBarCustomView.findViewById(ru.quavinia.android.R.id.action_bar_title)).setText(getString(R.string.choose_a_gift));
		activity.getSupportActionBar().setCustomView(actionBarCustomView);
		activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Clears the injected view fields. Any code that runs after this must not rely on them.
		ButterKnife.reset(this);
	}

}

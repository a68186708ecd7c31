/*
 * Base activity that ties each screen's lifecycle to app-wide services. While started, it is
 * registered on the EventBus, reports to Google Analytics and, at most once a day, tells the
 * server whether video chat is supported. While resumed for an authorized user, it sets up the
 * Realplexer subscriptions, and it schedules their stop on pause. Incoming VideoChatEvent messages
 * drive an incoming-call dialog whose accept, decline and block buttons start VideoChatActivity or
 * send reject and block requests. A Handler-posted runnable closes that dialog after 10 seconds
 * unless a recall restarts the timer, and Application.sandbox gates both paths.
 */
package ru.quavinia.android.activities.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.activities.VideoChatActivity;
import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.eventbus.network.NetworkStateEvent;
import ru.quavinia.android.model.eventbus.payment.PaymentConsumed;
import ru.quavinia.android.model.eventbus.videochat.VideoChatCloseEvent;
import ru.quavinia.android.model.eventbus.videochat.VideoChatEvent;
import ru.quavinia.android.ui.common.VideoCallDialogFragment;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.CheckVersionHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.open24.android.R;

public abstract class CometActivity extends AppCompatActivity {
    /**
     * Set only in initRealplexer, so it stays null until the activity resumes for an authorized
     * user; onPause checks for that.
     */
    private Realplexer realplexer;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main one, so the hide runnable runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Turns each connectivity broadcast into a NetworkStateEvent that carries the connection name,
     * for EventBus subscribers to pick up.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String networkType = ConnectionUtil.getConnectionName(context);
            EventBus.getDefault().post(new NetworkStateEvent(networkType));
        }
    };

    /**
     * The incoming-call dialog being tracked. It is cleared on decline-and-block, on a cancel
     * event and before state is saved, but not on accept or a plain decline.
     */
    private VideoCallDialogFragment videoCallDialog;
    /**
     * Shared by showVideoCallDialog and the recall branch of onVideoChatEvent, so a recall can
     * cancel and re-post the same 10 second dismissal.
     */
    private Runnable hideCallRunnable;

    /**
     * Drops the dialog reference before sending the block request, so a later cancel event finds
     * nothing to dismiss.
     */
    private void blockCaller(String payload) {
        videoCallDialog = null;
        setContactBlocked(payload, true);
    }

    private void rejectVideoChat(String payload, int type) {
        sendRejectRequest(payload, type);
    }

    /**
     * Sends videochat-block or videochat-unblock for the contact, chosen by set; this class only
     * passes true. Network failures are ignored. A body with an empty or null result plus an error
     * sets Application.sandbox to false, which lets later call and recall events reach the dialog.
     */
    private void setContactBlocked(String payload, boolean set) {
        Map<String, Object> data = new HashMap<>();
        data.put("contact", payload);

        String request = RequestUtil.buildRequest(
            "videochat",
            set ? "videochat-block" : "videochat-unblock",
            data
        );

        Application.getVideochatModelApi().blockContact(request).enqueue(new Callback<ResultEmpty>() {
            @Override
            public void onFailure(Call<ResultEmpty> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                if (response.body() != null) {
                    ResultEmpty model = response.body();
                    if ((model.getResult() == null || model.getResult().size() == 0) && model.getError() != null) {
                        Application.sandbox = false;
                    }
                }
            }
        });
    }

    private void showVideoCallDialog(final VideoChatEvent videoChatEvent) {
        // Cancels any pending hide first, so an earlier timer cannot close the dialog that is
        // about to be shown.
        handler.removeCallbacks(hideCallRunnable);

        // Looks the dialog up by tag first. If one is already attached, it is kept as found, and
        // neither a listener nor a new hide timer is set.
        videoCallDialog = (VideoCallDialogFragment) getSupportFragmentManager().findFragmentByTag("VideoCallDialogFragment");
        if (videoCallDialog == null) {
            videoCallDialog = VideoCallDialogFragment.newInstance(videoChatEvent.payload);
            videoCallDialog.setListener(new VideoCallDialogFragment.VideoCallListener() {
                    @Override
                    public void onAccept() {
                        VideoChatActivity.start(CometActivity.this, "accept", videoChatEvent.payload, videoChatEvent.type);
                    }

                    @Override
                    public void onDecline() {
                        rejectVideoChat(videoChatEvent.payload, videoChatEvent.type);
                    }

                    @Override
                    public void onDeclineAndBlock() {
                        blockCaller(videoChatEvent.payload);
                    }
                })
                .setCancelable(false);


            // Checks isVisible when it fires, because the dialog may already have been dismissed
            // by then.
            hideCallRunnable = () -> {
                if (videoCallDialog != null && videoCallDialog.isVisible())
                    videoCallDialog.dismiss();
            };

            // 10000 ms, so an unanswered call dialog closes itself after 10 seconds.
            handler.postDelayed(hideCallRunnable, 10000);

            videoCallDialog.show(getSupportFragmentManager(), "VideoCallDialogFragment");
        }
    }

    /**
     * Sends videochat-reject with the contact and puts the event type under the key call_id.
     * Failures are ignored. A body with an empty or null result and no error sets
     * Application.sandbox to false.
     */
    private void sendRejectRequest(String payload, int type) {
        Map<String, Object> data = new HashMap<>();
        data.put("call_id", type);
        data.put("contact", payload);

        String request = RequestUtil.buildRequest(
            "videochat",
            "videochat-reject",
            data
        );

        Application.getVideochatModelApi().rejectCall(request).enqueue(new Callback<ResultEmpty>() {
            @Override
            public void onFailure(Call<ResultEmpty> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                if (response.body() != null) {
                    ResultEmpty model = response.body();
                    if ((model.getResult() == null || model.getResult().size() == 0) && model.getError() == null) {
                        Application.sandbox = false;
                    }
                }
            }
        });
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, and that RuntimeException is
     * swallowed here. After a successful unregister the field is nulled, so later pauses skip the
     * call.
     */
    private void unregisterNetworkReceiver() {
        try {
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
        } catch (RuntimeException exception) {
            // TODO: Понять, как правильно отписываться от ресиверов в таких ситуациях
        }
    }

    /**
     * Subscribes to the global, notify_ and chat_chat_command_ channels only when
     * Realplexer.isRunning() is false.
     */
    private void initRealplexer() {
        realplexer = Realplexer.getInstance(getApplicationContext());
        if (!Realplexer.isRunning()) {
            realplexer.subscribe("global", true);
            realplexer.subscribe("notify_", false);
            realplexer.subscribe("chat_chat_command_", false);
        }
    }

    private void checkVideoChatSupport() {
        Date currentDate = new Date();
        Date lastCheck = AppPreferences.getInstance().getLastCheckVideoChat();

        // Limits the report to once per 24 hours. With the last check 25 hours ago, the gap is
        // 90,000,000 ms, which is above 86,400,000, so the report is sent; at 23 hours it is
        // skipped.
        if (currentDate.getTime() - lastCheck.getTime() > TimeUnit.DAYS.toMillis(1)) {
            boolean videochatSupported = Application.fromActivity(this).isWebViewAvailable();

            Map<String, Object> data = new HashMap<>();
            data.put("videochat_support", videochatSupported);

            String request = RequestUtil.buildRequest(
                "videochat",
                "videochat-support",
                data
            );

            Application.getVideochatModelApi().setVideoChatSupport(request).enqueue(new Callback<ResultEmpty>() {
                @Override
                public void onFailure(Call<ResultEmpty> call, Throwable t) {
                }

                @Override
                public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                }
            });

            // The timestamp is updated as soon as the request is queued, whatever the response, so
            // a failed send waits another day.
            AppPreferences.getInstance().updateLastCheckVideoChat();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pairs with onResume: it stops the network receiver and schedules the Realplexer stop. The
     * stop is guarded by the null check and hasInstance, because realplexer may never have been
     * set.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterNetworkReceiver();
        if (realplexer != null && Realplexer.hasInstance()) {
            realplexer.scheduleStop();
        }
    }

    /**
     * Delivered on the main thread, and only between onStart and onStop. Shows the payment-ready
     * toast only when the event carries a purchase.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentConsumedEvent(PaymentConsumed event) {
        if (event.purchase != null) {
            ToastHelper.showToast(this, getResources().getString(R.string.payment_ready));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Realplexer subscriptions are made only for an authorized user.
        if (Application.getDataManager().isAuthorized()) {
            initRealplexer();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Dismissing before super.onSaveInstanceState keeps the dialog out of the saved state,
        // where it would return without the listener set in showVideoCallDialog. It also keeps the
        // dismiss from being committed after state is saved.
        if (videoCallDialog != null && videoCallDialog.isVisible()) {
            videoCallDialog.dismiss();
            videoCallDialog = null;
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // Registers this activity's @Subscribe methods; onStop unregisters them, so events posted
        // while the activity is stopped do not reach it.
        EventBus.getDefault().register(this);
        checkVideoChatSupport();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Routes by sender. A call shows the dialog unless sandbox is on. A recall, unless in sandbox,
     * restarts the 10 second timer when a dialog is resumed and otherwise shows one. A cancel
     * dismisses and forgets the dialog, and in sandbox it posts VideoChatCloseEvent. An empty or
     * unknown sender is ignored, and nothing at all happens without a WebView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoChatEvent(final VideoChatEvent event) {
        if (!Application.fromActivity(this).isWebViewAvailable()) {
            return;
        }

        if (!TextUtils.isEmpty(event.sender)) {
            if (event.sender.equalsIgnoreCase("call")) {
                if (Application.sandbox) {
                    return;
                }
            } else if (event.sender.equalsIgnoreCase("recall")) {
                if (Application.sandbox) {
                    return;
                }
                // Если у нас сейчас есть открытый диалог, то сбросит "таймер" его закрытия
                if (videoCallDialog != null && videoCallDialog.isResumed()) {
                    handler.removeCallbacks(hideCallRunnable);
                    handler.postDelayed(hideCallRunnable, 10000);
                    return;
                }
            } else if (event.sender.equalsIgnoreCase("cancel")) {
                if (videoCallDialog != null) {
                    if (videoCallDialog.isVisible()) {
                        videoCallDialog.dismiss();
                    }
                    videoCallDialog = null;
                }

                if (Application.sandbox) {
                    EventBus.getDefault().post(new VideoChatCloseEvent(event.payload, event.type));
                    return;
                }
                return;
            } else {
                return;
            }

            showVideoCallDialog(event);
        }
    }

    /**
     * Runs the version check and the billing helper setup each time a layout is set for an
     * authorized user, so subclasses get both just by calling setContentView.
     */
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        if (Application.getDataManager().isAuthorized()) {
            CheckVersionHelper.checkVersion(this);
            BillingModule.getInstance().ensureHelper();
        }
    }
}

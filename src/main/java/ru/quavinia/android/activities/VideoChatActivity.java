/*
 * Hosts a video call in a WebView. Once camera and microphone permissions are granted,
 * handleIntent decides from the launch extras whether to join an existing call or start a new one.
 * requestVideoChat then asks the server for the chat page URL, and loadVideoChat configures the
 * WebView and opens that page. A progress bar covers the screen until a page finishes loading, and
 * the nested clients handle page events, media permission requests and full-screen video. The
 * activity finishes when the page closes, a close event arrives, the back dialog is confirmed, a
 * request fails, or the screen stops.
 */
package ru.quavinia.android.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.R;
import ru.quavinia.android.model.eventbus.videochat.VideoChatCloseEvent;
import ru.quavinia.android.model.videochat.ResultVideoChat;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.RequestUtil;

public class VideoChatActivity extends BaseActivity {

    /**
     * Used as the fragment tag when the certificate question dialog is shown.
     */
    private String tag = this.getClass().getSimpleName();

    void logMessage(String message) {
    }

    /**
     * Bound together with webView by ButterKnife.inject in onCreate, and nulled again by
     * ButterKnife.reset in onDestroy.
     */
    ProgressBar progressBar3;

    WebView webView;

    /**
     * Zero means no existing call: start omits the extra for zero, and handleIntent reads it back
     * with a default of zero.
     */
    private int callId;
    private String contact;
    /**
     * Null until a successful server response. loadVideoChat opens it and onPermissionRequest
     * compares page origins against it, so media requests made before it is set are denied.
     */
    private String videoUrl;

    @Override
    protected String getScreenTitle() {
        return getString(ru.open24.android.R.string.video_call);
    }

    /**
     * The call_id extra is written only for a nonzero callId. Example: start(ctx, "accept", c, 42)
     * leads handleIntent to request call 42. start(ctx, "other", c, 0) sends no request and leaves
     * only the progress bar, because only the accept command triggers one.
     */
    public static void start(Context context, String command, String contact, int callId) {
        Intent intent = new Intent(context, VideoChatActivity.class);
        intent.putExtra("command", command);
        intent.putExtra("contact", contact);
        if (callId != 0) {
            intent.putExtra("call_id", callId);
        }
        context.startActivity(intent);
    }

    /**
     * Back first walks the WebView's own history. Only when there is no earlier page does it ask
     * whether to end the call.
     */
    @Override
    public void onBackPressed() {

        if (webView.canGoBack()) {
            logMessage("WebView go back");
            webView.goBack();
        } else {
            showEndCallDialog();
        }
    }

    /**
     * Runs only from loadVideoChat, right before the chat URL is loaded, so both custom clients
     * and the cookie setting are in place for the first load.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void configureWebView(WebView webView) {

        // Hardware layer rendering from KitKat on, software rendering below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setWebChromeClient(new VideoChatWebChromClient());
        webView.setWebViewClient(new VideoChatWebViewClient());

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    /**
     * Injection must follow setContentView so the bound views exist before showProgress touches
     * them. When permissions are missing, the intent is handled later from
     * onRequestPermissionsResult instead of here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ru.open24.android.R.layout.activity_videochat);
        ButterKnife.inject(this);
        setupToolbar();
        showProgress();

        if (checkPermissions()) {
            handleIntent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    /**
     * showProgress and showWebView keep exactly one of the two views visible. The WebView is
     * revealed from VideoChatWebViewClient.onPageFinished.
     */
    private void showProgress() {
        webView.setVisibility(View.GONE);
        progressBar3.setVisibility(View.VISIBLE);
    }

    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        progressBar3.setVisibility(View.GONE);
    }

    /**
     * The toolbar_title TextView shows the screen title, so the action bar's own title and home
     * icon are turned off and only the up arrow remains.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getScreenTitle());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Collects the camera and microphone permissions that are still denied and requests them
     * together under request code 1, which onRequestPermissionsResult matches. Returns true only
     * when none is missing.
     */
    private boolean checkPermissions() {
        List<String> missingPermissions = new ArrayList<String>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            missingPermissions.add(Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            missingPermissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (missingPermissions.size() > 0) {
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), 1);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 1: {
                // Starts false for an empty result array, which Android delivers when the request
                // is interrupted, so that case also finishes the screen. Example: results
                // {GRANTED, DENIED} leave the flag false after the loop.
                boolean allPermissionsGranted = grantResults.length > 0;
                for (int i : grantResults) {
                    allPermissionsGranted &= (i == PackageManager.PERMISSION_GRANTED);
                }

                if (allPermissionsGranted) {
                    handleIntent();
                } else {
                    finish();
                }

                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop, so VideoChatCloseEvent is only delivered while the
        // screen is started.
        EventBus.getDefault().register(this);

        // Application.sandbox stays true from this screen's start until onStop resets it.
        Application.sandbox = true;
    }

    /**
     * A command extra takes priority. With it, only accept (in any letter case) requests the call
     * named by call_id, and other commands do nothing here. Without a command, a contact extra
     * alone starts a new call with no call_id.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("command")) {
            contact = intent.getStringExtra("contact");
            callId = intent.getIntExtra("call_id", 0);

            String cmd = intent.getStringExtra("command");
            if (cmd.equalsIgnoreCase("accept")) {
                requestVideoChat(callId);
            }
        } else if (intent.hasExtra("contact")) {
            contact = intent.getStringExtra("contact");
            requestVideoChat(0);
        }
    }

    private void showEndCallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by touching outside or by pressing back. Yes finishes the
        // activity; no only closes the dialog.
        builder.setCancelable(false);
        builder.setMessage(ru.open24.android.R.string.end_video_call);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private class VideoChatWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Every finished page, including later navigations, calls showWebView, which hides the
            // progress bar.
            showWebView();
            logMessage("Finish loading url = " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logMessage("Loading url = " + url);
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Crashlytics.log(Log.DEBUG, "CHECK", "onReceivedSslError, ask to proceed it");
            boolean sandbox = AppPreferences.getInstance().isSandbox();

            logMessage("onReceivedSslError sandbox: " + sandbox);

            if (sandbox) {
                handler.proceed();
            } else {
                // The message has three lines: a general notice, one line chosen by the primary
                // error, and a closing question. Expired, host mismatch and not yet valid each
                // have their own line; any other error is described as untrusted.
                StringBuilder message = new StringBuilder();
                message.append(String.format("%s\n", getString(ru.open24.android.R.string.ssl_certificate_error_notification)));
                switch (error.getPrimaryError()) {
                    case SslError.SSL_EXPIRED:
                        message.append(VideoChatActivity.this.getString(ru.open24.android.R.string.ssl_certificate_expired_notification));
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message.append(VideoChatActivity.this.getString(ru.open24.android.R.string.ssl_certificate_idmismatch_notification));
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message.append(VideoChatActivity.this.getString(ru.open24.android.R.string.ssl_certificate_notyetvalid_notification));
                        break;
                    default:
                        message.append(VideoChatActivity.this.getString(ru.open24.android.R.string.ssl_certificate_untrusted_notification));
                        break;
                }
                message.append(String.format("\n%s", getString(ru.open24.android.R.string.ssl_certificate_accept_notification)));

                // The handler stays pending until the user taps a button: continue calls proceed
                // and cancel calls cancel.
                QuestionDialog dialog = QuestionDialog.newInstance()
                        .setMessage(message.toString())
                        .setPositiveButton(ru.open24.android.R.string.continue_operation, view1 -> handler.proceed())
                        .setNegativeButton(ru.open24.android.R.string.cancel, view1 -> handler.cancel());

                dialog.show(VideoChatActivity.this.getSupportFragmentManager(), tag);
            }
        }
    }

    /**
     * Handles window closing, JavaScript dialogs, media permission requests and full-screen custom
     * views for the chat page.
     */
    private class VideoChatWebChromClient extends WebChromeClient {

        /**
         * customView, customViewCallback and savedUiVisibility are set together in
         * onShowCustomView and cleared in onHideCustomView. A non-null customView means a
         * full-screen view is on screen.
         */
        private View customView;
        private CustomViewCallback customViewCallback;

        private int savedUiVisibility;

        @Override
        public Bitmap getDefaultVideoPoster() {
            // A blank 10 by 10 bitmap is used as the poster for video elements that have not
            // started playing.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }

        @Override
        public void onCloseWindow(WebView window) {
            // A page script closing its window ends the activity.
            super.onCloseWindow(window);
            logMessage("web window is closed");
            finish();
        }

        @Override
        public void onHideCustomView() {
            // Expects onShowCustomView to have run first, because it removes the stored view,
            // restores the system UI flags saved there and calls the stored callback.
            FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView();
            frameLayout.removeView(customView);
            customView = null;
            getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            logMessage("Receive JSAlert = " + message);
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            logMessage("Receive onJsBeforeUnload = " + message);
            // Returning true tells WebView the prompt is already answered. The result is resolved
            // at once with cancel, so no leave-page dialog is shown.
            result.cancel();
            return true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            logMessage("Obtain permissions");

            // Grants all requested resources only when the origin has the same host and scheme as
            // videoUrl, compared without regard to letter case. Everything else is denied,
            // including any request while videoUrl is still null. Example: the same host over
            // http, when videoUrl uses https, is denied.
            Uri origin = request.getOrigin();
            Uri chatUri = videoUrl != null ? Uri.parse(videoUrl) : null;
            if (origin != null && chatUri != null && origin.getHost() != null
                    && origin.getHost().equalsIgnoreCase(chatUri.getHost())
                    && origin.getScheme() != null && origin.getScheme().equalsIgnoreCase(chatUri.getScheme())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second call while a view is already showing hides the current one and returns
            // without showing the new view.
            if (customView != null) {
                onHideCustomView();
                return;
            }
            customView = view;
            // Saved so onHideCustomView can restore the system bars exactly as they were.
            savedUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            customViewCallback = callback;
            FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView();
            frameLayout.addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            // From Jelly Bean on, the layout extends under the status and navigation bars and both
            // are hidden; KitKat and later add the immersive flag as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                int newVis;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE;
                } else {
                    newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN;
                }

                getWindow().getDecorView().setSystemUiVisibility(newVis);
            }
        }

    }

    /**
     * The callId parameter, not the field, decides whether call_id is sent; 0 sends only the
     * contact, which requests a new call. The response callback is the only place videoUrl is set.
     */
    public void requestVideoChat(int callId) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("contact", contact);
        if(callId != 0)
            map.put("call_id", callId);

        String url = RequestUtil.buildRequest("videochat", null, map);

        Application.getVideochatModelApi().getVideoChat(url).enqueue(new Callback<ResultVideoChat>() {
            @Override
            public void onResponse(Call<ResultVideoChat> call, Response<ResultVideoChat> response) {
                // There are three outcomes. No body shows a generic error and finishes. A body
                // carrying an error shows its message and finishes. Otherwise the URL is stored
                // before loadVideoChat, so the permission check can use it.
                if (response.body() != null) {
                    ResultVideoChat result = (ResultVideoChat) response.body();
                    if (result.getError() == null) {
                        videoUrl = result.getUrl();
                        loadVideoChat();
                    } else {
                        ToastHelper.showError(VideoChatActivity.this, result.getError().getMessage());
                        finish();
                    }
                } else {
                    ToastHelper.showError(VideoChatActivity.this, "request error.");
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResultVideoChat> call, Throwable error) {
                // Network and response-conversion failures end the screen the same way as an empty
                // body.
                ToastHelper.showError(VideoChatActivity.this, "request error.");
                finish();
            }
        });
    }

    private void loadVideoChat() {

        configureWebView(webView);
        webView.loadUrl(videoUrl);
    }

    @Override
    protected void onStop() {
        // Stopping always tears the call down: it unregisters from the event bus, destroys the
        // WebView, clears the sandbox flag and finishes. A call therefore never survives the
        // screen going to the background.
        super.onStop();
        EventBus.getDefault().unregister(this);
        logMessage("WebView is Destroyed");
        webView.destroy();

        Application.sandbox = false;

        finish();
    }

    /**
     * Delivered on the main thread and only while registered between onStart and onStop, so
     * finishing here runs on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoChatClose(VideoChatCloseEvent event) {
        logMessage("Videochat is ended notification");
        finish();
    }
}

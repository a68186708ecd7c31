/*
 * Asks the server whether the installed build is current and acts on the answer. The version code
 * is sent with a fixed app id through RequestUtil and the util API. The action in the response
 * chooses between logging, opening a URL, an information dialog and a confirm dialog. The request
 * is asynchronous, and the callback uses the given context, which must still be able to show
 * dialogs and start activities when the answer arrives.
 */
package ru.quavinia.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.model.common.ResultVersion;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.open24.android.R;

public final class CheckVersionHelper {
    public static void checkVersion(Context context) {
        // Stays empty if the package lookup fails, and that empty string is still sent.
        String currentVersion = "";

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is the integer build number; 120, for example, is sent as the string
            // "120".
            currentVersion = Integer.toString(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Map<String, Object> params = new HashMap<>();
        params.put("app_uid", "ru.open24.android");
        params.put("version", currentVersion);

        String query = RequestUtil.buildRequest(
                "util",
                "version-check",
                params
        );

        Call<ResultVersion> versionRequest = Application.getUtilModelApi().checkVersion(query);
        versionRequest.enqueue(new Callback<ResultVersion>() {
            @Override
            public void onFailure(Call<ResultVersion> call, Throwable t) {
                String errorMessage = t.getLocalizedMessage();
                Log.e("VersionCheckOperation", "Retrofit error: " + errorMessage);
            }

            @Override
            public void onResponse(Call<ResultVersion> call, Response<ResultVersion> response) {
                // A non-2xx response or an empty body is ignored without any message.
                if (response.body() != null && response.isSuccessful()) {
                    ResultVersion versionAnswer = response.body();

                    if (versionAnswer.getError() == null) {
                        String message = versionAnswer.getMessage();
                        String action = versionAnswer.getAction();
                        String url = versionAnswer.getUrl();

                        // An action outside the four cases below does nothing.
                        switch (action) {
                            // The server message is only logged, at error level.
                            case "none":
                                Log.e("VersionCheckOperation", message);
                                break;

                            // Opens the URL at once, with no dialog.
                            case "redirect":
                                openUrl(context, url);
                                break;

                            case "alert":
                                // No dialog is shown for an activity that is finishing. A context
                                // that is not an activity skips this check.
                                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                                    break;
                                }
                                new AlertDialog.Builder(context)
                                        .setTitle(R.string.dialog_alert_title)
                                        .setMessage(message)
                                        .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                                            // Here the URL is optional, and OK with an empty URL
                                            // only closes the dialog.
                                            if (!TextUtils.isEmpty(url)) {
                                                openUrl(context, url);
                                            }
                                        })
                                        .show();
                                break;

                            case "confirm":
                                // Unlike alert, this case has no finishing check, and OK opens the
                                // URL without an emptiness check. Cancel just closes the dialog.
                                new AlertDialog.Builder(context)
                                        .setTitle(R.string.dialog_alert_title)
                                        .setMessage(message)
                                        .setPositiveButton(R.string.ok, (dialogInterface, i) ->  openUrl(context, url))
                                        .setNegativeButton(R.string.cancel, null)
                                        .show();
                                break;
                        }
                    } else {
                        Log.e("VersionCheckOperation", versionAnswer.getError().getMessage());
                        // A server error is both logged and shown to the user as an error toast.
                        ToastHelper.showErrorToast(context, versionAnswer.getError().getMessage());
                    }
                }
            }
        });
    }

    /**
     * A null context does nothing. The intent has no FLAG_ACTIVITY_NEW_TASK, which the platform
     * requires when starting from a context that is not an activity.
     */
    private static void openUrl(Context context, String url) {
        if (context != null) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}

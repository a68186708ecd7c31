/*
 * Asks the user to confirm logging out from a fragment and, on confirmation, sends a logout
 * request and then clears the local session. Without a network connection it shows an error dialog
 * instead of the confirmation. The request listener logs the same analytics event and calls
 * AuthHelper.logout on both success and general error. The local logout therefore does not depend
 * on the server's answer.
 */
package ru.quavinia.android.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.open24.android.R;

public class LogoutHelper {
    public static void logout(Fragment fragment, String tag, Param param) {
        String connectionName = ConnectionUtil.getConnectionName(fragment.getActivity());
        // A connection name equal to "No", ignoring case, takes the offline branch; any other name
        // shows the confirmation.
        if (!connectionName.equalsIgnoreCase("No")) {
            // The negative button has no listener, so cancelling sends no request.
            QuestionDialog.newInstance()
                    .setMessageId(R.string.confirm_exit)
                    .setPositiveButton(R.string.page_logout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 16 is the logout request type
                            MyLoveRequestManager.getInstance(fragment.getActivity()).sendRequestArray(
                                    new Request(16),
                                    new DefaultRequestListener(fragment.getActivity()) {
                                        @Override
                                        public void onGeneralError() {
                                            super.onGeneralError();
                                            // The response can arrive after the fragment is
                                            // detached, when getActivity() returns null; the
                                            // logout is then skipped and only a Crashlytics entry
                                            // is written.
                                            if (fragment.getActivity() == null) {
                                                Crashlytics.log(Log.ERROR, tag, "MyLove Purchase Error: Empty activity");
                                                return;
                                            }
                                            AnalyticsUtils.logEvent("logout", param);
                                            // Runs after a general error too, so a failed server
                                            // request still ends the local session.
                                            AuthHelper.logout(fragment.getActivity());
                                        }

                                        @Override
                                        public void onSuccess(Request request, Bundle resultData) {
                                            // Repeats the onGeneralError handling after the
                                            // default listener has processed the result.
                                            super.onSuccess(request, resultData);
                                            if (fragment.getActivity() == null) {
                                                Crashlytics.log(Log.ERROR, tag, "MyLove Purchase Error: Empty activity");
                                                return;
                                            }
                                            AnalyticsUtils.logEvent("logout", param);
                                            AuthHelper.logout(fragment.getActivity());
                                        }
                                    });
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show(fragment.getFragmentManager(), "logout_dialog_tag");
        } else {
            // This error dialog reuses the caller's tag, while the confirmation dialog uses a
            // fixed tag.
            String connectionStateMessage = fragment.getResources().getString(R.string.error_network_connection_menu);
            ConfirmDialog.newInstance()
                    .setMessage(connectionStateMessage)
                    .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                    .show(fragment.getFragmentManager(), tag);
        }
    }
}

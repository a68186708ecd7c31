/*
 * Launches the VIP purchase screen either for the current user or as a gift to another login,
 * carrying login, isme and guestName as intent extras. onCreate reads those extras into fields,
 * derives the title from them and hands them to a GetVIPFragment. onResume and onDestroy ask the
 * BillingModule singleton to ensure its helper and to dispose, which ties billing setup to this
 * activity's lifecycle.
 */
package ru.quavinia.android.ui.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.ui.common.BillingActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.open24.android.R;

/**
 * BuyVipActivityWithHistory allow to buy vip status for current or selected user.
 * To send gift to specific user send intent must contain field "login".
 * To get flag vip (for current user) extra only include "isme" {boolean},
 * if isme false "login" in intent is a must
 */
public class BuyVipActivityWithHistory extends BillingActivity {
    private String login;
    private boolean isMe;
    private String guestName = "";
    // create the receive intent
    public static Intent createIntent(Context context, String login, boolean isMe) {
        return new Intent(context, BuyVipActivityWithHistory.class)
                .putExtra("login", login)
                .putExtra("isme", isMe);
    }

    public static void start(Activity activity, String login) {
        activity.startActivity(createIntent(activity, login, true));
    }

    public static void startForResult(Fragment fragment, String login, boolean isMe,
                                      String guestName, int requestCode) {
        // SINGLE_TOP reuses an instance already on top instead of stacking another. guestName is
        // only sent from this entry point, so other launches keep the empty default.
        fragment.startActivityForResult(createIntent(fragment.getActivity(), login, isMe)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("guestName", guestName), requestCode);
    }

    @Override
    protected String getScreenTitle() {
        return getString(login == null || isMe ? R.string.buy_vip : R.string.donate_vip_to);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log(Log.ERROR, "BillingModule", "Start BuyVip page");
        Intent incomingIntent = getIntent();
        if (incomingIntent.hasExtra("login"))
            login = incomingIntent.getStringExtra("login");
        if (incomingIntent.hasExtra("isme"))
            isMe = incomingIntent.getBooleanExtra("isme", true);
        if (incomingIntent.hasExtra("guestName"))
            guestName = incomingIntent.getStringExtra("guestName");

        setTitle(getScreenTitle());

        ActivityUtils.replaceFragmentUntagged(getSupportFragmentManager(), ru.quavinia.android.R.id.content,
                GetVIPFragment.newInstance(login, isMe, guestName));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BillingModule.getInstance().dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BillingModule.getInstance().ensureHelper();
    }

}

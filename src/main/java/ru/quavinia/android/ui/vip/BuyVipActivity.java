/*
 * Hosts the VIP purchase screen for the logged-in user. The static helpers launch it, and onCreate
 * titles the toolbar and places a GetVIPFragment in the content container for the stored login,
 * with isMe true and an empty guest name.
 */
package ru.quavinia.android.ui.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import ru.quavinia.android.ui.common.BillingActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.open24.android.R;

public class BuyVipActivity extends BillingActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, BuyVipActivity.class));
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), BuyVipActivity.class),
                requestCode);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.buy_vip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) findViewById(ru.quavinia.android.R.id.toolbar_title);
        title.setText(getScreenTitle());

        String currentLogin = AppPreferences.getInstance().getLogin();
        // replace rather than add, so a recreated activity swaps in a fresh fragment instead of
        // stacking a second one over the restored one.
        getSupportFragmentManager()
            .beginTransaction()
            .replace(ru.quavinia.android.R.id.content, GetVIPFragment.newInstance(currentLogin, true, ""))
            .commit();
    }
}

/*
 * Hosts SendGiftFragment as the screen for choosing and sending a gift. startForResult launches it
 * from a fragment with the recipient's login, avatar and gender as extras, and onCreate passes
 * those into the fragment. The result is returned to the calling fragment under the given request
 * code.
 */
package ru.quavinia.android.ui.gift;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import ru.quavinia.android.ui.common.BillingActivity;
import ru.open24.android.R;

public class SendGiftActivity extends BillingActivity {

    /**
     * The gender extra is stored under "sex", while the fragment keeps it under "gender". Both
     * keys must stay in step with onCreate and SendGiftFragment.newInstance.
     */
    public static void startForResult(Fragment fragment, String otherSideLogin, String avatar, String gender, int requestCode) {
        Intent authIntent = new Intent(fragment.getContext(), SendGiftActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("login", otherSideLogin)
                .putExtra("avatar", avatar)
                .putExtra("sex", gender);

        fragment.startActivityForResult(authIntent, requestCode);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.choose_a_gift);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log(Log.ERROR, "BillingModule", "Start SendGift page");
        Intent intent = getIntent();
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(ru.quavinia.android.R.id.content, SendGiftFragment.newInstance(intent.getStringExtra("login"), intent.getStringExtra("avatar"), intent.getStringExtra("sex")))
                    .commit();
        }
    }

}

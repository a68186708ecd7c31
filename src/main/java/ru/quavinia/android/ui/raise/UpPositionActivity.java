/*
 * Hosts an UpPositionFragment inside a BillingActivity, sets the toolbar title text itself and
 * adds the fragment to the content container. start launches the screen from any Context and does
 * not expect a result.
 */
package ru.quavinia.android.ui.raise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import ru.quavinia.android.ui.common.BillingActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.open24.android.R;

public class UpPositionActivity extends BillingActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.up_position);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UpPositionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleTextView = findViewById(ru.quavinia.android.R.id.toolbar_title);
        titleTextView.setText(getScreenTitle());
        // Checking for an existing fragment keeps a recreated activity from replacing the fragment
        // that the fragment manager restored.
        if (getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content) == null) {
            UpPositionFragment f = UpPositionFragment.newInstance();
            ActivityUtils.replaceFragment(getSupportFragmentManager(), ru.quavinia.android.R.id.content, f);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Writes an ERROR-level line tagged "BillingModule" to the Crashlytics log each time the
        // screen starts, so it shows in the log trail of later crash reports.
        Crashlytics.log(Log.ERROR, "BillingModule", "Start Up page");
    }
}

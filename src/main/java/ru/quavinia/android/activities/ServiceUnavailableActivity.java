/*
 * Shows the service-unavailable screen with a greeting chosen by whether a user name is stored.
 */
package ru.quavinia.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.quavinia.android.utils.AppPreferences;
import ru.open24.android.R;

public class ServiceUnavailableActivity extends Activity {

    TextView greetingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_unavailable);
        // Binding must follow setContentView so that greetingView exists before it is used below.
        ButterKnife.inject(this);

        String name = AppPreferences.getInstance().getName();

        // A null or empty name gives the greeting without a name; otherwise the name fills the
        // format argument of the other greeting.
        if (TextUtils.isEmpty(name)) {
            greetingView.setText(R.string.greeeting_noauth);
        } else {
            greetingView.setText(getString(R.string.greeeting_auth, name));
        }
    }
}

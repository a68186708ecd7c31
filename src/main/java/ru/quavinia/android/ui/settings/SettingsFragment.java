/*
 * Shows the settings menu: onCreateView finds eight rows in the layout and onViewCreated gives
 * each one a click listener. Seven rows open a settings or account screen using the fragment's
 * context, and the last logs the user out. The rows must be found before listeners are attached,
 * which holds because onViewCreated runs after onCreateView returns.
 */
package ru.quavinia.android.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.quavinia.android.activities.AgreementsActivity;
import ru.quavinia.android.activities.DeleteAccountActivity;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.LogoutHelper;
import ru.open24.android.R;

public class SettingsFragment extends BaseFragment {

    /**
     * One source parameter, built once for the class, is passed with every logout from this
     * screen.
     */
    private static final Param screenParam = Param.forSource("settings");

    private View vipView;
    private View profileView;
    private View notificationView;
    private View emailView;
    private View passwordView;
    private View agreementsView;
    private View deleteView;
    private View logoutView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        vipView = rootView.findViewById(ru.quavinia.android.R.id.settings_vip);
        profileView = rootView.findViewById(ru.quavinia.android.R.id.settings_profile);
        notificationView = rootView.findViewById(ru.quavinia.android.R.id.settings_notification);
        emailView = rootView.findViewById(ru.quavinia.android.R.id.settings_email);
        passwordView = rootView.findViewById(ru.quavinia.android.R.id.settings_password);
        agreementsView = rootView.findViewById(ru.quavinia.android.R.id.settings_agreements);
        deleteView = rootView.findViewById(ru.quavinia.android.R.id.settings_delete);
        logoutView = rootView.findViewById(ru.quavinia.android.R.id.settings_logout);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each listener reads the context when clicked rather than capturing it when the listener
        // is set.
        vipView.setOnClickListener(view1 -> {
            VipSettingsActivity.start(getContext());
        });
        
        profileView.setOnClickListener(view1 -> {
            ProfileSettingsActivity.start(getContext());
        });

        notificationView.setOnClickListener(view1 -> {
            NotificationSettingsActivity.start(getContext());
        });

        emailView.setOnClickListener(view1 -> {
            EmailSettingsActivity.start(getContext());
        });

        passwordView.setOnClickListener(view1 -> {
            PasswordSettingsActivity.start(getContext());
        });

        agreementsView.setOnClickListener(view1 -> {
            AgreementsActivity.start(getContext());
        });

        deleteView.setOnClickListener(view1 -> {
            // DeleteAccountActivity's start is reached through Companion, the way Java calls a
            // Kotlin companion object's function that is not marked static.
            DeleteAccountActivity.Companion.start(getContext());
        });

        logoutView.setOnClickListener(view1 -> {
            // Logout receives the fragment itself, a fixed source name and the shared screen
            // parameter.
            LogoutHelper.logout(this, "SettingsFragment", screenParam);
        });
    }

}

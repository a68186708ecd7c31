/*
 * Hosts a MessagesChatFragment in its content container, chosen from the launching intent's
 * "login" extra or its "user_info" Uinfo extra; an intent with neither closes the activity. It
 * cancels notifications on each creation and passes result code 10001 to the hosted fragment. A
 * back press first closes the fragment's input container or smiles panel before leaving.
 */
package ru.quavinia.android.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.quavinia.android.R;
import ru.quavinia.android.activities.base.CometActivity;
import ru.quavinia.android.model.user.Uinfo;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.NotificationHelper;

public class ChatActivity extends CometActivity {

    /**
     * Adds FLAG_ACTIVITY_CLEAR_TOP and no extras.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The "login" extra selects the first branch in onCreate.
     */
    public static Intent createLoginIntent(Context context, String login) {
        return new Intent(context, ChatActivity.class).putExtra("login", login);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with code 10001 are handed explicitly to the fragment in the content container,
        // after the superclass has seen them.
        if (requestCode == 10001) {
            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        final MessagesChatFragment messagesChatFragment = (MessagesChatFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        // Each back press closes one layer, the input container first and then the smiles panel,
        // before the activity itself is left.
        if (messagesChatFragment != null && messagesChatFragment.isInputContainerVisible()) {
            messagesChatFragment.hideInputContainer();
        } else if (messagesChatFragment != null && messagesChatFragment.isSmilesPanelOpen()) {
            messagesChatFragment.hidePanels();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ru.open24.android.R.layout.activity_blank);

        // Runs on every creation, including a restore.
        NotificationHelper.cancelNotification(this);

        // A restored activity keeps its restored fragment.
        if (savedInstanceState != null) return;
        final Intent intent = getIntent();
        if (intent != null) {
            // When both extras are present, login takes precedence over user_info.
            if (intent.hasExtra("login")) {
                final MessagesChatFragment messageFragment = MessagesChatFragment.newInstanceForLogin(intent.getStringExtra("login"));
                ActivityUtils.replaceFragmentUntagged(getSupportFragmentManager(), R.id.content, messageFragment);
            } else if (intent.hasExtra("user_info")) {
                final MessagesChatFragment messageFragment = MessagesChatFragment.newInstance((Uinfo) intent.getParcelableExtra("user_info"));
                ActivityUtils.replaceFragmentUntagged(getSupportFragmentManager(), R.id.content, messageFragment);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
}

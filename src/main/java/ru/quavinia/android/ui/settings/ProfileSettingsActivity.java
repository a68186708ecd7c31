/*
 * Hosts ProfileSettingsFragment in the content container, titles the screen from settings_profile,
 * and passes back presses and one activity result on to fragments. onBackPressed gives the back
 * press to the first fragment in the manager's list that implements OnBackPressedListener. It
 * falls back to the default handling only when no fragment implements it.
 */
package ru.quavinia.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Iterator;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.open24.android.R;

public class ProfileSettingsActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ProfileSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.settings_profile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 10001 is passed on, to the fragment in the content container; any
        // other result stops at the superclass.
        if (requestCode==10001){
            Fragment f = getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content);
            if (f != null){
                 f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Iterator<Fragment> fragments = getSupportFragmentManager().getFragments().iterator();

        OnBackPressedListener onBackPressedListener = null;

        // The search stops at the first match, so when several fragments implement the listener
        // only the earliest in the list is asked.
        while(fragments.hasNext()) {
            Fragment fragment = fragments.next();
            if (fragment instanceof OnBackPressedListener) {
                onBackPressedListener = (OnBackPressedListener) fragment;
                break;
            }
        }

        if (onBackPressedListener == null) {
            super.onBackPressed();
            return;
        }

        onBackPressedListener.handleBackPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();

        // The check keeps a recreated activity from adding a second fragment over the one the
        // manager restored.
        if (fm.findFragmentById(ru.quavinia.android.R.id.content) == null) {
            ProfileSettingsFragment fragment = new ProfileSettingsFragment();
            ActivityUtils.replaceFragment(fm, ru.quavinia.android.R.id.content, fragment);
         }
    }

    /**
     * Fragments implement this to take over the back press. Once one is found, the activity's
     * default back handling is skipped, so the fragment has to close or pop the screen itself.
     */
    public interface OnBackPressedListener {
        void handleBackPress();
    }
}

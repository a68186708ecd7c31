/*
 * Hosts the competition web screen: newIntent decides whether a URL opens here or in an external
 * viewer, and onCreate builds a CompetitionFragment from the intent extras once. This activity and
 * the fragment both use isInternalUrl to split links into in-app and external ones. Back presses
 * go to the first attached fragment that implements OnBackPressedListener, so the fragment can
 * walk its web history before the activity closes.
 */
package ru.quavinia.android.ui.contest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.Locale;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.open24.android.R;

public class CompetitionActivity extends BaseActivity {
    private CompetitionFragment fragment;

    public static Intent newIntent(Context context, String competitionTitle, String url) {
        Uri uri = Uri.parse(url);

        // Internal URLs open this activity with the title and URL as extras, and SINGLE_TOP reuses
        // an instance already on top instead of stacking a second one. Any other URL becomes a
        // plain view intent for whatever app handles it.
        if (CompetitionActivity.isInternalUrl(uri)) {
            return new Intent(context, CompetitionActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("competition_title", competitionTitle)
                    .putExtra("source_url", url);
        } else {
            return new Intent(Intent.ACTION_VIEW, uri);
        }
    }

    public static void start(Activity activity, String competitionTitle, String url) {
        activity.startActivity(newIntent(activity, competitionTitle, url));
    }

    public static boolean isInternalUrl(Uri uri) {
        String host = uri.getHost();
        // A URI with no host, such as a relative path, counts as internal.
        if (host == null) {
            return true;
        }
        String apiHost = AppPreferences.getInstance().getApiHost().toLowerCase(Locale.ROOT);
        String lowerHost = host.toLowerCase(Locale.ROOT);
        // The match ignores case and accepts the API host or any subdomain of it. With host
        // "api.test", both "API.test" and "m.api.test" match, while "otherapi.test" fails because
        // the suffix check needs the leading dot.
        return lowerHost.equals(apiHost) || lowerHost.endsWith("." + apiHost);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.competition_activity_title);
    }

    @Override
    public void onBackPressed() {
        OnBackPressedListener listener = null;
        // Only the first matching fragment is asked; without one, the default handling runs.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OnBackPressedListener) {
                listener = (OnBackPressedListener) fragment;
                break;
            }
        }

        if (listener != null) {
            listener.handleBackPress();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBarLayout barLayout = (AppBarLayout) findViewById(ru.quavinia.android.R.id.appbar);
        barLayout.setVisibility(View.GONE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // After recreation the fragment manager already holds the fragment, so a new one is built
        // only on first creation.
        this.fragment = (CompetitionFragment) getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content);

        if (this.fragment == null) {
            Intent intent = getIntent();
            final String competitionTitle = intent.getStringExtra("competition_title");
            // Missing extras become empty strings, so the fragment always receives non-null
            // arguments.
            final String title = competitionTitle != null ? competitionTitle : "";
            final String url = intent.getStringExtra("source_url");
            final String sourceUrl = url != null ? url : "";
            final String userLogin = intent.getStringExtra("user_login");
            final String login = userLogin != null ? userLogin : "";
            this.fragment = CompetitionFragment.newInstance(title, sourceUrl, login);
            ActivityUtils.replaceFragment(getSupportFragmentManager(), ru.quavinia.android.R.id.content, this.fragment);
        }
    }

    /**
     * The interface to be implemented by fragment which wants to handle
     * the back press event on its own
     */
    public interface OnBackPressedListener {
        void handleBackPress();
    }
}

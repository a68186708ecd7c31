/*
 * Helpers that reach profile, photo and album screens by tapping through the app, plus helpers for
 * dialogs, toasts and searching the view tree by text. Each navigation helper returns the activity
 * it reached, once loaded, so calls chain. openApp gives the main screen, which openFromSearch or
 * openOwnProfile take. Their result goes to tap, texts or menuTitle. All waiting goes through the
 * base class's await.
 */
package ru.quavinia.android.ui.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.R;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.testing.AppTestCase;
import ru.quavinia.android.ui.splash.SplashActivity;

/** Reaches the profile and photo screens the way the user does, on a screen tall enough for all sections. */
@Config(qualifiers = "h3000dp")
public abstract class ProfileTestCase extends AppTestCase {

    /** Signs in and opens the app from the launcher: the main screen. */
    protected Activity openApp(String login) {
        // The sign-in comes first, so the launched splash screen starts as that user.
        signIn(login, "password");
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        return followStarted();
    }

    /** Taps the named user's card on the search tab: that profile, loaded. */
    protected Activity openFromSearch(Activity nav, String name) {
        RecyclerView list = nav.findViewById(R.id.search_container);
        // The first child of the grid is the "Raise profile" tile, so more than one child means at
        // least one person card is bound.
        await(() -> list.getChildCount() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A card's texts print as "[..., Ivan, 31, ...]". Matching on the name plus a comma
            // keeps a longer name such as "Ivanov" from matching. There is no break, so every
            // matching card is clicked.
            if (visibleTexts(list.getChildAt(i)).toString().contains(name + ",")) list.getChildAt(i).performClick();
        }
        return awaitProfile(followStarted());
    }

    /** Menu tab → my account: the own profile inside the main screen, loaded. */
    protected Activity openOwnProfile(Activity nav) {
        ((ViewGroup) nav.findViewById(R.id.tabs)).getChildAt(4).performClick();
        // The item at index 4 of the tab strip is the menu. Its "my account" row appears only
        // after that tab is shown.
        await(() -> nav.findViewById(R.id.my_account) != null);
        nav.findViewById(R.id.my_account).performClick();
        return awaitProfile(nav);
    }

    /** Waits until the profile's header, drawn after all its requests, shows. */
    protected Activity awaitProfile(Activity activity) {
        // The header view can be missing or still empty while requests are running. Both
        // conditions must hold before the profile counts as loaded.
        await(() -> activity.findViewById(R.id.short_info) != null
                && ((TextView) activity.findViewById(R.id.short_info)).length() > 0);
        return activity;
    }

    /** Taps the first photo of the profile's photo strip: the full-screen viewer. */
    protected Activity openFirstPhoto(Activity profile) {
        RecyclerView strip = profile.findViewById(R.id.photos);
        await(() -> strip.getChildCount() > 0);
        strip.getChildAt(0).performClick();
        Activity viewer = followStarted();
        await(() -> true);
        return viewer;
    }

    /** Own profile → first photo → albums button: the albums screen, loaded. */
    protected Activity openAlbums(Activity nav) {
        Activity viewer = openFirstPhoto(openOwnProfile(nav));
        viewer.findViewById(R.id.user_albums).performClick();
        Activity albums = followStarted();
        await(() -> texts(albums).contains("My photos"));
        return albums;
    }

    /** Taps the edit (or hide) button in the header of the named album. */
    protected void albumAction(Activity albums, String album) {
        RecyclerView list = albums.findViewById(R.id.albums);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Here contains runs on the list of texts, so the album name must equal one whole
            // text, unlike the substring match in openFromSearch.
            if (visibleTexts(list.getChildAt(i)).contains(album)) list.getChildAt(i).findViewById(R.id.header_edit_button).performClick();
        }
        await(() -> true);
    }

    /** Types the text into the open edit dialog and confirms it. */
    protected void confirmEditDialog(String text) {
        await(() -> true);
        // The edit dialog is taken to be the most recently shown dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.field)).setText(text);
        dialog.findViewById(R.id.ok).performClick();
        await(() -> true);
    }

    /** Confirms the open question dialog. */
    protected void confirmDialog() {
        await(() -> true);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        await(() -> true);
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    protected static void returnResult(Activity from, Activity to) {
        // receiveResult needs the intent the target started, and that intent is the finished
        // screen's own getIntent. It then passes along the code and data the finished screen set.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Sends one request through the app's request manager as the signed-in user. */
    protected Bundle send(Request request) {
        // The listener runs later, so its result goes into a one-element array that await polls.
        Bundle[] result = new Bundle[1];
        // Only onRequestFinished is overridden. If the request never finishes, result[0] stays
        // null and the helper keeps waiting.
        MyLoveRequestManager.getInstance(RuntimeEnvironment.getApplication()).execute(request, new DefaultRequestListener(null) {
            @Override public void onRequestFinished(Request r, Bundle data) { result[0] = data; }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    /** Taps the visible text, or the clickable row holding it. */
    protected static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no " + text + " in " + texts(activity));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        // The search is depth-first in child order and skips any view that is not VISIBLE, with
        // all its children. A hidden text never matches.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The whole text must equal the given string. A substring does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    protected static String texts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView()).toString();
    }

    protected static String texts(Dialog dialog) {
        return visibleTexts(dialog.getWindow().getDecorView()).toString();
    }

    protected static String menuTitle(Activity activity, int id) {
        return shadowOf(activity).getOptionsMenu().findItem(id).getTitle().toString();
    }

    /** Runs the action and returns the text of the toast it shows. */
    protected String toastAfter(Runnable action) {
        // The count is taken before the action, so an older toast is not taken for the new one.
        int shown = ShadowToast.shownToastCount();
        action.run();
        await(() -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    /** Text of the latest toast, plain or in the app's custom toast view. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // A plain toast has text of its own. A toast with a custom view has none, so the texts of
        // its visible views are joined with spaces. With no toast at all, this returns whatever
        // getTextOfLatestToast gives.
        if (t == null || ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        return String.join(" ", visibleTexts(t.getView()));
    }
}

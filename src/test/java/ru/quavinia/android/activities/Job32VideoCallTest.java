/*
 * Robolectric tests of video calls in both directions. The @Before method registers a system
 * WebView package, grants camera and microphone, and clears Application.sandbox. callIvan drives
 * the outgoing path from a chat's avatar menu to the call screen. ivanCallsAnna opens the main
 * screen, waits for Realplexer to run, and has the server send a videochat event from the other
 * member so the incoming-call dialog appears. The tests then check the page the call screen's
 * WebView loads, a refusal by a blocking callee, a denied camera permission, accepting, hang-up
 * and declining with a block.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ru.quavinia.android.Application;
import ru.quavinia.android.R;
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.ui.chat.ChatActivity;
import ru.quavinia.android.ui.chat.ChatTestCase;
import ru.quavinia.android.ui.common.VideoCallDialogFragment;
import ru.quavinia.android.ui.navigation.NavigationActivity;

public class Job32VideoCallTest extends ChatTestCase {

    /** A device with the system WebView, not in a call, that lets the app use camera and microphone. */
    @Before
    public void deviceWithWebView() {
        // Cleared in @Before so that every test runs with the flag off from its first launch.
        Application.sandbox = false;
        // Registers the WebView package with the package manager, so that checks for an installed
        // WebView succeed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage("com.google.android.webview");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Anna calls Ivan from the chat menu; returns the call screen. */
    private Activity callIvan() {
        signIn("anna", "password");
        Activity chat = launch(ChatActivity.class, ChatActivity.createLoginIntent(RuntimeEnvironment.getApplication(), "ivan"));
        // The toolbar's first visible text ends with the contact's name only once the chat has
        // loaded, so the menu is opened on a ready screen.
        await(() -> visibleTexts(chat.findViewById(R.id.toolbar)).get(0).endsWith("Ivan"));
        chat.findViewById(R.id.contact_avatar).performClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        // The video call entry must be last in the avatar menu; the click below uses the same last
        // index.
        assertEquals("Video call", items.getItem(items.getCount() - 1));
        shadowOf(menu).clickOnItem(items.getCount() - 1);
        return followStarted();
    }

    private static String loadedUrl(Activity call) {
        // Null until the WebView has been told to load something, which is why the tests await a
        // non-null value first.
        return shadowOf((WebView) call.findViewById(R.id.videochat_webview)).getLastLoadedUrl();
    }

    /** Anna on the main screen with the realtime poll running, Ivan calls her; returns the incoming-call dialog. */
    private VideoCallDialogFragment ivanCallsAnna(FragmentActivity[] main) throws Exception {
        signIn("anna", "password");
        // The launched activity goes into the caller's one-slot array, so the test can keep using
        // it after this method returns only the dialog.
        main[0] = launch(NavigationActivity.class, NavigationActivity.createTabIntent(RuntimeEnvironment.getApplication(), 0));
        // The incoming call arrives through the realtime poll, so the event is sent only once the
        // poll is running.
        await(Realplexer::isRunning);
        // member sends a videochat request from the other login, aimed at the signed-in one. The
        // third argument differs between tests: empty here, videochat-reject to hang up and
        // videochat-block to refuse calls.
        member("ivan", "videochat", "", "{\"contact\":\"anna\"}");
        await(() -> main[0].getSupportFragmentManager().findFragmentByTag("VideoCallDialogFragment") != null);
        VideoCallDialogFragment dialog = (VideoCallDialogFragment) main[0].getSupportFragmentManager().findFragmentByTag("VideoCallDialogFragment");
        // The caller's name is filled in after the dialog view exists, so this wait covers both
        // steps.
        await(() -> "Ivan".equals(((TextView) dialog.getView().findViewById(R.id.name)).getText().toString()));
        return dialog;
    }

    @Test
    public void annaCallsIvanAndTheCallPageOpensUntilSheEndsIt() {
        Activity call = callIvan();
        assertEquals(VideoChatActivity.class, call.getClass());
        await(() -> loadedUrl(call) != null);
        // The url must end in /videochat/, a numeric call id and ?login=anna; the url itself is
        // passed as the assertion message so a failure shows it.
        assertTrue(loadedUrl(call), loadedUrl(call).matches(".*/videochat/\\d+\\?login=anna"));

        // Back asks for confirmation. The positive button of the dialog it shows ends the call,
        // and the screen then finishes.
        call.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(call::isFinishing);
    }

    @Test
    public void aCallToSomeoneWhoBlockedAnnasCallsEndsWithTheServersMessage() throws Exception {
        // The callee blocks the caller's video calls before the call is placed, so the server
        // refuses it and the call screen closes, showing the server's message.
        member("ivan", "videochat", "videochat-block", "{\"contact\":\"anna\"}");
        Activity call = callIvan();
        await(call::isFinishing);
        assertEquals("The user does not accept video calls", lastToast());
    }

    @Test
    public void withoutCameraPermissionTheCallScreenCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity call = callIvan();
        // The permission result is delivered by hand with request code 1; the denial is handled
        // only if this matches the code the call screen asked with, and then the screen finishes
        // at once.
        call.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(call.isFinishing());
    }

    @Test
    public void annaAcceptsIvansCallAndJoinsIt() throws Exception {
        FragmentActivity[] main = new FragmentActivity[1];
        ivanCallsAnna(main).getView().findViewById(R.id.accept).performClick();
        Activity call = followStarted();
        assertEquals(VideoChatActivity.class, call.getClass());
        await(() -> loadedUrl(call) != null);
        // Unlike the outgoing case, the id in the url must equal the call_id extra on the started
        // intent. Without that extra, getIntExtra gives 0 and the pattern expects /videochat/0.
        assertTrue(loadedUrl(call), loadedUrl(call).matches(".*/videochat/" + call.getIntent().getIntExtra("call_id", 0) + "\\?login=anna"));
    }

    @Test
    public void theDialogClosesWhenIvanHangsUpAndDecliningWithBlockStopsHisCalls() throws Exception {
        FragmentActivity[] main = new FragmentActivity[1];
        ivanCallsAnna(main);
        // A reject from the caller hangs up, and the dialog fragment must be removed without the
        // user touching it.
        member("ivan", "videochat", "videochat-reject", "{\"contact\":\"anna\"}");
        await(() -> main[0].getSupportFragmentManager().findFragmentByTag("VideoCallDialogFragment") == null);

        member("ivan", "videochat", "", "{\"contact\":\"anna\"}");
        await(() -> main[0].getSupportFragmentManager().findFragmentByTag("VideoCallDialogFragment") != null);
        View dialog = main[0].getSupportFragmentManager().findFragmentByTag("VideoCallDialogFragment").getView();
        // Ticking always_cancel turns the cancel button into the block action, as its new caption
        // shows.
        dialog.findViewById(R.id.always_cancel).performClick();
        assertEquals("Block incoming calls", ((TextView) dialog.findViewById(R.id.cancel)).getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        // The block is proven on the server: await keeps sending new call attempts until one is
        // answered with the refusal text.
        await(() -> member("ivan", "videochat", "", "{\"contact\":\"anna\"}").contains("The user does not accept video calls"));
    }
}

/*
 * Checks the hidden server switch on the login screen. Five taps on the logo open a dialog with
 * the current server URL only when the device has a package named com.dating.dev. A new URL takes
 * effect at once: the next login attempt goes to it and fails with the connection-error toast.
 * Without that package, the same taps show no dialog.
 */
package ru.quavinia.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.quavinia.android.R;

public class Job11AdminServerTest extends LoginTestCase {

    /**
     * The clicks are made one after another without idling the main looper between them.
     */
    private void tapLogo(View root, int times) {
        for (int i = 0; i < times; i++) root.findViewById(R.id.index_logo).performClick();
    }

    @Test
    public void fiveTapsOnTheLogoOfADevDeviceSwitchTheServerAtOnce() {
        IndexActivity index = openIndex();
        PackageInfo dev = new PackageInfo();
        dev.packageName = "com.dating.dev";
        // Installing this package is what makes the logo taps work, as the second test shows by
        // leaving it out.
        shadowOf(index.getPackageManager()).installPackage(dev);
        View root = index.getWindow().getDecorView();
        tapLogo(root, 5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText url = dialog.findViewById(R.id.input);
        // The dialog is filled in with the test server's own base URL.
        assertEquals(server().baseUrl(), url.getText().toString());
        // The test expects no server to answer at this loopback address, so the login below must
        // end in a connection error.
        url.setText("http://127.0.0.1:1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper runs after the positive button so the new URL is applied before the login
        // form is used.
        shadowOf(Looper.getMainLooper()).idle();

        click(root, R.id.login_tab);
        type(root, R.id.login_login, "anna");
        type(root, R.id.login_password, "password");
        click(root, R.id.submit_login);
        String failed = index.getString(R.string.error_connection_error);
        await(() -> failed.equals(toast()));
    }

    @Test
    public void withoutTheDevPackageTheLogoDoesNothing() {
        tapLogo(openIndex().getWindow().getDecorView(), 5);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

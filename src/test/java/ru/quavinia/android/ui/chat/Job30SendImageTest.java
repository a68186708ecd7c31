/*
 * Tests picture sending through `ChatAttachFileActivity`. `openAttach` signs in as anna and opens
 * the chat with ivan. It taps attach and starts the attach screen from the intent the app started,
 * keeping its controller. The chooser the attach screen immediately starts for a result is stored
 * in `picker`. `send` answers that chooser, sends, and forwards the attach screen's result to the
 * chat. It then returns the new message bubble, and `sentPictureUrl` reads the picture's address
 * back from ivan's history. The four fields are shared this way, so `openAttach` must run before
 * `send` or `picker` is used.
 */
package ru.quavinia.android.ui.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

import ru.quavinia.android.R;

public class Job30SendImageTest extends ChatTestCase {

    private Activity chat;
    private Activity attach;
    /**
     * The controller is kept so a test can recreate the attach screen after a picture is chosen.
     */
    private ActivityController<ChatAttachFileActivity> attachScreen;
    private ShadowActivity.IntentForResult picker;

    private void openAttach() {
        signIn("anna", "password");
        // The storage permission is granted before any screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat = launch(ChatActivity.class, ChatActivity.createLoginIntent(RuntimeEnvironment.getApplication(), "ivan"));
        chat.findViewById(R.id.attach_file).performClick();
        // The attach screen is built from the intent the chat's attach button started.
        attachScreen = start(ChatAttachFileActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        attach = attachScreen.get();
        // The attach screen opens a chooser straight away; its request is kept so results can be
        // delivered to it.
        picker = shadowOf(attach).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
    }

    /** Picks the picture, sends it and returns the chat's new bubble. */
    private ViewGroup send(Uri picked) {
        // Answers the chooser with OK and the picked URI as its data.
        shadowOf(attach).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        attach.findViewById(R.id.send).performClick();
        await(attach::isFinishing);
        // The chat's pending for-result request is the one that opened the attach screen, so that
        // request receives the attach screen's result.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
                shadowOf(attach).getResultCode(), shadowOf(attach).getResultIntent());
        ListView messages = chat.findViewById(R.id.messages_list);
        await(() -> messages.getChildCount() == 1);
        ViewGroup bubble = messages.getChildAt(0).findViewById(R.id.message_back_panel);
        assertTrue(bubble.getChildAt(0) instanceof ImageView);
        return bubble;
    }

    private String sentPictureUrl() {
        return history("ivan").get(0).replaceAll(".*<img src=\"([^\"]+)\".*", "$1");
    }

    @Test
    public void aPickedFileIsUploadedAndShownInTheChat() throws Exception {
        File file = File.createTempFile("photo", ".png");
        // Writes an 8×8 RGB image as a PNG and keeps its exact bytes for the download comparison
        // below.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        byte[] picture = Files.readAllBytes(file.toPath());
        openAttach();
        send(Uri.fromFile(file));
        // Downloads the picture from the URL recorded in the history and requires it to match the
        // original file byte for byte.
        try (InputStream in = new URL(sentPictureUrl()).openStream()) {
            assertArrayEquals(picture, readAll(in));
        }
    }

    @Test
    public void aPickedPictureStaysChosenWhenTheScreenIsRecreated() throws Exception {
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        openAttach();
        shadowOf(attach).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The screen is recreated after the picture is chosen. Send must still succeed with
        // RESULT_OK, so the choice has to survive recreation.
        attach = attachScreen.recreate().get();
        attach.findViewById(R.id.send).performClick();
        await(attach::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(attach).getResultCode());
    }

    @Test
    public void aPictureThatIsOnlyALinkIsSentByItsUrl() {
        // The gallery URI resolves through a fake cursor whose `_data` column holds an http
        // address on the test server. The sent message must carry that address as is.
        String url = server().baseUrl() + "/files/ivan-0.png";
        Uri picked = Uri.parse("content://gallery.example/images/1");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList("_data"));
        row.setResults(new Object[][]{{url}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(picked, row);
        openAttach();
        send(picked);
        assertEquals(url, sentPictureUrl());
    }

    @Test
    public void sendingWithoutAPictureIsRefusedAndCancellingThePickerClosesTheScreen() {
        openAttach();
        // Sending before any picture is chosen only shows a toast.
        attach.findViewById(R.id.send).performClick();
        assertEquals("Choose a photo", lastToast());
        // A cancelled chooser closes the attach screen.
        shadowOf(attach).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(attach.isFinishing());
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop ends when `read` returns -1 at end of stream; with a non-empty buffer it never
        // returns 0 on a blocking stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

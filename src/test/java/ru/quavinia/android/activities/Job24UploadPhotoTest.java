/*
 * Robolectric tests of adding a photo to an album. Each test opens the upload screen from the
 * first album's "+" on the albums screen, answers the image picker with a result, then taps apply.
 * openUpload must run first, because it stores the albums activity in the shared field that
 * uploadAndReturn later hands the upload result back to. Success is judged by the confirmation
 * toast, the upload screen finishing and the albums list reloading to seven items. The failing
 * path checks that apply without a picked photo only prompts, even after a pick that returns no
 * data.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.profile.ProfileTestCase;

public class Job24UploadPhotoTest extends ProfileTestCase {

    /**
     * Set by openUpload and read by uploadAndReturn, so a test must open the upload screen before
     * it can return from it.
     */
    private Activity albums;

    /** Albums screen → "+" of the first album: the upload screen. */
    private Activity openUpload() {
        albums = openAlbums(openApp("anna"));
        tap(albums, "+");
        // Granted before followStarted builds the upload screen, so the screen sees storage
        // reading allowed from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity upload = followStarted();
        // Waits until the album spinner has entries, so every test starts only after the albums
        // have loaded.
        await(() -> ((Spinner) upload.findViewById(R.id.add_photo_album)).getCount() > 0);
        return upload;
    }

    /** Taps "choose photo" and lets the picker answer with the uri. */
    private void pick(Activity upload, Uri picked) {
        upload.findViewById(R.id.btn_add_photo).performClick();
        // The button starts the picker for a result. The shadow takes that same intent and answers
        // it with RESULT_OK and the given uri, which may be null to mimic a pick with no data.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The condition is always true; the call only lets await run pending work so the screen
        // handles the result before the caller checks anything.
        await(() -> true);
    }

    /** Applies, then returns to the albums screen, which reloads with one photo more. */
    private void uploadAndReturn(Activity upload) {
        assertEquals("The photo has been added", toastAfter(() -> shadowOf(upload).clickMenuItem(R.id.apply)));
        assertTrue(upload.isFinishing());
        returnResult(upload, albums);
        RecyclerView list = albums.findViewById(R.id.albums);
        // Polls until the reloaded adapter reports exactly seven items; the finishing check above
        // does not show that the list has reloaded.
        await(() -> list.getAdapter().getItemCount() == 7);
    }

    private static Uri pngFile() throws IOException {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 200×200 PNG so that the app has decodable bytes to read through the
            // file uri; the temp file is not deleted afterwards.
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void aPhotoFileFromTheDeviceIsUploadedIntoTheAlbum() throws IOException {
        Activity upload = openUpload();
        pick(upload, pngFile());
        // The button caption turns to "Change photo" once a picked image is accepted, which is how
        // the test knows the pick went through.
        assertTrue(texts(upload).contains("Change photo"));
        ((TextView) upload.findViewById(R.id.add_photo_description)).setText("At the sea");
        uploadAndReturn(upload);
    }

    @Test
    public void aPickedWebImageIsUploadedByItsUrl() {
        Activity upload = openUpload();
        Uri picked = Uri.parse("content://ru.quavinia.test.images/1");
        String url = server().baseUrl() + "/files/ivan-0.png";
        // The content uri resolves through a fake cursor whose every column read returns the
        // server url, so the app meets an image given by a web address instead of local bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return url; }
            @Override public void close() { }
        });
        pick(upload, picked);
        assertTrue(texts(upload).contains("Change photo"));
        uploadAndReturn(upload);
    }

    @Test
    public void withoutAPhotoNothingIsUploaded() {
        Activity upload = openUpload();
        assertEquals("Choose a photo", toastAfter(() -> shadowOf(upload).clickMenuItem(R.id.apply)));
        // A null uri stands for a picker result with no data. The app rejects it with "Incorrect
        // file" and keeps no photo, so apply still asks for one.
        assertEquals("Incorrect file", toastAfter(() -> pick(upload, null)));
        assertEquals("Choose a photo", toastAfter(() -> shadowOf(upload).clickMenuItem(R.id.apply)));
    }
}

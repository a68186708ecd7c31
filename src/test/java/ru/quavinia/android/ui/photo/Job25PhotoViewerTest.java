/*
 * Tests the photo viewer opened on Ivan's first photo from search, or on anna's own first photo.
 * Each test reaches the viewer through the `ProfileTestCase` helpers and then works its controls:
 * the like button and the likers dialog, paging while a like is pending, and dragging the photo.
 * It also covers reporting, and the own-photo sheet for avatar, description and removal. Results
 * are read from toasts, view texts and the viewer's result code.
 */
package ru.quavinia.android.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.profile.ProfileTestCase;
import ru.quavinia.android.views.GestureLayout;

public class Job25PhotoViewerTest extends ProfileTestCase {

    @Test
    public void likingAnotherUsersPhotoCountsMeAmongTheLikersUntilIUnlikeIt() {
        Activity viewer = openFirstPhoto(openFromSearch(openApp("anna"), "Ivan"));
        TextView likes = viewer.findViewById(R.id.like_counter);
        // Ivan has two photos, so the counter reads "1 of 2" on the first.
        assertEquals("1 of 2", ((TextView) viewer.findViewById(R.id.image_counter)).getText().toString());
        assertEquals(Color.WHITE, ((TextView) viewer.findViewById(R.id.image_counter)).getCurrentTextColor()); // on the black viewer
        assertNotNull(((ImageView) viewer.findViewById(R.id.like_button)).getDrawable());
        viewer.findViewById(R.id.like_button).performClick();
        // After a like the counter shows "1". After unliking, at the end of the test, it is empty
        // rather than "0".
        await(() -> "1".equals(likes.getText().toString()));
        likes.performClick();
        // The likers dialog fills after opening, so the test waits for its city before comparing
        // the whole text list.
        await(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog()).contains("Moscow"));
        assertEquals("[Liked the photo, Quavinia, anna, 29 years, Moscow]", texts(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        viewer.findViewById(R.id.like_button).performClick();
        await(() -> likes.getText().length() == 0);
    }

    @Test
    public void aLikeAnsweredAfterSwipingOnStaysWithTheLikedPhoto() {
        Activity viewer = openFirstPhoto(openFromSearch(openApp("anna"), "Ivan"));
        TextView likes = viewer.findViewById(R.id.like_counter);
        ViewPager pager = viewer.findViewById(R.id.image);
        viewer.findViewById(R.id.like_button).performClick();
        // The page changes without animation before the like's answer comes back.
        pager.setCurrentItem(1, false); // before the answer
        // The test takes the viewer's RESULT_OK as the sign that the like's answer was handled.
        await(() -> shadowOf(viewer).getResultCode() == Activity.RESULT_OK);
        // The visible second photo shows no count. Going back to the first shows "1", so the
        // answer was applied to the photo that was liked.
        assertEquals("", likes.getText().toString());
        pager.setCurrentItem(0, false);
        assertEquals("1", likes.getText().toString());
    }

    @Test
    public void draggingThePhotoDownMovesIt() {
        Activity viewer = openFirstPhoto(openFromSearch(openApp("anna"), "Ivan"));
        // Events are fed straight to the layout's intercept method.
        GestureLayout layout = viewer.findViewById(R.id.view_pager); // as it sees the touch once the photo lets it go
        long t = SystemClock.uptimeMillis();
        // Down at y=100, then moves to 140 and 200. The photo's vertical offset equals the total
        // distance, 200 − 100 = 100.
        layout.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 140, 0));
        layout.onInterceptTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 200, 0));
        assertEquals(100f, viewer.findViewById(R.id.image).getTranslationY(), 0f);
    }

    @Test
    public void reportingAPhotoConfirmsAndClosesTheViewer() {
        Activity viewer = openFirstPhoto(openFromSearch(openApp("anna"), "Ivan"));
        viewer.findViewById(R.id.abuse_photo_button).performClick();
        await(() -> true);
        Dialog report = ShadowDialog.getLatestDialog();
        // Choosing spam in the report dialog shows the acceptance toast and closes the viewer.
        assertEquals("Your complaint has been accepted", toastAfter(() -> report.findViewById(R.id.abuse_spam).performClick()));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void myPhotoCanBeEditedSetAsAvatarAndDeleted() {
        Activity viewer = openFirstPhoto(openOwnProfile(openApp("anna")));
        viewer.findViewById(R.id.settings_button).performClick();
        await(() -> true);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The avatar button in the photo's settings sheet reports success by toast.
        assertEquals("The photo has been set as your avatar", toastAfter(() -> sheet.findViewById(R.id.btn_photo_set_as_avatar).performClick()));
        ((TextView) sheet.findViewById(R.id.add_photo_description)).setText("At the sea");
        // Applying the menu saves the description typed into the sheet, which then appears in the
        // viewer.
        assertEquals("Data has been saved", toastAfter(() -> org.robolectric.Shadows.shadowOf(viewer).clickMenuItem(R.id.apply)));
        assertTrue(texts(viewer).contains("At the sea"));
        viewer.findViewById(R.id.settings_button).performClick();
        await(() -> true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo_remove).performClick();
        // Removal needs the confirmation dialog. Afterwards the counter reads "1 of 1", so one
        // photo is left.
        assertEquals("The photo has been deleted", toastAfter(this::confirmDialog));
        assertEquals("1 of 1", ((TextView) viewer.findViewById(R.id.image_counter)).getText().toString());
    }
}

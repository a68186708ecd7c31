/*
 * Base for the app tests: each test runs in a Robolectric process whose Application is
 * StandInApplication, which starts a fresh BackendServer, and this class adds helpers to start
 * screens, sign in, wait and read texts. Screens built through start or launch are remembered, so
 * endProcess can close them, then drain the DataDroid executor, then stop the server. Every wait
 * goes through await, which runs the main looper and moves its clock forward by the real time that
 * has passed.
 */
package ru.quavinia.android.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import ru.quavinia.android.Application;
import ru.quavinia.android.service.MyLoveRequestManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import standin.server.BackendServer;

/** Runs the app on a fresh backend stand-in per test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public abstract class AppTestCase {

    protected BackendServer server() {
        return StandInApplication.server;
    }

    /**
     * Every controller built by start, in start order; only endProcess reads it, so an activity
     * built straight through Robolectric is not closed here.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * The process ends: its screens close (stopping their timers and subscriptions) and its
     * requests still running end first. Work that ran on into the next test would read that
     * test's settings, reach its server without its session, and sign it out.
     */
    @After
    public void endProcess() throws ReflectiveOperationException {
        for (ActivityController<?> screen : screens) screen.close();
        awaitRequests();
        // Runs last, so requests drained just before could still reach the server; the next test's
        // StandInApplication.onCreate starts a new one.
        StandInApplication.server.stop();
    }

    /** Waits for the app's requests still running; their answers are then posted to the main looper. */
    protected void awaitRequests() throws ReflectiveOperationException {
        // Reads DataDroid's private static executor by reflection; if the field is missing, the
        // exception leaves endProcess and fails the test.
        Field workers = RequestManager.class.getDeclaredField("EXECUTOR");
        workers.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) workers.get(null);
        // Both checks are needed: getActiveCount counts only tasks already running, so tasks still
        // waiting in the queue are checked on their own.
        await(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
    }

    /**
     * Lets the main looper and the app's worker threads run until the condition holds, the
     * device's clock moving on with real time meanwhile (delayed posts, frames, throttles). The
     * condition holds on return: nothing runs after it was checked.
     */
    protected void await(Callable<Boolean> condition) {
        // last marks how far the looper clock has been moved; start fixes the 30-second limit in
        // real time.
        long start = System.currentTimeMillis(), last = start;
        try {
            // Runs work that is already due before the first check, so a condition already met by
            // posted work returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            while (!condition.call()) {
                // Fails once the last clock advance is 30000 ms or more past start.
                assertTrue("timed out", last < start + 30000);
                Thread.sleep(20);
                long now = System.currentTimeMillis();
                // Moves the looper clock by exactly the real time since the previous advance, e.g.
                // 21 ms after a 20 ms sleep, so delayed posts fall due as they would on a device
                // and the clock never runs ahead of real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                last = now;
            }
        } catch (Exception e) {
            // Wraps exceptions from the condition and InterruptedException from sleep; the
            // timeout's AssertionError is an Error, not an Exception, so it passes through
            // unwrapped.
            throw new AssertionError(e);
        }
    }

    /** Picks a spinner's entry as a user does: the spinner reports it once laid out. */
    protected void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        await(() -> !spinner.isLayoutRequested());
    }

    /** The user looks at the screen a moment before tapping again (the app ignores taps in quick succession). */
    protected static void userPause() {
        // Only the looper clock moves, by two seconds, and work that falls due runs; no real time
        // passes, so worker threads are not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Signs in through the app's own login request (type 2) and stores the session the way a
     * successful login does. Seeded accounts: anna, maria, olga, elena, ivan, dmitry, sergey, all
     * with the password "password".
     */
    protected Bundle signIn(String login, String password) {
        Request request = new Request(2);
        request.put("login", login);
        request.put("password", password);
        // One-element array so the anonymous listener can hand back the bundle; it stays null
        // until onRequestFinished runs, which is what await polls.
        Bundle[] result = new Bundle[1];
        MyLoveRequestManager.getInstance(RuntimeEnvironment.getApplication()).execute(request,
                new RequestManager.RequestListener() {
                    @Override public void onRequestFinished(Request r, Bundle data) { result[0] = data; }
                    // Any failure callback ends the test with an AssertionError naming the kind of
                    // failure.
                    @Override public void onRequestConnectionError(Request r, int code) { throw new AssertionError("connection " + code); }
                    @Override public void onRequestDataError(Request r) { throw new AssertionError("data error"); }
                    @Override public void onRequestCustomError(Request r, Bundle data) { throw new AssertionError("error " + data); }
                });
        await(() -> result[0] != null);
        // Stores the returned bundle through the app's data manager, so later requests and screens
        // run signed in as this account.
        Application.getDataManager().saveUserData(result[0]);
        return result[0];
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Returns the activity after the full setup; its controller is still tracked and closed at
        // the end.
        return start(type, intent).get();
    }

    /** Starts the screen as the system does; it closes when the test ends. */
    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        // Added before setup, so a screen whose setup throws is still closed in endProcess.
        screens.add(screen);
        // setup drives the activity through create, start, post-create, resume and visible.
        return screen.setup();
    }

    /** The next activity the app started, launched as the system would. */
    protected Activity followStarted() {
        // Takes the intent off the application's queue of started activities, so each call follows
        // the next one not yet followed.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Texts of the visible text views, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view ends the walk for its whole subtree, so texts in a visible child
        // of an invisible parent are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts add no entry, so a blank label does not shift the positions of later texts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order, e.g. a row holding a name view and then a count view
            // yields [name, count].
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}

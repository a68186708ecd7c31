package ru.quavinia.android.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import ru.quavinia.android.Application;
import ru.quavinia.android.service.MyLoveRequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.BackendServer;

/** Runs the app on a fresh backend stand-in per test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public abstract class AppTestCase {

    protected BackendServer server() {
        return StandInApplication.server;
    }

    @After
    public void stopServer() {
        StandInApplication.server.stop();
    }

    /** Lets the main looper and the app's worker threads run until the condition holds. */
    protected void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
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
        Bundle[] result = new Bundle[1];
        MyLoveRequestManager.getInstance(RuntimeEnvironment.getApplication()).execute(request,
                new RequestManager.RequestListener() {
                    @Override public void onRequestFinished(Request r, Bundle data) { result[0] = data; }
                    @Override public void onRequestConnectionError(Request r, int code) { throw new AssertionError("connection " + code); }
                    @Override public void onRequestDataError(Request r) { throw new AssertionError("data error"); }
                    @Override public void onRequestCustomError(Request r, Bundle data) { throw new AssertionError("error " + data); }
                });
        await(() -> result[0] != null);
        Application.getDataManager().saveUserData(result[0]);
        return result[0];
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the app started, launched as the system would. */
    protected Activity followStarted() {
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
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}

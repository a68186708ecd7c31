/*
 * Checks that a request of type 10 run with the app's DefaultRequestListener ends in a toast whose
 * visible texts include the connection-error string.
 */
package ru.quavinia.android.service;

import android.content.Context;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.R;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.testing.AppTestCase;

public class RestServiceTest extends AppTestCase {

    @Test
    public void aRequestTypeWithoutOperationEndsInTheScreensGeneralErrorToast() {
        Context app = RuntimeEnvironment.getApplication();
        MyLoveRequestManager.getInstance(app).execute(new Request(10), new DefaultRequestListener(app));
        String expected = app.getString(R.string.error_connection_error);
        // Polled rather than checked once, because the listener runs only after the request's
        // worker thread finishes and its answer reaches the main looper.
        await(() -> ShadowToast.getLatestToast() != null && visibleTexts(ShadowToast.getLatestToast().getView()).contains(expected));
    }
}

package ru.quavinia.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@Deprecated
public class UrlImageGetter implements Html.ImageGetter {
    Context c;
    TextView container;

    public UrlImageGetter(TextView t, Context context) {
        super();

        c = context;
        container = t;
    }

    /**
     * Returns an empty placeholder at once. The image is filled in later when the download
     * finishes.
     */
    @Override
    public Drawable getDrawable(String source) {
        URLDrawable urlDrawable = new URLDrawable();
        ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(urlDrawable);
        asyncTask.execute(source);

        // return reference to URLDrawable which will asynchronously load the image specified in the src tag
        return urlDrawable;
    }

    /**
     * {@link AsyncTask} that loads the image and hands it to its {@link URLDrawable}.
     */
    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        URLDrawable urlDrawable;

        public ImageGetterAsyncTask(URLDrawable drawable) {
            this.urlDrawable = drawable;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            String source = params[0];
            return fetchDrawable(source);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            onDrawableLoaded(result);
        }

        public Drawable fetchDrawable(String urlString) {
            HttpURLConnection connection = null;
            InputStream is = null;
            Drawable drawable = null;
            try {
                // Wrapped for Firebase performance monitoring before the request is set up.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(urlString).openConnection());

                connection.setDoOutput(false);
                // Only the connect wait is capped at 3 s.
                connection.setConnectTimeout(3000);
                connection.setRequestMethod("GET");

                connection.setRequestProperty("LimitRequestLine", "5000");

                connection.connect();

                int statusCode = connection.getResponseCode();
                // Any status other than 200 yields a null drawable.
                if (statusCode == 200) {
                    is = connection.getInputStream();

                    // If the stream cannot be decoded, this is null and setBounds throws. The
                    // Throwable branch then returns null.
                    drawable = Drawable.createFromStream(is, "src");
                    is.close();

                    // set the correct bound according to the physical size of the actual drawable
                    drawable.setBounds(0, 0, 0 + drawable.getIntrinsicWidth(), 0
                            + drawable.getIntrinsicHeight());

                }
            } catch (MalformedURLException e1) {
                // Logs the error and falls through to return the still-null drawable.
                ThrowableExtension.printStackTrace(e1);
            } catch (Throwable e2) {
                ThrowableExtension.printStackTrace(e2);
                return null;
            } finally {
                // Runs on every path, including failures and early returns.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return drawable;
        }

        /**
         * Fetches the image according to the passed Url and returns it as a {@link Drawable}.
         *
         * @param params Url of the image asked for
         * @return Drawable representing the image or null if an error ocurred when retrieving the image
         */
        protected Drawable loadFirstDrawable(String... params) {
            return fetchDrawable(params[0]);
        }

        /**
         * Runs on the UI thread from onPostExecute. A null result leaves the placeholder blank,
         * and the container is only redrawn on success.
         */
        protected void onDrawableLoaded(Drawable result) {
            if (result != null) {
                urlDrawable.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
                urlDrawable.drawable = result;
                container.setText(container.getText());
                container.invalidate();
            }
        }

    }

    /**
     * The actual Drawable that will be used by the {@link TextView} containing the HTML, it
     * will be updated when we get the image in the {@link ImageGetterAsyncTask} code.
     */
    @SuppressWarnings("deprecation")
    public class URLDrawable extends BitmapDrawable {

        /**
         * Null until a load succeeds, so draw paints nothing before then.
         */
        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            // override the draw to facilitate refresh function later
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}

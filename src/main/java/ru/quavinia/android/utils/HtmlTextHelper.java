/*
 * Cleans up server HTML and shows it in an HtmlTextView, parsing it either on the caller's thread
 * or on the AsyncTask thread pool. Both entry points first replace smiles and rewrite links and
 * image sources to absolute addresses. The inline path then sets the text and a link movement
 * method itself. The background path instead hands the parsed Spanned to an AsyncComplete callback
 * and sets nothing on the view here, so the callback must do that.
 */
package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import ru.quavinia.android.views.HtmlTagHandler;
import ru.quavinia.android.views.HtmlTextView;
import ru.quavinia.android.views.UrlImageGetter;

public final class HtmlTextHelper {

    /**
     * Parses in doInBackground with an HtmlTagHandler, then delivers to the callback on the UI
     * thread; the inline path in setHtmlText parses without a tag handler.
     */
    static class LoadHtmlIntoTextView extends AsyncTask<Void, Void, Spanned> {
        private Html.ImageGetter imageGetter;
        private AsyncComplete callback;
        private String html;
        private HtmlTextView view;
        private Activity activity;

        LoadHtmlIntoTextView(Activity activity, HtmlTextView view, String html, AsyncComplete callback) {
            this.view = view;
            this.html = html;
            // The image getter is created on the thread that builds the task, before the
            // background parse starts.
            this.imageGetter = new UrlImageGetter(this.view, activity);
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        protected Spanned doInBackground(Void... ignore) {
            return parseHtml();
        }

        @Override
        protected void onPostExecute(Spanned spanned) {
            deliverResult(spanned);
        }

        protected Spanned parseHtml() {
            return Html.fromHtml(html, imageGetter, new HtmlTagHandler());
        }

        protected void deliverResult(final Spanned spanned) {
            super.onPostExecute(spanned);
            // With a null activity the callback is invoked directly, as this already runs on the
            // UI thread.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onComplete(view, spanned);
                    }
                });
            } else if (callback != null) {
                callback.onComplete(view, spanned);
            }
        }
    }

    public interface AsyncComplete {
        void onComplete(TextView view, Spanned html);
    }

    public static void setHtmlText(Activity activity, HtmlTextView view, String html,
                                   boolean background, AsyncComplete callback) {
        html = SmileUtils.replaceSmiles(html);
        html = html.replaceAll("<div class=\"media\"></div>", "").
                replaceAll("href=\"/redirect/", "href=\"https://").
                replaceAll("href=\"#\"", "").
                replaceAll("src=\"/preview", "src=\"https://site.example/preview").
                replaceAll("onclick=\"[^\"]*\"", "").
                replaceAll("href=\"/", "href=\"https://site.example/");
        if (background) {
            new LoadHtmlIntoTextView(activity, view, html, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }
        final Html.ImageGetter imageGetter = new UrlImageGetter(view, activity);
        final Spanned spanned = Html.fromHtml(html, imageGetter, null);
        // An empty parse result leaves the view's current text in place.
        if (spanned.length() > 0) {
            view.setText(spanned);
        }
        // Needed so that links in the Spanned respond to taps; the callback is never invoked on
        // this path.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setHtmlTextFromContext(Context context, HtmlTextView view, String html,
                                              boolean background, AsyncComplete callback) {
        html = SmileUtils.replaceSmiles(html);
        html = html.replaceAll("<div class=\"media\"></div>", "").
                replaceAll("href=\"/redirect/", "href=\"https://").
                replaceAll("href=\"#\"", "").
                replaceAll("src=\"/preview", "src=\"https://site.example/preview").
                replaceAll("onclick=\"[^\"]*\"", "").
                replaceAll("href=\"/", "href=\"https://site.example/");
        if (background) {
            // A non-Activity context is passed as null, so deliverResult calls the callback
            // directly.
            new LoadHtmlIntoTextView(context instanceof Activity ? (Activity) context : null, view, html, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }
        // Unlike setHtmlText, the image getter here receives the plain Context.
        final Html.ImageGetter imageGetter = new UrlImageGetter(view, context);
        final Spanned spanned = Html.fromHtml(html, imageGetter, null);
        if (spanned.length() > 0) {
            view.setText(spanned);
        }
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

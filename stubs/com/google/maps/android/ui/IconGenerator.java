/* Stand-in for android-maps-utils' IconGenerator (com.google.maps.android.ui), not served by any
 * registry: draws a content view (by default a TextView) on a background into a Bitmap, e.g. for
 * a marker icon. makeIcon(text) puts the text into the first TextView of the content. */
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IconGenerator {

    private final FrameLayout container;
    private View content;

    public IconGenerator(Context context) {
        container = new FrameLayout(context);
        // Starts without a background; android-maps-utils starts with a white bubble and padding.
        setContentView(new TextView(context));
    }

    public void setContentView(View contentView) {
        container.removeAllViews();
        container.addView(contentView);
        content = contentView;
    }

    public void setBackground(Drawable background) {
        container.setBackground(background);
    }

    public void setColor(int color) {
        // Flat fill; android-maps-utils tints its bubble background instead.
        container.setBackgroundColor(color);
    }

    public Bitmap makeIcon(CharSequence text) {
        // First TextView found; android-maps-utils writes only to the view with its own text id.
        TextView textView = findTextView(content);
        if (textView != null) {
            textView.setText(text);
        }
        return makeIcon();
    }

    public Bitmap makeIcon() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(unspecified, unspecified);
        int width = Math.max(1, container.getMeasuredWidth());
        int height = Math.max(1, container.getMeasuredHeight());
        container.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Lets compound drawables be declared through the AppTextView styleable attributes, so vector
 * resources also work on devices older than Lollipop. The two constructors that take an
 * AttributeSet read the attributes and set the start, top, end and bottom drawables at their
 * intrinsic size.
 */
package ru.quavinia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import ru.quavinia.android.R;

public class AppTextView extends AppCompatTextView {
    /**
     * There is no AttributeSet here, so no drawable attributes are read.
     */
    public AppTextView(Context context) {
        super(context);
    }

    public AppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDrawableAttributes(context, attrs);
    }

    public AppTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyDrawableAttributes(context, attrs);
    }

    /**
     * Does nothing when attrs is null. Attributes that are absent leave their drawable null, and a
     * null drawable clears that side.
     */
    void applyDrawableAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray obtain = context.obtainStyledAttributes(attrs, R.styleable.AppTextView);

            Drawable drawableStart = null;
            Drawable drawableEnd = null;
            Drawable drawableBottom = null;
            Drawable drawableTop = null;
            // From Lollipop on, TypedArray.getDrawable can inflate vector resources directly.
            // Older platforms need the resource id passed to AppCompatResources, which can inflate
            // vectors there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Styleable indices: 2 is start, 1 is end, 0 is bottom and 3 is top. Both branches
                // use this same mapping.
                drawableStart = obtain.getDrawable(2);
                drawableEnd = obtain.getDrawable(1);
                drawableBottom = obtain.getDrawable(0);
                drawableTop = obtain.getDrawable(3);
            } else {
                // -1 is the fallback returned when the attribute is not set, so -1 means no
                // drawable for that side.
                final int drawableLeftId = obtain.getResourceId(2, -1);
                final int drawableRightId = obtain.getResourceId(1, -1);
                final int drawableBottomId = obtain.getResourceId(0, -1);
                final int drawableTopId = obtain.getResourceId(3, -1);

                if (drawableLeftId != -1) drawableStart = AppCompatResources.getDrawable(context, drawableLeftId);
                if (drawableRightId != -1) drawableEnd = AppCompatResources.getDrawable(context, drawableRightId);
                if (drawableBottomId != -1) drawableBottom = AppCompatResources.getDrawable(context, drawableBottomId);
                if (drawableTopId != -1) drawableTop = AppCompatResources.getDrawable(context, drawableTopId);
            }

            // The relative setter places start and end by layout direction rather than by left and
            // right, and sizes each drawable to its intrinsic bounds.
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, drawableStart, drawableTop, drawableEnd, drawableBottom);
            // Recycled only after every drawable has been read, because the TypedArray cannot be
            // used after recycle.
            obtain.recycle();
        }
    }
}

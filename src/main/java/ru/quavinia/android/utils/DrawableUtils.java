/*
 * Builds drawables for list dividers and for rounded or circular images from a Bitmap, using
 * RoundedBitmapDrawableFactory and dimension resources for sizes.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import ru.open24.android.R;

public class DrawableUtils {
    public static Drawable getDividerDrawable(Context context) {
        Resources res = context.getResources();
        // Insets the platform divider by the horizontal activity margin on both left and right,
        // and leaves top and bottom untouched.
        int padHor = res.getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        Drawable divider = new InsetDrawable(ContextCompat.getDrawable(context, android.R.drawable.divider_horizontal_bright), padHor, 0, padHor, 0);
        return divider;
    }

    public static Drawable createRoundedDrawable(Resources resources, Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
        // Uses a circle instead of a fixed corner radius, and the bitmap is not rescaled, unlike
        // in createScaledRoundedDrawable.
        drawable.setCircular(true);
        return drawable;
    }

    /**
     * targetRadiusRes is a dimension resource ID, not a pixel value, and it is forwarded unchanged
     * to createRoundedDrawableWithRadius.
     */
    public static Drawable createRoundedDrawable(Resources resources, Bitmap bitmap, int targetRadiusRes) {
        return createRoundedDrawableWithRadius(resources, bitmap, targetRadiusRes);
    }

    public static Drawable createScaledRoundedDrawable(Resources resources, Bitmap bitmap,
                                                       int targetWidthRes) {
        int width = resources.getDimensionPixelSize(targetWidthRes);
        // Scales to a width x width square with filtering, so a non-square source is stretched;
        // for example, a 200x100 bitmap with a 48px dimension becomes 48x48.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, width, true);
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources,
                scaledBitmap);
        drawable.setCircular(true);
        return drawable;
    }

    public static Drawable createRoundedDrawableWithRadius(Resources resources, Bitmap bitmap,
                                                           int targetRadiusRes) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
        // getDimension returns an unrounded float in pixels for the current density, which
        // setCornerRadius takes directly.
        drawable.setCornerRadius(resources.getDimension(targetRadiusRes));
        return drawable;
    }
}

/* Stand-in for badgeview's QBadgeView (q.rorbin.badgeview), not served by any registry: a view laid
 * over its target that draws a badge - a coloured round shape with the badge text, or a dot when
 * the text is empty - placed by gravity and offsets. A null text draws nothing. */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class QBadgeView extends View implements Badge {

    protected int mBadgeGravity = Gravity.END | Gravity.TOP;
    protected PointF mBadgeCenter = new PointF();
    protected int mWidth;
    protected int mHeight;
    protected float mGravityOffsetX;
    protected float mGravityOffsetY;
    protected float mBadgePadding;
    protected RectF mBadgeTextRect = new RectF();
    protected TextPaint mBadgeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    protected String mBadgeText;
    protected boolean mDraggable;
    protected boolean mDragging;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showShadow = true;

    public QBadgeView(Context context) {
        super(context);
        mBadgeTextPaint.setColor(Color.WHITE);
        mBadgeTextPaint.setTextAlign(Paint.Align.CENTER);
        mBadgeTextPaint.setTextSize(px(11, TypedValue.COMPLEX_UNIT_SP));
        backgroundPaint.setColor(0xFFE84E40);
        mBadgePadding = px(5, TypedValue.COMPLEX_UNIT_DIP);
        mGravityOffsetX = mGravityOffsetY = px(1, TypedValue.COMPLEX_UNIT_DIP);
    }

    private float px(float value, int unit) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    private Badge changed() {
        if (mBadgeText == null || mBadgeText.isEmpty()) {
            mBadgeTextRect.set(0, 0, 0, 0);
        } else {
            Paint.FontMetrics metrics = mBadgeTextPaint.getFontMetrics();
            mBadgeTextRect.set(0, 0, mBadgeTextPaint.measureText(mBadgeText), metrics.descent - metrics.ascent);
        }
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeText(String text) {
        mBadgeText = text;
        return changed();
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        mBadgeGravity = gravity;
        return changed();
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        int unit = isDpValue ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_PX;
        mGravityOffsetX = px(offsetX, unit);
        mGravityOffsetY = px(offsetY, unit);
        return changed();
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        mBadgeTextPaint.setTextSize(px(size, isSpValue ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX));
        return changed();
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        mBadgePadding = px(padding, isDpValue ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_PX);
        return changed();
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        return changed();
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        return changed();
    }

    @Override
    public Badge bindTarget(View target) {
        ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) {
            throw new IllegalStateException("The badge target must be inside a ViewGroup");
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup container;
        if (parent instanceof BadgeContainer) {
            container = (ViewGroup) parent;
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                if (container.getChildAt(i) instanceof QBadgeView) {
                    container.removeViewAt(i);
                }
            }
        } else {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            group.removeView(target);
            container = new BadgeContainer(getContext());
            group.addView(container, index, params);
            container.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
        }
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    @Override
    public void hide(boolean animate) {
        // The flag is ignored; badgeview's hide(true) first plays an explode animation.
        setBadgeText(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBadgeText == null) {
            return;
        }
        float halfHeight = mBadgeTextRect.height() / 2f + mBadgePadding;
        float halfWidth = Math.max(mBadgeTextRect.width() / 2f + mBadgePadding, halfHeight);
        int gravity = Gravity.getAbsoluteGravity(mBadgeGravity, getLayoutDirection());
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                mBadgeCenter.x = mGravityOffsetX + halfWidth;
                break;
            case Gravity.RIGHT:
                mBadgeCenter.x = mWidth - mGravityOffsetX - halfWidth;
                break;
            case Gravity.CENTER_HORIZONTAL:
                mBadgeCenter.x = mWidth / 2f;
                break;
            default:
                break;
        }
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                mBadgeCenter.y = mGravityOffsetY + halfHeight;
                break;
            case Gravity.BOTTOM:
                mBadgeCenter.y = mHeight - mGravityOffsetY - halfHeight;
                break;
            case Gravity.CENTER_VERTICAL:
                mBadgeCenter.y = mHeight / 2f;
                break;
            default:
                break;
        }
        if (showShadow) {
            backgroundPaint.setShadowLayer(px(1, TypedValue.COMPLEX_UNIT_DIP), 0, px(1, TypedValue.COMPLEX_UNIT_DIP), 0x33000000);
        } else {
            backgroundPaint.clearShadowLayer();
        }
        canvas.drawRoundRect(new RectF(mBadgeCenter.x - halfWidth, mBadgeCenter.y - halfHeight,
                mBadgeCenter.x + halfWidth, mBadgeCenter.y + halfHeight), halfHeight, halfHeight, backgroundPaint);
        if (!mBadgeText.isEmpty()) {
            Paint.FontMetrics metrics = mBadgeTextPaint.getFontMetrics();
            canvas.drawText(mBadgeText, mBadgeCenter.x, mBadgeCenter.y - (metrics.ascent + metrics.descent) / 2f, mBadgeTextPaint);
        }
    }

    /** Holds a target and the badge drawn over it. */
    private static class BadgeContainer extends FrameLayout {
        BadgeContainer(Context context) {
            super(context);
        }
    }
}

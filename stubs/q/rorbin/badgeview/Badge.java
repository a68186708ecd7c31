/* Stand-in for badgeview's Badge (q.rorbin.badgeview), not served by any registry: the settings of
 * a badge drawn over a target view. */
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {

    Badge setBadgeText(String text);

    Badge setBadgeGravity(int gravity);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setBadgeBackgroundColor(int color);

    Badge setShowShadow(boolean showShadow);

    /** Puts the badge over the target, in the target's place in its parent. */
    Badge bindTarget(View target);

    void hide(boolean animate);
}

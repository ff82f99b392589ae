// Stand-in for Badge of q.rorbin:badgeview (not served here): a badge bound to a view.
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {

    Badge setBadgeText(String text);

    Badge setGravityOffset(float offset, boolean isDpValue);

    Badge setBadgeGravity(int gravity);

    Badge bindTarget(View view);

    void hide(boolean animate);
}

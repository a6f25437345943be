/*
 * Refresh hook for an activity; its body does nothing with either argument.
 */
package dravivik.diff;

import android.app.Activity;
import android.content.Intent;

public class DiffBaseActivity {

    public static void onRefreshActivity(final Activity activity, final Intent intent) {
    }
}

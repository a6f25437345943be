/*
 * Debug-settings hooks for setup and clicks; both method bodies are empty.
 */
package dravivik.diff;

import android.app.Activity;
import android.view.View;

public class DiffDebugSetting {

    public static void init() {

    }

    public static void onClick(Activity act, View v) {

    }
}

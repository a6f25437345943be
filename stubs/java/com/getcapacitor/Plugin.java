// Stand-in for Capacitor's Plugin base class: the bridge hands each plugin its activity.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

public class Plugin {

    private Activity activity;

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }
}

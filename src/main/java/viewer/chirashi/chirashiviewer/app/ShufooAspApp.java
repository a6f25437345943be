/*
 * Keeps the running Application instance in a static field so getInstance can return it; the field
 * is null until the constructor has run.
 */
package viewer.chirashi.chirashiviewer.app;

import android.app.Application;

public class ShufooAspApp extends Application {

    private static ShufooAspApp self = null;

    public static ShufooAspApp getInstance() {
        return self;
    }

    public ShufooAspApp() {
        super();
        self = this;
    }
}

// Stand-in for the Capacitor plugin com.getcapacitor.community.firebaseanalytics.FirebaseAnalytics: the app uses nothing of it but its class.
package com.getcapacitor.community.firebaseanalytics;

import com.getcapacitor.Plugin;

public class FirebaseAnalytics extends Plugin {
}

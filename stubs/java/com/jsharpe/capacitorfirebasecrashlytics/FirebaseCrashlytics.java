// Stand-in for the Capacitor plugin com.jsharpe.capacitorfirebasecrashlytics.FirebaseCrashlytics: the app uses nothing of it but its class.
package com.jsharpe.capacitorfirebasecrashlytics;

import com.getcapacitor.Plugin;

public class FirebaseCrashlytics extends Plugin {
}

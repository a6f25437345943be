// Stand-in for the Capacitor plugin com.jonoj.plugin.FusedLocation: the app uses nothing of it but its class.
package com.jonoj.plugin;

import com.getcapacitor.Plugin;

public class FusedLocation extends Plugin {
}

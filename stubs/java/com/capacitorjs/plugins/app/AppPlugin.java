// Stand-in for the Capacitor plugin com.capacitorjs.plugins.app.AppPlugin: the app uses nothing of it but its class.
package com.capacitorjs.plugins.app;

import com.getcapacitor.Plugin;

public class AppPlugin extends Plugin {
}

// Stand-in for the Capacitor plugin com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin: the app uses nothing of it but its class.
package com.capacitorjs.plugins.pushnotifications;

import com.getcapacitor.Plugin;

public class PushNotificationsPlugin extends Plugin {
}

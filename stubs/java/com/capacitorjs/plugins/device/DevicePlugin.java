// Stand-in for the Capacitor plugin com.capacitorjs.plugins.device.DevicePlugin: the app uses nothing of it but its class.
package com.capacitorjs.plugins.device;

import com.getcapacitor.Plugin;

public class DevicePlugin extends Plugin {
}

// Stand-in for the Capacitor plugin com.capacitorjs.plugins.network.NetworkPlugin: the app uses nothing of it but its class.
package com.capacitorjs.plugins.network;

import com.getcapacitor.Plugin;

public class NetworkPlugin extends Plugin {
}

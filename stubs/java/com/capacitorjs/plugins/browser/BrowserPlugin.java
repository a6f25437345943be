// Stand-in for the Capacitor plugin com.capacitorjs.plugins.browser.BrowserPlugin: the app uses nothing of it but its class.
package com.capacitorjs.plugins.browser;

import com.getcapacitor.Plugin;

public class BrowserPlugin extends Plugin {
}

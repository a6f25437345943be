/*
 * Provides a Capacitor plugin with two methods: one returns the "value" it was given, and one
 * resolves at once without doing any work.
 */
package com.peldeza.wkwebview;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

@NativePlugin()
public class WkWebViewPlugin extends Plugin {

  @PluginMethod()
  public void echo(PluginCall call) {
    String value = call.getString("value");

    JSObject ret = new JSObject();
    ret.put("value", value);
    call.success(ret);
  }

  @PluginMethod()
  public void openPeldezaWebView(PluginCall call) {
    call.resolve();
  }

}

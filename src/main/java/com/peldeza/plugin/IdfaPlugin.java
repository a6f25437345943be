/*
 * Reports the device's advertising ID through a Capacitor plugin method, and gives the ID only
 * when the user has not turned on limited ad tracking.
 */
package com.peldeza.plugin;

import android.content.Context;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

@NativePlugin()
public class IdfaPlugin extends Plugin {

  @PluginMethod()
  public void getInfo(PluginCall call) {

    Context ctx = this.getContext();

    String id = null;
    boolean enabled = false;

    try {
      AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
      // "enabled" is the opposite of the limit-ad-tracking flag.
      enabled = !adInfo.isLimitAdTrackingEnabled();
      if (enabled) {
        id = adInfo.getId();
      }
    } catch (Exception e) {
      // On any error the result keeps its defaults: id null and enabled false.
      e.printStackTrace();
    }

    JSObject ret = new JSObject();
    ret.put("id", id);
    ret.put("enabled", enabled);
    call.success(ret);
  }

}

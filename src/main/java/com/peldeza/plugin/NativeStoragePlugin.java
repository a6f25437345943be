package com.peldeza.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

@NativePlugin()
public class NativeStoragePlugin extends Plugin {

  private static final String PREFS_NAME = "NativeStorage";

  private SharedPreferences getPreferences() {
    return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  @PluginMethod()
  public void setItem(PluginCall call) {
    getPreferences().edit().putString(call.getString("key"), call.getString("value")).apply();
    call.resolve();
  }

  @PluginMethod()
  public void getItem(PluginCall call) {
    String value = getPreferences().getString(call.getString("key"), null);

    JSObject ret = new JSObject();
    ret.put("value", value);
    call.success(ret);
  }

  @PluginMethod()
  public void remove(PluginCall call) {
    getPreferences().edit().remove(call.getString("key")).apply();
    call.resolve();
  }

}

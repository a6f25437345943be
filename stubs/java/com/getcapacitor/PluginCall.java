// Stand-in for Capacitor's PluginCall: one call from the web app, its data and its one answer.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginCall {

    private final JSObject data;
    private JSObject result;
    private String error;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String name) {
        return data.getString(name);
    }

    public JSObject getObject(String name, JSObject defaultValue) {
        JSONObject value = data.optJSONObject(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return new JSObject(value.toString());
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject value) {
        result = value;
    }

    public void success(JSObject value) {
        resolve(value);
    }

    public void reject(String message) {
        error = message;
    }

    /** What the call resolved with, or null. */
    public JSObject getResult() {
        return result;
    }

    /** What the call was rejected with, or null. */
    public String getError() {
        return error;
    }
}

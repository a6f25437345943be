// Stand-in for Capacitor's JSObject: a JSONObject whose put and get do not throw.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {

    public JSObject() {
    }

    public JSObject(String json) throws JSONException {
        super(json);
    }

    @Override
    public JSObject put(String key, Object value) {
        try {
            super.put(key, wrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public JSObject put(String key, boolean value) {
        return put(key, (Object) value);
    }

    /** The string at key, or null when there is none. */
    @Override
    public String getString(String key) {
        return isNull(key) ? null : optString(key);
    }

    /** The integer at key, or null when there is none. */
    public Integer getInteger(String key) {
        return isNull(key) ? null : optInt(key);
    }
}

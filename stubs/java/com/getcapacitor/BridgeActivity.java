// Stand-in for Capacitor's BridgeActivity and its bridge: loads the registered plugins and routes
// each call from the web app (plugin name, method name, JSON data) to the plugin's @PluginMethod,
// on the plugins' own thread, as Capacitor does.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BridgeActivity extends Activity {

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private Handler pluginHandler;

    protected void init(Bundle savedInstanceState, List<Class<? extends Plugin>> pluginClasses) {
        HandlerThread thread = new HandlerThread("CapacitorPlugins");
        thread.start();
        pluginHandler = new Handler(thread.getLooper());
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            CapacitorPlugin annotation = pluginClass.getAnnotation(CapacitorPlugin.class);
            String name = annotation != null ? annotation.name() : pluginClass.getSimpleName();
            try {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.setActivity(this);
                plugins.put(name, plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Plugin " + name + " could not be loaded", e);
            }
        }
    }

    /** The loaded plugins by name. */
    public Map<String, Plugin> getPlugins() {
        return plugins;
    }

    /**
     * Runs one call from the web app and hands it back once the plugin method has returned: it holds
     * what the call resolved or was rejected with, or neither if it has not answered.
     */
    public PluginCall call(String pluginName, String methodName, String json) throws Exception {
        PluginCall call = new PluginCall(new JSObject(json == null || json.isEmpty() ? "{}" : json));
        Plugin plugin = plugins.get(pluginName);
        Method method = null;
        if (plugin != null) {
            for (Method candidate : plugin.getClass().getMethods()) {
                if (candidate.getName().equals(methodName) && candidate.isAnnotationPresent(PluginMethod.class)) {
                    method = candidate;
                }
            }
        }
        if (method == null) {
            call.reject("Method " + pluginName + "." + methodName + " is not implemented");
            return call;
        }
        Method target = method;
        CountDownLatch done = new CountDownLatch(1);
        pluginHandler.post(() -> {
            try {
                target.invoke(plugin, call);
            } catch (InvocationTargetException e) {
                call.reject(String.valueOf(e.getCause()));
            } catch (IllegalAccessException e) {
                call.reject(String.valueOf(e));
            } finally {
                done.countDown();
            }
        });
        if (!done.await(60, TimeUnit.SECONDS)) {
            throw new IllegalStateException(pluginName + "." + methodName + " did not return");
        }
        return call;
    }
}

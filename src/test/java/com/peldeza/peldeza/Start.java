package com.peldeza.peldeza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.getcapacitor.PluginCall;
import com.peldeza.ipff.plugin.PositioningHost;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import positioningserver.PositioningServer;

/**
 * The start: the app created and resumed in the Robolectric host as Android would, then the web
 * app's part, the plugin calls read from the file named on the command line, one a line as
 * {@code PluginName.method {json}}. Prints what each call resolves or rejects. The positioning
 * stand-in servers are started first, and the device grants the plugins' permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.calls", args[0]);
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        PositioningServer server = PositioningHost.server();
        PositioningHost.prepareDevice(RuntimeEnvironment.getApplication());
        MainActivity activity = AppHost.startMainActivity(RuntimeEnvironment.getApplication());
        System.out.println("started: " + activity.getClass().getName() + ", plugins " + activity.getPlugins().keySet());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("start.calls")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            PluginCall call = AppHost.call(activity, line);
            String target = line.trim().split(" ", 2)[0];
            if (call.getResult() != null) {
                System.out.println(target + " resolved " + call.getResult());
            } else if (call.getError() != null) {
                System.out.println(target + " rejected: " + call.getError());
            } else {
                System.out.println(target + " has not answered");
            }
            // what the call set going on the app's other threads comes back on the main looper
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (String request : server.getRequests()) {
            System.out.println("positioning API stand-in received: " + request);
        }
    }
}

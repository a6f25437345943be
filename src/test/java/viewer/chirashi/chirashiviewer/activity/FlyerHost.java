package viewer.chirashi.chirashiviewer.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import flyerserver.FlyerServer;
import viewer.chirashi.chirashiviewer.model.ChirashiViewerItem;

/** The viewer's host in tests: the flyer server, an item pointing at it, and the viewer started from a caller. */
public final class FlyerHost {

    private static FlyerServer server;

    private FlyerHost() {
    }

    public static synchronized FlyerServer server() throws Exception {
        if (server == null) {
            server = new FlyerServer(Paths.get("stubs/data/flyers"));
            server.start();
        }
        return server;
    }

    /** An item for a shop on the flyer server, as the app builds one. */
    public static ChirashiViewerItem.Builder item(String shopId) throws Exception {
        return ChirashiViewerItem.newInstance()
                .shopId(shopId)
                .shopDetailXmlUrl(server().base() + "/shops/%s/detail.xml")
                .baseColor(0xFF1565C0)
                .subColor(0xFFFFFFFF)
                .md5Id("0cc175b9c0f1b6a831c399e269772661")
                .suId("SU-0001")
                .logUrl(server().base() + "/log/asp.gif?id=%s&suid=%s&dev=Android&siteid=106&shopid=%s&cid=%s&widgetId=%s")
                .cooperationId("CO-42")
                .userAgent("peldeza-test/1.0");
    }

    /** Starts the viewer as a caller does, through ChirashiViewerActivity.startActivity. */
    public static ChirashiViewerActivity start(ChirashiViewerItem item) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChirashiViewerActivity.startActivity(caller, item);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(ChirashiViewerActivity.class, intent).setup().get();
    }

    /** Lets the main looper run for that much fake time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper run, a little fake time at a time, until the condition holds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}

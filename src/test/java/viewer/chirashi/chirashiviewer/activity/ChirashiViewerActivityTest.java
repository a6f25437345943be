/*
 * Drives ChirashiViewerActivity under Robolectric against a local FlyerServer that FlyerHost
 * shares as a static. Each test opens a shop's flyer and waits for the title bar to show it. It
 * then checks page turns, flyer and sidebar-page changes, zoom and tile requests, link and coupon
 * dialogs, ended or failing flyers, the view log and state saving. Helpers read texts, find views
 * and dialogs, and build touch events by hand; each gesture helper ends by idling the main
 * looper's fake clock. The server and the favourites list are static, so each test resets the
 * state it depends on.
 */
package viewer.chirashi.chirashiviewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import flyerserver.FlyerServer;
import viewer.chirashi.chirashiviewer.R;
import viewer.chirashi.chirashiviewer.api.APIContents;
import viewer.chirashi.chirashiviewer.listener.OnFavoriteButtonClickListener;
import viewer.chirashi.chirashiviewer.model.ChirashiViewerItem;
import viewer.chirashi.chirashiviewer.view.ChirashiContainerView;

@RunWith(RobolectricTestRunner.class)
public class ChirashiViewerActivityTest {

    /**
     * This is the same server object in every test, so availability set by one test carries over
     * unless start resets it.
     */
    private FlyerServer server;

    @Before
    public void start() throws Exception {
        server = FlyerHost.server();
        // Set before each test so a test that switched the server off cannot make the next one
        // fail.
        server.setAvailable(true);
    }

    /**
     * The title holds the shop name and the flyer title on two lines, for example
     * "ピアモール南店\n今週のお買い得".
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.lib_v_title_bar_textview)).getText().toString();
    }

    private static String footer(Activity activity) {
        return ((TextView) activity.findViewById(R.id.lib_v_footer_textview)).getText().toString();
    }

    private static void awaitTitle(Activity activity, String flyerTitle) throws InterruptedException {
        // The leading newline anchors the match to the whole second line, so a flyer title that
        // merely ends with the wanted text does not count.
        FlyerHost.await("flyer " + flyerTitle, () -> title(activity).endsWith("\n" + flyerTitle));
    }

    private static <T extends View> List<T> children(Activity activity, Class<T> type) {
        // Only direct children of the detail root are searched; views nested deeper are not found.
        ViewGroup root = activity.findViewById(R.id.lib_v_today_chirashi_detail_root_layout);
        List<T> found = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) {
                found.add(type.cast(root.getChildAt(i)));
            }
        }
        return found;
    }

    private static ChirashiContainerView container(Activity activity) {
        List<ChirashiContainerView> containers = children(activity, ChirashiContainerView.class);
        // Takes the last matching child, which assumes at least one container exists.
        return containers.get(containers.size() - 1);
    }

    private static void touch(View view, int action, float x, float y, long downTime) {
        // All events of one gesture share the downTime passed in, while the event time is the
        // current uptime.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        // Each drag starts at (160, 235). For dx = -3000 it moves to (-140, 235) and then to
        // (-2840, 235), and is released there.
        touch(view, MotionEvent.ACTION_DOWN, 160, 235, down);
        touch(view, MotionEvent.ACTION_MOVE, 160 + dx / 10, 235 + dy / 10, down);
        touch(view, MotionEvent.ACTION_MOVE, 160 + dx, 235 + dy, down);
        touch(view, MotionEvent.ACTION_UP, 160 + dx, 235 + dy, down);
        FlyerHost.idle(100);
    }

    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, down);
        touch(view, MotionEvent.ACTION_UP, x, y, down);
        // 400 ms of fake time is longer than the 100 ms doubleTap leaves between its taps, so the
        // gesture is handled as a single tap before the test goes on.
        FlyerHost.idle(400);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The idle lets work posted by the button's click run before the test checks what it did.
        FlyerHost.idle(100);
    }

    /** The sidebar's page arrow: -1 previous, -2 next (-1 is View.NO_ID, which findViewById never finds). */
    private static View arrow(View view, int id) {
        // The search goes depth first and returns the first match. Requiring an ImageView keeps a
        // view of another kind that happens to share the negative id from being returned.
        if (view instanceof android.widget.ImageView && view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = arrow(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The showing alert with this message, if any. */
    private static AlertDialog alert(String message) {
        // Robolectric keeps every dialog shown during the test, so isShowing filters out those
        // already dismissed.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && message.equals(message((AlertDialog) dialog))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static AlertDialog latestAlert() {
        // Returns the most recently shown dialog even if it was closed; the cast assumes it is an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * A null contentId leaves the choice of flyer to the viewer; the helper returns only after the
     * wanted flyer's title is shown.
     */
    private static ChirashiViewerActivity open(String shopId, String contentId, String flyerTitle) throws Exception {
        ChirashiViewerActivity activity = FlyerHost.start(FlyerHost.item(shopId).contentId(contentId).build());
        awaitTitle(activity, flyerTitle);
        return activity;
    }

    @Test
    public void opensTheNewestFlyerWithItsSidebarAndTiles() throws Exception {
        ChirashiViewerActivity activity = open("100", null, "今週のお買い得");
        assertEquals("ピアモール南店\n今週のお買い得", title(activity));
        // The footer counts spreads: "1 / 2" is the first of two.
        assertEquals("1 / 2", footer(activity));
        // the sidebar holds 36 flyers a page, the first one selected, and an arrow to the next page
        View sidebar = activity.mTodayChirashiListView;
        // Sidebar item ids count from 0, so 35 is the last of a page of 36 and 36 would start the
        // next page.
        assertNotNull(sidebar.findViewById(35));
        assertNull(sidebar.findViewById(36));
        // On the first list page only the next-page arrow (-2) is present and the previous-page
        // arrow (-1) is absent.
        assertNotNull(arrow(sidebar, -2));
        assertNull(arrow(sidebar, -1));
        // The first item is marked selected by its background being built from the "list_on"
        // drawable.
        assertEquals(R.drawable.lib_v_chirashi_viewer_list_on, shadowOf(sidebar.findViewById(0).getBackground()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.lib_v_fresh_arrival_chirashi),
                ((TextView) ((ViewGroup) ((ViewGroup) sidebar).getChildAt(0)).getChildAt(0)).getText().toString());
        // the first spread's two pages come as tiles at scale 1
        FlyerHost.await("tiles", () -> server.getRequests().containsAll(List.of(
                "/c/left/index/img/0_100_0.jpg 200", "/c/left/index/img/1_100_0.jpg 200")));
    }

    @Test
    public void footerButtonsAndEdgeDragsTurnPagesInTheSpreadDirection() throws Exception {
        // This flyer turns forward with the right footer button.
        ChirashiViewerActivity activity = open("100", null, "今週のお買い得");
        activity.findViewById(R.id.lib_v_footer_right_button).performClick();
        assertEquals("2 / 2", footer(activity));
        activity.findViewById(R.id.lib_v_footer_left_button).performClick();
        assertEquals("1 / 2", footer(activity));
        // A leftward drag of 3000 px goes from spread 1 to spread 2 on this flyer.
        drag(container(activity), -3000, 0);
        assertEquals("2 / 2", footer(activity));

        // a right-opening flyer turns the other way
        ChirashiViewerActivity right = open("100", "c1002", "週末セール");
        // On the right-opening flyer the left button moves forward, and a leftward drag moves back
        // from 2 to 1.
        right.findViewById(R.id.lib_v_footer_left_button).performClick();
        assertEquals("2 / 2", footer(right));
        drag(container(right), -3000, 0);
        assertEquals("1 / 2", footer(right));
    }

    @Test
    public void dragsPastTheEndsAndTheSidebarChangeFlyerAndListPage() throws Exception {
        ChirashiViewerActivity activity = open("100", null, "今週のお買い得");
        // An upward drag of 3000 px opens the next flyer, and a downward drag returns to the
        // previous one.
        drag(container(activity), 0, -3000);
        awaitTitle(activity, "週末セール");
        drag(container(activity), 0, 3000);
        awaitTitle(activity, "今週のお買い得");

        // this flyer has no sidebar thumbnail, yet it can be picked
        View thumbnail = activity.mTodayChirashiListView.findViewById(4);
        // The click listener is only awaited, not assumed, because it may not be attached when the
        // title first appears.
        FlyerHost.await("sidebar thumbnail", thumbnail::hasOnClickListeners);
        thumbnail.performClick();
        // Item id 4 is the fifth entry in the list, titled "特売 5".
        awaitTitle(activity, "特売 5");

        // The next-page arrow opens "特売 37", the 37th flyer and the first one past a page of 36.
        arrow(activity.mTodayChirashiListView, -2).performClick();
        awaitTitle(activity, "特売 37");
        arrow(activity.mTodayChirashiListView, -1).performClick();
        awaitTitle(activity, "今週のお買い得");
    }

    @Test
    public void aFlyerChangeAcrossSidebarPagesOpensAtTheFirstSpread() throws Exception {
        // "特売 36" is the last entry of the first sidebar page.
        ChirashiViewerActivity activity = open("100", "c1036", "特売 36");
        activity.findViewById(R.id.lib_v_footer_right_button).performClick();
        assertEquals("2 / 2", footer(activity));
        drag(container(activity), 0, -3000);
        // Going on to "特売 37" moves to the second list page, and the footer starts that flyer
        // again at spread 1 rather than at 2.
        awaitTitle(activity, "特売 37");
        assertEquals("1 / 2", footer(activity));
    }

    @Test
    public void doubleTapAndPinchZoom() throws Exception {
        ChirashiViewerActivity activity = open("100", null, "今週のお買い得");
        ChirashiContainerView container = container(activity);
        // The scale the view starts at, which the zoom checks are measured against.
        float fitted = container.getScale();
        doubleTap(container);
        // Each double tap doubles the scale: from fitted to 2x fitted, then to 4x fitted.
        assertEquals(fitted * 2, container.getScale(), 0.001);
        doubleTap(container);
        assertEquals(fitted * 4, container.getScale(), 0.001);
        // past twice the tiles' size the scale-2 tiles of the visible area are fetched
        FlyerHost.await("scale-2 tiles", () -> server.getRequests().contains("/c/left/index/img/0_200_0.jpg 200"));

        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The first pointer keeps the default id 0, and the second gets id 1 so the two are told
        // apart.
        pointers[1].id = 1;
        MotionEvent.PointerCoords[] apart = {coords(100, 200), coords(200, 200)};
        MotionEvent.PointerCoords[] closer = {coords(125, 200), coords(175, 200)};
        touch(container, MotionEvent.ACTION_DOWN, 100, 200, down);
        // The second pointer goes down 100 px from the first, at (100, 200) and (200, 200).
        container.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_POINTER_2_DOWN, 2, pointers, apart, 0, 0, 1, 1, 0, 0, 0, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 2, pointers, closer, 0, 0, 1, 1, 0, 0, 0, 0));
        // Both pointers move to 50 px apart, half their starting distance, so the scale falls from
        // 4x to 2x fitted.
        assertEquals(fitted * 2, container.getScale(), 0.001);
    }

    private static void doubleTap(View view) {
        long first = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 100, 100, first);
        touch(view, MotionEvent.ACTION_UP, 100, 100, first);
        FlyerHost.idle(100);
        long second = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 100, 100, second);
        touch(view, MotionEvent.ACTION_UP, 100, 100, second);
        // The 500 ms idle lets the view handle the second tap before the test reads the scale.
        FlyerHost.idle(500);
    }

    private static MotionEvent.PointerCoords coords(float x, float y) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        return coords;
    }

    @Test
    public void aLinkTapAsksAndYesOpensTheUrlOrDials() throws Exception {
        ChirashiViewerActivity activity = open("100", null, "今週のお買い得");
        ChirashiContainerView container = container(activity);
        // Multiplying by the scale turns book coordinates into view coordinates.
        float scale = container.getScale();
        // link areas of page 0, in book coordinates: web at (20, 40), phone at (200, 40), 100 x 60
        tap(container, 70 * scale, 70 * scale);
        AlertDialog web = latestAlert();
        // The dialog's message is the prompt string followed by the link, with its non-ASCII path
        // and its query kept as they are.
        assertEquals(activity.getString(R.string.lib_v_message_web_access) + "https://www.peldeza.example/セール?week=51&shop=100", message(web));
        click(web, DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.peldeza.example/セール?week=51&shop=100", view.getDataString());

        // (250, 70) is the centre of the phone area, which spans x 200 to 300.
        tap(container, 250 * scale, 70 * scale);
        AlertDialog phone = latestAlert();
        assertEquals(activity.getString(R.string.lib_v_message_id_q_004_a_02) + "0120-000-000", message(phone));
        click(phone, DialogInterface.BUTTON_NEGATIVE);
        // The negative button starts nothing, so the phone link has to be tapped again before it
        // can be accepted.
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(container, 250 * scale, 70 * scale);
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        // The dial URI is "tel:" followed by the number as written, dashes included.
        assertEquals("tel:0120-000-000", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Static, so the listener can record clicks without holding a reference to the test; the test
     * that uses it clears it first.
     */
    static final List<String> favourites = new ArrayList<>();

    static class RecordingFavourite implements OnFavoriteButtonClickListener {
        @Override
        public void onClick(View target, Activity activity, APIContents apiContents) {
            // Records the id of the flyer shown when the favourite button is clicked.
            favourites.add(apiContents.chirashi_.id_);
        }
    }

    @Test
    public void couponAndFavouriteButtons() throws Exception {
        favourites.clear();
        ChirashiViewerActivity activity = FlyerHost.start(FlyerHost.item("200").onFavoriteButtonClickListener(new RecordingFavourite()).build());
        awaitTitle(activity, "クーポン付きチラシ");
        List<Button> coupons = children(activity, Button.class);
        // Exactly one Button sits among the root's direct children for this flyer.
        assertEquals(1, coupons.size());
        assertEquals(View.VISIBLE, coupons.get(0).getVisibility());
        coupons.get(0).performClick();
        // The coupon opens a login page whose shopId and chirashiId are those of the flyer being
        // shown.
        assertEquals("https://mobile.flyer-service.example/sh/smartphone/login.jsp?target=qr&shopId=200&chirashiId=2001",
                shadowOf(activity).getNextStartedActivity().getDataString());

        View favourite = activity.findViewById(R.id.lib_v_title_bar_rightbutton);
        assertEquals(View.VISIBLE, favourite.getVisibility());
        favourite.performClick();
        // One click records one entry, "2001", the same flyer id the coupon URL carries.
        assertEquals(List.of("2001"), favourites);

        // the next flyer has no coupon: no coupon button stays behind, and one container shows
        drag(container(activity), 0, -3000);
        awaitTitle(activity, "2F のチラシ");
        for (Button button : children(activity, Button.class)) {
            // A button left over from the coupon flyer passes only if it is hidden or has no click
            // listener.
            assertFalse(button.isShown() && button.hasOnClickListeners());
        }
        assertEquals(1, children(activity, ChirashiContainerView.class).size());
    }

    @Test
    public void anEndedFlyerOffersTheNextOrCloses() throws Exception {
        ChirashiViewerActivity activity = open("100", "c1003", "先週のチラシ");
        // The "ended" dialog appears as soon as the ended flyer is opened.
        AlertDialog ended = latestAlert();
        assertEquals(activity.getString(R.string.lib_v_message_chirashi_end), message(ended));
        assertEquals(activity.getString(R.string.lib_v_dialog_button_next), ended.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(ended, DialogInterface.BUTTON_POSITIVE);
        // Accepting "next" moves the viewer to "特売 4".
        awaitTitle(activity, "特売 4");

        ChirashiViewerActivity last = open("100", "c1038", "最終チラシ");
        AlertDialog close = latestAlert();
        assertEquals(activity.getString(R.string.lib_v_dialog_button_close), close.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(close, DialogInterface.BUTTON_NEGATIVE);
        // For the last flyer the dialog offers "close", and closing it finishes the viewer.
        assertTrue(last.isFinishing());
    }

    @Test
    public void aFailedFetchOffersBackOrRetry() throws Exception {
        ChirashiViewerItem item = FlyerHost.item("100").build();
        // The item is built while the server is still on, then the server is switched off so the
        // viewer's first fetch fails.
        server.setAvailable(false);
        ChirashiViewerActivity activity = FlyerHost.start(item);
        String networkError = activity.getString(R.string.lib_v_message_network_non);
        FlyerHost.await("error dialog", () -> alert(networkError) != null);
        server.setAvailable(true);
        // The server is switched back on before the positive button is pressed, so the retry
        // succeeds.
        click(alert(networkError), DialogInterface.BUTTON_POSITIVE);
        awaitTitle(activity, "今週のお買い得");

        // a flyer whose contents can't be had: back closes the viewer, and the toolbars' hide timer runs on
        ChirashiViewerActivity missing = FlyerHost.start(FlyerHost.item("400").build());
        FlyerHost.await("error dialog", () -> alert(networkError) != null);
        // 3.5 s of fake time passes while the dialog is open, and its negative button must still
        // close the viewer afterwards.
        FlyerHost.idle(3500);
        click(alert(networkError), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(missing.isFinishing());
    }

    @Test
    public void theToolbarsHideWhenTheListCameButTheContentsFailed() throws Exception {
        // The background tasks run one at a time in the order the test picks: the shop list
        // arrives before the first setViewer, and then the flyer's contents fail.
        List<Runnable> tasks = java.util.Collections.synchronizedList(new ArrayList<>());
        // AsyncTasks are queued here instead of run, so the test decides when each one runs. The
        // list is synchronized because tasks may be added from the worker threads that runTask
        // starts.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        try {
            ChirashiViewerActivity activity = FlyerHost.start(FlyerHost.item("400").build());
            // The first queued task runs alone, and the idle delivers its result on the main
            // looper before any other task runs.
            runTask(tasks, 0);
            FlyerHost.idle(100);
            // The remaining tasks, including any queued while others ran, run one by one, each
            // followed by an idle so its result is handled before the next.
            while (!tasks.isEmpty()) {
                runTask(tasks, 0);
                FlyerHost.idle(100);
            }
            String networkError = activity.getString(R.string.lib_v_message_network_non);
            FlyerHost.await("error dialog", () -> alert(networkError) != null);
            FlyerHost.idle(3500);
            // After the hide timer's wait, the header is hidden even though the flyer's contents
            // never loaded.
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.lib_v_today_chirashi_detail_header_layout).getVisibility());
        } finally {
            // Restores normal AsyncTask execution even when the test fails, so later tests are not
            // left with queued tasks.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    private static void runTask(List<Runnable> tasks, int index) throws InterruptedException {
        // Removing index 0 runs tasks first in, first out. Joining keeps the work off the main
        // thread yet finished before the test goes on.
        Thread thread = new Thread(tasks.remove(index));
        thread.start();
        thread.join();
    }

    @Test
    public void theViewLogIsSentOnceTheTilesHaveLoaded() throws Exception {
        open("100", null, "今週のお買い得");
        // The item's log template filled in with its md5Id, its suId, shop 100, content id 1001
        // and its cooperationId.
        String expected = "/log/asp.gif?id=0cc175b9c0f1b6a831c399e269772661&suid=SU-0001&dev=Android&siteid=106&shopid=100&cid=1001&widgetId=CO-42";
        FlyerHost.await("view log", () -> server.getLogRequests().contains(expected));
    }

    @Test
    public void savingStateWithNoFlyers() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChirashiViewerActivity.startActivity(caller, FlyerHost.item("300").build());
        ActivityController<ChirashiViewerActivity> controller =
                Robolectric.buildActivity(ChirashiViewerActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        FlyerHost.await("shop detail", () -> server.getRequests().contains("/shops/300/detail.xml 200"));
        FlyerHost.idle(500);
        // Shop 300 has no flyers. The test passes only if saving state after the shop detail has
        // loaded throws nothing.
        controller.saveInstanceState(new Bundle());
    }
}

/*
 * Gathers user, login and tracking settings and starts the chirashi viewer activity with them,
 * using request code 4. The two shorter overloads pass null for the missing content id and
 * updates. Whether updates is empty decides four things: the XML URL template, the favorite-button
 * listener, the shop-detail connect listener, and the screen and page ids used for tracking.
 */
package dravivik.manager;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import dravivik.AspChirashiViewerActivity;
import dravivik.Common;
import dravivik.R;
import dravivik.ShufooAspApp;
import dravivik.diff.DiffLoginStatus;
import dravivik.diff.DiffSendTreasureDataLogic;
import dravivik.diff.LoginLogic;
import dravivik.listener.ChirashiChangedListener;
import dravivik.listener.ChirashiConnectFinishedListener;
import dravivik.listener.ChirashiFavoriteButtonClickListener;
import dravivik.logic.LoginStatus;
import dravivik.util.HttpUtil;
import dravivik.util.Logger;

import viewer.chirashi.chirashiviewer.model.Chirashi;
import viewer.chirashi.chirashiviewer.model.ChirashiViewerItem;

public class ChirashiViewerManager {

    public static void startChirashiViewer(Activity packetActivity, String shopId) {
        // A null contentId and updates leads to the shop view branch below.
        startChirashiViewer(packetActivity, shopId, null, null);
    }

    public static void startChirashiViewer(Activity packetActivity, String shopId, String contentId) {
        startChirashiViewer(packetActivity, shopId, contentId, null);
    }

    public static void startChirashiViewer(Activity packetActivity, String shopId, String contentId, String updates) {
        // Stays empty if getMd5id throws, so the viewer still starts.
        String md5Id = "";
        try {
            md5Id = Common.getMd5id(packetActivity);
        } catch (Exception e) {
            Logger.error(e);
        }

        boolean isMember = LoginStatus.getInstance().isLoggedIn();

        /**
         * 未ログイン時はnullにする
         */
        String cooperationId = "";
        // A card login alone is enough to pass the cooperation id; otherwise the viewer gets null.
        if (isMember || DiffLoginStatus.isCardLoggedIn()) {
            cooperationId = LoginStatus.getInstance().getCooperationId();
        } else {
            cooperationId = null;
        }
        // Set only in the no-updates branch, so the new-chirashi view has no favorite listener.
        ChirashiFavoriteButtonClickListener favoriteButtonClickListener = null;

        String xmlurl = "";
        int googleAnalyticsScreenNameId;
        int tdPageId;
        ChirashiConnectFinishedListener connectFinishedListener;

        // isEmpty is true for both null and "", so the shorter overloads always take this branch.
        if (TextUtils.isEmpty(updates)) {
            // One placeholder, for the shop id. The updates template below has a second one for
            // updates.
            xmlurl = "https://asp.shufoo.net/api/smartphone/shopDetailXML.php?shopId=%s&site=1";
            favoriteButtonClickListener = LoginLogic.getInstance().getChirashiFavoriteButtonClickListener();
            googleAnalyticsScreenNameId = R.string.screen_shop_chirashi_viewer;
            tdPageId = R.string.td_page_chirashi_viewer;
            connectFinishedListener = null;
        } else {
            xmlurl = "https://asp.shufoo.net/api/smartphone/shopDetailXML.php?shopId=%s&updates=%s&site=1";
            // A connect listener exists only when updates is given. It is built from that value.
            connectFinishedListener = new ChirashiConnectFinishedListener(updates);
            googleAnalyticsScreenNameId = R.string.screen_shop_new_chirashi_viewer;
            tdPageId = R.string.td_page_current_chirashi_viewer;
        }

        AspChirashiViewerActivity.startActivityForResult(packetActivity,
                4,
                ChirashiViewerItem.newInstance()
                        .shopId(shopId)
                        .contentId(contentId)
                        .updates(updates)
                        .shopDetailXmlUrl(xmlurl)
                        .baseColor(ContextCompat.getColor(packetActivity, R.color.custom_menu_color))
                        .md5Id(md5Id)
                        .suId(Common.getSUID(packetActivity))
                        .logUrl("https://log.shufoo.net/log/asp.gif?id=%s&suid=%s&dev=Android&siteid=106&shopid=%s&cid=%s&widgetId=%s")
                        .cooperationId(cooperationId)
                        .isAbbreviatedBrandName(false)
                        .onFavoriteButtonClickListener(favoriteButtonClickListener)
                        .onShopDetailConnectListener(connectFinishedListener)
                        .onChirashiChangedListener(new ChirashiChangedListener() {
                            @Override
                            public void onChirashiChanged(Chirashi chirashi) {
                                // The screen id fixed above is sent on every chirashi change,
                                // along with a new tracking session and a log of the chirashi.
                                ShufooAspApp.getInstance().sendGAScreen(googleAnalyticsScreenNameId);
                                DiffSendTreasureDataLogic.startSession();
                                DiffSendTreasureDataLogic.addSendChirashiLogTraffic(chirashi);
                            }
                        })
                        .userAgent(HttpUtil.getCustomUserAgent())
                        .build(),
                tdPageId
        );
    }
}

package viewer.chirashi.chirashiviewer.api;

import android.app.Activity;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import viewer.chirashi.chirashiviewer.model.Chirashi;
import viewer.chirashi.chirashiviewer.model.ChirashiViewerItem;
import viewer.chirashi.chirashiviewer.util.ChirashiViewerPreferences;
import viewer.chirashi.chirashiviewer.util.ViewerLogger;

/**
 * チラシの閲覧ログを送信するクラス。生成すると別スレッドで送信する。
 * ログURLの%sには id(md5Id), suid, shopid, cid(チラシID), widgetId(連携ID) の順に入る。
 */
public class APILog {

    private static final int TIME_OUT_MILLIS = 1000 * 30;

    public APILog(Activity activity, Chirashi chirashi, ChirashiViewerItem item) {
        final String url = String.format(item.getLogUrl(), encode(item.getMd5Id()), encode(item.getSuId()),
                encode(chirashi.shopId_), encode(chirashi.id_), encode(item.getCooperationId()));
        final String userAgent = ChirashiViewerPreferences.getUserAgent(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIME_OUT_MILLIS);
                    connection.setReadTimeout(TIME_OUT_MILLIS);
                    if (!TextUtils.isEmpty(userAgent)) {
                        connection.setRequestProperty("User-Agent", userAgent);
                    }
                    ViewerLogger.debug("Asp Log " + connection.getResponseCode() + " " + url);
                    connection.disconnect();
                } catch (Exception e) {
                    ViewerLogger.error(e);
                }
            }
        }).start();
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

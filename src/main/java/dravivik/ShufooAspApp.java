package dravivik;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import dravivik.dao.ShufooDBAccessor;
import dravivik.diff.DiffSendTreasureDataLogic;
import dravivik.logic.BaseLoginLogic;
import dravivik.logic.LoginStatus;
import dravivik.model.settings.SettingsData;
import dravivik.util.AndroidUtil;
import dravivik.util.Logger;

/**
 * アプリのApplication。ビューアのApplicationと同じインスタンスで、起動時に各機能を初期化する。
 */
public class ShufooAspApp extends viewer.chirashi.chirashiviewer.app.ShufooAspApp {

    /**
     * プッシュ投稿モードで最後にプッシュを受けたクラス
     */
    public Class<?> mClass;

    /**
     * アプリ設定を取得済みか
     */
    public boolean settingFile;

    private SettingsData mSettingsData;

    public static ShufooAspApp getInstance() {
        return (ShufooAspApp) viewer.chirashi.chirashiviewer.app.ShufooAspApp.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LoginStatus.getInstance().init(this);
        BaseLoginLogic.init(this);
        AndroidUtil.init(this);
        DiffSendTreasureDataLogic.initTreasureDataSettings();
        ShufooDBAccessor.init(this);
        createNotificationChannels();
    }

    /**
     * プッシュ通知の送信先チャンネル
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = getSystemService(NotificationManager.class);
        int[][] channels = {
                {R.string.channel_id_chirashi, R.string.channel_name_chirashi},
                {R.string.channel_id_minichira, R.string.channel_name_minichira},
                {R.string.channel_id_shop_oshirase, R.string.channel_name_shop_oshirase},
                {R.string.channel_id_all_oshirase, R.string.channel_name_all_oshirase},
        };
        for (int[] channel : channels) {
            manager.createNotificationChannel(new NotificationChannel(getString(channel[0]), getString(channel[1]),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * 画面表示を計測する（画面名はstringRes）
     */
    public void sendGAScreen(int stringRes) {
        Logger.debug("screen: " + getString(stringRes));
    }

    public void setSettingsData(SettingsData settingsData) {
        mSettingsData = settingsData;
    }
}

package dravivik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peldeza.peldeza.MainActivity;

import dravivik.api.controller.ApiController;
import dravivik.manager.ChirashiViewerManager;
import dravivik.util.Logger;
import lib.shufoo.net.api.RetrofitFullResponseListener;
import retrofit2.Call;
import retrofit2.Response;

/**
 * プッシュ通知からの起動先。起動ログを送り、チラシのプッシュはその店舗のチラシビューアを、
 * それ以外はトップ画面（MainActivity）を開く。
 */
public class PushBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        ApiController.sendLaunchFromPush(intent, new RetrofitFullResponseListener<Object>() {
            @Override
            public void onSuccess(Call<Object> call, Response<Object> response) {
                Logger.debug("launch from push sent: " + response.code());
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Logger.error(t);
            }
        });

        if ("chirashi".equals(intent.getStringExtra("type"))) {
            ChirashiViewerManager.startChirashiViewer(this, intent.getStringExtra("shopId"), null,
                    intent.getStringExtra("updates"));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}

package dravivik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peldeza.peldeza.MainActivity;

/**
 * 旧版の起動画面。トップ画面はMainActivityなので、そこへ引き継ぐ。
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTopDisplay();
    }

    /**
     * トップ画面を表示する
     */
    public void showTopDisplay() {
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}

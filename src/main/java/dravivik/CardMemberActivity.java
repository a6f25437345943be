package dravivik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import dravivik.util.FileUtil;

/**
 * ポイントカード画面。登録したポイントカードのバーコード画像を表示する。
 */
public class CardMemberActivity extends Activity {

    public static void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CardMemberActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView barcode = new ImageView(this);
        barcode.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bitmap bitmap = FileUtil.getBitmapLocalStorage(this, "loading_card_barcode.png");
        if (bitmap != null) {
            barcode.setImageBitmap(bitmap);
        }
        setContentView(barcode);
    }
}

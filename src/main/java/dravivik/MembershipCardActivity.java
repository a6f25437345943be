package dravivik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import dravivik.constants.CommonExConstants;
import dravivik.util.FileUtil;

/**
 * 会員証画面。会員証のバーコード画像を表示する。
 */
public class MembershipCardActivity extends Activity {

    public static void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MembershipCardActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView barcode = new ImageView(this);
        barcode.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bitmap bitmap = FileUtil.getBitmapLocalStorage(this, CommonExConstants.MEMBERSHIP_BARCODE_FILE_NAME);
        if (bitmap != null) {
            barcode.setImageBitmap(bitmap);
        }
        setContentView(barcode);
    }
}

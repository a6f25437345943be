package dravivik;

import android.app.Activity;
import android.os.Bundle;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.google.zxing.ResultPoint;

import java.util.List;

import dravivik.diff.DiffBarcode;

/**
 * バーコード読み取り画面（ポイントカード登録／スキャナ）
 */
public class BarcodeReaderActivity extends Activity {

    private DecoratedBarcodeView mBarcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_reader);
        mBarcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
        mBarcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                DiffBarcode.barcodeResult(BarcodeReaderActivity.this, result);
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
        DiffBarcode.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBarcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBarcodeView.pause();
    }
}

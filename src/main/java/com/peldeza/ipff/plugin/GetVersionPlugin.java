/*
 * Connects JavaScript calls to the IppfLib indoor-positioning SDK. initializeSdk configures and
 * starts the SDK, then starts a BLE beacon scan, and starts sensor monitoring only if that scan
 * started; both sources feed the SDK once the static sdkInitialized flag is set. The SDK answers
 * through ippfLibListener. A detected map id triggers requestMap, the returned map data fills
 * mCmapArray and matrix_d2i, and each positioned callback converts SDK coordinates through those
 * matrices into xPos and yPos. getUserPosition and getMapDetails only read this shared state,
 * pause and resume forward to the SDK, and finalizeSdk stops sensors and scanning before shutting
 * the SDK down. On Android 10 and later, scan results arrive through the static BleScanReceiver
 * instead of bleScanCallback, which is why the SDK handle and the flag are static.
 */
package com.peldeza.ipff.plugin;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import jp.co.draratro.ips.ippf.sdk.IppfLib;
import jp.co.draratro.ips.ippf.sdk.IppfLibListener;
import jp.co.draratro.ips.ippf.sdk.MapData;

@CapacitorPlugin(name = "GetVersion")
public class GetVersionPlugin extends Plugin {

  protected static final int BEACON_TYPE_IBEACON = 1;
  protected static final int BEACON_TYPE_EDDYSTONE = 2;

  // Bluetooth LE デバイス Manufacturer ID に Apple Inc. のものを指定。
  private static final int BLE_MANUFACTURER_ID_APPLE = 0x4c;

  private static int[] RSSI = {
    -60, -53, -53, -55, -53, -53, -52, -50, -55, -50, -54, -54, -54, -57, -57, -58, -56, -57, -53, -55, -55, -53, -56, -59, -58, -58, -55, -55, -53, -56, -61, -51, -50, -60, -55, -54, -55, -56
  };

  private static int[][] MINOR = {
    {411, -60},
    {411, -53},
    {411, -53},
    {411, -55},
    {411, -53},
    {411, -53},
    {411, -52},
    {411, -50},
    {411, -55},
    {411, -50},
    {411, -54},
    {411, -54},
    {411, -54},
    {411, -57},
    {411, -58},
    {411, -56},
    {411, -57},
    {411, -53},
    {411, -55},
    {411, -55},
    {411, -53},
    {411, -56},
    {411, -59},
    {411, -58},
    {411, -58},
    {411, -55},
    {411, -55},
    {411, -53},
    {411, -56},
    {411, -61},
    {411, -51},
    {411, -50},
    {411, -60},
    {411, -55},
    {411, -54},
    {411, -55},
    {411, -56}
  };

  private static final String UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";

  public static String TAG = "Indoor Positioning Plugin";

  private static final ParcelUuid BLE_SERVICE_UUID_EDDYSTONE = ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB");

  private GetVersion implementation = new GetVersion();

  /**
   * Static so that BleScanReceiver, which the system creates without a plugin instance, can give
   * beacon data to the same SDK object. It stays null until initializeSdk runs.
   */
  private static IppfLib ippfLib;

  // RegEx for 32-digit hex ID.
  private static final Pattern idPattern = Pattern.compile("^[0-9a-f]{32}$");

  /**
   * Request code for the Bluetooth-enable prompt started in startBleScan.
   */
  private static final int REQUEST_ENABLE_BT = 1;

  // Request code for the permission request
  private static final int REQUEST_GRANT_FINE_LOCATION = 2;

  private static final int REQUEST_CODE_PERMISSION = 200;

  /**
   * Used by createBleScanPendingIntent for both start and stop, so stopBleScan rebuilds a
   * PendingIntent that matches the one the scan was started with.
   */
  private static final int REQUEST_CODE_BROADCAST = 201;

  /**
   * Set in initializeSdk. Permission checks, Bluetooth lookups and sensor lookups all use it, so
   * those paths need initializeSdk to have run first.
   */
  Context context;

  // SDK 初期化済みフラグ（BleScanReceiver からも参照）
  private static boolean sdkInitialized = false;

  private String PROFILE;

  private String API_KEY;

  /**
   * Written only by the position conversion and reset to 0 by finalizeSdk; getUserPosition reads
   * them.
   */
  private double xPos = 0, yPos = 0; // ユーザーの座標
  /**
   * Last text from onNotification, sent as the third field of getUserPosition's reply. It is empty
   * until the first notification arrives.
   */
  private String notificationString = "";
  /**
   * Offsets read from correctionX and correctionY in initializeSdk and added to every converted
   * coordinate.
   */
  private double xPosCorrection = 0, yPosCorrection = 0; // ユーザーの座標補正値

  private static final int MAJOR = 1;


  // Variables added for log file.
  private Date mDate;
  private SimpleDateFormat mSdf;
  /**
   * Target of debugWriteLogFile; it stays null until debugMakeLogFile runs.
   */
  private File mLogFile;

  /**
   * One entry per element of the map data's cmaps array. The conversion reads the top_left,
   * bottom_right, d2c and cmap fields of each entry.
   */
  private JsonNode[] mCmapArray;
  /**
   * Six-value affine matrix from the map data, applied first to bring SDK coordinates into the
   * frame the cmap bounds use.
   */
  private float[] matrix_d2i;

  // Current map information. Updated by the SDK listener callbacks.
  private String mCmapName, mMapName, mMapId;

  // SONY SDK interface implementation.
  private IppfLibListener ippfLibListener = new IppfLibListener() {

    @Override
    public void onAuthenticationError() {
      Log.i(TAG, "IPP_onAuthenticationError");
    }

    @Override
    public void onCommunicationError() {
      Log.i(TAG, "IPP_onCommunicationError");
    }

    @Override
    public void onMapDetected(String mapId) {
      // Stored for getMapDetails before the map data is requested; the matching data comes back
      // through onMapData.
      mMapId = mapId;
      Log.i(TAG, "IPP_onMapDetected：" + mMapId);
      requestMap();
    }

    @Override
    public void onMapData(MapData mapData) {
      // The name is stored before parsing, so it updates even when the info JSON fails to parse.
      mMapName = mapData.getName();
      Log.i(TAG, "IPP_onMapData：" + mMapName);

      try {

        // mapData から jsonStr を抜き出した直後
        String jsonStr = mapData.getInfo();
        Log.d(TAG, "IPP_jsonStr:" + jsonStr);

        // Null or empty info leaves the previous cmaps and matrix in place.
        if (jsonStr != null && !jsonStr.isEmpty()) {

          JsonNode jsonNode = new ObjectMapper().readTree(jsonStr);

          // マップデータから　cmapsのフィールドを読み込む
          JsonNode cmaps = jsonNode.get("cmaps");

          // マップ変換マトリクスを読み込み、インスタンス変数に代入する
          if (cmaps.size() > 0) {

            mCmapArray = new JsonNode[cmaps.size()];
            for (int i = 0; i < cmaps.size(); i++) {
              mCmapArray[i] = cmaps.get(i);
            }

            float[] matrix = mapData.getMatrixD2I();
            if (matrix.length > 0) {
              matrix_d2i = matrix;
            }
          }
        }
      } catch (Exception e) {
        // Parse and field errors are only logged, and map state already set stays in use.
        Log.e(TAG, e.getMessage());
      }
    }

    @Override
    public void onPositioningEnabled() {
      Log.i(TAG, "IPP_onPositioningEnabled");
    }

    @Override
    public void onPositioningDisabled() {
      Log.i(TAG, "IPP_onPositioningDisabled");
    }

    @Override
    public void onBufferState(IppfLib.BufferState bufferState) {
      Log.i(TAG, "IPP_onBufferState");
    }

    /*
     * SONY SDK から受け取る測位座標を CMAP の座標に変換
     */
    @Override
    public void onPositioned(float x, float y, float z, float angle) {
      Log.i(TAG, "IPP_onPositioned");
      Log.d(TAG, "IPP_" + "sony_position:" + x + "," + y);

      // Each SDK position updates xPos and yPos only when the point lands inside some cmap;
      // otherwise the last position is kept.
      convertSonyCoordToPeldezaCoord(x, y);
    }

    /**
     * SONY SDK の座標を CMAP の座標に変換し、ユーザー座標を更新する
     */
    private void convertSonyCoordToPeldezaCoord(Float x, Float y) {
      // マップデータから cmaps の情報を取得
      // cmaps情報がなければスキップ
      if (mCmapArray == null) {
        // Before any map data arrives there is nothing to convert into, so the position stays
        // unchanged.
        return;
      }
      for (JsonNode cmap : mCmapArray) {

        // Every cmap must have non-empty bounds and a d2c matrix before any conversion happens, so
        // one incomplete entry skips this position for all of them.
        if (cmap.get("top_left").size() == 0 || cmap.get("bottom_right").size() == 0 || cmap.get("d2c").size() == 0) {

          Log.e(TAG, "IPP_converting variable is not ready.");

          return;
        }
      }

      // The first affine step is done once and reused for every cmap bounds test below.
      float[] tuple_d = conversion(x, y, matrix_d2i);

      float x_d = tuple_d[0];
      float y_d = tuple_d[1];

      // マップデータの数分回す。
      for (JsonNode cmap : mCmapArray) {

        final ArrayList<Integer> top_left = new ArrayList<Integer>();
        for (JsonNode position : cmap.get("top_left")) {
          top_left.add(position.asInt());
        }

        final ArrayList<Integer> bottom_right = new ArrayList<Integer>();
        for (JsonNode position : cmap.get("bottom_right")) {
          bottom_right.add(position.asInt());
        }

        final ArrayList<Float> d2c_matrix = new ArrayList<Float>();
        for (JsonNode jn_d2c : cmap.get("d2c")) {
          // Entries are read as text and parsed, so both numeric and string JSON values work. A
          // non-numeric entry throws NumberFormatException.
          d2c_matrix.add(Float.valueOf(jn_d2c.asText()));
        }

        // Bounds are strict, so a point exactly on an edge belongs to no cmap; with top_left (0,0)
        // and bottom_right (100,50), the point (16,13) is inside. The loop does not break, so when
        // cmaps overlap the last match in array order sets the name and position.
        if (
          top_left.get(0) < x_d &&
          x_d < bottom_right.get(0) &&
          top_left.get(1) < y_d &&
          y_d < bottom_right.get(1)
        ) {
          Log.d(TAG, "IPP_" + "currently in:" + cmap.get("cmap").asText());

          mCmapName = cmap.get("cmap").asText();

          // 再計算用の変換行列
          float[] d2c = new float[d2c_matrix.size()];
          for (int i = 0; i < d2c_matrix.size(); i++) {
            d2c[i] = d2c_matrix.get(i);
          }

          // The second affine step, using this cmap's own d2c matrix, gives the cmap coordinate.
          float[] tuple_c = conversion(x_d, y_d, d2c);

          // Going through the float's decimal string gives the double of its shortest decimal
          // form; for example 0.1f becomes 0.1 rather than 0.10000000149011612.
          double xx = Double.parseDouble(Float.valueOf(tuple_c[0]).toString());
          double yy = Double.parseDouble(Float.valueOf(tuple_c[1]).toString());

          // The correction is added after both conversions, so it is in cmap units.
          xPos = xx + xPosCorrection;
          yPos = yy + yPosCorrection;

          Log.d(TAG, "IPP_" + "conv X:" + xPos);
          Log.d(TAG, "IPP_" + "conv Y:" + yPos);
        }
      }
    }

    // 変換式
    private float[] conversion(float x, float y, float[] matrix) {
      // Affine transform with the matrix read as two rows [a,b,c] and [d,e,f]: x' = a·x + b·y + c
      // and y' = d·x + e·y + f. For example, {2,0,10,0,2,5} maps (3,4) to (16,13). A matrix
      // shorter than six values throws ArrayIndexOutOfBoundsException.
      float x_ = (matrix[0] * x) + (matrix[1] * y) + matrix[2];
      float y_ = (matrix[3] * x) + (matrix[4] * y) + matrix[5];

      return new float[] {
        x_, y_,
      };
    }

    @Override
    public void onCalibrationFinished() {
      Log.i(TAG, "IPP_onCalibrationFinished");
    }

    @Override
    public void onNotification(String s) {
      Log.i(TAG, "IPP_onNotification" + "(通知): [" + s + "]");
      // Each notification replaces the previous one.
      notificationString = s;
    }

    @Override
    public void onError(String s) {
      Log.i(TAG, "IPP_onError_イベント名：" + s);
    }
  };

  /* request map data - IPP SDK */
  public void requestMap() {
    try {
      // Any exception is only printed, so a failed request leaves the earlier map state in use.
      ippfLib.requestMapData();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * @param permissions パーミッション名一覧
   * @return true:permissionの設定処理済み false:permission取得未処理
   */
  private boolean requestPermissionList(ArrayList<String> permissions) {
    // Returns true only when every listed permission is already granted. Otherwise it may prompt
    // and returns false, so the caller has to run again after the user answers.
    boolean isPermissionsGranted = true; // すべてを処理したかどうか
    // ①許可されているか確認
    ArrayList<String> permissionList = new ArrayList<>(); // 不許可の
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        permissionList.add(permission);
      }
    }

    // ②許可されていなければ許可を要求
    if (permissionList.size() > 0) {
      // ③拒否後の二重表示確認
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
      // A stored non-zero value means the dialog was already shown once. From then on, missing
      // permissions make this return false without prompting; only a first run, with 0 stored,
      // shows the system dialog.
      int requestPermissionsVersion = sharedPreferences.getInt("requestPermissionsVersion", 0);
      int versionCode = 354;

      if (requestPermissionsVersion == 0) {
        // 拒否後の確認履歴をバージョンで記録
        sharedPreferences.edit().putInt("requestPermissionsVersion", versionCode).apply();

        // The whole list, including permissions already granted, is requested under one request
        // code, and the method does not wait for the answer.
        ActivityCompat.requestPermissions(getActivity(), permissions.toArray(new String[0]), REQUEST_GRANT_FINE_LOCATION);
      }
      isPermissionsGranted = false;
    }

    return isPermissionsGranted;
  }

  /**
   * Android 10 以降のスキャン結果を BleScanReceiver で受け取る PendingIntent を生成。
   */
  public PendingIntent createBleScanPendingIntent(Context context) {
    // Explicit intent to the receiver. The same intent and request code are used on start and stop
    // so that stopScan finds the registration. FLAG_MUTABLE lets the system attach the scan
    // results and error code as extras, and FLAG_UPDATE_CURRENT reuses an existing matching
    // PendingIntent.
    Intent intent = new Intent(context, BleScanReceiver.class);

    // フラグはAndroid OS のバージョンによって変更。
    int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
      ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
      : PendingIntent.FLAG_UPDATE_CURRENT;

    // PendingIntent の生成
    return PendingIntent.getBroadcast(context, REQUEST_CODE_BROADCAST, intent, flags);
  }

  /*
   * start BLE beacon scan
   */

  private boolean bleScanning = false; // BLEスキャン中はtrue。
  /**
   * Cached only after requestPermissionList reports every permission granted; while it is false,
   * each startBleScan call checks again.
   */
  private boolean grantedFineLocation = false; // ACCESS_FINE_LOCATION 権限要求が許可されると true。
  /**
   * Kept so stopBleScan can stop the same scanner that started the scan.
   */
  private BluetoothLeScanner bleScanner; // BLEスキャンに使用するスキャナ。

  /**
   * Each early return leaves bleScanning false, so a startSensorMonitoring call right after also
   * does nothing. startBleScan has to be called again once permission or Bluetooth is available.
   */
  public void startBleScan() {
    if (bleScanning) {
      // 既に起動している場合は無視。
      return;
    }

    // ACCESS_FINE_LOCATION の権限確認。
    if (!grantedFineLocation) {
      // Permissions
      final ArrayList<String> permissions = new ArrayList<String>();
      // Android 12 and later also need the Bluetooth scan and connect runtime permissions.
      permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
      permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        permissions.add(android.Manifest.permission.BLUETOOTH_CONNECT);
        permissions.add(android.Manifest.permission.BLUETOOTH_SCAN);
      }
      // カスタムメソッドを使って権限チェック
      grantedFineLocation = requestPermissionList(permissions); // ③ confirm Permissons
      if (!grantedFineLocation) {
        return;
      }
    }
    // ACCESS_FINE_LOCATION が許可されている場合の処理を記載。

    // BluetoothAdapter インスタンス の取得。
    final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    BluetoothAdapter bluetoothAdapter = null;
    if (bluetoothManager != null) {
      // The adapter is fetched only when the Bluetooth system service exists; without it, scanning
      // stays off.
      bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    // BluetoothAdapter インスタンスが取得できない場合は無視。
    if (bluetoothAdapter == null) {
      return;
    }

    // BluetoothAdapter が無効な場合、BLEスキャンを開始できないので処理を抜ける。
    if (!bluetoothAdapter.isEnabled()) {
      // Bluetooth の有効化をユーザーに要求する。
      Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      // Returns right after prompting, so scanning does not start here even if the user then
      // enables Bluetooth.
      getActivity().startActivityForResult(intent, REQUEST_ENABLE_BT);
      return;
    }

    // スキャンフィルター設定。
    final ArrayList<ScanFilter> scanFilters = new ArrayList<ScanFilter>();
    // An empty data array matches any advertisement carrying this manufacturer ID, whatever its
    // payload.
    scanFilters.add(new ScanFilter.Builder().setManufacturerData(BLE_MANUFACTURER_ID_APPLE, new byte[0]).build());

    // スキャン設定。
    final ScanSettings scanSettings = new ScanSettings.Builder()
      // コールバックが非同期で呼び出される設定。特に重複デバイスを取り除くことはしない。
      .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
      // 信号が弱くても少ないアドバタイズでマッチさせる設定。
      .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
      // 可能な限り多くのアドバタイズをマッチさせる設定。
      .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
      // 最も高頻度でスキャンするモード設定。
      .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
      // デバイスをキューに入れることなく、発見即通知するように設定。
      .setReportDelay(0L)
      .build();

    // BluetoothLeScanner インスタンスの取得。
    bleScanner = bluetoothAdapter.getBluetoothLeScanner();

    // On Android 10 and later, results go to BleScanReceiver through a PendingIntent; earlier
    // versions use bleScanCallback. stopBleScan takes the same branch to stop the scan.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // Android 10 以降は PendingIntent 経由で BleScanReceiver に結果が届く。
      PendingIntent pendingIntent = this.createBleScanPendingIntent(context);
      bleScanner.startScan(scanFilters, scanSettings, pendingIntent);
    } else {
      // コールバックインスタンスを渡す。
      bleScanner.startScan(scanFilters, scanSettings, this.bleScanCallback);
    }

    // Set only once startScan has been called; all the early returns above leave it false.
    bleScanning = true;
  }

  // Android 10 未満のデバイス向けのスキャン結果コールバック。
  protected ScanCallback bleScanCallback = new ScanCallback() {
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
      // ScanRecord が null なら無視。
      if (result.getScanRecord() == null) {
        return;
      }
      // Results before initializeSdk succeeds, or after finalizeSdk clears the flag, are dropped
      // rather than given to the SDK.
      if (!sdkInitialized) {
        return;
      }

      ippfLib.inputBeaconData(result);
    }

    @Override
    public void onScanFailed(int errorCode) {
    }
  };

  /*
   * stop BLE scan
   */
  public void stopBleScan() {
    if (!bleScanning) {
      // スキャン中でなければ無視。
      return;
    }
    if (bleScanner == null) {
      // BluetoothLeScanner インスタンスが取得できない場合は無視。
      return;
    }

    // Mirrors the branch in startBleScan; the PendingIntent rebuilt here matches the one passed to
    // startScan.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // Android 10 以降。
      PendingIntent pendingIntent = this.createBleScanPendingIntent(context);
      // BluetoothLeScannerのstopScanメソッドを呼び出して、Bluetooth LE スキャンを停止。
      bleScanner.stopScan(pendingIntent);
    } else {
      // BluetoothLeScannerのstopScanメソッドを呼び出して、Bluetooth LE スキャンを停止。
      bleScanner.stopScan(bleScanCallback);
    }

    bleScanning = false;
  }

  private boolean sensorMonitoring = false;

  public void startSensorMonitoring() {
    // Sensors run only alongside an active BLE scan.
    if (!bleScanning) {
      // Bluetooth scan return when scan disabled.
      return;
    }

    if (sensorMonitoring) {
      return;
    }

    // 各種センサイベントのコールバック登録
    SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

    // 加速度センサ登録
    Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    // The sampling period is 20000 microseconds, about 50 events per second for each sensor. All
    // four sensors share one listener.
    sensorManager.registerListener(sensorListener, accelerometerSensor, 20000); // us

    // ジャイロセンサ
    Sensor gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    sensorManager.registerListener(sensorListener, gyroscopeSensor, 20000); // us

    // ゲーム回転ベクトルセンサ
    Sensor gameRotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
    sensorManager.registerListener(sensorListener, gameRotationSensor, 20000); // us

    // 未較正地磁気センサ
    Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
    sensorManager.registerListener(sensorListener, magneticSensor, 20000); // us

    sensorMonitoring = true;
  }

  /**
   * Gives every sensor event to the SDK once it is initialized; events before that are logged and
   * dropped.
   */
  protected SensorEventListener sensorListener = new SensorEventListener() {
    @Override
    public void onSensorChanged(SensorEvent event) {
      Log.i(TAG, "onSensorChanged" + event.toString() + ":" + sdkInitialized);

      if (!sdkInitialized) {
        // SDKが初期化済みかチェック

        return;
      }
      ippfLib.inputSensorData(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
      // 必須ではないので何もしない。
    }
  };

  public void stopSensorMonitoring() {
    if (!sensorMonitoring) {
      return;
    }

    // センサ読み取り終了
    SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    // Removing the listener unregisters it from all four sensors at once.
    sensorManager.unregisterListener(sensorListener);

    sensorMonitoring = false;
  }

  // start SONY API
  /**
   * IPPF SDK のバージョンを返す.
   *
   * @param call plugin call
   */
  @PluginMethod
  public void getVer(PluginCall call) {
    // Needs no initialization, because getVersion is called statically on IppfLib.
    final String ver = IppfLib.getVersion();

    final JSObject ret = new JSObject();
    ret.put("value", implementation.getVer(ver));
    call.resolve(ret);

    Log.v("SDK ver in GVP Class", IppfLib.getVersion());
  }

  /**
   * Initializes the IPPF SDK and starts BLE scan and sensor monitoring.
   *
   * @param call plugin call
   */
  @PluginMethod
  public void initializeSdk(PluginCall call) {

    Log.i(TAG, "IPP_initializeSdk");

    final JSObject ret = new JSObject();
    JSObject obj = call.getObject("value", ret);

    // APIキー等の設定
    String accountId = obj.getString("accountId");
    String sonyId = obj.getString("sonyId");
    API_KEY = obj.getString("apiKey");
    PROFILE = obj.getString("profile");
    // Corrections are read as integers, so only whole-number offsets reach the conversion.
    xPosCorrection = obj.getInteger("correctionX");
    yPosCorrection = obj.getInteger("correctionY");
    String tokenString = obj.getString("authToken");

    // Config（IPPF SDK Main API設定）インスタンス生成。
    IppfLib.Config configuration = new IppfLib.ConfigBuilder()
      .profile(PROFILE)
      .apiKey(API_KEY)
      .notificationMode(true)
      .build();

    ret.put("value", implementation.initializeSdk("To InitilializeSdk"));

    context = getContext();
    ippfLib = IppfLib.getInstance();

    try {
      // sdkInitialized is set only after this call returns normally, so the scan and sensor paths
      // keep dropping data until then.
      ippfLib.initializeSdk(accountId, sonyId, ippfLibListener, context, configuration);

      sdkInitialized = true;
    } catch (Exception e) {
      e.printStackTrace();
      call.reject(String.valueOf(e));
      return;
    }

    // The token is set only after a successful initialization. If setting it fails, the call is
    // rejected, but sdkInitialized stays true.
    try {
      // SDKを初期化した直後に認証トークンを設定。
      ippfLib.setToken(tokenString);
    } catch (Exception e) {
      e.printStackTrace();
      call.reject(String.valueOf(e));
      return;
    }
    // Resolved before scanning starts, so the JavaScript side sees success even when BLE or
    // sensors do not start because of permissions or Bluetooth state.
    call.resolve(ret);

    Log.d(TAG, "IPP_startBleScan");
    this.startBleScan();

    Log.d(TAG, "IPP_startSensorMonitoring");
    this.startSensorMonitoring();

    Log.d(TAG, "IPP_startSensorMonitoring_END");
  }

  @PluginMethod
  public String getUserPosition(PluginCall call) {
    String delimiter = ",";
    // The reply format is x,y,notification; for example 12.5, 3.0 and an empty notification give
    // "12.5,3.0,". Both coordinates read 0.0 until a conversion lands inside a cmap.
    String userPosition = xPos + delimiter + yPos + delimiter + notificationString;

    // Logged only once a coordinate is positive.
    if (xPos > 0 || yPos > 0) {
      Log.d(TAG, "IPP_UserPosition:" + userPosition);
    }

    final JSObject ret = new JSObject();
    ret.put("value", implementation.getUserPosition(userPosition));
    call.resolve(ret);

    return userPosition;
  }

  @PluginMethod
  public HashMap<String, String> getMapDetails(PluginCall call) {
    HashMap<String, String> hash = new HashMap<>();
    // Each value stays null until the matching SDK callback or conversion has set it.
    hash.put("mapId", mMapId);
    hash.put("mapName", mMapName);
    hash.put("cmapName", mCmapName);

    final JSObject ret = new JSObject();
    ret.put("value", implementation.getMapDetails(hash));
    call.resolve(ret);

    return hash;
  }

  @PluginMethod
  public void finalizeSdk(PluginCall call) {
    Log.i(TAG, "IPP_finalizeSDK");

    final JSObject ret = new JSObject();
    ret.put("value", implementation.finalizeSdk("To finalizeSdk"));
    // Resolved before teardown, so failures in the shutdown steps below never reach the JavaScript
    // side.
    call.resolve(ret);

    // Both stop methods return at once when their flag is false, so finalizing without a prior
    // start reaches only the SDK call.
    this.stopSensorMonitoring();
    this.stopBleScan();

    try {
      // The flag is cleared before the SDK shuts down, so callbacks and the receiver stop
      // forwarding data. Map names and corrections keep their values.
      sdkInitialized = false;
      // 座標
      xPos = 0;
      yPos = 0;
      ippfLib.finalizeSdk();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @PluginMethod
  public void pause(PluginCall call) {
    Log.i(TAG, "IPP_pause");

    final JSObject ret = new JSObject();
    ret.put("value", implementation.pause("To pause"));
    // The reply is sent before the SDK call, so an SDK failure is only printed.
    call.resolve(ret);

    // SONY SDK Pause
    try {
      ippfLib.pause();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * resume IPPF SDK.
   *
   * @param call plugin call
   */
  @PluginMethod
  public void resume(PluginCall call) {
    Log.i(TAG, "IPP_resume");

    final JSObject ret = new JSObject();
    ret.put("value", implementation.resume("To resume"));
    // As with pause, the JavaScript call is already resolved when the SDK resumes, so a failure
    // here is only printed.
    call.resolve(ret);

    try {
      ippfLib.resume();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Make log file stored in App directory.
  // Important: Note that this API should be used only for debugging purposes
  private void debugMakeLogFile() {
    mDate = new Date();
    // The log name is stamped with month, day, hour, minute and second, so two calls within the
    // same second share one file.
    SimpleDateFormat filenameFormat = new SimpleDateFormat("MMddHHmmss");
    mSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

    // Placed in app-private storage; the file itself is created by the first debugWriteLogFile
    // call.
    mLogFile = new File(context.getFilesDir(), "sony_pos_" + filenameFormat.format(mDate) + ".txt");
  }

  /**
   * Checks whether the debug log file is writable.
   */
  private static boolean debugIsWritefile(File file) {
    // Returns false until the file exists, so it reports false before the first write.
    return file.exists() && file.isFile() && file.canWrite();
  }

  /**
   * Appends a line to the debug log file.
   */
  private void debugWriteLogFile(String mStrings) {

    FileWriter fw;
    try {
      // Opened in append mode and closed for each line. mLogFile must already be set by
      // debugMakeLogFile.
      fw = new FileWriter(mLogFile, true);
      fw.append(mStrings + "\r\n");
      fw.close();
    } catch (IOException e) {
      Log.e(TAG, e.getMessage());
    }
  }

  // PendingIntent 経由で BLE スキャン結果を受け取る Receiver。
  public static final class BleScanReceiver extends BroadcastReceiver {

    public String TAG = "Indoor Positioning Plugin BleScanReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
      // エラーコードの取り出し。
      int err = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, -1);
      // -1 is the default when the intent carries no error-code extra, which marks a delivery of
      // results.
      if (err != -1) {
        Log.e(TAG, "BLS_BLE Scan error : " + err);
        return;
      }

      // 検出されたデバイス情報のリストを取り出す。
      ArrayList<ScanResult> results = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
      // A broadcast without a result list is ignored.
      if (results == null) {
        return;
      }

      for (ScanResult result : results) {
        // ScanRecord が null なら無視。
        if (result.getScanRecord() == null) {
          continue;
        }
        // The receiver is created by the system without a plugin instance, so it relies on the
        // static flag and the static SDK handle.
        if (!sdkInitialized) {
          continue;
        }
        ippfLib.inputBeaconData(result);
      }
    }
  }
}

/*
 * Sends one fire-and-forget GET request to the URL pattern ExConstants.URL_BEACON_LOG, entirely
 * from the constructor. The device ID is MD5-hashed into a 32-character lowercase hex string. That
 * hash, combined with the current milliseconds, forms one format argument; combined with a fixed
 * suffix, it forms another. These are followed by a 14-digit timestamp, log_code and value. The
 * request runs on a new Thread, its response is ignored, and failures are only printed.
 */
package dravivik.api;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

import dravivik.constants.ExConstants;
import dravivik.dao.DeviceIDDao;
import dravivik.util.HttpUtil;
import dravivik.util.Logger;

/**
 * ビーコンログ.<br>
 * 
 */
public class APIBeaconLog {

    /**
     * Constructor.<br>
     */
    public APIBeaconLog(Context context, String log_code, String value) {

        // Kept unchanged when MD5 is not available, so the URL can still be built.
        String strMD5_16 = "00000000000000000000000000000000";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            md.update(new DeviceIDDao().getDeviceId(context).getBytes());
            byte[] digest = md.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255, and the loop pads to two
                // digits. For example, byte -1 gives "ff" and byte 10 gives "a", which becomes
                // "0a"; 16 bytes give 32 characters.
                String tmp = Integer.toHexString(digest[i] & 0xFF);
                while (tmp.length() < 2) {
                    tmp = "0" + tmp;
                }
                hexString.append(tmp);
            }
            strMD5_16 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        }

        // The decimal millisecond count is appended directly after the hex digest, with no
        // separator.
        String strSalt = String.format(Locale.JAPANESE, "%s%d", strMD5_16, Calendar.getInstance().getTimeInMillis());
        String strHash = String.format("%saspapp0", strMD5_16) + "YOUR_APP_ID";

        Calendar c = Calendar.getInstance();
        String CreatePtn = "yyyyMMddHHmmss";
        // The pattern gives 14 digits in the device's default time zone, taken from a separate
        // Calendar read, not the one used for the salt.
        SimpleDateFormat sdf = new SimpleDateFormat(CreatePtn, Locale.JAPANESE);
        String date_str = sdf.format(c.getTime());

        // The pattern receives five %s arguments in this order: salt, hash, date, log_code, value.
        String strUrl = String.format(ExConstants.URL_BEACON_LOG, strSalt, strHash, date_str, log_code, value);

        Logger.debug(strUrl);
        URL url;
        try {
            url = new URL(strUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }

        // A new thread is made per log call, with no retry and no callback.
        Thread thread = new Thread() {
            @Override
            public void run() {

                HttpGet httpGet = new HttpGet(url.toString());
                DefaultHttpClient httpClient = ApiClientUtil.getDefaultHttpClient();
                httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, HttpUtil.getCustomUserAgent());

                try {
                    // The returned response is discarded unread.
                    httpClient.execute(httpGet);
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
}

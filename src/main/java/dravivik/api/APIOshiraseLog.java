/*
 * Builds a log URL for a notice view or link event and requests it on a background thread,
 * ignoring the reply. The constructor does all the work: it hashes the device ID, assembles id,
 * suid, widgetId and the encoded parameters, formats them into the query string and starts the
 * thread. linkPage goes into the page parameter as passed, and the PAGE_NAME constants are public
 * values for it. Nothing is returned to the caller, and request failures are silent.
 */
package dravivik.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import dravivik.dao.DeviceIDDao;
import dravivik.logic.LoginStatus;
import dravivik.util.AndroidUtil;
import dravivik.util.HttpUtil;
import dravivik.util.Logger;

public class APIOshiraseLog
{
    public static final String PAGE_NAME_VIEW = "oshirase_view";
    public static final String PAGE_NAME_LINK = "oshirase_link";
    public static final String PAGE_NAME_ID_VIEW = "idoshirase_view";
    public static final String PAGE_NAME_ID_LINK = "idoshirase_link";
    public static final String PAGE_NAME_ALL_VIEW = "alloshirase_view";
    public static final String PAGE_NAME_ALL_LINK = "alloshirase_link";

    private URL mUrl;

    public APIOshiraseLog(
            Context context, String shopCode, String linkPage, String linkUrl, String coid,
            String lid)
    {
        // Used unchanged if MD5 is not available.
        String md5 = "00000000000000000000000000000000";
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String deviceID = new DeviceIDDao().getDeviceId(context);
            md.update(deviceID.getBytes());
            byte[] digest = md.digest();
            StringBuffer sb = new StringBuffer();
            // Each byte is masked to 0..255 and left-padded to two hex digits, so byte -1 gives ff
            // and byte 10 gives 0a; the 16-byte digest yields 32 characters.
            for (int i = 0; i < digest.length; i++)
            {
                String s = Integer.toHexString(0xff & digest[i]);
                while (s.length() < 2)
                {
                    s = "0" + s;
                }
                sb.append(s);
            }
            md5 = sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
        }

        Calendar calendar = Calendar.getInstance();
        long timeInMillis = calendar.getTimeInMillis();
        // Appending the current epoch milliseconds makes id differ on each call from one device,
        // while suid stays the same for that device.
        String id = String.format("%s%d", md5, timeInMillis);
        String suid = String.format("%saspapp0", md5) + "235688";
        String page_name = linkPage;
        String dev = "Android";
        // Joins the package name and version name with an underscore.
        String widgetId =
                TextUtils.concat(context.getPackageName(), "_", AndroidUtil.getVersionName())
                        .toString();

        String encodedShopCode = "";
        String encodedLid = "";
        try
        {
            if (!TextUtils.isEmpty(shopCode))
            {
                encodedShopCode = URLEncoder.encode(shopCode, "UTF-8");
            }
            if (!TextUtils.isEmpty(linkUrl))
            {
                linkUrl = URLEncoder.encode(linkUrl, "UTF-8");
            }
            // lid only carries a value when the caller passes "2"; it is then the encoded
            // cooperation ID, and otherwise it stays empty.
            if ("2".equals(lid))
            {
                encodedLid =
                        URLEncoder.encode(LoginStatus.getInstance().getCooperationId(), "UTF-8");
            }
        }
        catch (Exception e)
        {
            // If one encoding throws, the later ones are skipped, so linkUrl, for example, may go
            // into the query unencoded.
            e.printStackTrace();
        }

        // Only shopid, linkurl and lid are URL-encoded here; the other values go in exactly as passed.
        String urlString =
                String.format(
                        "https://act.flyerapp.example/log/asp.gif?id=%s&suid=%s&aspappKey=%s&dev=%s&shopid=%s&coid=%s&page=%s&widgetId=%s&linkurl=%s&lid=%s",
                        id, suid, "YOUR_APP_KEY", dev, encodedShopCode, coid,
                        page_name, widgetId, linkUrl, encodedLid);
        try
        {
            Logger.debug("send OshiraseLog : " + urlString);
            mUrl = new URL(urlString);
        }
        catch (MalformedURLException e)
        {
            // A malformed URL ends the constructor with no request sent.
            return;
        }

        new Thread()
        {
            @Override
            public void run()
            {
                HttpGet get = new HttpGet(mUrl.toString());
                DefaultHttpClient httpClient = ApiClientUtil.getDefaultHttpClient();
                httpClient.getParams()
                        .setParameter("http.useragent", HttpUtil.getCustomUserAgent());
                try
                {
                    // The response is neither read nor checked, and an IOException is dropped.
                    httpClient.execute(get);
                }
                catch (IOException e)
                {
                }
            }

        }.start();
    }

}

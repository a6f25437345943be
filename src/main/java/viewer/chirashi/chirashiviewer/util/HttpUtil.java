/*
 * Downloads a URL into memory over HttpURLConnection and decodes it into a downsampled thumbnail
 * bitmap. It also builds a custom user-agent string from the installed app's version and the
 * device.
 */
package viewer.chirashi.chirashiviewer.util;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import viewer.chirashi.chirashiviewer.app.ShufooAspApp;

/**
 * 画像取得などに必要な処理を集めたクラス
 */
public class HttpUtil {
	private static String USER_AGENT  = "Shufoo_Android/";
	

	public static Bitmap getThumbBitmap(String url) throws Exception {
		
		// urlの先頭に余計な文字列が付く場合は、http以降だけを使う
		if (url.indexOf("http") != 0) {
			// Reached when the url does not start with "http"; any leading text is dropped, and a
			// url with no "http" at all makes substring(-1) throw.
			int index = url.indexOf("http");
			url = url.substring(index);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// A sample size of 2 decodes at half width and half height, so 800x600 becomes 400x300,
		// with each pixel stored in 2 bytes as RGB_565.
		options.inSampleSize = 2;
		
		byte[] byteArray = getByteArray(url);
		Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
		
		return bitmap;
	}
	
	public static byte[] getByteArray(String url) throws Exception {

		byte[] b = new byte[8192];
		HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
		con.setConnectTimeout(30000);
		con.setReadTimeout(30000);
		con.setRequestMethod("GET");
		con.setRequestProperty("Accept", "*/*");
		con.setRequestProperty("Accept-Language", "ja");
		con.setRequestProperty("User-Agent", "sample-app/1.0");
		con.connect();
		InputStream is = con.getInputStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int n;
		// Reads in 8192-byte chunks until read() returns -1 at the end of the stream; the whole
		// body is held in memory.
		while (0 < (n = is.read(b))) {
			baos.write(b, 0, n);
		}
		is.close();
		baos.close();
		con.disconnect();
		return baos.toByteArray();
	}

	/**
	 * カスタムUserAgentを生成
	 * @return
	 */
	public static String getCustomUserAgent() {
		// Builds "Shufoo_Android/" + versionName + " " + OS release + " " + device model, or
		// returns "" if any step throws.
		try {
			return new StringBuilder().append(USER_AGENT)
					.append(ShufooAspApp.getInstance().getPackageManager().getPackageInfo("viewer.chirashi.chirashiviewer", PackageManager.GET_META_DATA).versionName).append(" ")
					.append(Build.VERSION.RELEASE).append(" ").append(Build.MODEL).toString();
		} catch (Exception e) {
			e.getStackTrace();
		}
		return "";
	}
}

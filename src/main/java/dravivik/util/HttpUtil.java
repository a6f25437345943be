/*
 * Gathers HTTP helpers: fetching a URL body as bytes, text or a down-sampled Bitmap over
 * HttpURLConnection, probing If-Modified-Since, reading a server clock with a local-time fallback,
 * and preparing Apache HttpClient requests that ask for gzip and unwrap gzip responses. Each
 * HttpURLConnection comes from ApiClientUtil. getByteArray is the shared download path behind
 * getPageString, getBitmap and getThumbBitmap. The class also extracts http and https URLs from
 * text with one shared pattern, and builds a bracketed, quoted argument list for JavaScript calls.
 */
package dravivik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import dravivik.ShufooAspApp;
import dravivik.api.ApiClientUtil;

public class HttpUtil {

	/**
	 * Matches a scheme followed by one or more URL-like characters; a match ends at the first
	 * space or other character outside the class, such as '<' or a double quote.
	 */
	public static final Pattern CONVERT_URL_LINK_PTN = Pattern.compile(
			"(http://|https://){1}[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+",
			Pattern.CASE_INSENSITIVE);

	private static String sShufooUserAgent;

	/** サーバー時刻のフォーマット. */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat(
			"yyyyMMddHHmmss", Locale.JAPANESE);

	/**
	 * 指定したURLのHTMLを文字列で取得する
	 * 
	 * @param url
	 *            取得対象のページのURL
	 * @param charset
	 *            HTMLの文字コード
	 * @return 処理結果
	 * @throws Exception
	 *             例外
	 */
	public static String getPageString(String url, String charset)
			throws Exception {
		// Bytes are decoded with the caller's charset name; an unknown name throws
		// UnsupportedEncodingException.
		byte[] page = getByteArray(url);
		return new String(page, charset);
	}

	/**
	 * 指定したURLの画像BitmapOptionsにRGB_565を指定してbitmapで取得する
	 * 
	 * @param url
	 *            取得対象のページのURL
	 * @return 処理結果
	 * @throws Exception
	 *             例外
	 */
	public static Bitmap getBitmap(String url) throws Exception {
		String properUrl = (url.indexOf("http") != 0) ? url.substring(url
				.indexOf("http")) : url;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel, and inSampleSize 2 halves each side, so a 1000x800
		// image decodes to 500x400.
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inScaled = false;
		options.inSampleSize = 2;
		byte[] picData = getByteArray(properUrl);
		// decodeByteArray returns null when the bytes are not a decodable image.
		Bitmap bmp = BitmapFactory.decodeByteArray(picData, 0, picData.length,
				options);
		return bmp;
	}

	/**
	 * サムネイルを取得する
	 * 
	 * @param url
	 *            取得対象のページのURL
	 * @return 処理結果
	 * @throws Exception
	 *             例外
	 */
	public static Bitmap getThumbBitmap(String url) throws Exception {
		String properUrl = (url.indexOf("http") != 0) ? url.substring(url
				.indexOf("http")) : url;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// Same decoding as getBitmap, except that inScaled is left at its default.
		options.inSampleSize = 2;
		byte[] picData = getByteArray(properUrl);
		Bitmap bmp = BitmapFactory.decodeByteArray(picData, 0, picData.length,
				options);
		return bmp;
	}

	/**
	 * 指定したURLのデータをbyte配列で取得する
	 * 
	 * @param url
	 *            取得対象のページのURL
	 * @return 処理結果
	 * @throws Exception
	 *             例外
	 */
	public static byte[] getByteArray(String url) throws Exception {
		// Reads the body in 8 KB chunks into memory, so the whole response is held at once.
		byte buf[] = new byte[8192];
		int len;
		HttpURLConnection con;
		InputStream is;
		ByteArrayOutputStream baos;

		URL cUrl = new URL(url);
		con = ApiClientUtil.getHttpURLConnection(cUrl);
		// Sets 30-second limits both for connecting and for each read.
		con.setConnectTimeout(30 * 1000);
		con.setReadTimeout(30 * 1000);
		con.setRequestMethod("GET");
		con.setRequestProperty("Accept", "*/*");
		con.setRequestProperty("Accept-Language", "ja");
		con.setRequestProperty("User-Agent", "sample-client/1.0");
		con.connect();
		is = con.getInputStream();
		baos = new ByteArrayOutputStream();
		// read returns -1 at end of stream, which ends the loop.
		while ((len = is.read(buf)) > 0) {
			baos.write(buf, 0, len);
		}
		is.close();
		baos.close();
		con.disconnect();
		return baos.toByteArray();
	}

	/**
	 * サーバーから、If-Modified-Sinceを確認して変更あるなしを返す
	 * 
	 * @param url
	 *            取得対象のページのURL
	 * @param date
	 *            日付
	 * @return 処理結果
	 * @throws Exception
	 *             例外
	 */
	public static boolean getIfModified(String url, Date date) throws Exception {
		URL cUrl = new URL(url);
		HttpURLConnection con = ApiClientUtil.getHttpURLConnection(cUrl);
		// Sends the date as If-Modified-Since; any status other than 304, errors included, counts
		// as modified.
		con.setIfModifiedSince(date.getTime());
		// getResponseCode performs the request itself, so no explicit connect call is needed.
		int status = con.getResponseCode();
		boolean mod = status != HttpURLConnection.HTTP_NOT_MODIFIED;
		return mod;
	}

	public static final String HEADER_KEY_ACCEPT_ENCODING = "Accept-Encoding";
	public static final String HEADER_VAL_ACCEPT_ENCODING_GZIP = "gzip, deflate";

	public static final String HEADER_VAL_CONTENT_ENCODING_GZIP = "gzip";

	/**
	 * サーバー時刻を返す
	 * 
	 * @return サーバ時刻。取得失敗時はローカル時刻
	 * @throws IOException
	 *             IO例外
	 */
	public static Date getServerTime(Context context) throws IOException {

		// time stays null on any failure, and that selects the local clock below.
		Date time = null;
		BufferedReader reader = null;
		try {
			// 毎回インスタンス生成
			HttpURLConnection con = ApiClientUtil
					.getHttpURLConnection(new URL(
							"https://asp.flyer-service.example/t/deliverychirashi/servertime.php"));
			con.setReadTimeout(30 * 1000);
			con.setConnectTimeout(30 * 1000);
			con.setRequestMethod("GET");
			con.connect();
			InputStream is = con.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is));
			// Only the first line of the body is used, and it must match yyyyMMddHHmmss: fourteen
			// digits from year down to seconds.
			String serverTime = reader.readLine();
			// SimpleDateFormat is not thread-safe, so the shared FORMAT is locked while parsing.
			synchronized (FORMAT) {
				time = FORMAT.parse(serverTime);
			}
		} catch (IOException e) {
			Log.w("FlyerAsp", "サーバ時刻読み取りエラー", e);
		} catch (ParseException e) {
			Log.w("FlyerAsp", "サーバ時刻変換エラー", e);
		} catch (Exception e) {
			// The broad catch also covers runtime failures, so only reader.close can throw an
			// IOException out of this method.
			Log.w("FlyerAsp", "サーバ時刻取得エラー", e);
		} finally {
			if (reader != null) {
				reader.close();
			}
		}

		if (time != null) {
			return time;
		} else {
			Log.v("FlyerAsp",
					"HttpUtil.getServerTime():サーバー時刻取得エラーの為、ローカル時刻を取得します。");
			return getLocalTime();
		}
	}

	/**
	 * デバイス時刻を返す
	 * @return デバイス時刻
	 */
	private static Date getLocalTime() {
		// A new GregorianCalendar holds the current instant.
		GregorianCalendar cal = new GregorianCalendar();
		return cal.getTime();
	}

	public static String getCustomUserAgent() {
		// Produces a slash-separated string: package name, app version name, OS release, SDK level
		// and device model.
		StringBuilder ret = new StringBuilder();
		try {
			ShufooAspApp.getInstance();
			ret.append("com.example.storeapp"); //パッケージ名
			ret.append("/");
			ret.append(AndroidUtil.getVersionName()); //アプリのバージョン
			ret.append("/");
			ret.append(Build.VERSION.RELEASE); //Android(OS)のバージョン
			ret.append("/");
			ret.append(Build.VERSION.SDK_INT); // OS Level
			ret.append("/");
			ret.append(Build.MODEL); // MODEL
			Logger.debug(ret.toString());
		} catch (Exception e) {
			Log.e("FlyerAsp", "#getCustomUserAgent()", e);
			// Any failure while building the string yields an empty string rather than a partial
			// one.
			return "";
		}
		return ret.toString();
	}

	public static DefaultHttpClient getDefaultClient(Integer connectTimeout,
			Integer soTimeout) {
		DefaultHttpClient ret = ApiClientUtil.getDefaultHttpClient();
		// The user agent is set on every call; each timeout is applied only when its argument is
		// non-null, otherwise the client keeps its existing value.
		ret.getParams().setParameter("http.useragent",
				HttpUtil.getCustomUserAgent());
		HttpParams httpParams = ret.getParams();
		if (connectTimeout != null) {
			HttpConnectionParams.setConnectionTimeout(httpParams,
					connectTimeout);
		}
		if (soTimeout != null) {
			HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
		}
		return ret;
	}

	public static HttpGet getGzipedHttpGet(String targetUrl) {
		HttpGet ret = new HttpGet(targetUrl);
		gzipMessage(ret);
		return ret;
	}

	/**
	 * リクエストを送る時にgzip圧縮してもらうように頼む
	 * @param request リクエストオブジェクト。追記します。
	 */
	public static void gzipMessage(HttpMessage request) {
		// setHeader replaces an existing Accept-Encoding header instead of adding a second one.
		request.setHeader(HEADER_KEY_ACCEPT_ENCODING,
				HEADER_VAL_ACCEPT_ENCODING_GZIP);
	}

	public static String readResponseAsString(HttpResponse response,
			String charset) throws IOException {
		InputStream inputStream = readResponseAsInputStream(response);

		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream, charset));
		String string = null;
		// readLine drops line terminators, so a multi-line body is joined without newlines.
		while ((string = reader.readLine()) != null) {
			stringBuilder.append(string);
		}
		inputStream.close();
		reader.close();

		return stringBuilder.toString();
	}

	public static InputStream readResponseAsInputStream(HttpResponse response)
			throws IOException {
		InputStream inputStream = response.getEntity().getContent();
		// Wraps the entity stream in GZIPInputStream only when Content-Encoding names gzip;
		// otherwise the raw stream is returned.
		if (HttpUtil.isGzipedResponse(response)) {
			inputStream = new GZIPInputStream(inputStream);
		}
		return inputStream;
	}

	public static boolean isGzipedResponse(HttpResponse response) {
		Header contentEncoding = response.getEntity().getContentEncoding();
		if (contentEncoding != null) {
			// Uses a substring test, so a value such as "x-gzip" also counts as gzip.
			String value = contentEncoding.getValue();
			// 送り側がgzip使ってくれるか/使ってくれるとしても確実に使ってくるかわからないが対応する
			return !TextUtils.isEmpty(value)
					&& value.contains(HttpUtil.HEADER_VAL_CONTENT_ENCODING_GZIP);
		}
		return false;
	}

	public static HttpPost getGzipedHttpPost(String targetUrl) {
		HttpPost ret = new HttpPost(targetUrl);
		gzipMessage(ret);
		return ret;
	}

	/**
	 * 指定した文字列からURLを抽出する
	 * 
	 * @param inputString
	 *            URLを抽出したい対象文字列
	 * @return 抽出できたURL文字列の一覧(なければ空リスト、失敗時はnull)
	 */
	public static ArrayList<String> extractionAllHttpUrl(String inputString) {

		try {
			Matcher matcher = HttpUtil.CONVERT_URL_LINK_PTN
					.matcher(inputString);

			ArrayList<String> urlStrings = new ArrayList<String>();
			// find resumes after each match, collecting every URL in order of appearance.
			while (matcher.find()) {
				urlStrings.add(matcher.group());
			}
			return urlStrings;
		} catch (Exception e) {
			// 正規表現マッチに失敗
			Logger.error(e);
			// null signals failure, distinct from an empty list meaning no URLs; for example, a
			// null input makes matcher throw.
			return null;
		}
	}

	/**
	 * 指定した文字列からURLを抽出する(リードURLだけ抽出)
	 * 
	 * @param inputString
	 *            URLを抽出したい対象文字列
	 * @return 抽出できたURL文字列(なければnull)
	 */
	public static String extractionLeadUrl(String inputString) {
		String leadUrl = null;
		ArrayList<String> allUrlStrings = extractionAllHttpUrl(inputString);
		// Both a failed extraction (null) and an empty list give null.
		if (allUrlStrings != null && !allUrlStrings.isEmpty()) {
			leadUrl = allUrlStrings.get(0);
		}
		return leadUrl;
	}

	/**
	 * JavaScriptへ渡すパラメータ文字列を取得する.<br />
	 * (引数の区切り文字は「,」とする、スペースは不可)
	 * 
	 * @param params
	 *            JavaScriptへ渡す引数の可変長
	 * @return 取得結果
	 */
	public static String getJavaScriptParams(String... params) {

		// Defaults to skipping empty arguments.
		return getJavaScriptParams(true, params);
	}

	/**
	 * JavaScriptへ渡すパラメータ文字列を取得する.<br />
	 * (引数の区切り文字は「,」とする、スペースは不可)<br />
	 * 
	 * @param skipBlanks
	 *            空文字列の引数に対し、スキップする場合は... true
	 * @param params
	 *            JavaScriptへ渡す引数の可変長
	 * @return 取得結果
	 */
	public static String getJavaScriptParams(boolean skipBlanks,
			String... params) {
		StringBuilder temp = new StringBuilder();
		temp.append("[");
		// For ("a", "", "b"), skipping blanks gives ['a','b']; with skipBlanks false the empty
		// argument leaves an empty slot, giving ['a',,'b'].
		for (int i = 0; i < params.length; i++) {
			if (StringUtils.isEmpty(params[i])) {
				if (skipBlanks) {
					// 空白スキップの場合
					continue;
				}
			} else {
				// Each value goes between single quotes exactly as given.
				temp.append("'");
				temp.append(params[i]);
				temp.append("'");
			}
			// A comma follows every entry except the one at the last index.
			if (i < (params.length - 1)) {
				temp.append(",");
			}
		}
		temp.append("]");
		String retParams = temp.toString();
		Logger.debug("retParams:" + retParams);
		return retParams;
	}
}

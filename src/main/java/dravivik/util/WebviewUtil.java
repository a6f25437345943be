/*
 * Sends URLs whose file extension maps to a PDF MIME type to an external app instead of a WebView,
 * falling back to any app for the bare URI, and can make a WebView ignore touches.
 */
package dravivik.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 *
 * WebView Utils
 *
 */
public class WebviewUtil {

    /** WebViewDisallowedMimeType */
    private static String[] WEB_VIEW_DISALLOWED_MIME_TYPES = {
	"text/pdf",
	"application/pdf"
    };

    /**
     * WebViewで表示できないMimeTypeのURLを外部アプリで開く
     *
     * @param activity アクティビティー
     * @param assetUrl URL
     * @return true:外部アプリで開いた場合 , false:開かなかった場合
     */
    public static boolean openMimeFileIfPossible(Activity activity, String assetUrl) {

	Uri uri;
	Intent intent;
	String mimeType = getMimeTypeFromUrl(assetUrl);

	if (StringUtils.isEmpty(mimeType)) {
	    Logger.debug("url has no mimeType");
	    return false;
	}

	// WebViewで表示できないMimeTypeの場合のみ外部アプリで開く
	List<String> disAllowedMimeTypes = Arrays.asList(WEB_VIEW_DISALLOWED_MIME_TYPES);
	// Starts true only when the list is empty, so with entries present only a listed type goes on
	// to be opened.
	boolean isDisallowed = disAllowedMimeTypes.isEmpty();
	for (String deniedMIMEtype : disAllowedMimeTypes) {
	    if (deniedMIMEtype.equals(mimeType)) {
		isDisallowed = true;
		break;
	    }
	}
	if (!isDisallowed) {
	    Logger.debug("the mimeType(" + mimeType + ") disallowed of webview");
	    return false;
	}

	Logger.debug("mimeType:" + mimeType);
	uri = Uri.parse(assetUrl);
	intent = new Intent(Intent.ACTION_VIEW);

	try {
	    // E.g. "docs/a.PDF" gives the extension "pdf" after lowercasing and the type
	    // application/pdf, which is sent together with the URI.
	    intent.setDataAndType(uri, mimeType);
	    activity.startActivity(intent);
	    Logger.debug("file is open from mimeType " + mimeType);
	} catch (ActivityNotFoundException e) {
	    // mime typeで該当するアプリがなかった場合はpdfの場合でもブラウザ経由で開くしかない
	    intent.setData(uri);
	    // The setData call above cleared the type, so any app that handles the URI alone may take
	    // it.
	    try {
		activity.startActivity(intent);
	    } catch (ActivityNotFoundException e2) {
		Logger.debug("no file is opened");
		return false;
	    }
	    Logger.debug("file is open from browser");
	} catch (Exception e) {
	    // Any other failure to start an activity is logged and reported as false.
	    Logger.error(e);
	    Logger.debug("no file is opened");
	    return false;
	}

	return true;
    }

    /**
     *
     * @param url URL
     * @return MimeType
     */
    public static String getMimeTypeFromUrl(String url) {

	String mimeType = "";
	String extension = getExtensionFromUrl(url);

	if (StringUtils.isEmpty(extension)) {
	    Logger.debug("url has no extension");
	    return mimeType;
	}

	// MimeTypeMap returns null for unknown extensions, and the callers' isEmpty check treats that
	// the same as "".
	mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
	return mimeType;
    }

    /**
     *
     * @param url URL
     * @return 拡張子
     */
    public static String getExtensionFromUrl(String url) {

	String extension = "";
	// Only the text after the last slash is searched, and a query stays attached, e.g.
	// "x/a.pdf?v=1" gives "pdf?v=1"; with no dot the result is "".
	String fileName = new File(url).getName();

	//.があるか
	int periodIndex = fileName.lastIndexOf('.');
	if (periodIndex >= 0)   {
	    extension = fileName.substring(periodIndex + 1);
	}

	return extension;
    }

    /**
     *
     * @param wv WebView
     * @param allow ブール値
     */
    public static void setWebViewTouchEnable(WebView wv, final boolean allow) {
	if (wv == null) {
	    return;
	}
	wv.setOnTouchListener(new View.OnTouchListener() {
	    // Returning true consumes the touch so the WebView never sees it; this replaces any touch
	    // listener set earlier.
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		//無効時はタッチイベントを消費する
		return !allow;
	    }
	});
    }

}

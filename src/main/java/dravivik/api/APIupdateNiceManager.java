/*
 * Sends a nice update for one mini id and shop to the Shufoo mini API and reads the new count and
 * status from the XML reply. start replays a cookie saved in default shared preferences under
 * "post_nice_" plus the mini id, and endAPI saves any Set-Cookie value containing that key back
 * under it, so calls for the same mini id carry the server's cookie. Status, count and the passed
 * button go to the favorites screen; another call is ignored until endAPI clears mDownloading.
 */
package dravivik.api;

import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;

import java.net.MalformedURLException;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import dravivik.FavoriteInfoListActivity;

public class APIupdateNiceManager extends APIBase {

	private interface Flier {
		static final String DATA = "data";
		static final String PROPERTY = "property";
		//property
		static final String PROPERTY_NICE_NUMBER = "niceNumber";
		static final String PROPERTY_SHOP_ID = "shopId";
		static final String PROPERTY_STATUS = "status";

		static final String PARAMETER = "parameter";
		// parameter
		static final String PARAMETER_MINI_ID = "miniId";
		static final String PARAMETER_SHOP_ID = "shopId";
		static final String PARAMETER_RESPONSE_FORMAT = "responseFormat";
		static final String PARAMETER_CALLBACK = "callback";

	}

	private String mSearchKeyMiniId;
	private String mSearchKeyShopId;
	private String mSearchKeyResponseFormat;
	private String mSearchKeyCallBack;

	private boolean mDownloading;
	private FavoriteInfoListActivity mFavoriteInfoListActivity;

	private String mNiceNumber;
	private String mShopId;
	private String mStatus;
	private ImageView mNiceButton;

	private static final int MINICHIRA_SECTION_TYPE_PARAMETER = 0;
	private static final int MINICHIRA_SECTION_TYPE_PROPERTY = 1;

	/**
	 * Starts at 0, the parameter value, and only ever moves to property, so shopId and the other
	 * property fields are read only after a property element has opened.
	 */
	private int mSectionType;

	public APIupdateNiceManager(FavoriteInfoListActivity activity) {
		mFavoriteInfoListActivity = activity;
		mDownloading = false;

	}

	public void updateNiceNumber(String miniId, String shopId, ImageView niceButton)
			throws MalformedURLException {
		mSearchKeyMiniId = miniId;
		mSearchKeyShopId = shopId;
		mNiceButton = niceButton;
		start();
	}

	public void start() throws MalformedURLException {

		// 重複起動防止
		if (mDownloading) {
			return;
		}
		mDownloading = true;

		final String host = "https://mini.shufoo.net/api/updateNiceManager";
		String params = "?shopId=" + mSearchKeyShopId + "&miniId="
				+ mSearchKeyMiniId;

		final String url = host + params;

		final String key_cookie = "post_nice_" + mSearchKeyMiniId;
		String cookie = PreferenceManager.getDefaultSharedPreferences(mFavoriteInfoListActivity).getString(
				key_cookie, null);

		// With a saved cookie it is set for the request URL in the WebView cookie store, expired
		// ones are removed, and the cookie string for shufoo.net is copied into the inherited
		// cookie_ before doAPI.
		if (!TextUtils.isEmpty(cookie)) {
			CookieSyncManager.createInstance(mFavoriteInfoListActivity);
			CookieSyncManager.getInstance().startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setCookie(url, cookie);
			cookieManager.removeExpiredCookie();
			this.cookie_ = cookieManager.getCookie("shufoo.net");
			CookieSyncManager.getInstance().sync();
		}

		doAPI(url);

	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (Flier.PROPERTY.equals(localName)) {
			mSectionType = MINICHIRA_SECTION_TYPE_PROPERTY;

		}
		stringBuilder_.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (MINICHIRA_SECTION_TYPE_PROPERTY == mSectionType) {
			if (Flier.PROPERTY_NICE_NUMBER.equals(localName)) {
				mNiceNumber = stringBuilder_.toString();

			} else if (Flier.PROPERTY_SHOP_ID.equals(localName)) {
				mShopId = stringBuilder_.toString();

			} else if (Flier.PROPERTY_STATUS.equals(localName)) {
				mStatus = stringBuilder_.toString();
			}
		}

	}

	@Override
	protected void endAPI(Exception e) {
		mDownloading = false;
		if (mFavoriteInfoListActivity != null) {
			// cookieを保存
			final String key_cookie = "post_nice_" + mSearchKeyMiniId;
			if (this.headerFields_ != null) {
				List<String> cookies = null;
				// Map lookup is case-sensitive, so both spellings are checked and the first found
				// is used.
				if (this.headerFields_.containsKey("Set-Cookie")) {
					cookies = this.headerFields_.get("Set-Cookie");
				} else if (this.headerFields_.containsKey("set-cookie")) {
					cookies = this.headerFields_.get("set-cookie");
				}

				if (cookies != null) {
					for (String cookie : cookies) {
						// Each matching cookie overwrites the same preference, so the last match
						// is kept; commit writes synchronously.
						if (cookie.contains(key_cookie)) {
							PreferenceManager.getDefaultSharedPreferences(mFavoriteInfoListActivity).edit()
									.putString(key_cookie, cookie).commit();
						}
					}
				}
			}

			// Status and count are not reset per call, so they may be null or hold an earlier
			// reply's values when this reply lacks them.
			mFavoriteInfoListActivity.endUpdateAPI(mSearchKeyMiniId, mNiceButton, mStatus, mNiceNumber, e);
		}

	}
}

/*
 * Opens a link in WebViewActivity. An enum-like styled attribute decides whether the URL is used
 * as given or first extended with the app's SUID and, when the user is logged in, a cooperation
 * id. The host Context must be an Activity, and the attributes are read once at construction.
 */
package dravivik.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;

import dravivik.Common;
import dravivik.R;
import dravivik.WebViewActivity;
import dravivik.diff.DiffLoginStatus;
import dravivik.logic.LoginStatus;
import dravivik.util.Logger;
import dravivik.util.StringUtils;

public class RelativeShopButton extends CustomImageView {

    /**
     * Values of styled attribute index 0: 0 opens the URL unchanged, and 1 adds the coupon query
     * parameters.
     */
    private static final int WEB_URL = 0;
    private static final int COUPON_URL = 1;

    /**
     * Null when the view is built in the layout editor or with the single-argument constructor.
     */
    private TypedArray mArray;
    private Context mContext;

    public RelativeShopButton(Context context) {
        super(context);
        mContext = context;
    }

    public RelativeShopButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelativeShopButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor, both mContext and mArray are left null.
        if (isInEditMode()) {
            return;
        }

        mContext = context;
        mArray = context.obtainStyledAttributes(attrs, R.styleable.RelativeShopButton);
    }

    /**
     * A null or empty URL does nothing. Otherwise the link opens with the given request code, so
     * the host Activity receives the result.
     */
    public void onLinkButtonClicked(String url, int requestCode) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        // An unset attribute reads as 0, which is WEB_URL; any other unknown value also leaves the
        // URL unchanged.
        int buttonType = mArray.getInt(0, 0);
        switch (buttonType) {
            case COUPON_URL:
                url = buildCouponPageUrl(url);
                Logger.debug("クーポン連携ページです;\n" + url);
                break;

            case WEB_URL:
                break;

            default:
                // do nothing.
        }

        onWebLinkClicked(url, requestCode);
    }

    private void onWebLinkClicked(String url, int requestCode) {
        // mContext must be an Activity, or this cast throws.
        WebViewActivity.startActivityForResult((Activity)mContext, url, 0, requestCode);
    }

    private String buildCouponPageUrl(String url) {
        Uri couponPageUri = Uri.parse(url);
        Uri.Builder couponPageBuilder = couponPageUri.buildUpon();
        couponPageBuilder.appendQueryParameter("suid", Common.getSUID(mContext));

        // Either the regular login or the card login is enough, and in both cases the id comes
        // from LoginStatus.
        if (LoginStatus.getInstance().isLoggedIn() ||
                DiffLoginStatus.isCardLoggedIn()) {
            couponPageBuilder.appendQueryParameter("h1", LoginStatus.getInstance().getCooperationId());
        }

        couponPageUri = couponPageBuilder.build();
        String result = couponPageUri.toString();

        Logger.debug(result);
        return result;
    }
}

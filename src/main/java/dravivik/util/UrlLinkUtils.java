/*
 * Turns URL-like text in a TextView into clickable spans and installs a movement method that maps
 * each tap to the span under it. A tapped span opens its URL only when the whole URL matches the
 * pattern that found it, and the listener is told the URL either way. A separate helper checks
 * whether a string contains a fixed common domain.
 */
package dravivik.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Url Link Utils.
 *
 */
public class UrlLinkUtils extends LinkMovementMethod
{

    /** URL文字列のパターン */
    public static final Pattern URL_PATTERN = Pattern.compile("((https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+))");

    /**
     * TextVieする文字列のhttpから始まるものをリンクに変更し,クリック時の遷移先を自動的に設定する.
     *
     * @param tv View
     * @param onClickListener リスナ
     */
    public static void autoLink(TextView tv, OnClickListener onClickListener) {
        autoLink(tv, onClickListener, null);
    }

    /**
     * TextVieする文字列のhttpから始まるものをリンクに変更し,クリック時の遷移先を自動的に設定する.
     *
     * @param tv View
     * @param onClickListener リスナ
     * @param regex 自動リンク生成する文字列パターン
     */
    public static void autoLink(TextView tv, OnClickListener onClickListener, String regex) {
        // The text is rebuilt from its plain string, so any spans or styles already on it are
        // replaced.
        String text = tv.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Spannable spannable = new SpannableString(text);
        Pattern pattern;
        if (TextUtils.isEmpty(regex)) {
            pattern = URL_PATTERN;
        } else {
            pattern = Pattern.compile(regex);
        }
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            // Group 1 sets both the URL and the span bounds, so a custom regex must have at least
            // one capturing group.
            spannable.setSpan(new SensibleUrlSpan(matcher.group(1), pattern),
                    matcher.start(1), matcher.end(1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(spannable, TextView.BufferType.SPANNABLE);
        tv.setMovementMethod(new SensibleLinkMovementMethod(onClickListener));
    }

    /**
     * 入力のキャンペーンのドメインが共通ドメインか判定する
     * @param campaignDomain キャンペーンドメイン
     */
    public static boolean hasCampaignDomain(String campaignDomain) {

	//共通ドメイン
	final String SP_DOMAIN = "https://asp.flyer-service.example";
	final String PC_DOMAIN = "https://asp.flyer-service.example";

	if (StringUtils.isEmpty(campaignDomain)) {
	    return false;
	}

	// A substring test, so the domain may appear anywhere in the string, including inside a path
	// or query.
	if (campaignDomain.contains(SP_DOMAIN) || campaignDomain.contains(PC_DOMAIN)) {
	    return true;
	}

	return false;
    }

    static class SensibleLinkMovementMethod extends LinkMovementMethod
    {
        private boolean mLinkClicked;
        private String  mClickedLink;
        /** Each linked TextView has its own movement method, and so its own listener. */
        private OnClickListener mOnClickListener;

        SensibleLinkMovementMethod(OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Only a finger lift is handled here; the flags are cleared first so they describe
            // just the latest release.
            if (action == MotionEvent.ACTION_UP) {
                //前のリンククリックを毎回クリア
                mLinkClicked = false;
                mClickedLink = null;
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Moves the touch point into text coordinates: remove the padding, add the scroll
                // offset, then find the line and the character offset within it.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    // Assumes every clickable span under the touch is a SensibleUrlSpan, as
                    // autoLink creates.
                    SensibleUrlSpan sensibleUrlSpan = (SensibleUrlSpan) link[0];
                    mLinkClicked = sensibleUrlSpan.onClickSpan(widget);
                    mClickedLink = sensibleUrlSpan.getURL();
                    if (mOnClickListener != null) {
                        // The listener hears about the tap even when onClickSpan did not open the
                        // URL.
                        mOnClickListener.onLinkClicked(mClickedLink);
                    }
                    return mLinkClicked;
                }
            }
            // Other events go to the default handling, but the result is reported as false.
            super.onTouchEvent(widget, buffer, event);
            return false;
        }

        public boolean isLinkClicked() {
            return mLinkClicked;
        }

        public String getClickedLink() {
            return mClickedLink;
        }
    }

    static class SensibleUrlSpan extends URLSpan
    {
        private Pattern mPattern;

        public SensibleUrlSpan(String url, Pattern pattern) {
            super(url);
            mPattern = pattern;
        }

        public boolean onClickSpan(View v) {
            String url = getURL();
            // matches() needs the whole URL to fit the pattern; only then does URLSpan's default
            // click open it.
            boolean isUrl = mPattern.matcher(url).matches();
            if (isUrl) {
                super.onClick(v);
            }
            return isUrl;
        }
    }

    public interface OnClickListener
    {
        void onLinkClicked(String url);
    }
}

/*
 * Extends ScrollView so that every scroll-position change goes to one optional listener, and so
 * that child focus requests do not scroll the view.
 */
package dravivik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import dravivik.FavoriteScrollViewListener;

public class FavoriteScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(FavoriteScrollView scrollView,
                             int x, int y, int oldx, int oldy);
    }

    /**
     * Holds at most one listener; each call to setOnScrollViewListener replaces the previous one,
     * and passing null stops notifications.
     */
    private FavoriteScrollViewListener scrollViewListener = null;

    public FavoriteScrollView(Context context) {
        super(context);

    }

    public FavoriteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FavoriteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollViewListener(FavoriteScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The super call runs first, so the listener sees the scroll already applied; the view
        // itself is passed so one listener can serve several scroll views.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);

        }
    }

    // 子ビューのフォーカス要求による自動スクロールを無効にする
    @Override
    public void requestChildFocus(View child, View focused) {
    }
}

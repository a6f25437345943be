package dravivik;

import dravivik.view.component.FavoriteScrollView;

/**
 * お気に入りのスクロール通知を受け取るリスナー（FavoriteScrollView.ScrollViewListenerと同じ）
 */
public interface FavoriteScrollViewListener extends FavoriteScrollView.ScrollViewListener {
}

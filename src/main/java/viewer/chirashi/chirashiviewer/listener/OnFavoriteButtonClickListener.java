/*
 * Serializable callback for a favorite button click, given the clicked view, the current activity
 * and the flyer contents it applies to.
 */
package viewer.chirashi.chirashiviewer.listener;

import android.app.Activity;
import android.view.View;

import java.io.Serializable;

import viewer.chirashi.chirashiviewer.api.APIContents;

/**
 * お気に入りのクリック時に呼ばれるリスナー
 *
 */
@SuppressWarnings("serial")
public interface OnFavoriteButtonClickListener extends Serializable {
    void onClick(View target, Activity activity, APIContents apiContents);
}

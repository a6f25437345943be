/*
 * Extends ImageView with one method that puts a drawable resource in one of two places, chosen by
 * the isPhone boolean resource.
 */
package dravivik.view.component;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.ImageView;

import dravivik.R;

/**
 * 端末種別に応じて画像の設定方法を切り替えるImageView。
 * スマートフォンでは画像リソースとして、それ以外では背景として設定する。
 */
public class CustomImageView extends ImageView {
    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableImage(@DrawableRes int drawableId) {
        // When isPhone is true the drawable becomes the image content, so the view's scale type
        // applies; otherwise it becomes the background and stretches to fill the view bounds.
        if (getResources().getBoolean(R.bool.isPhone)) {
            setImageResource(drawableId);
        } else {
            setBackgroundResource(drawableId);
        }
    }
}

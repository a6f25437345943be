/*
 * Extends RelativeLayout with a switch that makes it take every touch event away from its
 * children.
 */
package dravivik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptTouchEventRelativeLayout extends RelativeLayout {

    /**
     * When true, the layout claims each touch gesture from the start and children receive none;
     * when false, the default interception rules apply.
     */
    private boolean mShouldIntercept;

    public InterceptTouchEventRelativeLayout(Context context) {
        super(context);
    }

    public InterceptTouchEventRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchEventRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends this and later events of the gesture to this layout's own
        // onTouchEvent.
        if (mShouldIntercept) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setShouldIntercept(boolean shouldIntercept) {
        this.mShouldIntercept = shouldIntercept;
    }
}

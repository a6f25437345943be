/*
 * Wraps a child in a FrameLayout that reports down, up and move touches to one optional listener
 * before handling the event as usual.
 */
package dravivik.view.component;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapTouchableWrapper extends FrameLayout {

    private OnTouchMapListener mListener;

    public MapTouchableWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // getAction is not masked, so pointer-down, pointer-up and cancel events with other action
        // codes match no case and are not reported.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null)
                    mListener.actionDown();
                break;

            case MotionEvent.ACTION_UP:
                if (mListener != null)
                    mListener.actionUp();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mListener != null)
                    mListener.actionMove();
                break;
        }

        // The listener only observes touches; each event is always passed on unchanged so the
        // wrapped child still receives it.
        return super.dispatchTouchEvent(event);
    }

    public void setListener(OnTouchMapListener listener) {
        this.mListener = listener;
    }

    public interface OnTouchMapListener {
        void actionDown();

        void actionUp();

        void actionMove();
    }
}

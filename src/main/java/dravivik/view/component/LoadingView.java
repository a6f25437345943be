/*
 * Extends LinearLayout and forwards its attach and layout callbacks to a delegate, so that the
 * delegate can act once the view is on screen and sized.
 */
package dravivik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LoadingView extends LinearLayout {

    private static final String TAG = "LoadingView";


    /**
     * Must be set with setDelegate before the view is attached, because both callbacks call it
     * without a null check.
     */
    private LoadingViewHolder mHolder;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(LoadingViewHolder holder) {
        mHolder = holder;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The delegate runs after the superclass has finished attaching the view.
        mHolder.onAttachedToWindowFinished(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bounds passed on are relative to the parent; onLayout can run again after each
        // layout pass, so the delegate may be called many times.
        mHolder.onLayoutFinished(this, left, top, right, bottom);
    }

    public interface LoadingViewHolder {

        void onLayoutFinished(LoadingView loadingView, int left, int top, int right, int bottom);

        void onAttachedToWindowFinished(LoadingView loadingView);
    }
}

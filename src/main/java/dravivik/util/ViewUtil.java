/*
 * Blocks repeated clicks on a view by taking away its click listener, read out of View's private
 * fields by reflection, or by disabling the view when none is found, and later undoing that.
 * controllRepeatClick undoes it on a timer; disableClickListener and enableClickListener do it as
 * a pair, keeping the removed listener in a static map keyed by the view's hash code between the
 * two calls.
 */
package dravivik.util;

import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Viewユーティリティークラス
 *
 */
public class ViewUtil {
    /**
     * Default blocking time, in milliseconds, used by the one-argument controllRepeatClick.
     */
    private static final long CLICK_INTERVAL_MILLIS = 500;

    /**
     * Holds each listener detached by disableClickListener until enableClickListener restores and
     * removes it; entries, and the listeners they reference, stay here until then.
     */
    private static HashMap<Integer, OnClickListener> sTempClickListenerMap = new HashMap<Integer, OnClickListener>();

    public static void controllRepeatClick(View view) {
        controllRepeatClick(view, CLICK_INTERVAL_MILLIS);
    }

    /**
     * Viewの多重クリックを抑制する
     *
     * @param view 対象のView
     * @param millis msec設定
     */
    public static void controllRepeatClick(View view, long millis) {
        // With no listener the view is disabled. Otherwise the listener is detached and the view
        // stays enabled.
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, usually the UI thread. A listener set during the delay is overwritten when the
        // old one is restored.
        final OnClickListener tempListener = ViewUtil.getOnClickListener(view);

        // リスナーがnullの場合はsetEnabledで、それ以外はリスナーを外してクリック受付を抑制
        if (tempListener == null) {
            view.setEnabled(false);
        }  else {
            view.setOnClickListener(null);
        }
        // 指定msec後に復元
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // リスナーがnullの場合
                if (tempListener == null) {
                    view.setEnabled(true);
                } else {
                    view.setOnClickListener(tempListener);
                }
            }
        }, millis);
    }

    public static void enableClickListener(View view) {
        // With a stored listener only the listener comes back; otherwise the view is re-enabled,
        // even if it was never disabled.
        if (sTempClickListenerMap.containsKey(view.hashCode())) {
            view.setOnClickListener(sTempClickListenerMap.get(view.hashCode()));
            sTempClickListenerMap.remove(view.hashCode());
        } else {
            view.setEnabled(true);
        }
    }

    public static void disableClickListener(View view) {
        OnClickListener tempListener = ViewUtil.getOnClickListener(view);
        // Expects one call per enableClickListener call: once the listener is detached, a second
        // call finds none and disables the view instead.
        if (tempListener == null) {
            view.setEnabled(false);
        } else {
            sTempClickListenerMap.put(view.hashCode(), tempListener);
            view.setOnClickListener(null);
        }
    }

    public static OnClickListener getOnClickListener(View view) {
        // From API 14 the listener is held in a nested ListenerInfo object rather than directly on
        // View, so a different reflection path is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getOnClickListenerV14(view);
        } else {
            return getOnClickListenerV(view);
        }
    }

    private static OnClickListener getOnClickListenerV(View view) {
        OnClickListener retrievedListener = null;
        String viewStr = "android.view.View";
        String field = "mOnClickListener";

        try {
            Class<?> viewClass = Class.forName(viewStr);
            Field listener = viewClass.getDeclaredField(field);
            // Any reflection failure is logged and yields null, which callers treat as no listener
            // and so fall back to disabling the view.
            retrievedListener = (OnClickListener) listener.get(view);
        } catch (NoSuchFieldException ex) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException ex) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException ex) {
            Log.e("Reflection", "Class Not Found.");
        }
        return retrievedListener;
    }

    private static OnClickListener getOnClickListenerV14(View view) {
        OnClickListener retrievedListener = null;
        String viewStr = "android.view.View";
        String lInfoStr = "android.view.View$ListenerInfo";
        String listenerField = "mOnClickListener";
        String lInfoField = "mListenerInfo";

        Object listenerInfo = null;
        try {
            Class<?> viewClass = Class.forName(viewStr);
            Field listenerInfoField = viewClass.getDeclaredField(lInfoField);
            if (listenerInfoField != null) {
                listenerInfoField.setAccessible(true);
                // If the view holds no ListenerInfo, the method returns null without reading
                // mOnClickListener.
                listenerInfo = listenerInfoField.get(view);
            }

            Class<?> listenerInfoClass = Class.forName(lInfoStr);
            Field listener = listenerInfoClass.getDeclaredField(listenerField);

            if (listener != null && listenerInfo != null) {
                retrievedListener = (OnClickListener) listener.get(listenerInfo);
            }

        } catch (NoSuchFieldException ex) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException ex) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException ex) {
            Log.e("Reflection", "Class Not Found.");
        }
        return retrievedListener;
    }
}

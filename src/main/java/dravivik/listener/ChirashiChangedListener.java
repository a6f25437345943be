/*
 * Adapts the chirashi viewer listener so subclasses supply only the chirashi-changed callback; the
 * activity-created, list-click and swipe notifications are empty and final, so subclasses cannot
 * override them.
 */
package dravivik.listener;

import viewer.chirashi.chirashiviewer.listener.chirashi.OnChirashiViewerEventListener;
import viewer.chirashi.chirashiviewer.model.Chirashi;

public abstract class ChirashiChangedListener implements OnChirashiViewerEventListener {

    @Override
    public final void onChriashiViewerActivityCreated() {
    }

    @Override
    public final void onChirashiChangedByListClick() {
    }

    @Override
    public final void onChirashiChangedBySwipe() {
    }

    @Override
    public abstract void onChirashiChanged(Chirashi chirashi);

}

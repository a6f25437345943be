package viewer.chirashi.chirashiviewer.listener.chirashi;

/**
 * チラシのスワイプ方向を通知するリスナー
 *
 */
public interface OnChirashiDirectionListener {
}

package dravivik;

/**
 * リンクの読み込み結果を受け取るインターフェース（ビューアのものと同じ）
 */
public interface ChirashiViewLinkHolder extends viewer.chirashi.chirashiviewer.holder.ChirashiViewLinkHolder {
}

package dravivik;

import viewer.chirashi.chirashiviewer.api.APIContents;

/**
 * contents.xmlの読み込み完了を受け取るインターフェース（ビューアのものと同じ）
 */
public interface ChirashiViewHolder extends APIContents.APIContentsHolder {
}

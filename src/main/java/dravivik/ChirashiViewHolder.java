package dravivik;

import dravivik.api.APIContents;

/**
 * contents.xmlの読み込み完了を受け取るインターフェース
 */
public interface ChirashiViewHolder extends APIContents.APIContentsHolder {
}

package dravivik.model.settings;

/**
 * アプリ設定のアイコンリスト
 */
public class Iconlist {

}

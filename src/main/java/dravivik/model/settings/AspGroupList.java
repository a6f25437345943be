package dravivik.model.settings;

/**
 * アプリ設定のグループリスト
 */
public class AspGroupList {

}

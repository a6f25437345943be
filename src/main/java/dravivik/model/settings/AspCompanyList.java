package dravivik.model.settings;

/**
 * アプリ設定の企業リスト
 */
public class AspCompanyList {

}

package dravivik.model.settings;

/**
 * アプリ設定APIのアプリ情報
 */
public class ShufooAppasp {

    private String error;

    public String getError() {
        return error;
    }
}

package dravivik.bean;

/**
 * ShopTableの1行。ビューアの店舗情報と同じもの。
 */
public class ShopTableBean extends viewer.chirashi.chirashiviewer.model.ShopTableBean {

    private static final long serialVersionUID = 1L;
}

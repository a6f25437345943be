package dravivik.model.oshirase;

import java.io.Serializable;
import java.util.List;

/**
 * 店舗お知らせAPIのデータ（画像のベースURLと店舗ごとのお知らせ）
 */
public class Data implements Serializable {

    private static final long serialVersionUID = 1L;

    private String baseUrl;
    private List<Shop> shop;

    public String getBaseUrl() {
        return baseUrl;
    }

    public List<Shop> getShop() {
        return shop;
    }
}

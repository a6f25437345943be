package dravivik.model.shop;

import java.io.Serializable;
import java.util.List;

/**
 * 店舗詳細APIのレスポンス
 */
public class ShopDetailData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Shop> shop;

    public List<Shop> getShop() {
        return shop;
    }
}

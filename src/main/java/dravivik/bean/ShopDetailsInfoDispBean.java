package dravivik.bean;

import java.io.Serializable;

/**
 * 表示用の店舗情報（Intentで受け渡すためSerializable）
 */
public class ShopDetailsInfoDispBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String shopId;
    private String shopName;
    private String address;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

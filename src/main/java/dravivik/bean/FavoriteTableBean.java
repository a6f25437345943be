package dravivik.bean;

/**
 * FavoriteTable（お気に入り店舗）の1行
 */
public class FavoriteTableBean {

    private String androidId;
    private String shopId;
    private String shopName;
    private String index;
    private String address;

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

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

    public void setIndex(String index) {
        this.index = index;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

package viewer.chirashi.chirashiviewer.model;

import java.io.Serializable;

/**
 * One row of the ShopTable table: a shop as the shop detail XML describes it.
 */
public class ShopTableBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private int shopIndex;
    private int newShop;
    private String zipCode;
    private String address;
    private String tel;
    private String url;
    private String lat;
    private String lng;
    private String relatedUrl1;
    private String relatedUrl2;
    private String relatedUrl3;
    private int minichiraFlag;
    private String groupId;
    private int companyId;
    private int shopOshiraseFlag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getShopIndex() {
        return shopIndex;
    }

    public void setShopIndex(int shopIndex) {
        this.shopIndex = shopIndex;
    }

    public int getNewShop() {
        return newShop;
    }

    public void setNewShop(int newShop) {
        this.newShop = newShop;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getRelatedUrl1() {
        return relatedUrl1;
    }

    public void setRelatedUrl1(String relatedUrl1) {
        this.relatedUrl1 = relatedUrl1;
    }

    public String getRelatedUrl2() {
        return relatedUrl2;
    }

    public void setRelatedUrl2(String relatedUrl2) {
        this.relatedUrl2 = relatedUrl2;
    }

    public String getRelatedUrl3() {
        return relatedUrl3;
    }

    public void setRelatedUrl3(String relatedUrl3) {
        this.relatedUrl3 = relatedUrl3;
    }

    public int getMinichiraFlag() {
        return minichiraFlag;
    }

    public void setMinichiraFlag(int minichiraFlag) {
        this.minichiraFlag = minichiraFlag;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getShopOshiraseFlag() {
        return shopOshiraseFlag;
    }

    public void setShopOshiraseFlag(int shopOshiraseFlag) {
        this.shopOshiraseFlag = shopOshiraseFlag;
    }
}

/*
 * Serializable, mutable record combining String identity and contact fields, double coordinates,
 * int counts and ids, a flag, and three nested wrappers: Chirashis, Minichiras and Oshirases.
 * Nothing is created in a constructor, so the nested wrappers are null until set, even though each
 * wrapper starts with an empty list of its own once it exists. Every accessor stores or returns
 * the value exactly as given.
 */
package dravivik.model.shop;

import java.io.Serializable;

import dravivik.model.minichira.Minichiras;
import dravivik.model.oshirase.Oshirases;

/**
 * Serializing a Shop also serializes the nested Chirashis, Minichiras and Oshirases objects. Their
 * contents must therefore be serializable too, or writeObject fails with NotSerializableException.
 */
public class Shop implements Serializable {
    private String id;
    private String name;
    private String zipcode;
    private String address;
    private String tel;
    /**
     * Coordinates are primitive doubles, so an unset location reads as 0.0, 0.0 rather than null.
     * A missing location cannot be told apart from a real zero.
     */
    private double lat;
    private double lng;
    /**
     * This int shares its name with the Minichiras collection. getMinichira and setMinichira reach
     * this number, while getMinichiras and setMinichiras reach the collection.
     */
    private int minichira;
    private int coupon;
    private String hpUrl;
    private String relateUrl1;
    private String relateUrl2;
    private String relateUrl3;
    private String shopHour;
    /**
     * companyId is an int while categoryId and groupId are Strings, so comparisons against them
     * need different handling.
     */
    private int companyId;
    private String categoryId;
    private String groupId;
    private Chirashis chirashis;
    /**
     * The m prefix on these two fields does not carry over to the accessors, which are named
     * getMinichiras and getOshirases.
     */
    private Minichiras mMinichiras;
    private Oshirases mOshirases;
    /**
     * Primitive flag that reads false until setNewShop(true) is called.
     */
    private boolean newShop;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public Chirashis getChirashis() {
        return chirashis;
    }

    public void setChirashis(Chirashis chirashis) {
        this.chirashis = chirashis;
    }

    public Minichiras getMinichiras() {
        return mMinichiras;
    }

    /**
     * The parameter name shadows the Minichiras type inside this method; the assignment still
     * stores the passed reference.
     */
    public void setMinichiras(Minichiras Minichiras) {
        this.mMinichiras = Minichiras;
    }

    public Oshirases getOshirases() {
        return mOshirases;
    }

    public void setOshirases(Oshirases Oshirases) {
        this.mOshirases = Oshirases;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getCoupon() {
        return coupon;
    }

    public void setCoupon(int coupon) {
        this.coupon = coupon;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getHpUrl() {
        return hpUrl;
    }

    public void setHpUrl(String hpUrl) {
        this.hpUrl = hpUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getMinichira() {
        return minichira;
    }

    public void setMinichira(int minichira) {
        this.minichira = minichira;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isNewShop() {
        return newShop;
    }

    public void setNewShop(boolean newShop) {
        this.newShop = newShop;
    }

    public String getRelateUrl1() {
        return relateUrl1;
    }

    public void setRelateUrl1(String relateUrl1) {
        this.relateUrl1 = relateUrl1;
    }

    public String getRelateUrl2() {
        return relateUrl2;
    }

    public void setRelateUrl2(String relateUrl2) {
        this.relateUrl2 = relateUrl2;
    }

    public String getRelateUrl3() {
        return relateUrl3;
    }

    public void setRelateUrl3(String relateUrl3) {
        this.relateUrl3 = relateUrl3;
    }

    public String getShopHour() {
        return shopHour;
    }

    public void setShopHour(String shopHour) {
        this.shopHour = shopHour;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}

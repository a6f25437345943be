/*
 * Mutable holder of nine String properties. Each one has a plain getter and setter pair with no
 * validation, conversion or default, so every property reads as null until its setter is called.
 */
package dravivik.model.login;

public class CustomerInfo {

    private String apiKey;
    private String barcodeUrl;
    private String cardNo;
    private String cooperationId;
    private String expireDt;
    /**
     * Expiry dates and point amounts are stored as raw Strings, not numbers or dates. Any
     * arithmetic or comparison has to parse them where they are used and handle null or unexpected
     * text.
     */
    private String expirePoint;
    private String name;
    private String name2;
    private String pointBalance;

    public String getApiKey() {
        return apiKey;
    }
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getBarcodeUrl() {
        return barcodeUrl;
    }
    public void setBarcodeUrl(String barcodeUrl) {
        this.barcodeUrl = barcodeUrl;
    }

    public String getCardNo() {
        return cardNo;
    }
    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getExpireDt() {
        return expireDt;
    }
    public void setExpireDt(String expireDt) {
        this.expireDt = expireDt;
    }

    public String getExpirePoint() {
        return expirePoint;
    }
    public void setExpirePoint(String expirePoint) {
        this.expirePoint = expirePoint;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getName2() {
        return name2;
    }
    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getPointBalance() {
        return pointBalance;
    }
    public void setPointBalance(String pointBalance) {
        this.pointBalance = pointBalance;
    }

    /**
     * The cooperationId accessors come after the others but read and write the field declared
     * fourth; member order here has no effect on behaviour.
     */
    public String getCooperationId() {
        return cooperationId;
    }
    public void setCooperationId(String cooperationId) {
        this.cooperationId = cooperationId;
    }
}

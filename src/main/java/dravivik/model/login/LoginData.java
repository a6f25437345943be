/*
 * Pairs a CustomerInfo with a Meta object through plain accessors. Both references start null, and
 * each setter keeps the reference it is given.
 */
package dravivik.model.login;

public class LoginData {

    private CustomerInfo customerInfo;
    private Meta meta;

    public CustomerInfo getCustomerInfo() {
        return customerInfo;
    }
    public void setCustomerInfo(CustomerInfo customerInfo) {
        this.customerInfo = customerInfo;
    }

    public Meta getMeta() {
        return meta;
    }
    public void setMeta(Meta meta) {
        this.meta = meta;
    }
}

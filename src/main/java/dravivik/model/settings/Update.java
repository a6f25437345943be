/*
 * Plain holder of two Strings and two boxed Boolean flags with accessors. Because the flags are
 * Boolean objects they can be null, and unboxing an unset flag in a condition throws
 * NullPointerException.
 */
package dravivik.model.settings;

public class Update {
    private String latest;
    private Boolean notice;
    private Boolean force;
    private String storeurl;

    public String getLatest() {
        return latest;
    }

    public void setLatest(String latest) {
        this.latest = latest;
    }

    public Boolean getNotice() {
        return notice;
    }

    public void setNotice(Boolean notice) {
        this.notice = notice;
    }

    /**
     * Uses the is prefix even though it returns a boxed Boolean, while notice uses get.
     */
    public Boolean isForce() {
        return force;
    }

    public void setForce(Boolean force) {
        this.force = force;
    }

    public String getStoreurl() {
        return storeurl;
    }

    public void setStoreurl(String storeurl) {
        this.storeurl = storeurl;
    }
}

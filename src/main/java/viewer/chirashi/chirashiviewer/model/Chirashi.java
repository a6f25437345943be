/*
 * Chirashi is a serializable flat record whose public fields are filled from a ChirashiTableBean.
 * convertChirashiTableBeanToChirashi writes into the receiver in place and returns it, so a caller
 * can chain it onto a fresh instance. Only the android id changes type, from String to int; every
 * other value is copied as is.
 */
package viewer.chirashi.chirashiviewer.model;

import android.text.TextUtils;

import java.io.Serializable;

public class Chirashi implements Serializable {

    /**
     * A fixed serial id means serialized instances match this class for as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The value stays 0, or whatever it held before, when the bean's android id is empty.
     */
    public int androidId_;
    public int searchType_;
    public String shopId_;
    public String shopName_;
    public int shopIndex_;
    public String groupId_;
    public int groupIdFirstShop_;
    public String categoryId_;
    public int newShop_;
    public int coupon_;
    public String id_;
    public String title_;
    public String thumb_;
    public String contentURI_;
    public int chirashiIndex_;
    public String contentId_;
    public int timeShowPermit_;
    public String publishStartTime_;
    public String publishEndTime_;
    public String publishDisplayTime_;
    public int ticker_;

    /**
     * The bean must be non-null, because its getters are called straight away. String fields end
     * up sharing the bean's references.
     */
    public Chirashi convertChirashiTableBeanToChirashi(ChirashiTableBean chirashiTableBean) {
        // TextUtils.isEmpty is true for both null and "". The bean's init sets "", so an unset id
        // skips parsing. For example, "42" becomes 42, while text such as "4a" would throw
        // NumberFormatException.
        if(!TextUtils.isEmpty(chirashiTableBean.getAndroidId())) {
            androidId_ = Integer.parseInt(chirashiTableBean.getAndroidId());
        }
        searchType_ = chirashiTableBean.getSearchType();
        shopId_ = chirashiTableBean.getShopId();
        shopName_ = chirashiTableBean.getShopName();
        shopIndex_ = chirashiTableBean.getShopIndex();
        groupId_ = chirashiTableBean.getGroupId();
        groupIdFirstShop_ = chirashiTableBean.getGroupIdFirstShop();
        categoryId_ = chirashiTableBean.getCategoryId();
        newShop_ = chirashiTableBean.getNewShop();
        coupon_ = chirashiTableBean.getCoupon();
        id_ = chirashiTableBean.getId();
        title_ = chirashiTableBean.getTitle();
        thumb_ = chirashiTableBean.getThumb();
        contentURI_ = chirashiTableBean.getContentURI();
        chirashiIndex_ = chirashiTableBean.getChirashiIndex();
        contentId_ = chirashiTableBean.getContentId();
        timeShowPermit_ = chirashiTableBean.getTimeShowPermit();
        publishStartTime_ = chirashiTableBean.getPublishStartTime();
        publishEndTime_ = chirashiTableBean.getPublishEndTime();
        publishDisplayTime_ = chirashiTableBean.getPublishDisplayTime();
        ticker_ = chirashiTableBean.getTicker();

        return this;
    }

}

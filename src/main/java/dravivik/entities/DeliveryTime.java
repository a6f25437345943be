/*
 * Serializable value object holding a delivery hour and minute together with two Boolean flags,
 * all reached only through getters and setters. The hour and minute are null until their setters
 * run, while both flags start as false.
 */
package dravivik.entities;

import java.io.Serializable;

/**
 * 配信時刻
 */
public class DeliveryTime implements Serializable {

    /**
     * SerialVersionUID
     */
    private static final long serialVersionUID = 8096709991201173841L;

    /** 配信時 */
    private Integer deliveryTime;

    /** 配信分 */
    private Integer deliveryMinute;

    /** バッジ通知なし時間帯フラグ */
    private Boolean notNoticeFlag = false;

    /** 店舗滞在検知フラグ */
    private Boolean leaveFlag = false;

    /**
     * @return Boolean leaveFlag
     */
    public Boolean getLeaveFlag() {
        return leaveFlag;
    }

    /**
     * @param leaveFlag
     */
    public void setLeaveFlag(Boolean leaveFlag) {
        // Any Boolean is stored, null included, so a null passed here replaces the false default
        // and a later unboxing of getLeaveFlag would throw.
        this.leaveFlag = leaveFlag;
    }

    /**
     * @return Boolean notNoticeFlag
     */
    public Boolean getNotNoticeFlag() {
        return notNoticeFlag;
    }

    /**
     * @param notNoticeFlag
     */
    public void setNotNoticeFlag(Boolean notNoticeFlag) {
        // Same rule as setLeaveFlag: a null is kept as it is.
        this.notNoticeFlag = notNoticeFlag;
    }

    /**
     * @return Integer deliveryTime
     */
    public Integer getDeliveryTime() {
        return deliveryTime;
    }

    /**
     * @param deliveryTime
     */
    public void setDeliveryTime(Integer deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    /**
     * @return Integer deliveryMinute
     */
    public Integer getDeliveryMinute() {
        return deliveryMinute;
    }

    /**
     * @param deliveryMinute
     */
    public void setDeliveryMinute(Integer deliveryMinute) {
        this.deliveryMinute = deliveryMinute;
    }

}

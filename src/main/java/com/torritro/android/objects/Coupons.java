/*
 * Holds a coupon's code, title, validity and active flag. Unlike the other holders here, every
 * field has a setter, so an instance can change after it is built. The validity is kept as a plain
 * string and is never parsed or checked against a date.
 */
package com.torritro.android.objects;

public class Coupons {
    private String couponCode;
    private String couponTitle;
    private String couponValidity;
    /**
     * Read through isActiveFlag rather than getActiveFlag.
     */
    private boolean activeFlag;

    public Coupons(String couponCode, String couponTitle, String couponValidity, boolean activeFlag) {
        this.couponCode = couponCode;
        this.couponTitle = couponTitle;
        this.couponValidity = couponValidity;
        this.activeFlag = activeFlag;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setCouponTitle(String couponTitle) {
        this.couponTitle = couponTitle;
    }

    public void setCouponValidity(String couponValidity) {
        this.couponValidity = couponValidity;
    }

    public void setActiveFlag(boolean activeFlag) {
        this.activeFlag = activeFlag;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public String getCouponValidity() {
        return couponValidity;
    }

    public boolean isActiveFlag() {
        return activeFlag;
    }
}

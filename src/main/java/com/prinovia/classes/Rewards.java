/*
 * Describes one redeemed reward as six Strings: merchant id and name, reward id and title, points,
 * and redeem date. The only constructor takes all six in that order, and each field then has a
 * plain getter and setter.
 */
package com.prinovia.classes;

public class Rewards {

    /**
     * Package-private fields can be reached from other classes in this package without going
     * through the accessors.
     */
    String merchantid;
    String merchantname;
    String merchantrewardid;
    String rewardtitle;
    String rewardpoints;
    String redeemdate;

    public String getMerchantid() {
        return merchantid;
    }

    public void setMerchantid(String merchantid) {
        this.merchantid = merchantid;
    }

    public String getMerchantname() {
        return merchantname;
    }



    /**
     * All six parameters are Strings, so a swapped argument still compiles, and rewardpoints stays
     * as text and is not parsed here.
     */
    public Rewards(String merchantid, String merchantname, String merchantrewardid,String rewardtitle, String rewardpoints, String redeemdate) {
        this.merchantid = merchantid;
        this.merchantname = merchantname;
        this.merchantrewardid = merchantrewardid;
        this.rewardtitle = rewardtitle;
        this.rewardpoints = rewardpoints;
        this.redeemdate = redeemdate;

    }



    public void setMerchantname(String merchantname) {
        this.merchantname = merchantname;
    }

    public String getMerchantrewardid() {
        return merchantrewardid;
    }

    public void setMerchantrewardid(String merchantrewardid) {
        this.merchantrewardid = merchantrewardid;
    }

    public String getRewardtitle() {
        return rewardtitle;
    }

    public void setRewardtitle(String rewardtitle) {
        this.rewardtitle = rewardtitle;
    }

    public String getRewardpoints() {
        return rewardpoints;
    }

    public void setRewardpoints(String rewardpoints) {
        this.rewardpoints = rewardpoints;
    }

    public String getRedeemdate() {
        return redeemdate;
    }

    public void setRedeemdate(String redeemdate) {
        this.redeemdate = redeemdate;
    }
}

/*
 * Holds one redeemed reward: merchant id and name, reward id, title, points and redeem date, with
 * only plain accessors.
 */
package com.prinovia.model;

public class Reward
{
    private int merchantid;
    private String merchantname;
    private int merchantrewardid;
    /**
     * redeemdate stays a string; no parsing or formatting happens here.
     */
    private String redeemdate;
    /**
     * rewardpoints is an int, so a record with no value reads as 0.
     */
    private int rewardpoints;
    private String rewardtitle;

    public int getMerchantid ()
    {
        return merchantid;
    }

    public void setMerchantid (int merchantid)
    {
        this.merchantid = merchantid;
    }

    public String getMerchantname ()
    {
        return merchantname;
    }

    public void setMerchantname (String merchantname)
    {
        this.merchantname = merchantname;
    }

    public int getMerchantrewardid ()
    {
        return merchantrewardid;
    }

    public void setMerchantrewardid (int merchantrewardid)
    {
        this.merchantrewardid = merchantrewardid;
    }

    public String getRedeemdate ()
    {
        return redeemdate;
    }

    public void setRedeemdate (String redeemdate)
    {
        this.redeemdate = redeemdate;
    }

    public int getRewardpoints ()
    {
        return rewardpoints;
    }

    public void setRewardpoints (int rewardpoints)
    {
        this.rewardpoints = rewardpoints;
    }

    public String getRewardtitle ()
    {
        return rewardtitle;
    }

    public void setRewardtitle (String rewardtitle)
    {
        this.rewardtitle = rewardtitle;
    }

}

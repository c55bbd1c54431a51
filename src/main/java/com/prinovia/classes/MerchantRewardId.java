/*
 * Carries one merchant reward between the code that fills it and the code that reads it: id,
 * title, description, point count, start and end dates, and deleted and purchased markers. The
 * fields are package-private, so code outside this package must use the accessors.
 */
package com.prinovia.classes;

public class MerchantRewardId {

    /**
     * Unset numeric fields read as 0 and isdeleted reads as false, while unset string fields read
     * as null.
     */
    int merchantrewardid ;
    String rewardtitle ;
    String rewarddesc ;
    int rewards ;
    String startdate ;
    String enddate ;
    boolean isdeleted ;
    String ispurchased ;

    public int getMerchantrewardid ()
    {
        return merchantrewardid;
    }

    public void setMerchantrewardid (int merchantrewardid)
    {
        this.merchantrewardid = merchantrewardid;
    }

    public String getRewardtitle ()
    {
        return rewardtitle;
    }

    public void setRewardtitle (String rewardtitle)
    {
        this.rewardtitle = rewardtitle;
    }

    public String getRewarddesc ()
    {
        return rewarddesc;
    }

    public void setRewarddesc (String rewarddesc)
    {
        this.rewarddesc = rewarddesc;
    }

    public int getRewards ()
    {
        return rewards;
    }

    public void setRewards (int rewards)
    {
        this.rewards = rewards;
    }

    public String getStartdate ()
    {
        return startdate;
    }

    public void setStartdate (String startdate)
    {
        this.startdate = startdate;
    }

    public String getEnddate ()
    {
        return enddate;
    }

    public void setEnddate (String enddate)
    {
        this.enddate = enddate;
    }

    /**
     * The boolean accessor puts the is prefix in front of the field name, which gives isIsdeleted.
     */
    public boolean isIsdeleted ()
    {
        return isdeleted;
    }

    public void setIsdeleted (boolean isdeleted)
    {
        this.isdeleted = isdeleted;
    }

    /**
     * ispurchased is a String, unlike the boolean isdeleted, so callers compare its text instead
     * of testing it as a flag.
     */
    public String getIspurchased ()
    {
        return ispurchased;
    }

    public void setIspurchased (String ispurchased)
    {
        this.ispurchased = ispurchased;
    }


}

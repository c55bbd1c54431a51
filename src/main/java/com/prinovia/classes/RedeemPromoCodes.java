/*
 * Holds one promo code offered for redemption: two ids, the code and its message, the discount and
 * minimum value, the type, a merchant restriction, and one-time, sub-account and per-day usage
 * settings. All twelve fields are package-private Strings with plain accessors and no logic.
 */
package com.prinovia.classes;

public class RedeemPromoCodes {


    /**
     * redeempromocodeid and promocodeid are separate fields set independently, and nothing here
     * ties one to the other.
     */
    String redeempromocodeid ;
    String promocodeid ;
    String promocode ;
    String promocodemessage ;
    String promocodediscount ;
    String minimumvalue ;
    String promocodetype ;
    /**
     * Flag-like values such as ismerchantspecific, isonetimeuse and issubaccountsallowed are
     * Strings, so callers compare their text, and an unset one is null rather than false.
     */
    String ismerchantspecific ;
    /**
     * merchantid is stored whether or not ismerchantspecific is set, and no check here links the
     * two.
     */
    String merchantid ;
    String isonetimeuse ;
    String issubaccountsallowed ;
    /**
     * usageperday is also text; a caller that needs a count must parse it, and it is null if never
     * set.
     */
    String usageperday ;

    public String getRedeempromocodeid() {
        return redeempromocodeid;
    }

    public void setRedeempromocodeid(String redeempromocodeid) {
        this.redeempromocodeid = redeempromocodeid;
    }

    public String getPromocodeid() {
        return promocodeid;
    }

    public void setPromocodeid(String promocodeid) {
        this.promocodeid = promocodeid;
    }

    public String getPromocode() {
        return promocode;
    }

    public void setPromocode(String promocode) {
        this.promocode = promocode;
    }

    public String getPromocodemessage() {
        return promocodemessage;
    }

    public void setPromocodemessage(String promocodemessage) {
        this.promocodemessage = promocodemessage;
    }

    public String getPromocodediscount() {
        return promocodediscount;
    }

    public void setPromocodediscount(String promocodediscount) {
        this.promocodediscount = promocodediscount;
    }

    public String getMinimumvalue() {
        return minimumvalue;
    }

    public void setMinimumvalue(String minimumvalue) {
        this.minimumvalue = minimumvalue;
    }

    public String getPromocodetype() {
        return promocodetype;
    }

    public void setPromocodetype(String promocodetype) {
        this.promocodetype = promocodetype;
    }

    public String getIsmerchantspecific() {
        return ismerchantspecific;
    }

    public void setIsmerchantspecific(String ismerchantspecific) {
        this.ismerchantspecific = ismerchantspecific;
    }

    public String getMerchantid() {
        return merchantid;
    }

    public void setMerchantid(String merchantid) {
        this.merchantid = merchantid;
    }

    public String getIsonetimeuse() {
        return isonetimeuse;
    }

    public void setIsonetimeuse(String isonetimeuse) {
        this.isonetimeuse = isonetimeuse;
    }

    public String getIssubaccountsallowed() {
        return issubaccountsallowed;
    }

    public void setIssubaccountsallowed(String issubaccountsallowed) {
        this.issubaccountsallowed = issubaccountsallowed;
    }

    public String getUsageperday() {
        return usageperday;
    }

    public void setUsageperday(String usageperday) {
        this.usageperday = usageperday;
    }
}

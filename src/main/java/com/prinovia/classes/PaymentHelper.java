/*
 * Collects the values of one payment as strings: subtotal, gratuity, cashback, a discount and a
 * promo code (each with an id, amount and type), and the chosen card id. There is no constructor
 * or logic; every field starts null and is read and written only through its getter and setter.
 */
package com.prinovia.classes;

public class PaymentHelper {

    /**
     * Amounts are stored as text, so any arithmetic needs the caller to parse them first, and a
     * null or non-numeric value fails at that point rather than here.
     */
    private String  subTotal;

    private String gratuity;

    private String cashback;

    /**
     * The discount and the promo code each form a group of id, amount and type, but the setters do
     * not tie these together, so a type can be set without an amount.
     */
    private String discountId;

    private String discountAmount;

    private String discountType;

    private String promocodeId;

    private String promocodeAmount;

    private String promocodeType;

    private String creditCardId;



    /**
     * The display values are fields separate from discountAmount and promocodeAmount. Setting one
     * member of a pair leaves the other unchanged.
     */
    private String discountAmountDisplay;

    private String promocodeAmountDisplay;


    public String getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public String getGratuity() {
        return gratuity;
    }

    public void setGratuity(String gratuity) {
        this.gratuity = gratuity;
    }

    public String getCashback() {
        return cashback;
    }

    public void setCashback(String cashback) {
        this.cashback = cashback;
    }

    public String getDiscountId() {
        return discountId;
    }

    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getPromocodeId() {
        return promocodeId;
    }

    public void setPromocodeId(String promocodeId) {
        this.promocodeId = promocodeId;
    }

    public String getPromocodeAmount() {
        return promocodeAmount;
    }

    public void setPromocodeAmount(String promocodeAmount) {
        this.promocodeAmount = promocodeAmount;
    }

    public String getPromocodeType() {
        return promocodeType;
    }

    public void setPromocodeType(String promocodeType) {
        this.promocodeType = promocodeType;
    }

    public String getCreditCardId() {
        return creditCardId;
    }

    public void setCreditCardId(String creditCardId) {
        this.creditCardId = creditCardId;
    }

    public String getDiscountAmountDisplay() {
        return discountAmountDisplay;
    }

    public void setDiscountAmountDisplay(String discountAmountDisplay) {
        this.discountAmountDisplay = discountAmountDisplay;
    }

    public String getPromocodeAmountDisplay() {
        return promocodeAmountDisplay;
    }

    public void setPromocodeAmountDisplay(String promocodeAmountDisplay) {
        this.promocodeAmountDisplay = promocodeAmountDisplay;
    }
}

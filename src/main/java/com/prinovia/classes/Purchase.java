/*
 * Records one purchase as seven strings: merchant and payment ids, merchant name, value,
 * transaction number, cashback and date. Its only constructor takes all seven, and each one has a
 * matching getter and setter.
 */
package com.prinovia.classes;

public class Purchase {
	
/**
 * Parameters are lowercase or snake case but map one to one onto the camel-case fields, for
 * example txn_number to txnNumber. Because all seven are Strings, the compiler cannot catch a
 * swapped argument.
 */
public Purchase(String merchantid, String paymentid, String merchantname, String purchaseValue, String txn_number, String cashbackvalue,String purchasedate) {
    this.merchantId = merchantid;
    this.paymentId = paymentid;
	this.merchantName = merchantname;
	this.purchaseValue = purchaseValue;
	this.txnNumber = txn_number;
	this.cashbackValue = cashbackvalue;
    this.purchaseDate = purchasedate;
}

public String getMerchantId() {
	return merchantId;
}

public void setMerchantId(String merchantId) {
	this.merchantId = merchantId;
}
public String getPaymentId() {
    return paymentId;
}

public void setPaymentId(String paymentId) {
    this.paymentId = paymentId;
}

public String getMerchantName() {
	return merchantName;
}

public void setMerchantName(String merchantName) {
	this.merchantName = merchantName;
}

public String getPurchaseValue() {
	return purchaseValue;
}

public void setPurchaseValue(String purchaseValue) {
	this.purchaseValue = purchaseValue;
}

public String getTxnNumber() {
	return txnNumber;
}

public void setTxnNumber(String txnNumber) {
	this.txnNumber = txnNumber;
}

public String getCashbackValue() {
	return cashbackValue;
}

public void setCashbackValue(String cashbackValue) {
	this.cashbackValue = cashbackValue;
}

/**
 * Values are kept as the text given; purchaseValue and cashbackValue are not parsed as numbers
 * here.
 */
private String merchantId;
private String paymentId;
private String merchantName;
private String purchaseValue;
private String txnNumber;
private String cashbackValue;

public String getPurchaseDate() {
    return purchaseDate;
}

public void setPurchaseDate(String purchaseDate) {
    this.purchaseDate = purchaseDate;
}

private String purchaseDate;
}

package com.prinovia.model;

/**
 * Result of an Android Pay payment: a TransactionResult plus tip, cash back earned and date.
 */
public class AndroidPayTransactionResult extends TransactionResult {

	private float tip;

	private float cashbackearned;

	private String txn_date;

	public void setTip(float tip) {
		this.tip = tip;
	}

	public float getCashbackearned() {
		return cashbackearned;
	}

	public void setCashbackearned(float cashbackearned) {
		this.cashbackearned = cashbackearned;
	}

	public void setTxn_date(String txn_date) {
		this.txn_date = txn_date;
	}
}

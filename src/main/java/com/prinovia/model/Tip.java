package com.prinovia.model;

/**
 * Tip chosen for a bill: a percentage or, for any other type, a flat amount.
 */
public class Tip {

	private double amount;

	private String type;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

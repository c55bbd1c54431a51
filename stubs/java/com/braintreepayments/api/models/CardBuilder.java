// Stand-in for Braintree's CardBuilder: it keeps what Card.tokenize checks.
package com.braintreepayments.api.models;

public class CardBuilder {
	private String cardNumber = "";
	private String expirationDate = "";
	private String cvv = "";

	public CardBuilder cardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
		return this;
	}

	public CardBuilder expirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
		return this;
	}

	public CardBuilder cvv(String cvv) {
		this.cvv = cvv;
		return this;
	}

	/**
	 * These three drop their argument here; Braintree's CardBuilder keeps them for tokenizing.
	 */
	public CardBuilder postalCode(String postalCode) {
		return this;
	}

	public CardBuilder firstName(String firstName) {
		return this;
	}

	public CardBuilder lastName(String lastName) {
		return this;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public String getCvv() {
		return cvv;
	}
}

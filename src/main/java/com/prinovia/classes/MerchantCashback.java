package com.prinovia.classes;

/**
 * One cash-back band of a merchant (data.merchantcashback[]). All values are kept as strings.
 */
public class MerchantCashback {
	private String cashback;
	private String startpoint;
	private String endpoint;
	private String isvalidfortoday;

	public String getCashback() {
		return cashback;
	}

	public String getStartpoint() {
		return startpoint;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getIsvalidfortoday() {
		return isvalidfortoday;
	}
}

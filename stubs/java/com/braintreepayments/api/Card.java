// Stand-in for Braintree's Card: tokenize checks the card and gives the nonce "fake-nonce:<brand>:<last4>:<MM/YYYY>".
package com.braintreepayments.api;

import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Card {
	private static final String[][] BRANDS = {
		{"4", "Visa"},
		{"5[1-5]|222[1-9]|22[3-9]\\d|2[3-6]\\d\\d|27[01]\\d|2720", "MasterCard"},
		{"3[47]", "American Express"},
		{"6011|65|64[4-9]", "Discover"},
		{"35", "JCB"},
		{"30[0-5]|3[689]", "Diners Club"}};

	/**
	 * Validates locally and never contacts a server here; Braintree sends the card to its gateway
	 * to be tokenized.
	 */
	public static void tokenize(BraintreeFragment fragment, CardBuilder cardBuilder) {
		String number = cardBuilder.getCardNumber() == null ? "" : cardBuilder.getCardNumber().replaceAll("[ -]", "");
		String expiry = expiry(cardBuilder.getExpirationDate());
		String brand = brand(number);
		String cvv = cardBuilder.getCvv() == null ? "" : cardBuilder.getCvv().trim();
		if (!number.matches("\\d{12,19}") || !luhn(number))
			fragment.postError(new Exception("Credit card number is invalid"));
		else if (expiry == null)
			fragment.postError(new Exception("Expiration date is invalid"));
		else if (!cvv.matches(brand.equals("American Express") ? "\\d{4}" : "\\d{3}"))
			fragment.postError(new Exception("CVV is invalid"));
		else
			fragment.postNonce(new PaymentMethodNonce("fake-nonce:" + brand + ":" + number.substring(number.length() - 4) + ":" + expiry));
	}

	private static boolean luhn(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1)
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			sum += d;
		}
		return sum % 10 == 0;
	}

	/** "M/YY" or "MM/YYYY" as "MM/YYYY"; null when malformed or past. */
	private static String expiry(String date) {
		Matcher m = Pattern.compile("(\\d{1,2})\\s*/\\s*(\\d{2}|\\d{4})").matcher(date == null ? "" : date.trim());
		if (!m.matches())
			return null;
		int month = Integer.parseInt(m.group(1));
		int year = Integer.parseInt(m.group(2));
		if (year < 100)
			year += 2000;
		Calendar now = Calendar.getInstance();
		if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1)
			return null;
		return String.format(Locale.US, "%02d/%04d", month, year);
	}

	private static String brand(String number) {
		for (String[] b : BRANDS)
			if (number.matches("(" + b[0] + ").*"))
				return b[1];
		return "Unknown";
	}
}

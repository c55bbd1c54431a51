package com.prinovia.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Groups a card number by four digits with spaces: "4111111111111111" reads "4111 1111 1111 1111".
 */
public class FourDigitCardFormatWatcher implements TextWatcher {
	private boolean formatting;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Replacing the text calls this watcher again; that nested call does nothing.
		if (formatting) {
			return;
		}
		formatting = true;
		String digits = s.toString().replaceAll("[^0-9]", "");
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				grouped.append(' ');
			}
			grouped.append(digits.charAt(i));
		}
		if (!grouped.toString().equals(s.toString())) {
			s.replace(0, s.length(), grouped.toString());
		}
		formatting = false;
	}
}

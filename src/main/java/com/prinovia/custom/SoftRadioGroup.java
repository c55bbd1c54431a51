package com.prinovia.custom;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

/**
 * Group of radio buttons that may sit in different layouts. The buttons are only recorded here,
 * never added to a view; a click checks the clicked button and unchecks the others.
 */
public class SoftRadioGroup implements View.OnClickListener {
	private ArrayList<RadioButton> buttons = new ArrayList<RadioButton>();
	private RadioGroup base;

	public SoftRadioGroup(Context context) {
		base = new RadioGroup(context);
	}

	public void addView(RadioButton button) {
		buttons.add(button);
	}

	public RadioGroup getBase() {
		return base;
	}

	@Override
	public void onClick(View v) {
		for (RadioButton button : buttons) {
			button.setChecked(button == v);
		}
	}
}

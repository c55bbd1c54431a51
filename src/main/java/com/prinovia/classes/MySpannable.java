/*
 * Styles a clickable text range with an underline chosen at construction and a fixed colour, which
 * is parsed from a hex string each time the span is drawn.
 */
package com.prinovia.classes;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MySpannable extends ClickableSpan { 
	private boolean isUnderline = true; 

	public MySpannable(boolean isUnderline) { 

	this.isUnderline = isUnderline; 
	} 
	@Override 
	@SuppressLint("ResourceAsColor")
	public void updateDrawState(TextPaint ds) { 
		ds.setUnderlineText(isUnderline); 
		ds.setColor(Color.parseColor("#0898bf")); 
	} 

	@Override 
	public void onClick(View widget) { 
	} 
}

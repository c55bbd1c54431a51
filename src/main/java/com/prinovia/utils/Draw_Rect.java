/*
 * Draws a white rounded card with one line of dark-grey text. The card's size is measured from the
 * text plus padding on every side. Padding, corner radius and text size are given in dp and scaled
 * by the screen density.
 */
package com.prinovia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.prinovia.classes.App;

/**
 * A white rounded card with one line of text, sized to the text.
 */
public class Draw_Rect extends View {
	private String text;
	private Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private float padding, radius;

	public Draw_Rect(Context context, String text) {
		super(context);
		this.text = text;
		float density = getResources().getDisplayMetrics().density;
		// For example, 16 dp is 32 px at density 2.
		padding = 16 * density;
		radius = 8 * density;
		rectPaint.setColor(Color.WHITE);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(18 * density);
		textPaint.setTypeface(App.LightFont(context));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, text 100 px wide with 32 px padding gives a width of 164 px.
		int width = (int) (textPaint.measureText(text) + 2 * padding);
		int height = (int) (textPaint.getFontSpacing() + 2 * padding);
		// resolveSize respects the parent's limit: an exact size wins, and an at-most size caps
		// the measured one.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(rect, radius, radius, rectPaint);
		// ascent is negative and descent positive, so this centres the glyphs vertically. For
		// example, with ascent -34 and descent 9 the baseline sits 12.5 px below the middle.
		float baseline = getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
		canvas.drawText(text, padding, baseline, textPaint);
	}
}

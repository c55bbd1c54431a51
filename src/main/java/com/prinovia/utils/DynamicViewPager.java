package com.prinovia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that paints one background drawable behind its pages. The drawable is scaled to the
 * pager's height and slides slower than the pages, reaching its right edge on the last of maxPages.
 */
public class DynamicViewPager extends ViewPager {
	private Drawable background;
	private int maxPages = 1;

	public DynamicViewPager(Context context) {
		super(context);
	}

	public DynamicViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxPages(int maxPages) {
		this.maxPages = maxPages;
		invalidate();
	}

	public void setBackgroundAsset(int drawableRes) {
		background = getResources().getDrawable(drawableRes);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (background != null && w > 0 && h > 0) {
			int iw = background.getIntrinsicWidth(), ih = background.getIntrinsicHeight();
			// Width of the drawable when scaled to the pager's height, never narrower than the pager.
			int bw = (iw > 0 && ih > 0) ? Math.max(w, iw * h / ih) : w;
			float progress = maxPages > 1 ? Math.min(1f, Math.max(0f, getScrollX() / (float) (w * (maxPages - 1)))) : 0f;
			int left = getScrollX() - (int) ((bw - w) * progress);
			background.setBounds(left, 0, left + bw, h);
			background.draw(canvas);
		}
		super.onDraw(canvas);
	}
}

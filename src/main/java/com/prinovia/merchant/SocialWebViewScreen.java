package com.prinovia.merchant;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * Screen that shows one web page (a merchant's social page or the terms) in a WebView. Links open
 * inside the same WebView.
 */
public class SocialWebViewScreen extends LinearLayout {
	WebView webView;

	public SocialWebViewScreen(Context context, String url) {
		super(context);
		setOrientation(VERTICAL);
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView.loadUrl(url);
	}
}

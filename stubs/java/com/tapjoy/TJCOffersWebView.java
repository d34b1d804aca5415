package com.tapjoy;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Stand-in for the Tapjoy SDK's offers screen: a WebView showing DISPLAY_AD_URL.
 */
public class TJCOffersWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("DISPLAY_AD_URL"));
	}
}

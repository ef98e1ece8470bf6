/*
 * Fills the screen with a WebView and loads the address from the "openurl" extra; with no such
 * extra the view stays blank.
 */
package com.lordevik.byapps;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class MainActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// shows the page that a push banner opens
		WebView webView = new WebView(this);
		setContentView(webView);
		
		String openUrl = getIntent().getStringExtra("openurl");
		if (openUrl != null) {
			webView.loadUrl(openUrl);
		}
	}
}

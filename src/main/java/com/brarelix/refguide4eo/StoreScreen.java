package com.brarelix.refguide4eo;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * The shop's web page, at the address in the store_url string. The progress view shows until the
 * page has finished loading; the menu button finishes the screen.
 */
public class StoreScreen extends WindowSample {
	
	@Override
	public void onCreate(Bundle inState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(inState);
           
        mMenuDrawer.setContentView(R.layout.store_screen);
        final LinearLayout progress = (LinearLayout)findViewById(R.id.progressLL);
        WebView webView = (WebView)findViewById(R.id.webView1);
        webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		progress.setVisibility(View.GONE);
        	}
        });
        webView.loadUrl(getString(R.string.store_url));

        final ImageButton menu = (ImageButton)findViewById(R.id.MenuButton);
		menu.setOnTouchListener(new ButtonHighlightListener(menu));
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
    }
}

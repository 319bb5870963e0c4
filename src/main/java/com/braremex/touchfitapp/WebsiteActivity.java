package com.braremex.touchfitapp;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;

/**
 * 购买手环的网站页面
 */
public class WebsiteActivity extends BaseActivity implements IBaseView.InitUI {

	public static final String TAG = "WebsiteActivity";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.tobuytxt);
		showContentView(R.layout.website_layout, this);
	}

	@Override
	public void initUi() {
		webView = (WebView) findViewById(R.id.websetwebview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getResources().getString(R.string.website));
	}
}

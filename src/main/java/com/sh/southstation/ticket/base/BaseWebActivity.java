package com.sh.southstation.ticket.base;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sh.southstation.ticket.R;

/**
 * 网页界面的基类：布局中有 id 为 app_web 的 WebView。子类在 initData 中给出 url 和
 * title，并在 init 中加载页面。
 */
public abstract class BaseWebActivity extends BaseActivity {

	protected WebView mWebView;

	protected String url = "";

	protected String title = "";

	@Override
	protected void init() {
		super.init();
		mWebView = (WebView) findViewById(R.id.app_web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 链接在本界面内打开，不交给浏览器
		mWebView.setWebViewClient(new WebViewClient());
		initData();
	}

	/**
	 * 读取界面参数，设置 url、title 和标题栏
	 */
	public abstract void initData();

	/**
	 * 加载前对 url 的处理
	 */
	public abstract String addUrlSuffix(String url);
}

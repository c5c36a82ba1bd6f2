/*
 * Opens a page in the base class's WebView using a url and title taken from Intent extras. init
 * sends a plain GET when postData is empty and otherwise POSTs postData as UTF-8 bytes. The load
 * depends on url and postData already being set by initData.
 */
package com.sh.southstation.ticket.activity.single;

import android.content.Intent;
import android.view.View;

import com.sh.southstation.ticket.base.BaseWebActivity;
import com.sh.southstation.ticket.util.LogDebugger;
import com.sh.southstation.ticket.util.StringUtils;

import org.apache.http.util.EncodingUtils;

public class WebActivity extends BaseWebActivity {

    /**
     * Empty by default. A missing Intent extra replaces it with null, which leads to a plain GET.
     */
    String postData = "";

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
            url = addUrlSuffix(url);
            postData = intent.getStringExtra("postData");
        }
        mBack.setVisibility(View.VISIBLE);
        // Concatenating with "" turns a missing title into the text "null".
        setTitle("" + title);
    }

    @Override
    protected void init() {
        super.init();

        if (StringUtils.isNull(postData)) {

            mWebView.loadUrl(url);
        } else {
            LogDebugger.println("postDat=" + postData);
            // The body is the postData string encoded as UTF-8, sent to the same url.
            mWebView.postUrl(url, EncodingUtils.getBytes(postData, "utf-8"));
        }
    }

    @Override
    public String addUrlSuffix(String url) {
        // Returns the url unchanged, except that a null url becomes the string "null".
        return "" + url;
    }
}

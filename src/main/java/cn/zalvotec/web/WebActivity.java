/*
 * Loads the URL from the intent into a WebView under the given title; the return button closes the
 * screen.
 */
package cn.zalvotec.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.web.R;

/** 显示网页：标题 web_key_title，地址 web_key_url */
public class WebActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("web_key_title"));
        addListener(R.id.rl_return);
        mWebView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps navigations inside this WebView rather than handing them to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("web_key_url"));
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed first, ahead of the activity's own teardown.
        mWebView.destroy();
        super.onDestroy();
    }
}

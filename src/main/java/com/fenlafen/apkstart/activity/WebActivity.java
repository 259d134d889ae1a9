package com.fenlafen.apkstart.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "url" extra, titled by the "title" extra when given. A url that does not
 * start with http is a path on the shop site. Without a url the page stays empty.
 */
public class WebActivity extends AppCompatActivity {
    static final String SHOP_SITE = "http://shop.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url.startsWith("http") ? url : SHOP_SITE + url);
        }
    }
}

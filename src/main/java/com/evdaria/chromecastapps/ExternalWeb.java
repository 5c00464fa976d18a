package com.evdaria.chromecastapps;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "url" extra, titled with the "title" extra.
 */
public class ExternalWeb extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_web);

        Bundle extras = getIntent().getExtras();
        setTitle(extras.getString("title"));

        WebView webView = findViewById(R.id.external_web_webview);
        // Links open inside this WebView instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(extras.getString("url"));
    }
}

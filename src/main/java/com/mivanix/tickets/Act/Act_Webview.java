/*
 * Shows one page full screen in a WebView created in code, taking its address from the starting
 * intent.
 */
package com.mivanix.tickets.Act;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the page at EXTRA_URL, such as a gateway's payment page, inside the app. */
public class Act_Webview extends AppCompatActivity {
    public static final String EXTRA_URL = "ext_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link clicks loading inside this view rather than handing
        // them to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}

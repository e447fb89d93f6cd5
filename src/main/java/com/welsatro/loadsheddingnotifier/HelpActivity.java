/*
 * Shows a page from the app's bundled assets in a WebView that fills the screen.
 */
package com.welsatro.loadsheddingnotifier;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the asset named by the extra "asset".
 */
public class HelpActivity extends ThemedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("asset"));
    }
}

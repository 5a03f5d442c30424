package com.lormeno.twintv.ui.dialogs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A custom WebViewClient that disallows navigation.
 */
final class NoNavigationWebViewClient extends WebViewClient {
  @Override	
  // this is where we catch ALL navigation. Return "true" to stop navigation
  public boolean shouldOverrideUrlLoading(WebView view, String url) {		
    // Every URL is refused, so the view only shows content loaded into it from code, never
    // followed links.
    return true;
  }
  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    // swallow, we don't handle errors
  }
}

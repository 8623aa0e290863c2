/*
 * WebView client that keeps link navigation inside the same WebView and reports load results to
 * the editor's controller through setPendingRefresh. Load errors always report (true, false).
 * Finished loads report (true, false) for pages under the bundled html asset folder and (true,
 * true) otherwise, unless the editor's hasAnchor flag is set.
 */
package com.synolia.webmaster;

import android.annotation.TargetApi;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class EditorWebViewClient extends WebViewClient {

  private Editor editor;

  EditorWebViewClient(Editor editor) {
    this.editor = editor;
  }

  @Override
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    editor.controller.setPendingRefresh(true, false);
  }

  @TargetApi(23)
  @Override
  public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    // The newer error callback unpacks the request and error and reuses the older overload, so
    // both API levels share one error path.
    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Loading the URL here and returning true tells WebView the client handled it, so navigation
    // stays in this view.
    view.loadUrl(url);
    return true;
  }

  @TargetApi(24)
  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    view.loadUrl(request.getUrl().toString());
    return true;
  }

  @Override
  public final void onPageFinished(WebView page, String url) {
    super.onPageFinished(page, url);
    // While hasAnchor is set, finished loads leave the page state untouched.
    if (!editor.hasAnchor) {
      // A null url falls to the else branch and reports (true, true).
      if (url != null && url.contains("file:///android_asset/html/")) {
        editor.controller.setPendingRefresh(true, false);
      } else {
        editor.controller.setPendingRefresh(true, true);
      }
    }
  }
}

/*
 * RxJava consumer that, on each emitted tick, clears the editor's hasAnchor flag and loads the
 * stored url in its WebView.
 */
package com.synolia.webmaster;

final class LoadUrlCallback implements io.reactivex.functions.Consumer<Long> {

  private final Editor editor;
  private final String url;

  LoadUrlCallback(Editor editor, String url) {
    this.editor = editor;
    this.url = url;
  }

  @Override public final void accept(Long tick) {
    // Clearing hasAnchor first lets EditorWebViewClient.onPageFinished report this load to the
    // controller.
    editor.hasAnchor = false;
    editor.webView.loadUrl(url);
  }
}

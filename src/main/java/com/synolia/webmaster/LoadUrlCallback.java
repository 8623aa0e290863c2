package com.synolia.webmaster;

final class LoadUrlCallback implements a.a.d.d {

  private final Editor editor;
  private final String url;

  LoadUrlCallback(Editor editor, String url) {
    this.editor = editor;
    this.url = url;
  }

  @Override public final void a(Object o) {
    // Cleared before loading so onPageFinished updates the page state for this URL.
    editor.hasCustomPage = false;
    editor.webView.loadUrl(url);
  }
}

package jp.co.lorretor.fzgui;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Lets the host supply the WebView that GuiWebView shows, and destroy it when the page closes.
 * setupWebView may return null, and GuiWebView then makes its own.
 */
public interface GuiExternalAPI {
	WebView setupWebView(Activity activity);

	void destroyWebView();
}

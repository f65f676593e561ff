/*
 * Hosts a WebView in its own activity and passes page events to GuiManager as numbered events. The
 * static setters store options that onCreate reads: window.open, multiple windows, HTTP auth
 * credentials, extra headers and back-key suspend. They must therefore be called before
 * openWebview starts the activity. The static current field points at the live instance, so static
 * calls such as closeWebview and runScriptWebview can reach it. Each link click is intercepted,
 * and a script reads the clicked link's target attribute to decide whether the view loads the URL
 * itself or only reports it. Popup windows open into a throwaway child view that reports its first
 * URL and is then destroyed.
 */
package jp.co.lorretor.fzgui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class GuiWebView extends Activity {

	private static void addLog(String msg) {
		Log.d("smash", "[webview] :" + msg);
	}
	/**
	 * Read by onKeyDown: when true, pressing back at the start of the history moves the task to
	 * the background instead of closing the activity.
	 */
	static boolean backAndSuspend = false;
	static boolean useWindowOpen;
	static boolean openFromIFrame = false;
	/**
	 * Set when closing by back key or by closeWebview, so that onDestroy skips destroyWebView on
	 * the external API; onCreate resets it to false.
	 */
	static boolean keyclose = false;
	static String authUser;
	static String authPass;
	/**
	 * Applied only to the first load in the next onCreate, then cleared, so headers must be added
	 * again before each openWebview.
	 */
	static Map<String, String> addHeaderMap = new HashMap<String, String>();
	/**
	 * Live activity instance for the static entry points; null when none is open. onDestroy clears
	 * it only if it still points at the instance being destroyed.
	 */
	static GuiWebView current = null;
	/**
	 * Re-entry guard, so that a close event handler calling closeWebview again during the close
	 * does nothing.
	 */
	static boolean isWindowClosing = false;

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW, through the application context with
	 * NEW_TASK, rather than opening this activity.
	 */
	public static void openUrl(String url, String macro) {
		Activity activity = (Activity) GuiManager.getActivity();
		if (activity != null){
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.getApplication().startActivity(i);
		}
	}
	/**
	 * The URL travels as the "url" extra; onCreate loads it and answerHttpAuth compares auth hosts
	 * against it.
	 */
	public static void openWebview(String url) {
		Activity activity = (Activity) GuiManager.getActivity();
		if (activity != null) {
			Intent i = new Intent(activity.getApplication(), GuiWebView.class);
			i.putExtra("url", url);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(i);
		}
	}
	/**
	 * Reports event 4, stops and hides the view, then finishes the activity; keyclose stays true,
	 * so onDestroy leaves the external WebView alone.
	 */
	public static void closeWebview() {
		if ((current != null)&&(!isWindowClosing)) {
			isWindowClosing = true;
			final int EVENT_ANDROID2_WEBVIEW_CLOSE = 4;
			keyclose = true;
			GuiManager.onWebviewEvent("", EVENT_ANDROID2_WEBVIEW_CLOSE);
			if (null != current.webview) {
				current.webview.stopLoading();
				current.webview.setVisibility(View.INVISIBLE);
			}
			current.finish();
			current = null;
			isWindowClosing = false;
		}
	}

	/**
	 * Silently does nothing when no web view activity is live.
	 */
	public static void runScriptWebview(String script) {
		if (current != null) {
			current.onExecJavaScript(script);
		}
	}

	/**
	 * Holds "" from the moment a link is intercepted until the lookup result arrives, then holds
	 * the link's target attribute.
	 */
	public static String getRefTargetString() {
		return target;
	}

	public static void setBackAndSuspend(boolean b) {
		backAndSuspend = b;
	}
	public static void setUseWindowOpen(boolean b) {
		useWindowOpen = b;
	}
	public static void setOpenFromIFrame(boolean b) {
		openFromIFrame = b;
	}
	public static void setAuth(String user, String pass) {
		authUser = user;
		authPass = pass;
	}
	public static void addHeader(String header, String value) {
		addHeaderMap.put(header, value);
	}

	/**
	 * @return サンドボックスが無効で、onExecuteJavaScript(aURL)を使う Android 4.3 以前なら true
	 * 　　　  サンドボックスが有効で、onExecuteJavaScript（文字列）を使う Android 4.4 以降なら false
     */
	static public boolean isOldStyleJavascript() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT; // APIレベル19で Android 4.4 (KITKAT)
	}

	/**
	 * URL of the most recent intercepted link; the result callbacks either load it or report it.
	 */
	static String urltmp;
	private WebView ifwebview;

	/**
	 * Bridge registered as "android" for the loadUrl path: the injected script ends with
	 * android.resultjs(f()). Bridge calls do not arrive on the UI thread, so the handling is
	 * posted to it.
	 */
	private class JavascriptInterface {
		@android.webkit.JavascriptInterface
		public void resultjs(final String s) {
			runOnUiThread(new Runnable() { public void run() {
			// While a link lookup is pending, the result is that link's target; otherwise it is
			// reported as a script result with event 5.
			if (targetcheck) {
				targetcheck = false;
				target = s;
				if ((target != null) && (!target.isEmpty())) {
					// アンカー名があるタグをクリックしたときは、urltmpに対して、エンジンへの通知だけを行う。本来のジャンプ処理は通常の urlLoading と同じ
					final int EVENT_ANDROID2_WEBVIEW_OLDSTYLEANCHOR = 3;
					GuiManager.onWebviewEvent(urltmp, EVENT_ANDROID2_WEBVIEW_OLDSTYLEANCHOR);
				} else {
					// アンカー名がないタグなので、アプリ側で WebViewの urlLoading を実行する。
					if (current != null) {
						current.webview.loadUrl(urltmp);
					}
				}
			} else {
				// JavaScript（非同期処理）からの、クリックイベントの通知
				final int EVENT_ANDROID2_WEBVIEW_CALL_JAVASCRIPT_OLDSTYLECLICK_SUCCESS = 5;
				GuiManager.onWebviewEvent(s, EVENT_ANDROID2_WEBVIEW_CALL_JAVASCRIPT_OLDSTYLECLICK_SUCCESS);
			}
			}});
		}
	}
	private String title;
	private WebView webview = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	// Published before super.onCreate so that static calls made during setup already reach
    	// this instance.
    	current = this;
   		title = "fzguiwebviewtitle";
        super.onCreate(savedInstanceState);

        keyclose = false;

        webview = null;
        boolean newwebview = true;
        // An externally supplied view is reused and only made visible; only a view created here is
        // attached with setContentView further down.
        if (GuiManager.getGuiExternalAPI() != null) {
        	webview = GuiManager.getGuiExternalAPI().setupWebView(this);
        }
        if (webview == null) {
        	webview = new WebView(this);
        	newwebview = true;
        }
        else {
        	webview.setVisibility(View.VISIBLE);
        	newwebview = false;
        }
        // Javascript を有効
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setJavaScriptEnabled(true);
        // Both flags come from static setters, so they must be set before openWebview.
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(useWindowOpen);
        webview.getSettings().setSupportMultipleWindows(openFromIFrame);

        // イベントコネクタの登録
        if (isOldStyleJavascript() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	webview.addJavascriptInterface(new JavascriptInterface(), "android");
        }
		targetcheck = false;
        // WebViewClientを設定
        webview.setWebViewClient(new WebViewClient() {

        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		final int EVENT_ANDROID2_WEBVIEW_START = 1;
        		GuiManager.onWebviewEvent(url, EVENT_ANDROID2_WEBVIEW_START);
        	}
			public void onPageFinished(WebView view, String url) {
        		final int EVENT_ANDROID2_WEBVIEW_END_SUCCESS = 0;
        		GuiManager.onWebviewEvent(url , EVENT_ANDROID2_WEBVIEW_END_SUCCESS);
        	}

        	public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
        		addLog("onReceivedHttpAuthRequest : host=" + host + ", realm=" + realm);
        		// プロンプトを出さずに、設定済みの認証情報をそのまま使う。開いたURLのホスト以外には送らない
        		// TODO プロンプトを出すことが必要な場合に対応する
        		answerHttpAuth(handler, host);
        	}

        	// A main-frame failure reports event 0, the same as a finished page, so the engine
        	// sees the end of the load either way; subresource errors are only logged.
        	@Override
        	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        		addLog("onReceivedError: "+ request.getUrl().toString());
        		if(request.isForMainFrame()){
					addLog("at mainFrame");
					final int EVENT_ANDROID2_WEBVIEW_END_SUCCESS = 0;
					GuiManager.onWebviewEvent(request.getUrl().toString() , EVENT_ANDROID2_WEBVIEW_END_SUCCESS);
        		}
        	}

        	// Returning true always stops the WebView's own navigation. The asynchronous lookup
        	// then finds the first element whose href equals the URL and returns its target
        	// attribute. For example, an empty target makes the view load urltmp, while "_blank"
        	// only reports event 3.
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		target = "";
    			targetcheck = true;
    			urltmp = url;
        		if (isOldStyleJavascript()) {
            		// 　APIレベルが KITKAT 未満なら javascriptを直接呼び出す
            		addLog("loadUrl");
            		// On API below 19, results can only come back through the "android" bridge, so
            		// the script hands f() to resultjs.
            		view.loadUrl("javascript:"
            				+ String.format("function f() { var attr = \"\"; var listarray = document.querySelectorAll(\"[href='%s']\"); if (listarray.length > 0) { attr = listarray[0].getAttribute('target'); } return attr; } android.resultjs(f())",
            						toSelectorLiteral(url)));
        		}
            	else {
            		// 　APIレベルが KITKAT 以上なら evaluateJavascript で呼び出す
            		addLog("evaluateJavascript");
            		view.evaluateJavascript(String.format(
            				"function f() { var attr = \"\"; var listarray = document.querySelectorAll(\"[href='%s']\"); if (listarray.length > 0) { attr = listarray[0].getAttribute('target'); } return attr; } f()",
            				toSelectorLiteral(url)),
                			new ValueCallback<String>() {
                		@Override
                		public void onReceiveValue(String s) {
                			String v = s;
                			// evaluateJavascript returns JSON: a missing attribute gives "null",
                			// and a string such as _blank arrives as "\"_blank\"", which the quote
                			// stripping reduces to _blank.
                			if ("null".equals(v)) {
                				v = null;
                			}
                			// "" で囲まれた文字列の場合には、囲いを取る
                			if ((v != null) && (v.length() >= 2) &&(v.charAt(0) == '\"') && (v.charAt(v.length() - 1) == '\"')) {
                				v = v.substring(1, v.length() - 1);
                			}
                			if (v == null) {
                				v = "";
                			}
                			if (targetcheck) {
                				targetcheck = false;
                				target = v;
                				if (TextUtils.isEmpty(target)) {
                					// アンカー名がないタグなので、アプリ側で WebViewの urlLoading を実行する。
                					if (current != null)
                						current.webview.loadUrl(urltmp);
                				}
                				else {
                					// アンカー名があるタグをクリックしたときは、urltmpに対して、エンジンへの通知だけを行う。本来のジャンプ処理は通常の urlLoading と同じ
                					final int EVENT_ANDROID2_WEBVIEW_OLDSTYLEANCHOR = 3;
                					GuiManager.onWebviewEvent(urltmp, EVENT_ANDROID2_WEBVIEW_OLDSTYLEANCHOR);
                				}
                			} else {
                				// 非同期なJavaScriptによるクリックが起こったことを通知する
                				final int EVENT_ANDROID2_WEBVIEW_CALL_JAVASCRIPT_OLDSTYLECLICK_SUCCESS = 5;
                				GuiManager.onWebviewEvent(v, EVENT_ANDROID2_WEBVIEW_CALL_JAVASCRIPT_OLDSTYLECLICK_SUCCESS);
                			}
                		}
                	});
            	}

        		// The load always happens later, inside the callback, if at all.
        		return true;
        	}

			// Blocks the load until the user answers: "yes" proceeds despite the certificate
			// error, while "no" or back cancels it.
			@Override
			public void	onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

				AlertDialog.Builder alert = new AlertDialog.Builder(GuiWebView.this);

				// Codes not listed map to "unknown".
				final int errno = error.getPrimaryError();
				final String errstring;
				switch (errno) {
					case SslError.SSL_NOTYETVALID:
						errstring = "SSL_NOTYETVALID";
						break;
					case SslError.SSL_EXPIRED:
						errstring = "SSL_EXPIRED";
						break;
					case SslError.SSL_IDMISMATCH:
						errstring = "SSL_IDMISMATCH";
						break;
					case SslError.SSL_UNTRUSTED:
						errstring = "SSL_UNTRUSTED";
						break;
					case SslError.SSL_DATE_INVALID:
						errstring = "SSL_DATE_INVALID";
						break;
					case SslError.SSL_INVALID:
						errstring = "SSL_INVALID";
						break;
					default:
						errstring = "unknown";
						break;
				}

				alert.setMessage("SSL Certificate error [" + errstring + "]");
				alert.setPositiveButton("yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.proceed();
					}


				});
				alert.setNegativeButton("no", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				// Back key-up on the dialog cancels the load and dismisses the dialog, so the
				// handler is always answered.
				alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_UP
								&& keyCode == KeyEvent.KEYCODE_BACK) {
							handler.cancel();
							dialog.dismiss();
							return true;
						}

						return false;

					}
				});

				AlertDialog dialog = alert.create();
				dialog.show();
			}
		});

		webview.setWebChromeClient(new WebChromeClient () {
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				// The child view is never shown; it exists only to capture the popup's first URL.
				ifwebview = new WebView(webview.getContext());

//        		WebViewClientクラスを拡張することで、画面遷移やエラーに関する処理を記述できる
				ifwebview.setWebViewClient(new WebViewClient() {
					// pagestarted marks that the child has begun a page; failingurl records the
					// main-frame URL that failed after that.
					private boolean pagestarted;
					private String failingurl;

					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						pagestarted = true;
						// When the failed URL starts again, it is neither reported nor torn down.
						if (TextUtils.equals(url,failingurl)) {
							return;
						}
						final int EVENT_ANDROID2_WEBVIEW_POPUP_START_AND_CLOSE = 6;
						// Reports the popup URL as event 6, then stops, detaches and destroys the
						// child so that nothing more loads in it.
						GuiManager.onWebviewEvent(url , EVENT_ANDROID2_WEBVIEW_POPUP_START_AND_CLOSE);
						ifwebview.stopLoading();
						ifwebview.setWebViewClient(null);
						ifwebview.setWebChromeClient(null);
						ifwebview.destroy();
						ifwebview = null;
					}

					@Override
					public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
						addLog("onReceivedError2: "+ request.getUrl().toString());
						if(request.isForMainFrame()){
							addLog("at mainFrame");
							if(pagestarted){
								failingurl = request.getUrl().toString();
								addLog("set failing url");
							}
							super.onReceivedError(view, request, error);

						}
					}
					public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
						addLog("onReceivedHttpAuthRequest : host=" + host + ", realm=" + realm);
						// プロンプトを出さずに、設定済みの認証情報をそのまま使う。開いたURLのホスト以外には送らない
						// TODO プロンプトを出すことが必要な場合に対応する
						answerHttpAuth(handler, host);
					}
				});
//        		新しく作った子WebViewと、元のWebView(webview)を関連付ける
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				// Handing the child back through the transport message is how the WebView links a
				// new window to its opener.
				transport.setWebView(ifwebview);
				//  WebViewのURLの読込み
				resultMsg.sendToTarget();
				return true;
			}
			// file chooser
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Callback初期化
				if (fileChooserCallback != null) {
					// A pending request is answered with null before being replaced, so the
					// earlier chooser request ends.
					fileChooserCallback.onReceiveValue(null);
				}
				fileChooserCallback = filePathCallback;
				Intent intent = fileChooserParams.createIntent();
				try{
					// If no activity can handle the chooser intent, the callback is dropped and
					// false is returned.
					startActivityForResult(intent, FILECHOOSER_RESULTCODE);
				}catch(ActivityNotFoundException e){
					fileChooserCallback = null;
					return false;
				}
				return true;
			}
			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
				// Only window.close() on the main view closes the activity; other windows are left
				// to super.
				if(webview == window){
					closeWebview();
				}
			}
		});

        // 新しく作った WebView のときだけ画面に配置する
        if (newwebview) {
        	// FILL_PARENT in both directions makes the view fill the activity.
        	setContentView(webview, new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        }

		String url = getIntent().getStringExtra("url");
		// With no staged headers, the plain load is used.
		if (addHeaderMap.isEmpty()) {
			webview.loadUrl(url);
		}
		else {
			webview.loadUrl(url, addHeaderMap);
			addHeaderMap.clear();
		}

    }

    private static String target;
    private boolean targetcheck;

    /** 設定済みの認証情報を、開いたURLのホストにだけ送る */
    private void answerHttpAuth(HttpAuthHandler handler, String host) {
    	// Credentials go only to a host equal, ignoring case, to the host of the URL the activity
    	// opened; a null host or any other host is refused.
    	if (host != null && host.equalsIgnoreCase(Uri.parse(getIntent().getStringExtra("url")).getHost())) {
    		handler.proceed(authUser, authPass);
    	} else {
    		handler.cancel();
    	}
    }

    private static String toSelectorLiteral(String value) {
    	String s = String.valueOf(value);
    	StringBuilder css = new StringBuilder();
    	for (int i = 0; i < s.length(); i++) {
    		char c = s.charAt(i);
    		if (c == '\\' || c == '\'') {
    			css.append('\\').append(c);
    		} else if (c < 0x20 || c == 0x7f) {
    			// The trailing space ends the CSS hex escape, so a following hex digit is not
    			// absorbed into it.
    			css.append('\\').append(Integer.toHexString(c)).append(' ');
    		} else {
    			css.append(c);
    		}
    	}
    	StringBuilder js = new StringBuilder();
    	for (int i = 0; i < css.length(); i++) {
    		char c = css.charAt(i);
    		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
    			js.append(c);
    		} else {
    			js.append(String.format("\\u%04x", (int) c));
    		}
    	}
    	return js.toString();
    }
    /**
     * Runs arbitrary script; on API 19 and later the result is reported as event 5, unless a link
     * lookup is still pending, in which case it is consumed as that link's target.
     */
    public void onExecJavaScript(String aURL) {

		if (isOldStyleJavascript()) {
			addLog("loadUrl");
			// On the loadUrl path no result returns here; only a script that calls
			// android.resultjs reports back.
			webview.loadUrl("javascript:"
					+ aURL);
		}
    	else {
    		// 　APIレベルが KITKAT 以上なら evaluateJavascript で呼び出す
    		addLog("evaluateJavascript");
    		webview.evaluateJavascript(aURL,
        			new ValueCallback<String>() {
    			@Override
    			public void onReceiveValue(String s) {
    				String v = s;
    				if ("null".equals(v)) {
    					v = null;
    				}
    				// "" で囲まれた文字列の場合には、囲いを取る
    				if ((v != null) && (v.length() >= 2) &&(v.charAt(0) == '\"') && (v.charAt(v.length() - 1) == '\"')) {
    					v = v.substring(1, v.length() - 1);
    				}
    				if (v == null) {
    					v = "";
    				}
    				if (targetcheck) {
    					targetcheck = false;
    					target = v;
    					if (TextUtils.isEmpty(target)) {
    						// アンカー名がないタグなので、アプリ側で WebViewの urlLoading を実行する。
    						if (current != null)
    							current.webview.loadUrl(urltmp);
    					}
    					else {
    						// アンカー名があるタグをクリックしたときは、urltmpに対して、エンジンへの通知だけを行う。本来のジャンプ処理は通常の urlLoading と同じ
    						final int EVENT_ANDROID2_WEBVIEW_OLDSTYLEANCHOR = 3;
    						GuiManager.onWebviewEvent(urltmp, EVENT_ANDROID2_WEBVIEW_OLDSTYLEANCHOR);
    					}
    				} else {
    					// スクリプトの実行結果を通知する
    					final int EVENT_ANDROID2_WEBVIEW_CALL_JAVASCRIPT_OLDSTYLECLICK_SUCCESS = 5;
    					GuiManager.onWebviewEvent(v, EVENT_ANDROID2_WEBVIEW_CALL_JAVASCRIPT_OLDSTYLECLICK_SUCCESS);
    				}
    			}
    		});
    	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final int EVENT_ANDROID2_WEBVIEW_CLOSE = 4;
    	// Back first walks the page history; only at its start does it report event 4, then it
    	// either suspends or lets super close the activity.
    	if ( keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		if ( webview.canGoBack()){
    			webview.goBack();
    			return true;
    		}else{
                GuiManager.onWebviewEvent("", EVENT_ANDROID2_WEBVIEW_CLOSE);
    			// バック待機中か確認する
    			if (backAndSuspend) {
    				// サスペンド命令でバックグランド遷移する
    				moveTaskToBack(true);
    				return true;
    			}
    			// onDestroyでの破棄処理を抑止する
    			keyclose = true;
    		}
    	}
    	// On the close path keyclose is true, so onDestroy skips destroyWebView.
    	return super.onKeyDown(keyCode, event);
    }


	/**
	 * The lifecycle overrides below only log, then defer to super.
	 */
	@Override
	public void onStart() {
		addLog("********** onStart()");
		super.onStart();
	}

    @Override
    public void onResume() {
    	addLog("********** onResume()");
    	super.onResume();
    }

    @Override
    public void onRestart() {
    	addLog("********** onRestart()");
    	super.onRestart();
    }

    @Override
    public void onPause() {
    	addLog("********** onPause()");
    	super.onPause();
    }

    @Override
    public void onStop() {
    	addLog("********** onStop()");
    	super.onStop();
    }

    @Override
    public void onDestroy() {
    	addLog("********** onDestroy()");
    	super.onDestroy();
    	// A newer instance may already have replaced current, so only a matching reference is
    	// cleared.
    	if (current == this) {
    		current = null;
    	}
    	// Only a destroy that did not come from the back key or from closeWebview releases the
    	// external WebView.
    	if (!keyclose) {
        	if (GuiManager.getGuiExternalAPI() != null) {
        		GuiManager.getGuiExternalAPI().destroyWebView();
        	}
    	}

    }

	private ValueCallback<Uri[]> fileChooserCallback;
	/**
	 * Request code that lets onActivityResult recognise the chooser result.
	 */
	private static final int FILECHOOSER_RESULTCODE = 10001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseResult turns the chooser result into URIs, or null on cancel; the callback is
		// answered once and then cleared.
		if(requestCode == FILECHOOSER_RESULTCODE){
			if(null == fileChooserCallback) return;
			fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
			fileChooserCallback = null;
		}

	}
}

package jp.co.lorretor.fzgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.jalretra.muvluva.EngineCalls;
import jp.jalretra.muvluva.muvluvaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Job 5: the in-app web view, opened by the engine from the running app. */
@RunWith(RobolectricTestRunner.class)
public class GuiWebViewTest {
    private static final String URL = "https://example.test/page";

    private muvluvaActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(muvluvaActivity.class).setup().get();
    }

    /** Opens the url as the engine does and creates GuiWebView from the intent it started. */
    private GuiWebView open() {
        GuiWebView.openWebview(URL);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GuiWebView.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(GuiWebView.class, started).setup().get();
    }

    private static WebView webViewOf(GuiWebView page) {
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Keeps a copy of the headers it was asked to load with, as a real WebView reads them at once. */
    static class RecordingWebView extends WebView {
        Map<String, String> headers;

        RecordingWebView(Context context) {
            super(context);
        }

        @Override
        public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
            headers = new HashMap<>(additionalHttpHeaders);
            super.loadUrl(url, additionalHttpHeaders);
        }
    }

    @Test
    public void pageLoadsWithTheAddedHeadersAndReportsStartAndFinish() throws Exception {
        RecordingWebView[] made = new RecordingWebView[1];
        GuiManager.setActivity(host, new GuiExternalAPI() {
            @Override
            public WebView setupWebView(Activity activity) {
                made[0] = new RecordingWebView(activity);
                return made[0];
            }

            @Override
            public void destroyWebView() {
            }
        });
        GuiWebView.addHeader("X-Token", "abc");
        open();
        RecordingWebView webview = made[0];
        ShadowWebView shadow = shadowOf(webview);
        assertEquals(URL, shadow.getLastLoadedUrl());
        assertEquals(Map.of("X-Token", "abc"), webview.headers);
        assertTrue(GuiWebView.addHeaderMap.isEmpty());

        long mark = EngineCalls.mark();
        shadow.getWebViewClient().onPageStarted(webview, URL, null);
        shadow.getWebViewClient().onPageFinished(webview, URL);
        assertEquals(List.of("onWebviewEvent(" + URL + ", 1)", "onWebviewEvent(" + URL + ", 0)"), EngineCalls.since(mark));
    }

    @Test
    public void closeReportsEventFourAndFinishes() throws Exception {
        GuiWebView page = open();
        long mark = EngineCalls.mark();

        GuiWebView.closeWebview();
        assertEquals(List.of("onWebviewEvent(, 4)"), EngineCalls.since(mark));
        assertTrue(page.isFinishing());
    }

    @Test
    public void backGoesBackWhileThereIsHistoryThenReportsClose() throws Exception {
        GuiWebView page = open();
        ShadowWebView shadow = shadowOf(webViewOf(page));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        long mark = EngineCalls.mark();

        shadow.setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(EngineCalls.since(mark).isEmpty());

        shadow.setCanGoBack(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(List.of("onWebviewEvent(, 4)"), EngineCalls.since(mark));
        assertTrue(GuiWebView.keyclose);
    }

    @Test
    public void openUrlStartsAViewIntent() {
        GuiWebView.openUrl(URL, "");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(URL), started.getData());
    }

    @Test
    public void linkTargetScriptEscapesQuotesAndBackslashes() {
        WebView webview = webViewOf(open());
        assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "a'b\\c"));
        String script = shadowOf(webview).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("[href='a\\u005c\\u0027b\\u005c\\u005cc']"));
        assertFalse(script.contains("a'b"));
    }

    @Test
    public void storedAuthGoesOnlyToTheHostOfTheOpenedUrl() {
        GuiWebView.setAuth("user", "pass");
        WebView webview = webViewOf(open());
        List<String> answers = new ArrayList<>();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answers.add(username + ":" + password);
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        WebViewClient client = shadowOf(webview).getWebViewClient();
        client.onReceivedHttpAuthRequest(webview, handler, "example.test", "realm");
        client.onReceivedHttpAuthRequest(webview, handler, "other.test", "realm");
        assertEquals(List.of("user:pass", "cancel"), answers);
    }

    @Test
    public void certificateErrorAsksOnThePageEvenWithoutTheHostActivity() {
        WebView webview = webViewOf(open());
        GuiManager.setActivity(null, null);
        boolean[] cancelled = new boolean[1];
        shadowOf(webview).getWebViewClient().onReceivedSslError(webview, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, URL));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
    }
}

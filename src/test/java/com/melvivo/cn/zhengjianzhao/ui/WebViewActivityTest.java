/*
 * Robolectric tests for the web page activity, which open builds from an intent holding a links
 * string, the title Help and a type. Type 0 loads links as a URL with the bottom bar shown, and
 * the chrome client's progress and title drive the progress bar and action bar. Type 1 loads links
 * as HTML data with the bottom bar hidden. The second test checks which links stay in the WebView,
 * that mixed content is never allowed, and that the SSL error dialog ends in cancel.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.melvivo.cn.zhengjianzhao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static WebViewActivity open(String links, int type) {
        // The action bar shows the title extra until the page reports a title of its own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("links", links).putExtra("title", "Help").putExtra("type", type);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsPageWithProgressAndTitleThenHtmlContent() {
        WebViewActivity page = open("https://docs.example/help.html", 0);
        assertEquals("https://docs.example/help.html", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("Help", page.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, page.findViewById(R.id.web_bottom).getVisibility());
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        // The chrome client is called directly because Robolectric's WebView loads no pages; 40
        // must reach the progress bar.
        chrome.onProgressChanged(page.webView, 40);
        chrome.onReceivedTitle(page.webView, "Page title");
        assertEquals(40, page.webView.progressBar.getProgress());
        assertEquals("Page title", page.getSupportActionBar().getTitle());

        WebViewActivity html = open("<p>Hello</p>", 1);
        // With type 1, the links text goes to loadDataWithBaseURL as data and is not loaded as a
        // URL.
        assertEquals("<p>Hello</p>", shadowOf(html.webView).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, html.findViewById(R.id.web_bottom).getVisibility());
    }

    @Test
    public void onlyTheAppsSiteStaysInsideAndNoInsecureContentLoads() {
        WebViewActivity page = open("https://docs.example/help.html", 0);
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // A link on the app's site returns false and stays in the WebView. A link on another host
        // that only names the site in its query returns true and is started as a view intent, so
        // the match is on the host, not on the text.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, "https://app-site.example/about.html"));
        String other = "https://other.example/share?from=app-site.example";
        assertTrue(client.shouldOverrideUrlLoading(page.webView, other));
        assertEquals(other, shadowOf(page).getNextStartedActivity().getDataString());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.webView.getSettings().getMixedContentMode());

        // The one-element array lets the anonymous handler record which method was called, because
        // a captured local must be effectively final.
        String[] answer = {"none"};
        client.onReceivedSslError(page.webView, new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        }, null);
        // Even the positive button must lead to cancel and never to proceed, as the final assert
        // requires.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", answer[0]);
    }
}

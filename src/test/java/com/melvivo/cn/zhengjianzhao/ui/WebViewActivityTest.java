package com.melvivo.cn.zhengjianzhao.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;

import com.melvivo.cn.zhengjianzhao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static WebViewActivity open(String links, int type) {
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
        chrome.onProgressChanged(page.webView, 40);
        chrome.onReceivedTitle(page.webView, "Page title");
        assertEquals(40, page.webView.progressBar.getProgress());
        assertEquals("Page title", page.getSupportActionBar().getTitle());

        WebViewActivity html = open("<p>Hello</p>", 1);
        assertEquals("<p>Hello</p>", shadowOf(html.webView).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, html.findViewById(R.id.web_bottom).getVisibility());
    }
}

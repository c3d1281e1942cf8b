/*
 * Shows either a remote page or an inline HTML string in a ProgressWebView, chosen by intent
 * extras, with a back/forward/reload bar that is shown only for web pages. onCreate reads the
 * "links" and "type" extras, inflates the layout and wires the bar buttons, then loadContent
 * configures the WebView and starts loading. If a positive "adId" extra is present, a signed click
 * report is posted, and its reply comes back through AdClickHandler to handleAdClickResult. The
 * WebViewClient refreshes the bar on each resource load, keeps http(s) links to the
 * app-site.example host inside the WebView, and hands other http(s) links and
 * "zhengjianzhao"-prefixed URLs to other apps through ACTION_VIEW. The action bar title starts
 * from the "title" extra and is then replaced by each page title received.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.melvivo.cn.zhengjianzhao.BaseActivity;
import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.service.BaseService;
import com.melvivo.cn.zhengjianzhao.widget.ProgressWebView;

import java.lang.ref.WeakReference;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.DialogUtils;
import unnamed.RequestSigner;

/**
 * 文件名称 ： WebViewActivity
 * 简 要 ： 一个WebView界面，支持导航等功能
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the log tag and as the key under which BaseService.addOrReplaceActivity registers
     * this screen.
     */
    public static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Created with the activity, so it exists before loadContent posts the ad-click request and
     * names it as the reply target.
     */
    public final AdClickHandler adHandler = new AdClickHandler(this);
    public RelativeLayout bottomBar;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ImageButton reloadButton;
    /**
     * Holds a page address when contentType is 0, or raw HTML markup for any other value.
     */
    public String url;
    /**
     * Every non-zero value is treated as HTML: updateBottomBar and setUpWebView only test for 0.
     */
    public int contentType = 0; // 0:web, 1:html
    public ProgressWebView webView;

    @Override
    public void initActionBar() {
        super.initActionBar();
        String title = getIntent().getStringExtra("title");

        findActionBar().setDisplayShowTitleEnabled(true);
        findActionBar().setDisplayHomeAsUpEnabled(true);
        findActionBar().setDisplayShowCustomEnabled(false);

        // A missing title, or one CommonUtils.isEmpty reports as empty, becomes an empty title
        // until onTitleReceived replaces it.
        if (CommonUtils.isEmpty(title)) {
            title = "";
        }
        findActionBar().setTitle(title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }


    @Override
    public void onClick(View view) {
        // The back and forward buttons are visible only when updateBottomBar found history in that
        // direction.
        switch (view.getId()) {
            case R.id.web_back:
                webView.goBack();
                break;
            case R.id.web_forward:
                webView.goForward();
                break;
            case R.id.web_reload:
                webView.reload();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate, so the fields are already set while
        // base-class setup runs; "type" defaults to 0, which means web page.
        url = getIntent().getStringExtra("links");
        contentType = getIntent().getIntExtra("type", 0);

        super.onCreate(savedInstanceState);
        BaseService.addOrReplaceActivity(WebViewActivity.this, TAG);

        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.web_view);

        bottomBar = findViewById(R.id.web_bottom);

        backButton = findViewById(R.id.web_back);
        forwardButton = findViewById(R.id.web_forward);
        reloadButton = findViewById(R.id.web_reload);

        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);

        // Must come after the findViewById calls, because setUpWebView reads webView, bottomBar
        // and the three buttons.
        loadContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the Up (home) item is handled here. It goes to the base class's back handling and
        // does not pass through this class's onBackPressed.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        super.onBackPressed();

        return true;
    }

    // Shows the navigation bar for web pages and updates its buttons
    private void updateBottomBar() {
        // Runs during setup and again on every resource load, so the back/forward visibility
        // follows the history as the user navigates.
        if (contentType == 0) {
            bottomBar.setVisibility(View.VISIBLE);

            if (webView.canGoBack()) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }

            if (webView.canGoForward()) {
                forwardButton.setVisibility(View.VISIBLE);
            } else {
                forwardButton.setVisibility(View.GONE);
            }

            reloadButton.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    private void loadContent() {
        // With no "links" extra, the WebView is neither configured nor loaded, but an ad click is
        // still reported. The parsed URI parts are only logged.
        if (url != null) {
            Uri uri = Uri.parse(url);

            String scheme = uri.getScheme();
            String host = uri.getHost();
            String pathPrefix = uri.getPath();
            AppLog.debug(TAG, scheme + " host:" + host + " pathPrefix:" + pathPrefix);

            setUpWebView();
        }

        // A missing extra reads as 0 and sends nothing. For adId 42 the payload is the fragment
        // "adId":42, which RequestSigner.sign signs before it is posted to the clickAd endpoint.
        long adId = getIntent().getLongExtra("adId", 0);
        if (adId > 0) {
            String data = "\"adId\":" + adId;
            postRequest(adHandler, "api/advertising/clickAd", RequestSigner.sign(this, data));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        // Called before any load, so the bar's state reflects a WebView that has no history yet.
        updateBottomBar();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false); // hide the default zoom controls on the page

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        // An https page cannot pull in http subresources under this mode.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING); // scaling of the text content

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView webView, String url) {
                updateBottomBar();

                super.onLoadResource(webView, url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // auto setLoadsImagesAutomatically when document loaded completely
                if (!WebViewActivity.this.webView.getSettings().getLoadsImagesAutomatically()) {
                    WebViewActivity.this.webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("zhengjianzhao")) {
                    AppLog.info(TAG, "have scheme :" + url);
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    String host = Uri.parse(url).getHost();
                    if (host != null && (host.equals("app-site.example") || host.endsWith(".app-site.example"))) {
                        return false;
                    } else {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                }

                return false;
            }

            @Override
            public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
                // An invalid certificate is never accepted: the dialog only tells the user, and
                // closing it in any way cancels the load.
                DialogUtils.showDialog(WebViewActivity.this, "SSL Verification Failed", null, null, 1, null, null, new Handler() {
                    @Override
                    public void dispatchMessage(Message msg) {
                        handler.cancel();
                    }
                });
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (url != null && url.startsWith("http://")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        // For HTML content a null base URL is given, so relative links in the markup have no base
        // to resolve against.
        if (contentType == 0) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        }


        // Registered after loading starts, so each received page title overwrites the title set in
        // initActionBar.
        webView.setOnReceivedTitle(new ProgressWebView.TitleListener() {
            @Override
            public void onTitleReceived(WebView view, String title) {
                findActionBar().setTitle(title);
            }
        });

    }

    /**
     * The ad-click response is only logged; nothing on screen depends on it.
     */
    private void handleAdClickResult(String response) {
        AppLog.debug(TAG, "processingDataAdvertisingClick : " + response);
    }


    /**
     * Keeps only a weak reference, so queued replies do not hold a finished activity. Messages are
     * ignored once it is collected, when what is not 1, or when the "method" entry (default "", so
     * a missing key does not throw) does not name the clickAd endpoint.
     */
    public static class AdClickHandler extends Handler {
        public final WeakReference<WebViewActivity> activityRef;

        public AdClickHandler(WebViewActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WebViewActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.what == 1) {
                    String method = msg.getData().getString("method", "");
                    String data = msg.getData().getString("data");

                    if (method.equals("api/advertising/clickAd"))
                        activity.handleAdClickResult(data);
                }
            }
        }
    }
}

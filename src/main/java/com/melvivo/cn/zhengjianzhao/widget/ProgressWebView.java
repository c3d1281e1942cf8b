/*
 * A WebView with a thin horizontal progress bar as a child that stays at the top of the visible
 * area while the page scrolls. A chrome client updates the bar as loading advances and hides it
 * when loading completes. It also passes each page title to a listener, if one is set.
 */
package com.melvivo.cn.zhengjianzhao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {

  public ProgressBar progressBar;

  public ProgressWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
    // The bar is 6 px tall at position (0, 0) in the WebView's own absolute layout.
    progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
    addView(progressBar);
    try {
      setWebChromeClient(new ProgressChromeClient());
    } catch (Exception e) {

    }
  }

  @Override
  public void onScrollChanged(int l, int t, int oldl, int oldt) {
    // Moving the bar to the scroll offset keeps it on screen instead of letting it scroll away
    // with the content.
    AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
    lp.x = l;
    lp.y = t;
    progressBar.setLayoutParams(lp);
    super.onScrollChanged(l, t, oldl, oldt);
  }

  public class ProgressChromeClient extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      // At 100 the bar is hidden. Any lower value makes it visible again and sets the progress, so
      // each new load shows it again.
      if (newProgress == 100) {
        progressBar.setVisibility(GONE);
      } else {
        if (progressBar.getVisibility() == GONE) {
          progressBar.setVisibility(VISIBLE);
        }
        progressBar.setProgress(newProgress);
      }
      super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
      super.onReceivedTitle(webView, title);
      if (titleListener != null) {
        titleListener.onTitleReceived(webView, title);
      }
    }
  }

  public void setOnReceivedTitle(TitleListener titleListener) {
    this.titleListener = titleListener;
  }

  /**
   * Null until setOnReceivedTitle is called; titles are then skipped.
   */
  public TitleListener titleListener;

  public interface TitleListener {
    public void onTitleReceived(WebView webView, String title);

  }

}

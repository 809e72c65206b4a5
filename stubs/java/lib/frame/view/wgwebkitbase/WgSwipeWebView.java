// Stands in for the lib.frame framework: a WebView under pull-to-refresh that reports its page's title, start, finish, progress, errors and links.
package lib.frame.view.wgwebkitbase;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class WgSwipeWebView extends SwipeRefreshLayout {
    private final WebView web;
    private WgWebViewInterface wg;

    public WgSwipeWebView(Context context) {
        this(context, null);
    }

    public WgSwipeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        web = new WebView(context);
        web.getSettings().setJavaScriptEnabled(true);
        addView(web, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnRefreshListener(web::reload);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return wg != null && wg.onUrlLink(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (wg != null) wg.onPageStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setRefreshing(false);
                if (wg != null) wg.onPageFinish();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (wg != null && request.isForMainFrame()) wg.onError(String.valueOf(error.getDescription()));
            }
        });
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (wg != null) wg.onProgressChanged(progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (wg != null) wg.receiveTitle(title);
            }
        });
    }

    public void loadUrl(String url) {
        if (url != null) web.loadUrl(url);
    }

    public void setWgInterface(WgWebViewInterface i) {
        wg = i;
    }
}

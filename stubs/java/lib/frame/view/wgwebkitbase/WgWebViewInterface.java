// Stands in for the lib.frame framework: what WgSwipeWebView reports about its page.
package lib.frame.view.wgwebkitbase;

public interface WgWebViewInterface {
    void onError(String error);

    /** Return true to keep the WebView from opening the link itself. */
    boolean onUrlLink(String url);

    void onPageStart();

    void onPageFinish();

    void onProgressChanged(int progress);

    void receiveTitle(String title);
}

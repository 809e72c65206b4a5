/*
 * Loads a URL handed in by the caller into a swipeable web view and mirrors the page title into
 * the action bar. handleObject stores the URL, and initData loads it and then installs the web
 * view callbacks, of which only receiveTitle does anything.
 */
package com.health.remode.activity.mine;

import android.text.TextUtils;

import com.health.remode.base.BaseActivity;
import com.health.remode.play.R;
import com.health.remode.view.widget.WgBackActionBar;

import lib.frame.module.ui.BindView;
import lib.frame.view.wgwebkitbase.WgSwipeWebView;
import lib.frame.view.wgwebkitbase.WgWebViewInterface;

/**
 * 自定义协议
 */
public class HtmlActivity extends BaseActivity {

    @BindView(R.id.html_web)
    WgSwipeWebView mWebView;

    @BindView(R.id.html_title)
    WgBackActionBar mTitle;

    private String mUrl;

    @Override
    public void handleObject(String intentTag, Object... params) {
        super.handleObject(intentTag, params);

        if (TextUtils.equals(intentTag, "intent_tag_")) {
            // Only the first parameter is used, cast to String, and any other intent tag leaves
            // mUrl null.
            mUrl = (String) params[0];
        }
    }

    @Override
    public void setRootView() {
        super.setRootView();

        rootViewId = R.layout.activity_html;
    }

    @Override
    public void initData() {
        super.initData();

        // Needs mUrl from handleObject, and the callback interface below is attached only after
        // the load has been started.
        mWebView.loadUrl(mUrl);

        mWebView.setWgInterface(new WgWebViewInterface() {
            @Override
            public void onError(String s) {

            }

            @Override
            public boolean onUrlLink(String s) {
                return false;
            }

            @Override
            public void onPageStart() {

            }

            @Override
            public void onPageFinish() {

            }

            @Override
            public void onProgressChanged(int i) {

            }

            @Override
            public void receiveTitle(String title) {
                mTitle.setTitle(title);
            }
        });
    }
}

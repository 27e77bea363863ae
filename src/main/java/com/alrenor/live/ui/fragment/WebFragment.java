/*
 * Shows a web page in a WebView whose address comes from the url argument. initVariable turns on
 * JavaScript and DOM storage, keeps navigation inside the view, and then loads the argument.
 * loadUrl also writes the new address into the arguments, so the page is loaded again when the
 * view is rebuilt.
 */
package com.alrenor.live.ui.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.alrenor.live.R;
import com.alrenor.live.base.BaseFragment;

/**
 * 网页, 地址来自参数 "url"
 */
public class WebFragment extends BaseFragment {
    @BindView(R.id.webView)
    WebView webView;

    public WebFragment() {
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_web;
    }

    @Override
    protected void initVariable() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient makes links open inside this view instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Points the page at url, loading it at once when the page is showing.
     */
    public void loadUrl(String url) {
        getArguments().putString("url", url);
        // getView is null before the view is created and after it is destroyed; in that case only
        // the argument is kept, for initVariable to load later.
        if (getView() != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView goes with each view; a new one is bound when the view is made again.
        webView.destroy();
        super.onDestroyView();
    }
}

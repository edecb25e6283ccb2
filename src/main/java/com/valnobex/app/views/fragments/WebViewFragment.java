/*
 * Builds a fragment whose whole view is a WebView created in code. The WebView loads the URL
 * handed to newInstance, has JavaScript enabled and uses a plain WebViewClient. It is destroyed
 * and dropped when the fragment's view is torn down.
 */
package com.valnobex.app.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page at the given URL (help links, fraud guide) inside the app. Links followed
 * from the page stay in the same view.
 */
public class WebViewFragment extends Fragment {

    private static final String ARG_URL = "url";

    private WebView webView;

    /**
     * Keeps the URL in the arguments bundle rather than a field, so a fragment the system
     * re-creates still finds it in onCreateView.
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is null after the first teardown, so a repeated call skips destroy instead of
        // failing.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}

package com.zalravo.wherelive.sns.twitter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalravo.wherelive.common.YWMLog;

/**
 * Twitter's authorize page in a WebView. When the page redirects to the app's callback, the callback URI
 * is opened as the browser would open it (TwitterProActivity takes it and trades its verifier for the
 * access token), and the host closes.
 */
public class OAuthWebViewFragment extends Fragment {

    private final YWMLog logger = new YWMLog(OAuthWebViewFragment.class);

    private static final String ARG_AUTHENTICATION_URL = "authenticationUrl";
    private static final String ARG_RETURN_ACTIVITY = "returnActivity";

    public static OAuthWebViewFragment newInstance(String authenticationUrl, String returnActivity) {
        OAuthWebViewFragment fragment = new OAuthWebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AUTHENTICATION_URL, authenticationUrl);
        args.putString(ARG_RETURN_ACTIVITY, returnActivity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(ConstantValues.TWITTER_CALLBACK_URL)) {
                    logger.e("callback for " + getArguments().getString(ARG_RETURN_ACTIVITY));
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getArguments().getString(ARG_AUTHENTICATION_URL));
        return webView;
    }
}

/*
 * Builds the inbox view in code: a WebView that loads the chat page, with the company code and
 * driver code from the MyPrefs preferences as its query parameters.
 */
package com.fenreren.eagleyard.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The inbox: the portal's chat page of the signed-in driver.
 */
public class chatWebView extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // A missing key gives null, which the concatenation writes as the text null; for company 7
        // and driver 12 the URL ends c=7&d=12.
        webView.loadUrl("https://www.dispatchportal.example/chat.aspx?c=" + prefs.getString("spccode", null)
                + "&d=" + prefs.getString("spdcode", null));
        return webView;
    }
}

package com.pelletix.us.migraineediary.fragments;

import android.os.Bundle;
import android.support.v4.app.g;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;

public class PrivacyPolicyFragment extends g {

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_privacy, container, false);
        // The title is set only when the result of o() is a HomeActivity.
        if(o() instanceof HomeActivity)
        	o().setTitle(R.string.privacy_policy);

        WebView web = (WebView)v.findViewById(R.id.webview);
        // The content comes from an HTML file bundled in the app's assets, so no network is
        // needed.
        web.loadUrl("file:///android_asset/TCP_html/privacy_content.html");

        return v;
    }
}

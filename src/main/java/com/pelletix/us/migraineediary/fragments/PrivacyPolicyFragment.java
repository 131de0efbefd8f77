/*
 * Shows the privacy policy page bundled in the app's assets in a WebView, and sets the activity
 * title when the host is a HomeActivity.
 */
package com.pelletix.us.migraineediary.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;

public class PrivacyPolicyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_privacy, container, false);
        // The title is set only when the result of getActivity() is a HomeActivity.
        if(getActivity() instanceof HomeActivity)
        	getActivity().setTitle(R.string.privacy_policy);

        WebView web = (WebView)v.findViewById(R.id.webview);
        // The android_asset scheme loads the page from the app's packaged assets, not from the
        // network.
        web.loadUrl("file:///android_asset/TCP_html/privacy_content.html");

        return v;
    }
}

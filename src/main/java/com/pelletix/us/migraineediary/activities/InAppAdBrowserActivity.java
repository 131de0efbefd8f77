/*
 * Shows a web page in a WebView inside the app, with back, forward and close buttons and a text
 * view that follows the current address. onCreate reads the address from the launching intent,
 * bindViews then finds the views and wires the buttons, and setupWebView installs a client and
 * starts the load. That order matters because setupWebView and the client callbacks use the fields
 * that bindViews fills. Each page start shows a blocking progress dialog, and each page finish
 * dismisses it and updates the navigation buttons.
 */
package com.pelletix.us.migraineediary.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;

public class InAppAdBrowserActivity extends Activity implements View.OnClickListener {
	private WebView webView;
	private TextView urlText;
	private String url;
	private ProgressDialog progressDialog;
	private ImageButton backButton, forwardButton;

	/**
	 * The dialog is created before the client is set, so both callbacks always have one to show or
	 * dismiss. JavaScript is enabled and may open windows without a user gesture.
	 */
	private void setupWebView(){
		progressDialog = new ProgressDialog(InAppAdBrowserActivity.this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url){
				super.onPageFinished(webView, url);
				progressDialog.dismiss();
				// INVISIBLE rather than GONE keeps each button's space, so the bar does not shift
				// as the history changes.
				if(!view.canGoBack()){ //Hide back button if you can't go back anymore
					backButton.setVisibility(View.INVISIBLE);
				}else{
					backButton.setVisibility(View.VISIBLE);
				}
				if(!view.canGoForward()){//Hide forward button if you can't go forward anymore
					forwardButton.setVisibility(View.INVISIBLE);
				}else{
					forwardButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageStarted(WebView view,String url,Bitmap favicon){
				super.onPageStarted(view, url, favicon);
				urlText.setText(url);
				progressDialog.setMessage(getString(R.string.web_view_dialog));
				// Not cancelable, so back cannot close it; only onPageFinished or onDestroy
				// removes it.
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
		webView.loadUrl(url);
	}

	private void bindViews(){
		webView = (WebView) findViewById(R.id.ad_web_view);
		backButton = (ImageButton) findViewById(R.id.btn_webView_back);
		forwardButton = (ImageButton) findViewById(R.id.btn_webView_fwd);
		ImageButton closeButton = (ImageButton) findViewById(R.id.btn_webView_close);
		urlText = (TextView) findViewById(R.id.tv_web_url);

		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.btn_webView_back:
				// The check makes a tap a no-op when there is no history, even though the button
				// is normally hidden then.
				if(webView.canGoBack()){
					webView.goBack();
				}
				break;
			case R.id.btn_webView_fwd:
				if(webView.canGoForward()){
					webView.goForward();
				}
				break;
			case R.id.btn_webView_close:
				// The WebView is destroyed first, then the activity finishes.
				webView.destroy();
				finish();
				break;
			default:
				break;
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_ad_browser);

		if(getActionBar() != null){
			getActionBar().setDisplayShowHomeEnabled(false);
		}

		Intent intent = getIntent();
		// Without the "inAppUrl" extra, url stays null when setupWebView loads it.
		if(intent != null && intent.getStringExtra("inAppUrl")!=null){
			url = getIntent().getStringExtra("inAppUrl");
		}
		bindViews();  //found web view and other views
		setupWebView();
    }

	@Override
	protected void onDestroy() {
		// A load still running leaves the dialog showing; it goes with the activity.
		progressDialog.dismiss();
		super.onDestroy();
	}
}

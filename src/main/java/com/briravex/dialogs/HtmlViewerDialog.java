/*
 * Shows a web page inside an alert dialog. The private constructor picks the dialog theme by API
 * level, and init inflates the html_viewer layout, loads the URL into its WebView and sets it as
 * the dialog content. The public constructor runs both steps in order, so iWebView is set before
 * any back press reaches onBackPressed.
 */
package com.briravex.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.briravex.phonenotifier2.R;

public class HtmlViewerDialog extends AlertDialog {
	private WebView iWebView;
	
	private HtmlViewerDialog(Context context) {
		super(context, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 
						android.R.style.Theme_Holo_Light_Dialog :
						R.style.AppThemeDialog);
		// Below Lollipop the Holo light dialog theme is used and the window background is set to
		// transparent.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	public HtmlViewerDialog(Context context, String url) {
		this(context);
		init(url);
	}
	
	@SuppressLint("InflateParams")
	public void init(String url) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.html_viewer, null, false);
		iWebView = (WebView) v.findViewById(R.id.web_view);
		iWebView.loadUrl(url);
		setView(v);
	}

	/**
	 * Back first steps through the WebView's page history; only when there is no earlier page does
	 * the dialog handle the key itself and close.
	 */
	@Override
	public void onBackPressed() {
		if (iWebView.canGoBack()) iWebView.goBack();
		else super.onBackPressed();
	}	
}

/*
 * Shows one notice: the title bar text comes from the "notice_title" extra, and the body is a web
 * page whose address is built from ConstantUtil parts, the "notice_id" extra and ".html". The page
 * loads in a ProgressWebView with JavaScript and zoom turned on. Downloads started from the page
 * go to an external viewer.
 */
package com.synevo.knowledge.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.widget.TextView;

import com.synevo.knowledge.R;
import com.synevo.knowledge.util.ConstantUtil;
import com.synevo.widget.progresswebview.ProgressWebView;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class NoticeInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, because Android refuses
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.knowledge_notice_info);

		notice_info_webview = (ProgressWebView) findViewById(R.id.notice_info_webview);
		notice_info_webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				if (null != url && url.startsWith("http://")) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(browserIntent);
				}

			}
		});

		Intent intent = getIntent();

		String notice_title = intent.getStringExtra("notice_title");
		TextView title = (TextView) this.findViewById(R.id.custom_title_text);
		title.setText(notice_title);

		// If notice_id is "15", the address is http_head + notice_url + "15.html". When the extra
		// is absent, getStringExtra returns null and the concatenation inserts the text "null".
		notice_info_webview.loadUrl(ConstantUtil.http_head
				+ ConstantUtil.notice_url
				+ intent.getStringExtra("notice_id") + ".html");

		notice_info_webview.getSettings().setJavaScriptEnabled(true);
		notice_info_webview.getSettings().setSupportZoom(true);
		notice_info_webview.getSettings().setBuiltInZoomControls(true);
		// Wide viewport together with overview mode starts the page zoomed out to fit the screen
		// width.
		notice_info_webview.getSettings().setUseWideViewPort(true);
		notice_info_webview.getSettings().setLoadWithOverviewMode(true);
	}

	// The public method taking a View matches the signature an android:onClick layout attribute
	// needs.
	public void titleReturnbackClick(View v) {
		this.finish();
	}

	private ProgressWebView notice_info_webview;
}

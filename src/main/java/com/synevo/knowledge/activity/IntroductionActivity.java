/*
 * Loads the about page, built from ConstantUtil.http_head, notice_url and "about.html", into a
 * ProgressWebView. It turns on JavaScript, zoom controls and fit-to-width overview mode. Downloads
 * started from the page are handed to an external viewer.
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

import com.synevo.knowledge.R;
import com.synevo.knowledge.util.ConstantUtil;
import com.synevo.widget.progresswebview.ProgressWebView;

/**
 * 系统介绍页面
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class IntroductionActivity extends Activity
{	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        setContentView(R.layout.knowledge_introduction);
       
        ProgressWebView introduction_webview = (ProgressWebView)findViewById(R.id.introduction_webview);
        introduction_webview.setDownloadListener(new DownloadListener() {
	        public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
	            if (url != null && url.startsWith("http://"))
	            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
	        }});
        introduction_webview.loadUrl(ConstantUtil.http_head + ConstantUtil.notice_url + "about" + ".html");//about.html
        //获取WebSettings对象，用于配置WebView
		introduction_webview.getSettings().setJavaScriptEnabled(true);
		//Support zoom
		introduction_webview.getSettings().setSupportZoom(true);
		// Turns on pinch zoom plus the WebView's own zoom buttons; setSupportZoom alone does not
		// show controls.
		introduction_webview.getSettings().setBuiltInZoomControls(true);
		// setUseWideViewPort方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式。
		introduction_webview.getSettings().setUseWideViewPort(true);
		// Together with wide viewport, the page starts zoomed out so its full width fits the
		// screen.
		introduction_webview.getSettings().setLoadWithOverviewMode(true);
    }
    
    public void titleReturnbackClick(View v){
    	this.finish();
    }
}

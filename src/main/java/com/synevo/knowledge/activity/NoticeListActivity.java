/*
 * Screen that shows the notice list. Its layout is set first, then NoticeListService gets this
 * activity and does its setup in init, so the views it looks up already exist.
 */
package com.synevo.knowledge.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.synevo.knowledge.R;
import com.synevo.knowledge.service.NoticeListService;

public class NoticeListActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.knowledge_notice_data_list);
		noticeListService = new NoticeListService(this);
		noticeListService.init();
	}

	/**
	 * The public method taking a View fits an android:onClick layout hook; it closes the screen.
	 */
	public void titleReturnbackClick(View v) {
		this.finish();
	}

	private NoticeListService noticeListService;

}

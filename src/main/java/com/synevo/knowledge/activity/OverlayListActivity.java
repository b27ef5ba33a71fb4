/*
 * Screen for the station overlay list. OverlayListService is built with this activity and
 * initialised after the layout is set, and it is released through destroy when the activity is
 * destroyed.
 */
package com.synevo.knowledge.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.synevo.knowledge.R;
import com.synevo.knowledge.service.OverlayListService;

public class OverlayListActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.knowledge_overlay_data_list);
		overlayListService = new OverlayListService(this);
		overlayListService.init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service is released after the framework teardown, so destroy is called once per
		// activity instance.
		overlayListService.destroy();
	}

	public void titleReturnbackClick(View v) {
		this.finish();
	}

	private OverlayListService overlayListService;
}

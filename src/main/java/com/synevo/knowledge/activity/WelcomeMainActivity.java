package com.synevo.knowledge.activity;

import android.app.Activity;
import android.os.Bundle;

import com.synevo.knowledge.R;
import com.synevo.knowledge.service.WelcomeMainService;

/**
 * 首页：图片轮播和功能菜单
 * 
 */
public class WelcomeMainActivity extends Activity {
	private WelcomeMainService welcomeMainService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_welcome_main);
		// Created after the layout is set, so the layout's views exist when the service looks them up.
		welcomeMainService = new WelcomeMainService(this);
		// Both are called once for each creation of the activity.
		welcomeMainService.ViewPagerInit();
		welcomeMainService.GridViewDataInit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with ViewPagerInit, so the carousel work ends with the activity.
		welcomeMainService.ViewPagerDestroy();
	}
}

/*
 * Shows the start layout, fades it from 30% to full opacity over two seconds, and when the fade
 * ends opens WelcomeMainActivity. It then finishes itself, so Back does not return to this screen.
 */
package com.synevo.knowledge.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.synevo.knowledge.R;

/**
 * App启动页
 * 
 */
public class AppStartActivity extends Activity {
	private View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//初始化启动页
		view = View.inflate(this, R.layout.knowledge_app_start, null);
		setContentView(view);
		
		//启动页动画
		animationLogin();
	}
	//动画
	public void animationLogin(){
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
		alphaAnimation.setDuration(2000);
		view.startAnimation(alphaAnimation);
		
		// The listener is attached just after startAnimation, but the end callback comes 2000 ms
		// later, so it is still delivered and triggers the redirect.
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				//跳转
				redirectTo();
			}
		});
	}
	// 跳转
	private void redirectTo() {
		Intent intent = new Intent(this,WelcomeMainActivity.class);
		startActivity(intent);
		finish();
	}
}

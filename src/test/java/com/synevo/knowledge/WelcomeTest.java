/*
 * Checks the launcher and the welcome screen. The splash hands off after a delay, each menu label
 * opens its screen, and the hotline item asks before calling. The picture carousel wraps at both
 * ends and advances on a timer that stops when the screen is destroyed. hotlineDialog serves both
 * hotline checks and opens a fresh dialog on each call.
 */
package com.synevo.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synevo.knowledge.activity.AppStartActivity;
import com.synevo.knowledge.activity.FaultRepairActivity;
import com.synevo.knowledge.activity.IntroductionActivity;
import com.synevo.knowledge.activity.MapOverlayActivity;
import com.synevo.knowledge.activity.NoticeListActivity;
import com.synevo.knowledge.activity.OverlayListActivity;
import com.synevo.knowledge.activity.WelcomeMainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends AppTestSupport {

	@Test
	public void splashEndsOnTheWelcomeScreen() {
		AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		// After 2100 ms of main-looper time, the splash has started the welcome screen and is
		// finishing itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		WelcomeMainActivity welcome = startNext(WelcomeMainActivity.class);
		assertTrue(splash.isFinishing());
		assertEquals("公共自行车", text(welcome.getWindow().getDecorView(), R.id.custom_title_text));
	}

	@Test
	public void eachMenuItemOpensItsScreen() {
		// openFromMenu is given the screen class each label should start.
		assertEquals(MapOverlayActivity.class.getName(), openFromMenu("周边站点", MapOverlayActivity.class).getClass().getName());
		openFromMenu("站点列表", OverlayListActivity.class);
		openFromMenu("关于我们", IntroductionActivity.class);
		openFromMenu("故障报修", FaultRepairActivity.class);
		openFromMenu("通知公告", NoticeListActivity.class);
	}

	@Test
	public void hotlineCallsOnlyWhenConfirmed() {
		// Cancel starts nothing. Only the confirm button starts a call intent to the hotline
		// number.
		hotlineDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		hotlineDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:96345", call.getDataString());
	}

	private AlertDialog hotlineDialog() {
		// The class is null because this menu item opens a dialog rather than a screen, as the
		// next line checks.
		openFromMenu("热线96345", null);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否确定拨打热线96345", shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void carouselStopsWhenTheScreenCloses() throws Exception {
		ActivityController<WelcomeMainActivity> welcome = Robolectric.buildActivity(WelcomeMainActivity.class).setup();
		ViewPager pager = (ViewPager) welcome.get().findViewById(R.id.slideshowView);
		welcome.pause().stop().destroy();
		long end = System.currentTimeMillis() + 1500;// past the timer's first step
		waitFor(() -> System.currentTimeMillis() > end);
		// The pager still shows page 1, so the timer did not step after the screen was destroyed.
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void carouselWrapsAroundAndStepsByItself() throws Exception {
		Robolectric.buildActivity(AppStartActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		WelcomeMainActivity welcome = startNext(WelcomeMainActivity.class);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.slideshowView);
		ViewGroup dots = (ViewGroup) welcome.findViewById(R.id.image_viewGroup);
		// Three pictures give three dots. Page 0 holds a copy of the last picture and page 4 a
		// copy of the first, and the carousel starts on page 1.
		assertEquals(3, dots.getChildCount());
		assertEquals(1, pager.getCurrentItem());

		pager.setCurrentItem(0);// the copy of the last picture
		// Landing on copy page 0 jumps to page 3, the real last picture, and its dot, index 2,
		// takes the focus icon.
		assertEquals(3, pager.getCurrentItem());
		assertEquals(R.drawable.dot_focus, shadowOf(((ImageView) dots.getChildAt(2)).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_blur, shadowOf(((ImageView) dots.getChildAt(0)).getBackground()).getCreatedFromResId());
		pager.setCurrentItem(4);// the copy of the first picture
		assertEquals(1, pager.getCurrentItem());

		// the timer's first step comes a second after the screen opens, then every schedule_second
		waitFor(() -> pager.getCurrentItem() == 2);
		pager.setCurrentItem(3);
		long last = System.currentTimeMillis();
		// Stepping from page 3 lands on the copy at page 4, which jumps back to page 1. That step
		// comes more than 3000 ms after the last one.
		waitFor(() -> pager.getCurrentItem() != 3);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(System.currentTimeMillis() - last > 3000);
	}
}

/*
 * Idles the main looper 2.1 seconds so the splash hands off to the welcome screen, then reads the
 * title, the carousel position and the menu labels from that screen. It then draws the whole decor
 * view into a bitmap. Native graphics mode is what makes the drawn bitmap hold real pixels.
 */
package com.synevo.knowledge;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.synevo.knowledge.activity.AppStartActivity;
import com.synevo.knowledge.activity.WelcomeMainActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does (README: the start command): the launcher with the stub server
 * running, then prints what the welcome screen shows and saves it to target/welcome.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(AppStartActivity.class).setup();
		// 2100 ms lets the splash start the welcome screen, the same delay WelcomeTest relies on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		WelcomeMainActivity welcome = startNext(WelcomeMainActivity.class);
		View screen = welcome.getWindow().getDecorView();
		// A further idle lets the welcome screen's posted work run before anything is read.
		shadowOf(Looper.getMainLooper()).idle();

		ViewPager carousel = (ViewPager) welcome.findViewById(R.id.slideshowView);
		System.out.println("title: " + text(screen, R.id.custom_title_text));
		// The adapter holds one extra wrap page at each end, so five pages report as 3.
		System.out.println("carousel: page " + carousel.getCurrentItem() + " of " + (carousel.getAdapter().getCount() - 2));
		GridView menu = (GridView) welcome.findViewById(R.id.welcome_gridView);
		StringBuilder items = new StringBuilder("menu:");
		for (int i = 0; i < menu.getChildCount(); i++) {
			items.append(' ').append(text(menu.getChildAt(i), R.id.welcome_item_textView));
		}
		System.out.println(items);

		// The bitmap takes the decor view's laid-out size, set by the 360 by 640 dp qualifier.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (OutputStream out = new FileOutputStream("target/welcome.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/welcome.png");
	}
}

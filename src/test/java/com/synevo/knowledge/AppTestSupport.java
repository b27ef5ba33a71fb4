package com.synevo.knowledge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.synevo.knowledge.activity.AppStartActivity;
import com.synevo.knowledge.activity.WelcomeMainActivity;

import com.synevo.knowledge.util.ConstantUtil;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import stubserver.StationServer;

/** Starts the stub server once for all tests, and drives the app the way its host would. */
public abstract class AppTestSupport {
	protected AppTestSupport() {
		// Reports from each test go to this file. FaultRepairTest reads them there.
		System.setProperty("stub.reports", "target/test-fault-reports.txt");
		// Cleared so no location set by an earlier test carries over.
		System.clearProperty("stub.location");
		// a system property, as each of Robolectric's sandboxes loads this class anew
		if (System.getProperty("stub.server.started") == null) {
			try {
				// The port is taken from the app's own server address, so the app reaches this
				// server.
				System.getProperties().put("stub.server", StationServer.start(URI.create(ConstantUtil.http_head).getPort()));
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("stub.server.started", "true");
		}
	}

	/** Until closed, the server answers the path with this text and status 200, as a gateway's page might. */
	public static AutoCloseable serving(String path, String text) {
		HttpServer server = (HttpServer) System.getProperties().get("stub.server");
		// HttpServer refuses a second context for the same path, so each one must be closed before
		// the path is served again.
		server.createContext(path, exchange -> {
			byte[] body = text.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// Closing removes the context, so the server's normal answer for the path comes back.
		return () -> server.removeContext(path);
	}

	/**
	 * Runs the main looper, its clock keeping pace with real time, until the condition holds,
	 * while background tasks finish.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds of real time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Moves the looper clock 20 ms for every real 20 ms slept, so timed app work and
			// background threads stay in step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Opens the app from its launcher, lets the splash end, taps the welcome menu's item and
	 * starts the screen it asks for (none when type is null).
	 */
	public static <T extends Activity> T openFromMenu(String name, Class<T> type) {
		return openFromMenu(name, type, false);
	}

	/**
	 * As above; with framesWaitForClock the screen's animations no longer push the clock on, so
	 * that what waits on the clock (such as a location fix) comes only in waitFor.
	 */
	public static <T extends Activity> T openFromMenu(String name, Class<T> type, boolean framesWaitForClock) {
		Robolectric.buildActivity(AppStartActivity.class).setup();
		// Moves the clock 2.1 seconds so the splash's delayed start of the welcome screen runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		GridView grid = (GridView) startNext(WelcomeMainActivity.class).findViewById(R.id.welcome_gridView);
		// Set only after the welcome screen is up, so it affects only the screen opened from the
		// menu.
		ShadowChoreographer.setPaused(framesWaitForClock);
		// Only grid items that have a child view can be matched and tapped.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (name.equals(text(grid.getChildAt(i), R.id.welcome_item_textView))) {
				grid.performItemClick(grid.getChildAt(i), i, i);
			}
		}
		return type == null ? null : startNext(type);
	}

	public static String text(View view, int id) {
		return String.valueOf(((TextView) view.findViewById(id)).getText());
	}

	/** Starts the activity that the last one asked for, as the host would. */
	public static <T extends Activity> T startNext(Class<T> type) {
		// Takes the intent from the queue, so each started activity can be consumed only once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		// Built with the same intent, so the activity sees its extras.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A finger dragged from fromY to toY over the view and lifted. */
	public static void drag(View view, float fromY, float toY) {
		long t = 0;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves at equal steps, 10 ms apart, then the lift at 120 ms. A drag from 100 to
			// 400 moves through 130, 160, … 400.
			float y = fromY + (toY - fromY) * i / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
	}
}

/*
 * Drives the nearby-stations map screen and the two route screens it leads to, checking what the
 * user sees against the station, count and route replies the app fetches. Most tests begin with
 * openMap, which opens the screen from the menu and waits for the markers. tap then clicks a
 * marker and returns the popup's view. openMap sets the fields activity and map, which the helpers
 * read, so it has to run first. The last test builds the step-list screen straight from an intent.
 */
package com.synevo.knowledge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.synevo.knowledge.activity.MapOverlayActivity;
import com.synevo.knowledge.activity.MapRoutePlanActivity;
import com.synevo.knowledge.activity.MapRoutePlanListActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestSupport {
	private MapOverlayActivity activity;
	private BaiduMap map;

	/** The nearby-stations map, open from the menu with its markers loaded. */
	private void openMap() throws Exception {
		activity = openFromMenu("周边站点", MapOverlayActivity.class);
		map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
		// Five overlays means one marker for each station in the reply. The wait also needs the
		// locating dialog closed, so the first fix has arrived and the map is centred before any
		// test reads it.
		waitFor(() -> map.getOverlays().size() == 5 && !ShadowDialog.getLatestDialog().isShowing());
	}

	private Marker marker(int index) {
		// Overlay order follows the station reply, so index 1 is the station with id "2" and index
		// 4 is the one whose count reply is empty, as the tests below assume.
		return (Marker) map.getOverlays().get(index);
	}

	private View tap(Marker marker) throws Exception {
		map.performMarkerClick(marker);
		waitFor(() -> map.getInfoWindow() != null);
		// The info window is built from a view, so its fields can be read with text on that view.
		return map.getInfoWindow().getBitmapDescriptor().getView();
	}

	@Test
	public void markersStandAtTheServersStationsShifted() throws Exception {
		openMap();
		// the station reply has text before its '{'
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// The first dialog shown is the locating one, and its tip text is read from the dialog's
		// own view.
		assertEquals("正在定位…", text(dialogs.get(0).findViewById(R.id.dialog_view), R.id.tipTextView));
		// 31.2336 is the latitude of the location client's default position, so the map is centred
		// on the phone's fix.
		assertEquals(31.2336, map.getMapStatus().target.latitude, 1e-9);
		LatLng second = marker(1).getPosition();
		// Each station is moved by +0.0060 in latitude and +0.0065 in longitude, so the server's
		// 31.2294, 121.4731 lands at 31.2354, 121.4796.
		assertEquals(31.2294 + 0.0060, second.latitude, 1e-9);
		assertEquals(121.4731 + 0.0065, second.longitude, 1e-9);
		for (Overlay overlay : map.getOverlays()) {
			assertEquals(R.drawable.poiresult, ((Marker) overlay).getIcon().getResourceId());
		}
		// The station id rides in the marker's extra bundle as a string.
		assertEquals("2", marker(1).getExtraInfo().getString("id"));
	}

	@Test
	public void markerTapShowsTheStationAndMapTapHidesIt() throws Exception {
		openMap();
		View window = tap(marker(1));
		// Selecting a marker swaps its icon for the selected one, and the popup lists that
		// station's name, address, distance and two counts.
		assertEquals(R.drawable.poiresult_sel, marker(1).getIcon().getResourceId());
		assertEquals("人民广场站", text(window, R.id.baidu_map_pop_name));
		assertEquals("人民路258号", text(window, R.id.baidu_map_pop_address));
		assertEquals("251米", text(window, R.id.baidu_map_pop_distance));
		assertEquals("5", text(window, R.id.baidu_map_pop_canuser));
		assertEquals("15", text(window, R.id.baidu_map_pop_cannotuser));

		// A tap on bare map closes the popup and gives the marker back its normal icon.
		map.performMapClick(new LatLng(31.23, 121.47));
		assertNull(map.getInfoWindow());
		assertEquals(R.drawable.poiresult, marker(1).getIcon().getResourceId());
	}

	@Test
	public void countsReplyWithoutMarkupShowsWhole() throws Exception {
		openMap();
		// While this block is open, the count path answers a bare 7 with no markup, and the popup
		// shows it unchanged.
		try (AutoCloseable counts = serving("/station/more", "7")) {
			assertEquals("7", text(tap(marker(1)), R.id.baidu_map_pop_canuser));
		}
	}

	@Test
	public void stationWhoseCountsReplyIsEmptyStillShowsAndRoutes() throws Exception {
		openMap();
		View window = tap(marker(4));
		assertEquals("体育馆站", text(window, R.id.baidu_map_pop_name));
		// Station 4's count reply is empty, so the count field stays blank. A tap on the popup
		// still starts the route screen, with an empty canuser extra.
		assertEquals("", text(window, R.id.baidu_map_pop_canuser));
		map.getInfoWindow().performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("", intent.getStringExtra("canuser"));
		assertEquals("体育路77号", intent.getStringExtra("address"));
	}

	@Test
	public void locateButtonCentresOnTheNewFix() throws Exception {
		openMap();
		tap(marker(1));
		// The location client reads this property at each fix, so the next fix reports 31.2300,
		// 121.4750.
		System.setProperty("stub.location", "31.2300,121.4750");
		activity.findViewById(R.id.map_btn_locate).performClick();
		// The locating dialog comes back while the app waits for that fix.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		map.getInfoWindow().performClick();// no start for a route until the new fix
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Once the dialog closes, the map target matches the new fix, and the route extra "from"
		// carries it too.
		assertEquals(31.2300, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(121.4750, map.getMapStatus().target.longitude, 1e-9);
		map.getInfoWindow().performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertArrayEquals(new double[] { 31.2300, 121.4750 }, intent.getDoubleArrayExtra("from"), 1e-9);
	}

	@Test
	public void leavingBeforeTheFixStopsLocating() {
		ShadowChoreographer.setPaused(true);// keeps the clock short of the fix
		ActivityController<MapOverlayActivity> screen = Robolectric.buildActivity(MapOverlayActivity.class).setup();
		map = ((MapView) screen.get().findViewById(R.id.bmapView)).getMap();
		// The screen is destroyed before any fix arrives. Three idle seconds later the map still
		// has no location data, so locating ended with the screen.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(map.getLocationData());
	}

	@Test
	public void stationErrorPageLeavesTheMapWithoutMarkers() throws Exception {
		// With the station path answering an HTML error page, every dialog must still close and no
		// marker may be drawn.
		try (AutoCloseable page = serving("/station/list", "<html><body>502 Bad Gateway</body></html>")) {
			activity = openFromMenu("周边站点", MapOverlayActivity.class);
			waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		}
		assertEquals(0, ((MapView) activity.findViewById(R.id.bmapView)).getMap().getOverlays().size());
	}

	@Test
	public void routeScreenDrawsTheRouteAndItsListButtonHandsOnTheSteps() throws Exception {
		openMap();
		// Marker 2 is the third station in the reply, with counts 0 and 20 at 378 m.
		tap(marker(2));
		map.getInfoWindow().performClick();
		MapRoutePlanActivity route = startNext(MapRoutePlanActivity.class);
		View screen = route.getWindow().getDecorView();
		assertEquals("文化宫站", text(screen, R.id.routeplan_name));
		assertEquals("0", text(screen, R.id.routeplan_canuser));
		assertEquals("20", text(screen, R.id.routeplan_cannotuser));
		assertEquals("378米", text(screen, R.id.routeplan_distance));

		BaiduMap routeMap = ((MapView) route.findViewById(R.id.map)).getMap();
		// The walking route arrives as a single polyline. It starts at the fix, 31.2336, and ends
		// at the station's shifted latitude, 31.2251 + 0.0060 = 31.2311.
		waitFor(() -> routeMap.getOverlays().size() == 1);
		List<LatLng> way = ((Polyline) routeMap.getOverlays().get(0)).getPoints();
		assertEquals(31.2336, way.get(0).latitude, 1e-9);
		assertEquals(31.2251 + 0.0060, way.get(way.size() - 1).latitude, 1e-9);

		// Two presses of next show the second step in a popup that starts with the walking prefix,
		// and the map centres on that popup.
		route.findViewById(R.id.next).performClick();
		route.findViewById(R.id.next).performClick();
		TextView popup = (TextView) routeMap.getInfoWindow().getBitmapDescriptor().getView();
		String second = popup.getText().toString();
		assertTrue(second, second.startsWith("步行向"));
		assertEquals(routeMap.getInfoWindow().getPosition(), routeMap.getMapStatus().target);
		route.findViewById(R.id.pre).performClick();
		route.findViewById(R.id.pre).performClick();// stays on the first step

		// Switching to driving replaces the walking line with one new polyline. The list button
		// then passes on three driving steps and a three-digit distance in metres.
		route.findViewById(R.id.drive).performClick();
		waitFor(() -> routeMap.getOverlays().size() == 1);
		route.findViewById(R.id.map_btn_list).performClick();
		Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String[] steps = list.getStringArrayExtra("steps");
		assertEquals(3, steps.length);
		assertTrue(steps[0], steps[0].startsWith("驾车向"));
		assertTrue(list.getStringExtra("distance").matches("3\\d\\d米"));
	}

	@Test
	public void stepListShowsStartStepsAndEnd() {
		// The list screen is started directly with two steps and a 200 m total.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapRoutePlanListActivity.class)
				.putExtra("steps", new String[] { "步行向南前进120米", "步行向东前进80米" })
				.putExtra("distance", "200米");
		ListView list = (ListView) Robolectric.buildActivity(MapRoutePlanListActivity.class, intent)
				.setup().get().findViewById(R.id.routeplan_list);
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get("step_description"));
		}
		// The adapter puts a total-distance row before the steps and an arrival row after them, so
		// two steps give four rows. The first row gets the start icon and the last row the end
		// icon.
		assertArrayEquals(new String[] { "所需路程200米", "步行向南前进120米", "步行向东前进80米", "到达目的地" }, rows);
		assertEquals(R.drawable.icon_st, ((Map<?, ?>) list.getAdapter().getItem(0)).get("step_image_view"));
		assertEquals(R.drawable.icon_en, ((Map<?, ?>) list.getAdapter().getItem(3)).get("step_image_view"));
	}
}

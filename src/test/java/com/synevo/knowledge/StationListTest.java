/*
 * Drives the station list screen, a pull-down-only list of stations ordered by distance from the
 * phone's fix. Each row has two counts, fetched separately for its station. openList opens the
 * screen from the menu, and waitForRows waits until the rows and their counts are in. column reads
 * one field from every row on screen. Moving the fix through the stub.location property and then
 * pulling down re-sorts the list.
 */
package com.synevo.knowledge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.synevo.knowledge.activity.MapRoutePlanActivity;
import com.synevo.knowledge.activity.OverlayListActivity;
import com.synevo.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class StationListTest extends AppTestSupport {
	private PullToRefreshListView pull;
	private ListView list;

	private void openList() throws Exception {
		pull = (PullToRefreshListView) openFromMenu("站点列表", OverlayListActivity.class)
				.findViewById(R.id.search_bicycle_pullrefresh);
		list = pull.getRefreshableView();
		waitForRows();
	}

	/** Waits until every row shows and has its counts fetched (station 5's are empty). */
	private void waitForRows() throws Exception {
		// The check wants four non-empty counts, not five, because the fifth station's count reply
		// is empty. Waiting on the rows alone could read counts that are still blank.
		waitFor(() -> list.getChildCount() == 5 && java.util.Arrays.stream(column(R.id.search_bicycle_canuser))
				.filter(count -> !count.isEmpty()).count() == 4);
	}

	private String[] column(int id) {
		// Only laid-out children are read, so rows off screen would be missed. The tall screen
		// qualifier keeps all five on screen.
		String[] rows = new String[list.getChildCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = text(list.getChildAt(i), id);
		}
		return rows;
	}

	@Test
	public void rowsComeNearestFirstWithTheirCounts() throws Exception {
		openList();
		assertArrayEquals(new String[] { "市民中心站", "人民广场站", "文化宫站", "体育馆站", "火车站东站" },
				column(R.id.search_bicycle_name));
		// Distances run from the fix to each station in whole metres. The nearest station sits at
		// the fix itself, hence 0 m.
		assertArrayEquals(new String[] { "0米", "251米", "378米", "440米", "446米" }, column(R.id.search_bicycle_distance));
		// One station's count reply is empty, and its row shows blanks in both count columns.
		assertArrayEquals(new String[] { "12", "5", "0", "", "18" }, column(R.id.search_bicycle_canuser));
		assertArrayEquals(new String[] { "8", "15", "20", "", "2" }, column(R.id.search_bicycle_cannotuser));
	}

	@Test
	public void pullingLocatesAgainAndReorders() throws Exception {
		openList();
		// The next fix reports this new position. A 300-pixel pull downward shows the header with
		// its refreshing text. Once the header hides, the rows are sorted from the new position.
		System.setProperty("stub.location", "31.2250,121.4807");
		drag(pull, 100, 400);
		assertEquals(View.VISIBLE, pull.getChildAt(0).getVisibility());
		assertEquals("正在刷新…", text(pull.getChildAt(0), R.id.pull_to_refresh_text));
		waitFor(() -> pull.getChildAt(0).getVisibility() == View.GONE);
		waitForRows();
		assertEquals(1, pull.getRefreshType());
		assertArrayEquals(new String[] { "体育馆站", "文化宫站", "市民中心站", "人民广场站", "火车站东站" },
				column(R.id.search_bicycle_name));
	}

	@Test
	public void stationErrorPageLeavesTheListEmpty() throws Exception {
		try (AutoCloseable page = serving("/station/list", "<html><body>502 Bad Gateway</body></html>")) {
			list = ((PullToRefreshListView) openFromMenu("站点列表", OverlayListActivity.class)
					.findViewById(R.id.search_bicycle_pullrefresh)).getRefreshableView();
			// The adapter is set even when the reply is an error page, and it holds no rows.
			waitFor(() -> list.getAdapter() != null);
		}
		assertEquals(0, list.getCount());
	}

	@Test
	public void countsReplyWithoutMarkupShowsWhole() throws Exception {
		try (AutoCloseable counts = serving("/station/more", "7")) {
			list = ((PullToRefreshListView) openFromMenu("站点列表", OverlayListActivity.class)
					.findViewById(R.id.search_bicycle_pullrefresh)).getRefreshableView();
			// Every row shows the bare 7 as given, so the five rows join into 77777.
			waitFor(() -> list.getChildCount() == 5 && String.join("", column(R.id.search_bicycle_canuser)).equals("77777"));
		}
	}

	@Test
	public void rowTapHandsOnItsStation() throws Exception {
		openList();
		list.getChildAt(1).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MapRoutePlanActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("人民广场站", intent.getStringExtra("name"));
		assertEquals("人民路258号", intent.getStringExtra("address"));
		assertEquals("5", intent.getStringExtra("canuser"));
		assertEquals("15", intent.getStringExtra("cannotuser"));
		assertEquals("251米", intent.getStringExtra("distance"));
		// from is the phone's fix, and to is the station's shifted position: 31.2294 + 0.0060 and
		// 121.4731 + 0.0065.
		assertArrayEquals(new double[] { 31.2336, 121.4780 }, intent.getDoubleArrayExtra("from"), 1e-9);
		assertArrayEquals(new double[] { 31.2354, 121.4796 }, intent.getDoubleArrayExtra("to"), 1e-9);
	}

	@Test
	public void shortOrUpwardPullDoesNotReload() throws Exception {
		openList();
		// Comparing against this count shows that neither drag started a reload with its dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		drag(pull, 100, 140);// below the threshold
		drag(pull, 400, 100);// this list only pulls down
		// The header (child 0) and footer (child 2) both stay hidden, and the refresh type stays
		// 0.
		assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
		assertEquals(View.GONE, pull.getChildAt(2).getVisibility());
		assertEquals(0, pull.getRefreshType());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}

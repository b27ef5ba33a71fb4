/*
 * Drives the notices screen and the detail and about pages it opens. The screen is a
 * pull-to-refresh list whose first row is a picture carousel and whose other rows are notices.
 * openList opens it from the menu and waits for the first page, and titles reads the notice rows
 * on screen. The tall screen qualifier lets every row of a page be laid out, which matters because
 * the waits and titles count the list's children, not just its adapter rows. Dragging the list up
 * fetches the next page, and dragging it down reloads the first.
 */
package com.synevo.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.synevo.knowledge.activity.IntroductionActivity;
import com.synevo.knowledge.activity.NoticeInfoActivity;
import com.synevo.knowledge.activity.NoticeListActivity;
import com.synevo.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NoticeTest extends AppTestSupport {
	private PullToRefreshListView pull;
	private ListView list;

	private void openList() throws Exception {
		pull = (PullToRefreshListView) openFromMenu("通知公告", NoticeListActivity.class)
				.findViewById(R.id.search_notice_pullrefresh);
		list = pull.getRefreshableView();
		// The first page's five rows are the picture row and four notices. Both the adapter count
		// and the laid-out children must match before the tests read any views.
		waitFor(() -> list.getCount() == 5 && list.getChildCount() == 5);
	}

	/** The notice titles of the rows on screen, the picture row left out. */
	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only notice rows carry a title view, so this skips the picture row.
			if (list.getChildAt(i).findViewById(R.id.notice_title) != null) {
				titles.add(text(list.getChildAt(i), R.id.notice_title));
			}
		}
		return titles;
	}

	@Test
	public void firstPageShowsThePicturesThenTheNotices() throws Exception {
		openList();
		View pictures = list.getChildAt(0);
		ViewPager pager = (ViewPager) pictures.findViewById(R.id.notice_slideshowView);
		// The pager has five pages for three dot indicators, and the caption shows the first
		// picture's title.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) pictures.findViewById(R.id.notice_image_viewGroup)).getChildCount());
		assertEquals("冬季运营时间调整", text(pictures, R.id.notice_image_title));
		assertEquals(List.of("新增站点开通", "系统维护通知", "文明骑行倡议", "热线服务时间"), titles());
		assertEquals("2026-11-30 09:00:00", text(list.getChildAt(1), R.id.notice_date));
		// The first notice row shows its picture, while the second row hides its picture view.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.notice_image).getVisibility());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.notice_image).getVisibility());
		ImageView image = (ImageView) list.getChildAt(1).findViewById(R.id.notice_image);
		waitFor(() -> image.getDrawable().getIntrinsicWidth() == 160);// the picture, no longer the blank
	}

	@Test
	public void noticeOfAnotherTypeShowsAsText() throws Exception {
		// The reply holds one notice of type 4 and no pictures. The list therefore holds a single
		// row with no picture row, and that row hides its image.
		try (AutoCloseable page = serving("/notice/list", "{\"result_code\":\"0\",\"json_data\":{\"total_record\":\"1\","
				+ "\"page\":\"1\",\"image_data_array\":[],\"data_array\":[{\"notice_id\":\"v1\",\"notice_type\":\"4\","
				+ "\"notice_date\":\"2026-12-01 08:00:00\",\"notice_title\":\"站点调整\",\"notice_abstract\":\"见详情\"}]}}")) {
			list = ((PullToRefreshListView) openFromMenu("通知公告", NoticeListActivity.class)
					.findViewById(R.id.search_notice_pullrefresh)).getRefreshableView();
			waitFor(() -> list.getChildCount() == 1);
		}
		assertEquals(List.of("站点调整"), titles());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.notice_image).getVisibility());
	}

	@Test
	public void rowsAndPicturesOpenTheirNotice() throws Exception {
		openList();
		// Child 2 is the second notice, so the detail page takes that notice's title and loads its
		// page by id.
		list.getChildAt(2).performClick();
		NoticeInfoActivity notice = startNext(NoticeInfoActivity.class);
		assertEquals("系统维护通知", text(notice.getWindow().getDecorView(), R.id.custom_title_text));
		WebView page = (WebView) notice.findViewById(R.id.notice_info_webview);
		assertEquals("http://127.0.0.1:18345/notice/n2.html", shadowOf(page).getLastLoadedUrl());

		View picture = ((ViewPager) list.getChildAt(0).findViewById(R.id.notice_slideshowView)).getChildAt(0);
		// Each carousel page keeps its notice map as the view's tag. A click starts the detail
		// screen with that notice's id and title, which is one of the three picture notices.
		Map<?, ?> shown = (Map<?, ?>) picture.getTag();
		picture.performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(List.of("p1", "p2", "p3").contains(intent.getStringExtra("notice_id")));
		assertEquals(shown.get("notice_id"), intent.getStringExtra("notice_id"));
		assertEquals(shown.get("notice_title"), intent.getStringExtra("notice_title"));
	}

	@Test
	public void pullingUpAddsTheNextPageAndDownReloadsTheFirst() throws Exception {
		openList();
		// Dragging from 800 to 300 moves upward, which sets refresh type 2 and appends the next
		// page. Three more notices make eight rows.
		drag(pull, 800, 300);
		assertEquals(2, pull.getRefreshType());
		waitFor(() -> list.getCount() == 8 && list.getChildCount() == 8);
		assertEquals(List.of("新增站点开通", "系统维护通知", "文明骑行倡议", "热线服务时间", "办卡网点调整", "站点临时调整",
				"节假日运营安排"), titles());

		// Dragging downward sets refresh type 1 and replaces the list with the first page again.
		drag(pull, 300, 800);
		assertEquals(1, pull.getRefreshType());
		waitFor(() -> list.getCount() == 5 && list.getChildCount() == 5);
		assertEquals(List.of("新增站点开通", "系统维护通知", "文明骑行倡议", "热线服务时间"), titles());
	}

	@Test
	public void refusedPageLeavesTheListAsItWas() throws Exception {
		openList();
		drag(pull, 800, 300);
		waitFor(() -> list.getCount() == 8 && list.getChildCount() == 8);
		drag(pull, 800, 300);// there is no third page: the server answers result_code "1"
		// Child 2 of the pull view is the footer. Once it hides, the refused page has been
		// handled, and the eight rows and their last title are unchanged.
		waitFor(() -> pull.getChildAt(2).getVisibility() == View.GONE);
		assertEquals(8, list.getCount());
		assertEquals("节假日运营安排", titles().get(6));
	}

	@Test
	public void aboutPageLoadsInTheWebView() {
		IntroductionActivity about = openFromMenu("关于我们", IntroductionActivity.class);
		WebView page = (WebView) about.findViewById(R.id.introduction_webview);
		assertEquals("http://127.0.0.1:18345/notice/about.html", shadowOf(page).getLastLoadedUrl());
		// The return button finishes the about screen.
		about.findViewById(R.id.introduction_title_returnback_bt).performClick();
		assertTrue(about.isFinishing());
	}
}

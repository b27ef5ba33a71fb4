/*
 * Shows route planning from a start point to a destination on a map, with the station details from
 * the launching intent shown above it. onCreate reads both points from the intent, sets up the map
 * and buttons and starts a walking search. The drive, transit and walk buttons call
 * searchButtonProcess, which clears the previous route and starts an asynchronous search. The
 * matching result callback draws the first route line through showRoute. The fields route,
 * nodeIndex, nodeLocation and nodeTitle are shared by the step buttons (nodeClick), the step list
 * (showStepList) and readStep, which fills the last two from one step.
 */
package com.synevo.knowledge.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.synevo.knowledge.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线规划：从"from"到"to"（站点）的驾车、公交、步行路线
 * 
 */
public class MapRoutePlanActivity extends Activity implements OnGetRoutePlanResultListener
{
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private RoutePlanSearch mSearch;
	private PlanNode stNode, enNode;
	/**
	 * Stays null between a new search and its result, so the step buttons and the list button do
	 * nothing while a search is pending or after a failed search.
	 */
	private RouteLine<?> route;//当前路线
	/**
	 * Step navigation starts at -1, so the first press of next shows step 0.
	 */
	private int nodeIndex = -1;//当前步骤，-1为未选
	private LatLng nodeLocation;
	private String nodeTitle;
	private TextView popupText;//步骤说明气泡
	private Button mBtnPre, mBtnNext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Runs before setContentView because the layout contains the MapView, and the SDK has to
		// be initialised before that view is created.
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.knowledge_map_routeplan);

		//站点信息
		Intent intent = getIntent();
		((TextView)findViewById(R.id.routeplan_name)).setText(intent.getStringExtra("name"));
		((TextView)findViewById(R.id.routeplan_canuser)).setText(intent.getStringExtra("canuser"));
		((TextView)findViewById(R.id.routeplan_cannotuser)).setText(intent.getStringExtra("cannotuser"));
		((TextView)findViewById(R.id.routeplan_address)).setText(intent.getStringExtra("address"));
		((TextView)findViewById(R.id.routeplan_distance)).setText(intent.getStringExtra("distance"));

		// Each array is read as latitude at index 0 and longitude at index 1. Both extras must be
		// present with at least two elements, or the indexing below throws.
		double[] from = intent.getDoubleArrayExtra("from");
		double[] to = intent.getDoubleArrayExtra("to");
		LatLng start = new LatLng(from[0], from[1]);
		stNode = PlanNode.withLocation(start);
		enNode = PlanNode.withLocation(new LatLng(to[0], to[1]));

		mMapView = (MapView)findViewById(R.id.map);
		mBaiduMap = mMapView.getMap();
		// Centres the map on the start point at zoom 16 before any route has been drawn.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(start).zoom(16).build()));
		// Never shown as a normal view; nodeClick renders it to a bitmap for the info window that
		// marks the current step.
		popupText = new TextView(this);
		popupText.setBackgroundResource(R.drawable.popup);
		mMapView.addView(popupText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mBtnPre = (Button)findViewById(R.id.pre);
		mBtnNext = (Button)findViewById(R.id.next);
		// Both step buttons stay hidden until showRoute has a route to step through.
		mBtnPre.setVisibility(View.INVISIBLE);
		mBtnNext.setVisibility(View.INVISIBLE);

		View.OnClickListener searchListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchButtonProcess(v);
			}
		};
		// All three mode buttons share one listener, and searchButtonProcess picks the mode from
		// the view id.
		findViewById(R.id.drive).setOnClickListener(searchListener);
		findViewById(R.id.transit).setOnClickListener(searchListener);
		findViewById(R.id.walk).setOnClickListener(searchListener);
		View.OnClickListener nodeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nodeClick(v);
			}
		};
		mBtnPre.setOnClickListener(nodeListener);
		mBtnNext.setOnClickListener(nodeListener);
		findViewById(R.id.map_btn_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStepList();
			}
		});

		// Results arrive later through the three onGet…RouteResult callbacks of this activity,
		// because it registers itself as the listener.
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		//默认步行路线
		searchButtonProcess(findViewById(R.id.walk));
	}

	//按所选方式搜索路线
	public void searchButtonProcess(View v) {
		// The state is reset before the new search, so steps from the previous mode cannot be
		// navigated while the new result is pending. If the search fails, the buttons stay hidden.
		route = null;
		nodeIndex = -1;
		mBtnPre.setVisibility(View.INVISIBLE);
		mBtnNext.setVisibility(View.INVISIBLE);
		// Removes the previous polyline and any info window from the map.
		mBaiduMap.clear();
		if (v.getId() == R.id.drive) {
			mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
		} else if (v.getId() == R.id.transit) {
			mSearch.transitSearch(new TransitRoutePlanOption().from(stNode).to(enNode));
		} else {
			// Any view other than the drive and transit buttons falls through to a walking search,
			// including the default call in onCreate.
			mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if (found(result)) {
			// Only the first of the returned route lines is used.
			showRoute(result.getRouteLines().get(0));
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		if (found(result)) {
			showRoute(result.getRouteLines().get(0));
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (found(result)) {
			showRoute(result.getRouteLines().get(0));
		}
	}

	private boolean found(SearchResult result) {
		// A null result and every error code are handled the same way: a short toast, and no route
		// is drawn.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	//在地图上画出路线
	private void showRoute(RouteLine<?> line) {
		route = line;
		nodeIndex = -1;
		List<LatLng> points = new ArrayList<LatLng>();
		// The waypoints of every step are joined in step order, so one polyline covers the whole
		// route.
		for (RouteStep step : line.getAllStep()) {
			points.addAll(step.getWayPoints());
		}
		mBaiduMap.addOverlay(new PolylineOptions().points(points));
		mBtnPre.setVisibility(View.VISIBLE);
		mBtnNext.setVisibility(View.VISIBLE);
	}

	//上一步、下一步：移到该步骤并显示其说明
	public void nodeClick(View v) {
		if (route == null || route.getAllStep() == null) {
			return;
		}
		if (v.getId() == R.id.next) {
			// The index is bounded on both sides. With 3 steps, next moves -1→0→1→2 and then stops
			// at 2. Previous stops at 0, so it never returns to the unselected -1.
			if (nodeIndex >= route.getAllStep().size() - 1) {
				return;
			}
			nodeIndex++;
		} else {
			if (nodeIndex <= 0) {
				return;
			}
			nodeIndex--;
		}
		// readStep sets nodeLocation and nodeTitle for the chosen step. The map then recentres
		// there, and the popup text is set before fromView copies it to a bitmap, so the info
		// window shows the new instruction.
		readStep(route.getAllStep().get(nodeIndex));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));
		popupText.setText(nodeTitle);
		mBaiduMap.showInfoWindow(new InfoWindow(BitmapDescriptorFactory.fromView(popupText), nodeLocation, 0, null));
	}

	//读取步骤的起点和说明
	private void readStep(RouteStep step) {
		// A step that is none of the three types leaves nodeLocation and nodeTitle at their
		// previous values.
		if (step instanceof DrivingRouteLine.DrivingStep) {
			nodeLocation = ((DrivingRouteLine.DrivingStep)step).getEntrance().getLocation();
			nodeTitle = ((DrivingRouteLine.DrivingStep)step).getInstructions();
		} else if (step instanceof TransitRouteLine.TransitStep) {
			nodeLocation = ((TransitRouteLine.TransitStep)step).getEntrance().getLocation();
			nodeTitle = ((TransitRouteLine.TransitStep)step).getInstructions();
		} else if (step instanceof WalkingRouteLine.WalkingStep) {
			nodeLocation = ((WalkingRouteLine.WalkingStep)step).getEntrance().getLocation();
			nodeTitle = ((WalkingRouteLine.WalkingStep)step).getInstructions();
		}
	}

	//路线步骤列表
	private void showStepList() {
		if (route == null) {
			return;
		}
		// Each instruction is collected by passing the step through readStep. This leaves
		// nodeTitle and nodeLocation at the last step's values. nodeClick calls readStep again
		// before it uses them, so step navigation is not affected.
		List<? extends RouteStep> allStep = route.getAllStep();
		String[] steps = new String[allStep.size()];
		for (int i = 0; i < steps.length; i++) {
			readStep(allStep.get(i));
			steps[i] = nodeTitle;
		}
		Intent intent = new Intent(this, MapRoutePlanListActivity.class);
		intent.putExtra("steps", steps);
		// The route distance is sent as metres with the unit appended, for example 1250 becomes
		// "1250米".
		intent.putExtra("distance", route.getDistance() + "米");
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView has to be told about the activity's pause, resume and destroy, because it
		// does not track the lifecycle on its own.
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		// The search object is released before the map view, and both are released before the
		// activity's own teardown.
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}

	public void titleReturnbackClick(View v){
		this.finish();
	}
}

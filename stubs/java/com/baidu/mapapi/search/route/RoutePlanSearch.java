// Stand-in for the Baidu route search (not served by any registry here; the real one asks a server):
// it builds the route from the start and the end it is given: the straight way between them in
// LEGS equal steps, each step's length and compass direction and the route's length computed
// from the two points. The result reaches the listener on the main thread, as the real one does.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public class RoutePlanSearch {
	static final int LEGS = 3;
	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		plan(option, result, new DrivingRouteLine(), DrivingRouteLine.DrivingStep::new, "驾车");
		handler.post(() -> listener.onGetDrivingRouteResult(result));
		return true;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = new TransitRouteResult();
		plan(option, result, new TransitRouteLine(), TransitRouteLine.TransitStep::new, "乘车");
		handler.post(() -> listener.onGetTransitRouteResult(result));
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult();
		plan(option, result, new WalkingRouteLine(), WalkingRouteLine.WalkingStep::new, "步行");
		handler.post(() -> listener.onGetWalkingRouteResult(result));
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	private static <S extends RouteStep, L extends RouteLine<S>> void plan(PlanOption<?> option,
			PlanResult<L> result, L line, Supplier<S> newStep, String way) {
		if (option.from == null || option.to == null) {
			return;
		}
		List<S> steps = new ArrayList<S>();
		int distance = 0;
		for (int i = 0; i < LEGS; i++) {
			LatLng start = between(option.from.location, option.to.location, (double) i / LEGS);
			LatLng end = between(option.from.location, option.to.location, (double) (i + 1) / LEGS);
			int length = (int) Math.round(DistanceUtil.getDistance(start, end));
			S step = newStep.get();
			step.setEntrance(RouteNode.location(start));
			step.setWayPoints(Arrays.asList(start, end));
			step.setInstructions(way + "向" + direction(start, end) + "前进" + length + "米");
			steps.add(step);
			distance += length;
		}
		line.setSteps(steps);
		line.setDistance(distance);
		result.routeLines.add(line);
		result.error = SearchResult.ERRORNO.NO_ERROR;
	}

	private static LatLng between(LatLng from, LatLng to, double part) {
		return new LatLng(from.latitude + (to.latitude - from.latitude) * part,
				from.longitude + (to.longitude - from.longitude) * part);
	}

	private static String direction(LatLng from, LatLng to) {
		double east = (to.longitude - from.longitude) * Math.cos(Math.toRadians(from.latitude));
		double bearing = Math.toDegrees(Math.atan2(east, to.latitude - from.latitude));
		return DIRECTIONS[(int) Math.round((bearing + 360) / 45) % 8];
	}
}

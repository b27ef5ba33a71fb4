// Stand-in for the Baidu route search (not served by any registry here; the real one asks a server):
// a route: its steps and its length in metres.
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {
	private List<T> steps;
	private int distance;

	public List<T> getAllStep() {
		return steps;
	}

	public void setSteps(List<T> steps) {
		this.steps = steps;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}

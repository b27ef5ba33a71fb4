// Stand-in for the Baidu route search (not served by any registry here; the real one asks a server):
// one step of a route: where it starts, the way it takes and what to do.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteStep {
	private RouteNode entrance;
	private List<LatLng> wayPoints;
	private String instructions;

	public RouteNode getEntrance() {
		return entrance;
	}

	public void setEntrance(RouteNode entrance) {
		this.entrance = entrance;
	}

	public List<LatLng> getWayPoints() {
		return wayPoints;
	}

	public void setWayPoints(List<LatLng> wayPoints) {
		this.wayPoints = wayPoints;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}
}

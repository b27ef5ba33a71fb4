// Stand-in for the Baidu route search (not served by any registry here; the real one asks a server):
// a point of a route.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {
	private LatLng location;

	public static RouteNode location(LatLng location) {
		RouteNode node = new RouteNode();
		node.location = location;
		return node;
	}

	public LatLng getLocation() {
		return location;
	}
}

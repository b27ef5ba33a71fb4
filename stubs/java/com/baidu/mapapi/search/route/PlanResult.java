// Stand-in for the Baidu route search (not served by any registry here; the real one asks a server):
// what the three ways of searching give back: the routes found.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

abstract class PlanResult<L> extends SearchResult {
	final List<L> routeLines = new ArrayList<L>();

	public List<L> getRouteLines() {
		return routeLines;
	}
}

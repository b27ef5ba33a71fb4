// Stand-in for the Baidu route search (not served by any registry here; the real one asks a server):
// what a driving search found.
package com.baidu.mapapi.search.route;

public class DrivingRouteResult extends PlanResult<DrivingRouteLine> {
}

// Stand-in for the Baidu route search (not served by any registry here; the real one asks a server):
// what a transit search found.
package com.baidu.mapapi.search.route;

public class TransitRouteResult extends PlanResult<TransitRouteLine> {
}

// Stand-in for the Baidu route search (not served by any registry here; the real one asks a server):
// a transit search's start and end.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption extends PlanOption<TransitRoutePlanOption> {
}

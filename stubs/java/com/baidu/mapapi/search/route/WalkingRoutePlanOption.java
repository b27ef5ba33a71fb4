// Stand-in for the Baidu route search (not served by any registry here; the real one asks a server):
// a walking search's start and end.
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption extends PlanOption<WalkingRoutePlanOption> {
}

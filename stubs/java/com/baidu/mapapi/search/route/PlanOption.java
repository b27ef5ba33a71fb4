// Stand-in for the Baidu route search (not served by any registry here; the real one asks a server):
// what the three ways of searching share: a start and an end.
package com.baidu.mapapi.search.route;

abstract class PlanOption<O extends PlanOption<O>> {
	PlanNode from;
	PlanNode to;

	@SuppressWarnings("unchecked")
	public O from(PlanNode from) {
		this.from = from;
		return (O) this;
	}

	@SuppressWarnings("unchecked")
	public O to(PlanNode to) {
		this.to = to;
		return (O) this;
	}
}

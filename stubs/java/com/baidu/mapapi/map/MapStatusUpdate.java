// Stand-in for the Baidu map SDK (not served by any registry here; the real map is a renderer):
// a change of the map's status.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	private final MapStatus change;

	MapStatusUpdate(MapStatus change) {
		this.change = change;
	}

	MapStatus applyTo(MapStatus current) {
		return new MapStatus(change.target != null ? change.target : current.target,
				Float.isNaN(change.zoom) ? current.zoom : change.zoom);
	}
}

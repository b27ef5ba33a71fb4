// Stand-in for the Baidu map SDK (not served by any registry here; the real map is a renderer):
// where the map looks and how near.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static class Builder {
		private LatLng target;
		private float zoom = Float.NaN;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		/** What the builder leaves unset is kept from the map's status when it is applied. */
		public MapStatus build() {
			return new MapStatus(target, zoom);
		}
	}
}

// Stand-in for the Baidu map SDK (not served by any registry here; the real map is a renderer):
// the window shown over a point of the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final BitmapDescriptor bitmapDescriptor;
	private final LatLng position;
	private final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset,
			OnInfoWindowClickListener listener) {
		this.bitmapDescriptor = bitmapDescriptor;
		this.position = position;
		this.listener = listener;
	}

	public BitmapDescriptor getBitmapDescriptor() {
		return bitmapDescriptor;
	}

	public LatLng getPosition() {
		return position;
	}

	/** Acts as a tap on the window. */
	public void performClick() {
		if (listener != null) {
			listener.onInfoWindowClick();
		}
	}
}

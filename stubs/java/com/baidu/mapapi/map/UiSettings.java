// Stand-in for the Baidu map SDK (not served by any registry here; the real map is a renderer):
// which gestures and controls the map allows.
package com.baidu.mapapi.map;

public class UiSettings {
	boolean overlookingGesturesEnabled = true;
	boolean rotateGesturesEnabled = true;
	boolean compassEnabled = true;

	public void setOverlookingGesturesEnabled(boolean enabled) {
		overlookingGesturesEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}

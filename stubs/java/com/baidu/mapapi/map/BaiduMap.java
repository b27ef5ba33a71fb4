// Stand-in for the Baidu map SDK (not served by any registry here; the real map is a renderer):
// it keeps what the app hands it (overlays, status, location data, the info window, listeners)
// so that a run can see it, and acts as a tap on a marker or on the map through the app's
// listeners.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi mapPoi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final UiSettings uiSettings = new UiSettings();
	/** Overlays may be added from a background task, as the app loads its markers. */
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private MapStatus mapStatus = new MapStatus(null, 12f);
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private InfoWindow infoWindow;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public MyLocationData getLocationData() {
		return myLocationData;
	}

	public void clear() {
		overlays.clear();
		hideInfoWindow();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	/** A window made from a view that the app added to the MapView shows that view. */
	public void showInfoWindow(InfoWindow infoWindow) {
		hideInfoWindow();
		this.infoWindow = infoWindow;
		setVisibility(infoWindow, View.VISIBLE);
	}

	public void hideInfoWindow() {
		setVisibility(infoWindow, View.GONE);
		infoWindow = null;
	}

	private static void setVisibility(InfoWindow infoWindow, int visibility) {
		if (infoWindow != null && infoWindow.getBitmapDescriptor().getView() != null) {
			infoWindow.getBitmapDescriptor().getView().setVisibility(visibility);
		}
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** Acts as a tap on a marker: the app's listener first, as the real map does. */
	public void performMarkerClick(Marker marker) {
		if (markerClickListener != null) {
			markerClickListener.onMarkerClick(marker);
		}
	}

	/** Acts as a tap on the map where no marker stands. */
	public void performMapClick(LatLng latLng) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(latLng);
		}
	}
}

/*
 * Shows bicycle stations as markers on a Baidu map and fills a pop-up for a tapped marker.
 * initBicycleListData downloads the station list, adds one marker per station tagged with its id,
 * and stores the station's fields in the caller's dataMap under that id. initBicycleMoreData adds
 * two extra texts for one station, and MarkClickBaiduMap finds a station through the marker's id
 * to fill popView and build an InfoWindow. The class has no fields, so dataMap, owned by the
 * caller, is the only state the methods share. The list must be loaded before the other two
 * methods can act on a station.
 */
package com.synevo.knowledge.service;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.synevo.knowledge.R;
import com.synevo.knowledge.util.ConstantUtil;
import com.synevo.knowledge.util.CustomerHttpClient;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapOverlayService {

	/**
	 * The holder class, and with it the instance, is initialized on the first getInstance call,
	 * and class initialization runs it once.
	 */
	static class SingletonHolder {
		static MapOverlayService instance = new MapOverlayService();
	}

	public static MapOverlayService getInstance() {
		return SingletonHolder.instance;
	}
	
	
	/**
	 * Returns mInfoWindow unchanged when the marker's id is empty or not in dataMap; otherwise
	 * writes each present field into popView and builds a new window from it. The distance to
	 * localLatLng is recomputed on each tap. The shown text, a whole number plus a unit suffix,
	 * replaces the "distance" entry.
	 */
	public InfoWindow MarkClickBaiduMap(Marker marker,Map<String,Map<String,Object>> dataMap,View popView,InfoWindow mInfoWindow,LatLng localLatLng,InfoWindow.OnInfoWindowClickListener listener){
		TextView baidu_map_pop_name,baidu_map_pop_address,baidu_map_pop_distance,baidu_map_pop_canuser,baidu_map_pop_cannotuser;
		// The id comes from the Bundle that initBicycleListData attaches to each marker.
		String key = marker.getExtraInfo().getString("id");
		if(key!=null && !"".equals(key) && dataMap.containsKey(key) && dataMap.get(key)!=null){
			LatLng ll = marker.getPosition();
			Map<String,Object> _data = dataMap.get(key);
			if(_data.containsKey("name")){
				baidu_map_pop_name = (TextView)popView.findViewById(R.id.baidu_map_pop_name);
				baidu_map_pop_name.setText(String.valueOf(_data.get("name")));
			}
			if(_data.containsKey("address")){
				baidu_map_pop_address = (TextView)popView.findViewById(R.id.baidu_map_pop_address);
				baidu_map_pop_address.setText(String.valueOf(_data.get("address")));
			}
			if(_data.containsKey("baidu_LatLng")){
				baidu_map_pop_distance = (TextView)popView.findViewById(R.id.baidu_map_pop_distance);
				LatLng baidu_LatLng = (LatLng) dataMap.get(key).get("baidu_LatLng");
				
				baidu_map_pop_distance.setText(new BigDecimal(DistanceUtil.getDistance(localLatLng, baidu_LatLng)).intValue()+"米");
				_data.put("distance", baidu_map_pop_distance.getText().toString());
			}
			String canuser = String.valueOf(_data.get("canuser"));
			if(canuser!=null && !"".equals(canuser)){
				baidu_map_pop_canuser = (TextView)popView.findViewById(R.id.baidu_map_pop_canuser);
				baidu_map_pop_canuser.setText(canuser);
			}
			String cannotuser = String.valueOf(_data.get("cannotuser"));
			if(cannotuser!=null && !"".equals(cannotuser)){
				baidu_map_pop_cannotuser = (TextView)popView.findViewById(R.id.baidu_map_pop_cannotuser);
				baidu_map_pop_cannotuser.setText(cannotuser);
			}
		    // fromView renders popView as it is at this point, so every text must be set before
		    // this line; -20 is the vertical offset from the marker position.
		    mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popView), ll, -20,	listener);
		}
		return mInfoWindow;
	}
	
	/**
	 * Shifts each station's lat and lng by ConstantUtil._addlat and _addlng before placing its
	 * marker. A repeated id adds another marker but replaces the earlier entry in dataMap. A JSON
	 * error ends the loop, keeping the markers and entries added before it.
	 */
	public void initBicycleListData(BaiduMap mBaiduMap,Map<String,Map<String,Object>> dataMap){
		try {
			String json = CustomerHttpClient.post(ConstantUtil.http_url, null);
			if (json != null && !"".equals(json) && json.contains("{")) {
				json = json.substring(json.indexOf("{"), json.length());
				JSONObject result = new JSONObject(json);
				JSONArray station = result.getJSONArray("station");
				for (int i = 0, j = station.length(); i < j; i++) {
					JSONObject _data = station.getJSONObject(i);
					Map<String, Object> data_map = new HashMap<String, Object>();
					String id = _data.getString("id");
					data_map.put("id", id);
					String name = _data.getString("name");
					data_map.put("name", name);
					double lat = _data.getDouble("lat");
					lat = new BigDecimal(ConstantUtil._addlat).add(new BigDecimal(lat)).doubleValue();
					data_map.put("lat", lat);
					double lng = _data.getDouble("lng");
					lng = new BigDecimal(ConstantUtil._addlng).add(new BigDecimal(lng)).doubleValue();
					data_map.put("lng", lng);
					String address = _data.getString("address");
					data_map.put("address", address);
					LatLng baidu_LatLng = new LatLng(lat, lng);						
					data_map.put("baidu_LatLng", baidu_LatLng);
					// zIndex 5 sets the marker's drawing order among overlays.
					OverlayOptions overlayOptions = new MarkerOptions().position(baidu_LatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.poiresult)).zIndex(5);
					Overlay overlay = mBaiduMap.addOverlay(overlayOptions);
					Bundle extraInfo = new Bundle();
					extraInfo.putString("id", id);
					overlay.setExtraInfo(extraInfo);
					dataMap.put(id, data_map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * id must already be in dataMap, because both texts are stored into its entry. The two
	 * requests differ only in flag: 1 for canuser, 2 for cannotuser. A null or empty reply is
	 * stored as it came.
	 */
	public void initBicycleMoreData(String id,Map<String,Map<String,Object>> dataMap){
		Map<String,Object> _data = dataMap.get(id);
		String canuser = CustomerHttpClient.post(ConstantUtil.http_more_url + "?id="+id+"&flag=1", null);
		if (canuser != null && !"".equals(canuser)) {
			// Keeps the text between the first '>' and the next '<'; a reply without them is kept
			// whole.
			canuser = canuser.substring(canuser.indexOf(">") + 1,canuser.length());
			canuser = canuser.substring(0, canuser.contains("<") ? canuser.indexOf("<") : canuser.length());
		}
		String cannotuser = CustomerHttpClient.post(ConstantUtil.http_more_url + "?id="+id+"&flag=2", null);
		if (cannotuser != null && !"".equals(cannotuser)) {
			cannotuser = cannotuser.substring(cannotuser.indexOf(">") + 1, cannotuser.length());
			cannotuser = cannotuser.substring(0, cannotuser.contains("<") ? cannotuser.indexOf("<") : cannotuser.length());
		}
		_data.put("canuser", canuser);
		_data.put("cannotuser", cannotuser);
	}
	
}

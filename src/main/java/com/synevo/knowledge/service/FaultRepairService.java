/*
 * Finds the device's position with the Baidu location client, then loads the station list in the
 * background and fills the given spinner with station names, preselecting the station nearest that
 * position. init starts locating and shows a wait dialog. The listener acts only on the first fix:
 * it stops the client, swaps to a second dialog and starts the list task, whose onPostExecute
 * fills the spinner and closes that dialog. localLatLng is shared: it holds ConstantUtil.cenpt
 * until the fix replaces it, and getBicycleListData reads it for distances. faultRepairPost is
 * separate: it sends a form and reduces the reply to a result code and message.
 */
package com.synevo.knowledge.service;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.synevo.knowledge.R;
import com.synevo.knowledge.util.ConstantUtil;
import com.synevo.knowledge.util.CustomerHttpClient;
import com.synevo.knowledge.util.DialogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaultRepairService {
	private Activity activity;
	private String loading_bicycle_data_text,loading_baidumap_local_text;
	private Dialog baidumap_local_dialog,bicycle_data_dialog;
	private LocationClient mLocClient;
	private MyLocationListenner myLocListener = new MyLocationListenner();
	/**
	 * Makes the listener act on only the first non-null fix; later callbacks are ignored.
	 */
	private boolean isFirstLoc = true;
	public LatLng localLatLng;
	private Spinner bicycle_site_spinner;
	public FaultRepairService(Activity activity,Spinner bicycle_site_spinner){
		this.activity = activity;
		this.bicycle_site_spinner = bicycle_site_spinner;
		
	}
	
	/**
	 * Must run before destroy, which stops the client created here. localLatLng is public, so
	 * readers see ConstantUtil.cenpt until the first fix replaces it.
	 */
	public void init() {
		SDKInitializer.initialize(activity.getApplicationContext());
		localLatLng = ConstantUtil.cenpt;
		mLocClient = new LocationClient(activity.getApplicationContext());
		mLocClient.registerLocationListener(myLocListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");
		// Requests a fix every 1000 ms; the listener stops the client after the first usable one.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		loading_baidumap_local_text = activity.getString(R.string.loading_baidumap_local_text);
		baidumap_local_dialog = DialogUtil.createLoadingDialog(activity, loading_baidumap_local_text);
		// Stays up until the listener's first fix dismisses it.
		baidumap_local_dialog.show();
	}
	
	/** Stops locating when the screen closes, before or after its fix. */
	public void destroy() {
		mLocClient.stop();
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			try{
				if (location != null && isFirstLoc) {
					isFirstLoc = false;
					localLatLng = new LatLng(location.getLatitude(), location.getLongitude());
					mLocClient.stop();
			
					// The location dialog closes before the list dialog opens, and the task starts
					// last because its onPostExecute dismisses the new dialog.
					baidumap_local_dialog.dismiss();
					loading_bicycle_data_text = activity.getString(R.string.loading_text);
					bicycle_data_dialog = DialogUtil.createLoadingDialog(activity, loading_bicycle_data_text);
					bicycle_data_dialog.show();
					new getBicycleListDataTask().execute();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {}
	}
	
	/**
	 * Runs on the task's background thread; a null reply or one with no '{' leaves data_list empty,
	 * and a JSON error keeps the stations parsed before it.
	 */
	public void getBicycleListData(List<Map<String, Object>> data_list){
		try {
			String json = CustomerHttpClient.post(ConstantUtil.http_url, null);
			if (json != null && !"".equals(json) && json.contains("{")) {
				// Skips any leading text before the first brace.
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
					// Shifts the latitude by ConstantUtil._addlat and, below, the longitude by
					// _addlng. Adding as BigDecimal and converting back gives the nearest double
					// to the exact sum.
					lat = new BigDecimal(ConstantUtil._addlat).add(new BigDecimal(lat)).doubleValue();
					double lng = _data.getDouble("lng");
					lng = new BigDecimal(ConstantUtil._addlng).add(new BigDecimal(lng)).doubleValue();
					data_map.put("lng", lng);
					String address = _data.getString("address");
					data_map.put("address", address);
					LatLng baidu_LatLng = new LatLng(lat, lng);						
					data_map.put("baidu_LatLng", baidu_LatLng);
					// Distance from localLatLng is truncated toward zero, so 153.8 becomes 153. It
					// is stored as an Integer that onPostExecute reads back.
					data_map.put("distance", new BigDecimal(DistanceUtil.getDistance(localLatLng, baidu_LatLng)).intValue());
					data_list.add(data_map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends each entry of postData as a form field and returns both result_code and result_msg.
	 * They hold the server's values when its JSON reply has both. Otherwise they hold "1" and a
	 * fixed error message, including for an empty reply, bad JSON or a missing key.
	 */
	public Map<String,String> faultRepairPost(Map<String,String> postData){
		Map<String,String> returnMap = new HashMap<String, String>();
		List<NameValuePair> formparams = new ArrayList<NameValuePair>(); 
		for (Map.Entry<String, String> entry : postData.entrySet()) {  
			formparams.add(new BasicNameValuePair(entry.getKey(),entry.getValue())); 
		}
		try {
			String json = CustomerHttpClient.postArray(ConstantUtil.http_fault_repair_url, formparams);
			if (json != null && !"".equals(json)) {
				JSONObject result = new JSONObject(json);
				returnMap.put("result_code", result.getString("result_code"));
				returnMap.put("result_msg", result.getString("result_msg"));
			}else{
				returnMap.put("result_code", "1");
				returnMap.put("result_msg", "接口异常!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			returnMap.put("result_code", "1");
			returnMap.put("result_msg", "接口异常!");
		}
		return returnMap;
	}
	
	private class getBicycleListDataTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Filled on the background thread and read only in onPostExecute, which runs on the UI
		 * thread after doInBackground returns.
		 */
		List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
		@Override
		protected String[] doInBackground(Void... params) {
			getBicycleListData(data_list);
			// The result is unused; the stations travel through data_list.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// With no stations the spinner is left as it was, but the dialog below is still
			// dismissed.
			if(data_list.size()>0){
				String [] _site = new String[data_list.size()];
				int position = 0 , distance = 0;
				for (int i=0, j = data_list.size(); i < j; i++){
						_site[i] = String.valueOf(data_list.get(i).get("name"));
						// Reads the Integer distance back through its text.
						int _distance = new BigDecimal(String.valueOf(data_list.get(i).get("distance"))).intValue();
						// Keeps the first index with the smallest distance: distances 300, 120,
						// 120 give position 1.
						if(i==0 || _distance<distance){
							distance = _distance;
							position = i;
						}
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
						android.R.layout.simple_spinner_item, _site);
				// 设置下拉列表的风格
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// 将adapter 添加到spinner中
				bicycle_site_spinner.setAdapter(adapter);
				// 设置默认值
				bicycle_site_spinner.setSelection(position);
			}
			bicycle_data_dialog.dismiss();
		}
	}
	
}

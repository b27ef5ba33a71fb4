/*
 * Lists stations ordered from nearest to farthest. initData downloads the station list, moves each
 * station's coordinates by fixed ConstantUtil offsets, measures each station's distance from the
 * given location with DistanceUtil, and sorts by that distance. getView draws each row. When a
 * row's map lacks canuser or cannotuser, getView starts InitMoreTask, which fetches both and
 * writes them back into the map so later draws reuse them. Tapping a row opens
 * MapRoutePlanActivity with start and end coordinates and the row's text.
 */
package com.synevo.knowledge.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.synevo.knowledge.R;
import com.synevo.knowledge.activity.MapRoutePlanActivity;
import com.synevo.knowledge.util.ConstantUtil;
import com.synevo.knowledge.util.CustomerHttpClient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverlayListAdapter extends BaseAdapter {

	public OverlayListAdapter(Activity activity) {
		this.activity = activity;
		_dataArray = new ArrayList<Map<String, Object>>();
		layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressLint("UseValueOf")
	public void initData(LatLng localLatLng) {
		try {
			// The location is kept because the click handler uses it as the route start. The list
			// is cleared first, so a failed fetch leaves it empty.
			this.localLatLng = localLatLng;
			_dataArray.clear();
			String json = CustomerHttpClient.post(ConstantUtil.http_url, null);
			if (null != json && !"".equals(json) && json.contains("{")) {
				// Anything before the first '{' is dropped, so "x{...}" is parsed from the brace.
				// A response with no '{' adds no stations.
				json = json.substring(json.indexOf("{"), json.length());
				JSONObject result = new JSONObject(json);
				JSONArray station = result.getJSONArray("station");
				for (int i = 0, j = station.length(); i < j; i++) {
					JSONObject json_data = station.getJSONObject(i);
					Map<String, Object> data_map = new HashMap<String, Object>();
					String id = json_data.getString("id");
					data_map.put("id", id);

					String name = json_data.getString("name");
					data_map.put("name", name);

					// shift the station coordinates by the configured offsets
					double lat = json_data.getDouble("lat");
					// The offset and the coordinate are added as BigDecimal and then turned back
					// into a double.
					lat = new BigDecimal(ConstantUtil._addlat).add(
							new BigDecimal(lat)).doubleValue();
					data_map.put("lat", lat);

					double lng = json_data.getDouble("lng");
					lng = new BigDecimal(ConstantUtil._addlng).add(
							new BigDecimal(lng)).doubleValue();
					data_map.put("lng", lng);

					String address = json_data.getString("address");
					data_map.put("address", address);

					LatLng baidu_LatLng = new LatLng(lat, lng);
					data_map.put("baidu_LatLng", baidu_LatLng);

					// intValue truncates, so a distance of 1234.8 is stored as 1234.
					data_map.put("distance", new BigDecimal(DistanceUtil
							.getDistance(localLatLng, baidu_LatLng)).intValue());
					_dataArray.add(data_map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (_dataArray.size() > 0) {
			// Sorts in ascending order: 350, 120, 800 becomes 120, 350, 800. Collections.sort is
			// stable, so equal distances keep the server's order.
			Collections.sort(_dataArray, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> o1,
						Map<String, Object> o2) {
					int distance1 = new Integer(o1.get("distance").toString())
							.intValue();
					int distance2 = new Integer(o2.get("distance").toString())
							.intValue();
					return distance1 > distance2 ? 1
							: (distance1 < distance2 ? -1 : 0);
				}
			});
		}
	}

	@Override
	public int getCount() {
		return _dataArray.size();
	}

	@Override
	public Object getItem(int position) {
		return _dataArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row view is inflated on every call; convertView is not reused.
		View view = layoutInflater.inflate(
				R.layout.knowledge_overlay_data_list_item, null);
		Map<String, Object> _data = _dataArray.get(position);

		TextView search_bicycle_name = (TextView) view
				.findViewById(R.id.search_bicycle_name);
		search_bicycle_name.setText(String.valueOf(_data.get("name")));

		TextView search_bicycle_address = (TextView) view
				.findViewById(R.id.search_bicycle_address);
		search_bicycle_address.setText(String.valueOf(_data.get("address")));

		TextView search_bicycle_canuser = (TextView) view
				.findViewById(R.id.search_bicycle_canuser);
		TextView search_bicycle_cannotuser = (TextView) view
				.findViewById(R.id.search_bicycle_cannotuser);
		// Both values have to be present. If either is null, both are requested again.
		if (null != _data.get("canuser") && null != _data.get("cannotuser")) {
			search_bicycle_canuser.setText(String.valueOf(_data.get("canuser")));
			search_bicycle_cannotuser.setText(String.valueOf(_data
					.get("cannotuser")));
		} else {
			new InitMoreTask(_data, search_bicycle_canuser,
					search_bicycle_cannotuser).execute();
		}

		TextView search_bicycle_distance = (TextView) view
				.findViewById(R.id.search_bicycle_distance);
		// The distance is shown as the stored integer followed by a unit suffix.
		search_bicycle_distance.setText(_data.get("distance") + "米");

		// The tag holds the position, and the handler reads the row back through getItem.
		view.setTag(position);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(String.valueOf(v.getTag()));
				Map<String, Object> _data = (Map<String, Object>) getItem(position);

				Intent intent = new Intent(activity,
						MapRoutePlanActivity.class);
				// "from" is the location given to the most recent initData call; "to" is the
				// station's shifted coordinate.
				intent.putExtra("from", new double[] { localLatLng.latitude,
						localLatLng.longitude });
				LatLng baidu_LatLng = (LatLng) _data.get("baidu_LatLng");
				intent.putExtra("to", new double[] { baidu_LatLng.latitude,
						baidu_LatLng.longitude });
				intent.putExtra("name", String.valueOf(_data.get("name")));
				intent.putExtra("address", String.valueOf(_data.get("address")));
				// A value that was never fetched reaches the extras as the text "null", because
				// String.valueOf is applied to a null.
				intent.putExtra("canuser",
						String.valueOf(_data.get("canuser")));
				intent.putExtra("cannotuser",
						String.valueOf(_data.get("cannotuser")));
				intent.putExtra(
						"distance",
						String.valueOf(_data.get("distance"))
								+ "米");
				activity.startActivity(intent);
			}
		});
		return view;
	}

	public void getDatapullState(int pullState) {

	}

	/**
	 * Makes two requests in turn for the row's id, with flag=1 filling canuser and flag=2 filling
	 * cannotuser, off the UI thread.
	 */
	private class InitMoreTask extends AsyncTask<Void, Void, String[]> {
		public InitMoreTask(Map<String, Object> _data,
				TextView search_bicycle_canuser,
				TextView search_bicycle_cannotuser) {
			this._data = _data;
			this.search_bicycle_canuser = search_bicycle_canuser;
			this.search_bicycle_cannotuser = search_bicycle_cannotuser;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			String id = String.valueOf(_data.get("id"));
			canuser = CustomerHttpClient.post(
					ConstantUtil.http_more_url + "?id=" + id + "&flag=1", null);
			// keep only the text between the first '>' and the following '<'
			if (null != canuser && !"".equals(canuser)) {
				// "<b>12</b>" becomes "12". With no '>', indexOf gives -1, so the cut starts at 0
				// and the whole text is kept.
				canuser = canuser
						.substring(canuser.indexOf(">") + 1, canuser.length());
				canuser = canuser.substring(0, canuser.contains("<") ? canuser.indexOf("<")
						: canuser.length());
			}
			cannotuser = CustomerHttpClient
					.post(ConstantUtil.http_more_url + "?id=" + id + "&flag=2",
							null);
			if (null != cannotuser && !"".equals(cannotuser)) {
				cannotuser = cannotuser.substring(cannotuser.indexOf(">") + 1,
						cannotuser.length());
				cannotuser = cannotuser.substring(0, cannotuser.contains("<")
						? cannotuser.indexOf("<") : cannotuser.length());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Stored on the UI thread, where getView reads the row map. A null answer is stored
			// as null, so the next getView for this row fetches again.
			_data.put("canuser", canuser);
			_data.put("cannotuser", cannotuser);
			search_bicycle_canuser.setText(canuser);
			search_bicycle_cannotuser.setText(cannotuser);
		}

		Map<String, Object> _data;
		String canuser;
		TextView search_bicycle_canuser;
		String cannotuser;
		TextView search_bicycle_cannotuser;
	};

	Activity activity;
	List<Map<String, Object>> _dataArray;
	/**
	 * Set by initData and read by the click handler, so initData must run before any row is
	 * tapped.
	 */
	LatLng localLatLng;
	LayoutInflater layoutInflater;

}

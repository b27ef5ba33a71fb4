/*
 * Fills a pull-to-refresh list through an OverlayListAdapter with data for the device's position,
 * taken from the Baidu location SDK. init must run first. It initializes the SDK, finds the list
 * widget, uses a default center until a fix arrives, starts the location client and shows a
 * locating dialog. The first fix after each start stops the client and stores the position. On the
 * very first fix it also builds the adapter through InitAdapterTask; fixes after a pull refresh
 * run GetDataTask instead. The refresh listener and the location listener share isFirstLoc and
 * init_flag, and these two flags pick the path.
 */
package com.synevo.knowledge.service;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.synevo.knowledge.R;
import com.synevo.knowledge.adapter.OverlayListAdapter;
import com.synevo.knowledge.util.ConstantUtil;
import com.synevo.knowledge.util.DialogUtil;
import com.synevo.widget.pulltorefresh.PullToRefreshBase;
import com.synevo.widget.pulltorefresh.PullToRefreshListView;

public class OverlayListService {
	private Activity activity;
	/**
	 * Stays true until the first fix builds the adapter, so only that first fix goes through
	 * initAdapter.
	 */
	private boolean init_flag = true;

	/** 下拉加载框架 */
	private PullToRefreshListView search_bicycle_pullrefresh;
	/** listView */
	private ListView search_bicycle_ListView;

	private OverlayListAdapter searchBicycleAdapter;
	/** 加载基础数据 */
	private Dialog data_dialog;
	/** 加载百度地图定位监听 */
	private Dialog baidumap_local_dialog;
	/**
	 * Read once in init and reused for each locating dialog that a refresh opens.
	 */
	private String loading_baidumap_local_text;
	/**
	 * 地图相关
	 * */
	private LatLng localLatLng;
	LocationClient mLocClient;
	public MyLocationListenner myLocListener = new MyLocationListenner();
	/**
	 * Set by the refresh listener and cleared by the first fix after a start, so any later
	 * callbacks before the stop takes effect are ignored.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	public OverlayListService(Activity activity) {
		this.activity = activity;
	}

	public void init() {
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(activity.getApplicationContext());
		search_bicycle_pullrefresh = (PullToRefreshListView) activity
				.findViewById(R.id.search_bicycle_pullrefresh);
		setClickListener();
		// 定位成功前使用默认中心点
		localLatLng = ConstantUtil.cenpt;
		 //定位初始化
		 mLocClient = new LocationClient(activity.getApplicationContext());
		 // Registered before start so that fixes reach myLocListener.
		 mLocClient.registerLocationListener(myLocListener);
		 LocationClientOption option = new LocationClientOption();
		 option.setOpenGps(true);// 打开gps
		 option.setCoorType("bd09ll"); // 设置坐标类型
		 // A scan span of 1000 asks for repeated fixes, but the listener keeps only the first one
		 // after each start and then stops the client.
		 option.setScanSpan(1000);
		 mLocClient.setLocOption(option);
		 mLocClient.start();
		 
		loading_baidumap_local_text = activity
				.getString(R.string.loading_baidumap_local_text);
		baidumap_local_dialog = DialogUtil.createLoadingDialog(
				activity, loading_baidumap_local_text);
		// Stays open until onReceiveLocation gets a non-null location.
		baidumap_local_dialog.show();
	}

	/** Stops locating when the screen closes, before or after a fix. */
	public void destroy() {
		// Needs init to have run first, since mLocClient is created there.
		mLocClient.stop();
	}

	// 刷新时重新定位
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Resetting the flag lets the next fix be used again; init_flag is already false by
			// then, so that fix starts GetDataTask.
			isFirstLoc = true;
			mLocClient.start();
			// A fresh dialog replaces the field, and the next fix dismisses it.
			baidumap_local_dialog = DialogUtil.createLoadingDialog(
					activity, loading_baidumap_local_text);
			baidumap_local_dialog.show();
		}
	};

	private void initAdapter(final Activity activity) {

		// The adapter is built here but attached only in InitAdapterTask.onPostExecute, after its
		// first data load.
		search_bicycle_ListView = search_bicycle_pullrefresh.getRefreshableView();
		searchBicycleAdapter = new OverlayListAdapter(activity);
		data_dialog = DialogUtil.createLoadingDialog(activity,
				activity.getString(R.string.loading_text));
		data_dialog.show();
		new InitAdapterTask().execute();
	}

	/** 设置点击监听器 */
	private void setClickListener() {
		search_bicycle_pullrefresh.setOnRefreshListener(mOnrefreshListener);
	}

	// 下拉加载
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		int pullState;

		public GetDataTask(int pullState) {
			this.pullState = pullState;
			data_dialog = DialogUtil.createLoadingDialog(
					activity, activity.getString(R.string.loading_text));
			data_dialog.show();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Uses localLatLng, which holds the fix that started this task.
			searchBicycleAdapter.initData(localLatLng);
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Hands the refresh type to the adapter before the list is told of the change.
			searchBicycleAdapter.getDatapullState(pullState);
			searchBicycleAdapter.notifyDataSetChanged();
			search_bicycle_pullrefresh.onRefreshComplete();
			super.onPostExecute(result);
			data_dialog.dismiss();
		}
	}

	// 首次加载数据并设置适配器
	private class InitAdapterTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			searchBicycleAdapter.initData(localLatLng);
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Attaching the adapter after the load means the list never shows an empty adapter at
			// first.
			search_bicycle_ListView.setAdapter(searchBicycleAdapter);
			data_dialog.dismiss();
		}
	}

	/**
	 * 定位SDK监听函数 内部类
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			try {
				// A null location is ignored, so the client keeps running and the locating dialog
				// stays open.
				if (location == null) {
					return;
				}
				if (isFirstLoc) {
					isFirstLoc = false;
					localLatLng = new LatLng(
							location.getLatitude(), location.getLongitude());
					mLocClient.stop();
					baidumap_local_dialog.dismiss();
					if (init_flag) {
						initAdapter(activity);
						init_flag = false;
					} else {
						new GetDataTask(search_bicycle_pullrefresh
								.getRefreshType()).execute();
					}
				}
			} catch (Exception e) {
				// Any exception is printed and the callback returns, so a failure here leaves the
				// flags as they were changed up to that point.
				e.printStackTrace();
			}
		}

		/**
		 * Left empty; point-of-interest callbacks are not used.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}

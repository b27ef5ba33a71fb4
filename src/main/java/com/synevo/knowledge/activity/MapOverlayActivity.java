/*
 * Shows a Baidu map of bicycle sites. It starts on a fixed fallback centre, runs a location client
 * that recentres on the first fix, and loads all markers on a background task through
 * MapOverlayService into dataMap, keyed by each marker's "id" extra. Tapping a marker highlights
 * it, loads its details on another task, then shows an info window; tapping that window opens
 * MapRoutePlanActivity from the current fix to the marker. bMarker, localLatLng and isFirstLoc are
 * shared by the UI callbacks, the location listener and both tasks, and three loading dialogs
 * track the pending work.
 */
package com.synevo.knowledge.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.synevo.knowledge.R;
import com.synevo.knowledge.service.MapOverlayService;
import com.synevo.knowledge.util.ConstantUtil;
import com.synevo.knowledge.util.DialogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图覆盖物
 * 
 */
public class MapOverlayActivity extends Activity implements BaiduMap.OnMapClickListener
{
	private BaiduMap mBaiduMap;
	
	/**
	 * Holds the activity for use inside anonymous and inner classes.
	 */
	private MapOverlayActivity _this;
	private MapOverlayService mapOverlayService = MapOverlayService.getInstance();
	private MapView mMapView;
	private LocationClient mLocClient;
	private InfoWindow mInfoWindow;
	/**
	 * The most recently tapped marker; its icon switches between poiresult and poiresult_sel, and
	 * it is the target of the info window and the route.
	 */
	private Marker bMarker;
	private Map<String,Map<String,Object>> dataMap;//存放所有marker数据集合
	private View popView;
	/**
	 * The first fix after start or after the relocate button was pressed; it is null until that
	 * fix arrives.
	 */
	private LatLng localLatLng;
	InfoWindow.OnInfoWindowClickListener listener;
	/**
	 * Set back to true by the relocate button, so the next fix recentres the map again.
	 */
	private boolean isFirstLoc = true;// 是否首次定位
	private String loading_baidumap_local_text;
	private Dialog mark_dialog,mark_detail_dialog,baidumap_local_dialog;
	
	private MyLocationListenner myListener = new MyLocationListenner();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		_this = this;
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext
		//注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.knowledge_map_overlay);
		mMapView = (MapView)findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		//地图ui控制器
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setOverlookingGesturesEnabled(false);//禁用俯视手势
		mUiSettings.setRotateGesturesEnabled(false);//禁用旋转手势
		mUiSettings.setCompassEnabled(false);//隐藏指南针
		mBaiduMap.setOnMapClickListener(this);//BaiduMap的相关操作（如添加覆盖物，设置地图状态等），要通过接口回调来实现。
		//设置中心点（定位失败时的点）和缩放等级
		// Start on the fixed fallback centre at zoom 16 so the map shows a sensible area until a
		// location fix moves it.
		MapStatus mMapStatus = new MapStatus.Builder().target(ConstantUtil.cenpt).zoom(16).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		
		// locateBtnInit loads loading_baidumap_local_text, so it runs before locationInit, whose
		// first loading dialog shows that text.
		locateBtnInit();//定位按钮
		
		// Location starts before the markers load, so both loading dialogs can be on screen at
		// once.
		locationInit();//定位初始化
		
		initpopView();//气泡初始化
		
		AllMarkerInit();//所有标记initBicycleListData
	}
	//地图的生命周期管理
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mMapView.onDestroy();//销毁地图
		mLocClient.stop();//退出时停止定位，未到的定位不再回调
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		mMapView.onResume();//恢复地图
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		mMapView.onPause();//暂停地图
	}
	@Override
	public boolean onMapPoiClick(MapPoi mapPoi)
	{
		return false;
	}
	@Override
	public void onMapClick(LatLng latLng)
	{
		// A map tap restores the normal icon and hides the info window; bMarker is kept, so the
		// next marker tap still resets it.
		if(bMarker != null){
			bMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.poiresult));
		}
		//关闭该地图多个覆盖物标记中的某一个
		mBaiduMap.hideInfoWindow();
	}
	
	private void locationInit() {
		//开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		// myListener receives every fix; it stops the client itself after the first fix it uses.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");// 设置坐标类型
		// Asks for fixes 1000 ms apart; in practice only the first one after each start recentres
		// the map.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);//定位参数设置
		//定位客户端对象开始定位
		mLocClient.start();
		
		// Shown after start; the handler dismisses it when the listener posts message 1 on the
		// first fix.
		baidumap_local_dialog = DialogUtil.createLoadingDialog(MapOverlayActivity.this,loading_baidumap_local_text);
		baidumap_local_dialog.show();
	}
	//重新定位按钮
	private void locateBtnInit() {
		ImageView map_btn_locate = (ImageView)findViewById(R.id.map_btn_locate);
		loading_baidumap_local_text = getString(R.string.loading_baidumap_local_text);
		map_btn_locate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing localLatLng makes the info window click return early until the new fix
				// arrives. Setting isFirstLoc makes that fix recentre the map and stop the client.
				localLatLng = null;
				isFirstLoc = true;
				mLocClient.start();
				
				baidumap_local_dialog = DialogUtil.createLoadingDialog(_this,loading_baidumap_local_text);
				baidumap_local_dialog.show();
			}
		});
	}
	//后台请求服务器，获取所有的marker,完成baidumap覆盖物的初始化
	private void AllMarkerInit(){
		// Removes all overlays before markers are reloaded into the fresh dataMap.
		mBaiduMap.clear();
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				MarkerClick(marker);
				// Returning true marks the tap as handled by MarkerClick.
				return true;
			}
		});
		dataMap = new HashMap<String,Map<String,Object>>();
		
		mark_dialog = DialogUtil.createLoadingDialog(_this,_this.getString(R.string.loading_text));
		mark_dialog.show();
		// The task fills the map and dataMap and then dismisses mark_dialog.
		new GetAllMarkerTask().execute();
	}
	//自定义气泡mMapView
	private void initpopView() {
		popView = LayoutInflater.from(_this.getApplicationContext()).inflate(R.layout.knowledge_map_overlay_info_window, null);
		// The bubble view is created once here and reused by the service for each info window.
		mMapView.addView(popView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		mMapView.setFocusable(true);
		listener = new InfoWindow.OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
				// localLatLng is null before the first fix and right after the relocate button is
				// pressed; the route has no start until the fix arrives.
				if (localLatLng == null) return;
				Intent intent = new Intent(_this.getApplicationContext(),MapRoutePlanActivity.class);
				// Both endpoints are sent as two-element arrays in {latitude, longitude} order.
				intent.putExtra("from", new double[]{localLatLng.latitude,localLatLng.longitude});
				intent.putExtra("to", new double[]{bMarker.getPosition().latitude,bMarker.getPosition().longitude});
				
				String key = bMarker.getExtraInfo().getString("id");
				// When the marker has no "id", the route screen opens with only the two endpoints.
				if(key != null && !"".equals(key)){
					Map<String,Object> _data = dataMap.get(key);
					
					intent.putExtra("name", String.valueOf(_data.get("name")));
					intent.putExtra("address", String.valueOf(_data.get("address")));
					intent.putExtra("canuser", String.valueOf(_data.get("canuser")));
					intent.putExtra("cannotuser", String.valueOf(_data.get("cannotuser")));
					intent.putExtra("distance", String.valueOf(_data.get("distance")));
				}
				startActivity(intent);
			}
		};
	}
	//点击覆盖物事件响应
	private void MarkerClick(Marker marker) {
		//改变上一次点击的图标
		if(bMarker != null){
			bMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.poiresult));
		}
		bMarker = marker;
		// The previous marker's icon is restored first, so at most one marker shows the selected
		// icon.
		marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.poiresult_sel));
		mark_detail_dialog = DialogUtil.createLoadingDialog(_this,_this.getString(R.string.loading_text));
		mark_detail_dialog.show();
		
		// Details for the marker's id are loaded off the UI thread; the info window is shown only
		// when the task finishes.
		new GetMarkerDetalTask().execute(bMarker);
	}
	//返回
	public void titleReturnbackClick(View v){
		this.finish();
	}
	//获取定位信息
	public class MyLocationListenner implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			//mapview 销毁后不在处理数据
			if (location == null || mMapView == null) return;
			
			//设置定位数据
			MyLocationData locData = new MyLocationData.Builder()
			//此处设置开发者获取到的方向信息，顺时针0-360
			.accuracy(location.getRadius()).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			// Every fix updates the location layer; only the first after a start or relocate moves
			// the camera and sets localLatLng.
			mBaiduMap.setMyLocationData(locData);
			if(isFirstLoc){
				isFirstLoc = false;
				localLatLng = new LatLng(location.getLatitude(),location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(localLatLng);
				mBaiduMap.animateMapStatus(u);
				
				// Stops after the first fix to end the 1000 ms updates; the relocate button starts
				// the client again.
				mLocClient.stop();
				Message message = new Message();
				message.what = 1;
				// The dismissal goes through the handler, which was created with the activity and
				// so runs its messages on the UI thread.
				handler.sendMessage(message);
			}
		}

		public void onReceivePoi(BDLocation poiLocation){}
	}
	private class GetAllMarkerTask extends AsyncTask<Void, Void, String[]>
	{
		@Override
		protected String[] doInBackground(Void... params)
		{
			
			//加载所有的marker
			mapOverlayService.initBicycleListData(mBaiduMap,dataMap);
			// The service is handed mBaiduMap and dataMap to fill; the return value is always
			// null, and only the dialog dismissal follows.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result)
		{
			mark_dialog.dismiss();
		}
	}
	private class GetMarkerDetalTask extends AsyncTask<Marker, Void, String[]>
	{

		@Override
		protected String[] doInBackground(Marker... params)
		{
			// With a null or empty id no details are fetched, but onPostExecute still shows the
			// info window from whatever dataMap holds.
			String key = params[0].getExtraInfo().getString("id");
			if(key != null && !"".equals(key)){
				//加载所点击的marker详情
				mapOverlayService.initBicycleMoreData(key,dataMap);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result)
		{
			// The info window is built from the selected marker, its dataMap entry, the shared
			// popView and the current fix, and its clicks go to listener.
			mBaiduMap.showInfoWindow(mapOverlayService.MarkClickBaiduMap(bMarker, dataMap, popView, mInfoWindow, localLatLng, listener));
			//设置中心点centerpoint 为当前点
			LatLng cenpt = new LatLng(bMarker.getPosition().latitude,bMarker.getPosition().longitude);
			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			
			mark_detail_dialog.dismiss();
		}
	}
	//消息处理
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only message 1, sent by the location listener after the first fix, has an action;
			// any other message is ignored.
			case 1:
				//定位完成，关闭定位等待框
				baidumap_local_dialog.dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}

/*
 * Holds the shared constants: server endpoints built by adding paths to one base address, the
 * map's fallback centre, coordinate offsets kept as strings, and the carousel interval in seconds.
 */
package com.synevo.knowledge.util;

import com.baidu.mapapi.model.LatLng;

/**
 * 常量
 * 
 */
public class ConstantUtil {
	/** 服务器地址：本机的站点服务（stubs/java/stubserver） */
	public static final String http_head = "http://127.0.0.1:18345/";
	/** 公告页面目录 */
	public static final String notice_url = "notice/";
	/** 所有站点 */
	public static final String http_url = http_head + "station/list";
	/** 站点可借、可还数量 */
	public static final String http_more_url = http_head + "station/more";
	/** 公告列表 */
	public static final String http_notice_url = http_head + "notice/list";
	/** 故障报修 */
	public static final String http_fault_repair_url = http_head + "fault/report";
	/** 定位成功前的地图中心点 */
	public static final LatLng cenpt = new LatLng(31.2336, 121.4780);
	/** 站点坐标转为百度坐标的偏移量 */
	public static final String _addlat = "0.0060";
	/**
	 * Like _addlat, this is a string, so it has to be parsed before it can be added to a
	 * coordinate value.
	 */
	public static final String _addlng = "0.0065";
	/** 首页图片轮播间隔（秒） */
	public static final int schedule_second = 5;
}

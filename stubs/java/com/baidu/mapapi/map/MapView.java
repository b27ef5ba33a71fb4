// Stand-in for the Baidu map SDK (not served by any registry here; the real map is a renderer):
// the view that layouts hold. It draws no map tiles, only a plain background, and hands out its
// BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
	}

	/** A view the app adds stays hidden, in the middle, until the map shows it as an info window. */
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		child.setVisibility(View.GONE);
		super.addView(child, new FrameLayout.LayoutParams(params.width, params.height, Gravity.CENTER));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}

// Stand-in for the Baidu location SDK (not served by any registry here; the real one reads the
// device's GPS and network). While started it hands each registered listener a fix on the main
// thread every scanSpan milliseconds (the first one scanSpan after start), until stopped. The phone's position is the
// system property "stub.location" ("lat,lng"), read at each fix, so a run or a test can move it.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	/** Near the stations in stubs/data/stations.tsv, shifted as the app shifts them. */
	public static final String DEFAULT_LOCATION = "31.2336,121.4780";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			String[] position = System.getProperty("stub.location", DEFAULT_LOCATION).split(",");
			BDLocation location = new BDLocation(Double.parseDouble(position[0].trim()),
					Double.parseDouble(position[1].trim()), 30f);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.postDelayed(fix, option.scanSpan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}
}

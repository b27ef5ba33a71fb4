/*
 * Stacks a header indicator, the content view created by the subclass, and a footer indicator
 * vertically, and turns a vertical drag on the content into a refresh. onInterceptTouchEvent takes
 * over the gesture once pullDirection finds a drag beyond the touch slop, in an enabled direction,
 * while the subclass reports the content at that edge. onTouchEvent then updates the indicator. A
 * release beyond the threshold sets the refreshing state and calls the listener. While refreshing,
 * both touch methods return false until onRefreshComplete clears the state and hides both
 * indicators.
 */
package com.synevo.widget.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synevo.knowledge.R;

/**
 * 下拉刷新、上拉加载的容器：在顶部向下拉或在底部向上拉超过一定距离后松开，
 * 显示刷新提示并回调OnRefreshListener，刷新完成后调用onRefreshComplete。
 * 
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/** attr mode 的取值 */
	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	/**
	 * The mode values are bit flags tested with a bitwise AND. A mode of 3 (0x1 | 0x2) enables
	 * both directions, and 0 enables neither.
	 */
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	/** getRefreshType：1 顶部下拉，2 底部上拉 */
	public static final int REFRESH_TYPE_PULL_DOWN = 1;
	public static final int REFRESH_TYPE_PULL_UP = 2;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final int mode;
	/**
	 * The minimum movement in pixels before a drag counts as a pull in pullDirection.
	 */
	private final int touchSlop;
	/** 松开即刷新的拉动距离 */
	private final int threshold;
	private final View header, footer;
	protected T refreshableView;
	private OnRefreshListener onRefreshListener;
	private float downY;
	/** 正在拉动的方向，0 为未拉动 */
	private int pulling;
	/**
	 * Set only when a refresh starts, and never cleared, so getRefreshType still reports the last
	 * refresh's direction after it completes.
	 */
	private int refreshType;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		// Without the attribute, only pull-down is enabled.
		mode = a.getInt(R.styleable.PullToRefresh_mode, MODE_PULL_DOWN_TO_REFRESH);
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 density-independent pixels converted to pixels. At density 2.0 this is 120 pixels.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);

		header = newIndicator(context, R.drawable.pulltorefresh_down_arrow);
		footer = newIndicator(context, R.drawable.pulltorefresh_up_arrow);
		// This is called from the constructor, before the subclass's own field initialisers run,
		// so implementations must not depend on their fields.
		refreshableView = createRefreshableView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Zero height with weight 1 lets the content fill the space between the header and footer.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 被拉动的内容控件 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否已在顶部 */
	protected abstract boolean isReadyForPullDown();

	/** 内容是否已在底部 */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public int getRefreshType() {
		return refreshType;
	}

	/** 刷新完成，收起提示 */
	public void onRefreshComplete() {
		// Also called by onTouchEvent after a cancelled or too-short drag, to reset pulling and
		// hide the indicators.
		refreshing = false;
		pulling = 0;
		header.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, nothing is intercepted, so the content keeps receiving its touches.
		if (refreshing) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			pulling = 0;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// The direction is worked out again on every move. As soon as it is non-zero,
			// returning true hands the rest of the gesture to onTouchEvent.
			pulling = pullDirection(event.getY() - downY);
		}
		return pulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		// dy is measured from the last ACTION_DOWN. In the ACTION_DOWN case it is not used,
		// because that case resets downY.
		float dy = event.getY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = 0;
			// Claims the gesture from its start whenever any mode is enabled, so the later moves
			// of a touch that no child consumed still arrive here.
			return mode != 0;
		case MotionEvent.ACTION_MOVE:
			// A direction is chosen only once per gesture, and later moves change only the label
			// shown.
			if (pulling == 0) {
				pulling = pullDirection(dy);
			}
			if (pulling != 0) {
				// With a threshold of 120 pixels, a drag of 80 pixels shows the pull label and one
				// of 130 pixels shows the release label.
				showIndicator(pulling, Math.abs(dy) >= threshold
						? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_down_label);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel never triggers a refresh. Only a lift beyond the threshold in a chosen
			// direction starts one, and any other ending resets through onRefreshComplete.
			if (pulling != 0 && Math.abs(dy) >= threshold && event.getAction() == MotionEvent.ACTION_UP) {
				refreshing = true;
				// Records the direction so the listener can call getRefreshType to tell a
				// pull-down from a pull-up.
				refreshType = pulling;
				showIndicator(pulling, R.string.pull_to_refresh_refreshing_label);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 按拉动距离和所在位置判断能否拉动：1 下拉，2 上拉，0 不能 */
	private int pullDirection(float dy) {
		// A positive dy means the finger moved down. With a touch slop of 16 pixels, a dy of 20
		// with the content at its top gives 1, and a dy of -20 with the content at its bottom and
		// pull-up enabled gives 2. The downward case is checked first.
		if (dy > touchSlop && (mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown()) {
			return REFRESH_TYPE_PULL_DOWN;
		} else if (-dy > touchSlop && (mode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp()) {
			return REFRESH_TYPE_PULL_UP;
		}
		return 0;
	}

	private View newIndicator(Context context, int arrow) {
		// Inflated against this container so the layout parameters resolve, but not attached here,
		// and hidden until a pull shows it.
		View view = LayoutInflater.from(context).inflate(R.layout.widget_pull_to_refresh_header, this, false);
		((ImageView) view.findViewById(R.id.pull_to_refresh_image)).setImageResource(arrow);
		view.setVisibility(View.GONE);
		return view;
	}

	private void showIndicator(int direction, int label) {
		View view = direction == REFRESH_TYPE_PULL_DOWN ? header : footer;
		// The refreshing label swaps the arrow for the progress indicator. Every other label shows
		// the arrow.
		boolean busy = label == R.string.pull_to_refresh_refreshing_label;
		view.findViewById(R.id.pull_to_refresh_image).setVisibility(busy ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.pull_to_refresh_progress).setVisibility(busy ? View.VISIBLE : View.GONE);
		((TextView) view.findViewById(R.id.pull_to_refresh_text)).setText(label);
		view.setVisibility(View.VISIBLE);
	}
}

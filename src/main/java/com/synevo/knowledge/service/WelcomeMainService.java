/*
 * Drives the welcome screen, which has a grid of menu entries and a looping image carousel with
 * dots. The grid entries either open other screens or ask for confirmation before dialing a
 * hotline. GridViewDataInit builds the grid from parallel image and name arrays and picks each
 * click's action by the entry's name string. ViewPagerInit adds one wrap page at each end of the
 * three pictures, starts on page 1, and schedules SlideShowTask on its own thread. That task posts
 * the next page index to mhandler, so the page change runs on the handler's thread. onPageSelected
 * updates the dots and jumps from a wrap page to its real twin without animation, and
 * ViewPagerDestroy stops the schedule.
 */
package com.synevo.knowledge.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import com.synevo.knowledge.R;
import com.synevo.knowledge.activity.FaultRepairActivity;
import com.synevo.knowledge.activity.IntroductionActivity;
import com.synevo.knowledge.activity.MapOverlayActivity;
import com.synevo.knowledge.activity.NoticeListActivity;
import com.synevo.knowledge.activity.OverlayListActivity;
import com.synevo.knowledge.activity.WelcomeMainActivity;
import com.synevo.knowledge.util.ConstantUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WelcomeMainService {
	private WelcomeMainActivity _welcomeMainActivity;
	/**
	 * 定义 viewpager 所放图片
	 */
	private int[] pics = { R.drawable.item01, R.drawable.item02,
			R.drawable.item03,};
	/**
	 * 定义 viewpager 图片所放imageview
	 */
	private List<ImageView> listviews = null;
	/**
	 * 定义 viewpager小点所放的imageview
	 */
	private List<View> dotViewsList;
	/**
	 * 定义导航图片滑动控制
	 */
	private ViewPager viewPager;
	/**
	 * 轮播定时任务
	 */
	private ScheduledExecutorService scheduledExecutorService;
	
	/**
	 * Written by SlideShowTask on the timer thread each time it posts a page move.
	 */
	private Message message;
	/**
	 * 传递消息
	 */
	private Handler mhandler = new Handler() {
		// arg1 carries the target page index that SlideShowTask worked out; the handler is bound
		// to the looper of the thread that built this service.
		public void handleMessage(Message msg) {
			// 更换当前选择的导航图片的展示
			int next_item = msg.arg1;
			viewPager.setCurrentItem(next_item, true);// 切换当前显示的图片
		};
	};
	
	public WelcomeMainService(WelcomeMainActivity _welcomeMainActivity) {
		this._welcomeMainActivity = _welcomeMainActivity;
	}
	
	/**
	 * 初始化GridView所要显示的数据
	 */
	public void GridViewDataInit(){
		GridView gridView=(GridView)_welcomeMainActivity.findViewById(R.id.welcome_gridView);
		// A transparent selector hides the grid's default press highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(getAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			  @Override
			  public void onItemClick(AdapterView<?> parent, View view,
					  int position, long id) { 
				  // Each item is one of the maps built in getAdapter, so the action depends on the
				  // exact name string stored there; an entry whose name has no branch does nothing
				  // when clicked.
				  HashMap<String,Object> map=(HashMap<String, Object>)parent.getItemAtPosition(position);//强转
				  String name=(String)map.get("name");
				  if("周边站点".equals(name)){
					  Intent intent = new Intent(_welcomeMainActivity.getApplicationContext(), MapOverlayActivity.class);
		              _welcomeMainActivity.startActivity(intent);
				  }else if("站点列表".equals(name)){
					  Intent intent = new Intent(_welcomeMainActivity.getApplicationContext(), OverlayListActivity.class);
		              _welcomeMainActivity.startActivity(intent);
				  }else if("关于我们".equals(name)){
					  Intent intent = new Intent(_welcomeMainActivity.getApplicationContext(), IntroductionActivity.class);
		              _welcomeMainActivity.startActivity(intent);
				  }else if("热线96345".equals(name)){
					 // Nothing is dialed until the positive button is pressed; the negative button
					 // has a null listener and only closes the dialog.
					 new AlertDialog.Builder(_welcomeMainActivity)
						.setTitle("是否确定拨打热线96345").setPositiveButton(
									R.string.confire,
						new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface arg0,
								int arg1) {
							// ACTION_CALL places the call directly, without the dialer screen, and
							// Android requires the CALL_PHONE permission for it.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:96345"));
							_welcomeMainActivity.startActivity(intent);
						}
					}).setNegativeButton(
									R.string.cancel, null)
									.create().show();
		    	   }else if("热线12319".equals(name)){
		    		   new AlertDialog.Builder(_welcomeMainActivity)
							.setTitle("是否确定拨打热线12319").setPositiveButton(
										R.string.confire,
							new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface arg0,
									int arg1) {
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:12319"));
								_welcomeMainActivity.startActivity(intent);
							}
						}).setNegativeButton(
										R.string.cancel, null)
										.create().show();
		    	   }else if("故障报修".equals(name)){
		    		      Intent intent = new Intent(_welcomeMainActivity.getApplicationContext(), FaultRepairActivity.class);
		    		      _welcomeMainActivity.startActivity(intent);
		    	   }else if("通知公告".equals(name)){
		    		      Intent intent = new Intent(_welcomeMainActivity.getApplicationContext(), NoticeListActivity.class);
		    		      _welcomeMainActivity.startActivity(intent);
		    	   }
			  } 
		});
	}
	
	/**
     * 得到所要展示的图片数据和名字
     */
	private ListAdapter getAdapter(){
		// Parallel to names: entry i pairs images[i] with names[i], and the loop runs over
		// images.length, so names needs at least as many items.
		int images[]={
				R.drawable.welcome_menu_1_style, 
				R.drawable.welcome_menu_2_style,
				R.drawable.welcome_menu_3_style,
				R.drawable.welcome_menu_4_style,
				R.drawable.welcome_menu_6_style,
				R.drawable.welcome_menu_notice_style
		};
		String names[]={"周边站点","站点列表","关于我们","热线96345","故障报修","通知公告"};
		List<HashMap<String,Object>> data=new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> map=null;
		for(int i=0;i<images.length;i++){
			map=new HashMap<String, Object>();
			// These keys must match the from array passed to SimpleAdapter below, or the cell
			// shows nothing for that key.
			map.put("image", images[i]);
			map.put("name", names[i]);
			data.add(map);
		}
		// SimpleAdapter binds "image" to the cell's image view and "name" to its text view.
		SimpleAdapter adapter=new SimpleAdapter(_welcomeMainActivity, data, R.layout.knowledge_welcome_main_grid_item, 
				new String[]{"image","name"}, new int[]{R.id.welcome_item_imageView,R.id.welcome_item_textView});
		return adapter;
	}
	
	/**
	 * 初始化图片滑动框和点选项
	 */
	public void ViewPagerInit() {
		// 获得屏幕高度
		DisplayMetrics dm = _welcomeMainActivity.getResources()
				.getDisplayMetrics();
		int screenHeight = dm.heightPixels;
		this.viewPager=(ViewPager)_welcomeMainActivity.findViewById(R.id.slideshowView);
		FrameLayout frameLayout=(FrameLayout)_welcomeMainActivity.findViewById(R.id.slideshowView_layout);
		ViewGroup.LayoutParams lp_frameLayout=frameLayout.getLayoutParams();
		// The carousel takes 35% of the screen height, for example a 1920 px screen gives 672 px.
		lp_frameLayout.height=(int) (screenHeight*0.35);//定义图片的展示高度
		frameLayout.setLayoutParams(lp_frameLayout);
		LinearLayout overLinearLayout = (LinearLayout) _welcomeMainActivity
				.findViewById(R.id.image_viewGroup);
		// Clearing first means a second call does not add duplicate dots.
		overLinearLayout.removeAllViews();
		listviews = new ArrayList<ImageView>();// 存放轮播图片
		// With three pictures this makes five pages. Page 0 shows the last picture, pages 1 to 3
		// show the pictures, and page 4 shows the first one again.
		for (int i = 0; i < pics.length + 2; i++)// 首尾各多加一页用于循环轮播
		{
			ImageView tem_imgView = new ImageView(_welcomeMainActivity);
			// 为imageview指定布局属性
			ViewGroup.LayoutParams tem_layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			tem_imgView.setLayoutParams(tem_layoutParams);
			tem_imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			listviews.add(tem_imgView);

		}
		dotViewsList = new ArrayList<View>();// 存放导航小点
		// One dot for each real picture; dot i belongs to page i+1.
		for (int i = 0; i < pics.length; i++) {
			ImageView dotView = new ImageView(_welcomeMainActivity);
			dotView.setBackgroundResource(R.drawable.dot_blur);// 默认为未选中的点
			LinearLayout.LayoutParams tem_LayoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			tem_LayoutParams.leftMargin = 5;// 默认为5
			tem_LayoutParams.rightMargin = 5;// 默认为5

			overLinearLayout.addView(dotView, tem_LayoutParams);
			dotViewsList.add(dotView);

		}

		viewPager.setAdapter(new ViewPagerAdapter());// 为viewPage设置适配器
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int pos) {
				int new_pos = pos;
				for (int i = 0; i < dotViewsList.size(); i++) {
					// Page pos maps to dot pos-1. On wrap pages 0 and 4 no index matches, so every
					// dot is set to blurred here.
					if (i == pos - 1)// 此处控制点变化的相应处理
					{
						dotViewsList.get(pos - 1).setBackgroundResource(
								R.drawable.dot_focus);
					} else {
						dotViewsList.get(i).setBackgroundResource(
								R.drawable.dot_blur);
					}
				}
				// Page 0 jumps to page 3 and page 4 jumps to page 1, both without animation, so
				// the loop looks seamless.
				if (pos == 0)// 处理页面的跳转
				{
					new_pos = pics.length;
				} else if (pos == (pics.length + 1)) {
					new_pos = 1;
				}
				if (pos != new_pos)// 处理页面的跳转
				{
					viewPager.setCurrentItem(new_pos, false);

				}

			}
		});
		// Page 1 is the first real picture; the single-thread executor created next runs
		// SlideShowTask away from the main thread.
		viewPager.setCurrentItem(1);// 设置viewPage到第二项
		// 启动图片轮播
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First slide after 1 second, then every ConstantUtil.schedule_second seconds, until
		// ViewPagerDestroy shuts the executor down.
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1,
				ConstantUtil.schedule_second, TimeUnit.SECONDS);
	}
	
	/**
	 * 停止图片轮播：界面销毁时结束定时任务及其线程
	 */
	public void ViewPagerDestroy() {
		// Needs ViewPagerInit to have run, because the executor is created there; after shutdown
		// the periodic task does not start again.
		scheduledExecutorService.shutdown();
	}
	
	/**
	 * 轮播图片控制
	 */
	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			// Only reads the current page here and hands the move to mhandler, which changes the
			// page on its own thread.
			synchronized (viewPager) {
				int current_item = viewPager.getCurrentItem();// 获取当前页面
				int next_item = 1;// 下一页面
				// From the last real page the slide goes back to page 1 instead of the wrap page.
				// For example 1→2→3→1, so automatic slides never land on a padding page.
				if (current_item == pics.length)// 跳转处理
				{
					next_item = 1;
				} else {
					next_item = current_item + 1;
				}
				// what is 1 and arg1 is the target page; handleMessage reads only arg1.
				message = mhandler.obtainMessage(1, next_item, 0);
				mhandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * 轮播图片控制 适配器
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView oldView = listviews.get(position);
			container.removeView(oldView);
			// Clearing the image lets the removed view drop its picture; instantiateItem sets the
			// picture again when the page comes back.
			oldView.setImageBitmap(null);
		}

		// 设置显示的数据和位置
		@Override
		public Object instantiateItem(ViewGroup container, int i) {
			// With three pictures, page 0 gets pics[2], page 4 gets pics[0], and page i in between
			// gets pics[i-1].
			if (i == 0) {
				listviews.get(i).setImageResource(pics[pics.length - 1]);
			} else if (i == listviews.size() - 1) {
				listviews.get(i).setImageResource(pics[0]);
			} else {
				listviews.get(i).setImageResource(pics[i - 1]);
			}
			container.addView(listviews.get(i));
			return listviews.get(i);
		}

		@Override
		public int getCount() {
			// Counts the two wrap pages too, so with three pictures the pager has five pages.
			return listviews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the ImageView itself, so the view is its own key.
			return arg0 == arg1;
		}

	}
}

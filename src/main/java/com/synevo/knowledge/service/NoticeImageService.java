/*
 * Builds a looping image banner in a ViewPager, with one dot per image, a title line, and each
 * image downloaded the first time it is shown. ViewPagerInit creates n+2 pages for n items. Page 0
 * copies the last item, pages 1 to n hold the items in order, and page n+1 copies the first; the
 * page listener jumps from either copy to its real page without animation. ViewPagerAdapter maps
 * pages back to items and starts GetImageTask when an item has no cached bitmap; the task puts the
 * image on the item's page and its copy. The item maps are shared with the caller and gain "item"
 * and "bitmap" entries.
 */
package com.synevo.knowledge.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synevo.knowledge.R;
import com.synevo.knowledge.adapter.NoticeListAdapter;
import com.synevo.knowledge.util.ConstantUtil;
import com.synevo.knowledge.util.HttpImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoticeImageService {

	private View _view;
	public ViewPager viewPager;
	private NoticeListAdapter _noticeListAdapter; 

	private List<Map<String, Object>> _image_data_list;
	private List<ImageView> listviews;
	private List<View> dotViewsList;
	private TextView notice_image_title;

	/**
	 * The view must contain the slideshow, layout, dot group and title ids that ViewPagerInit
	 * looks up.
	 */
	public NoticeImageService(View view, NoticeListAdapter noticeListAdapter) {
		this._view = view;
		this._noticeListAdapter = noticeListAdapter;
	}

	/**
	 * 首页图片轮显
	 */
	public void ViewPagerInit(List<Map<String, Object>> image_data_list) {
		this._image_data_list = image_data_list;
		final int height = _view.getResources().getDisplayMetrics().heightPixels;
		viewPager = (ViewPager) _view.findViewById(R.id.notice_slideshowView);
		FrameLayout frameLayout = (FrameLayout) _view.findViewById(R.id.notice_slideshowView_layout);
		ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
		// The banner is 35% of the screen height, so 1920 pixels gives 672.
		params.height = (int) (height * 0.35);
		frameLayout.setLayoutParams(params);
		final LinearLayout dotLayout = (LinearLayout) _view.findViewById(R.id.notice_image_viewGroup);
		// Removes dots from an earlier call so that repeated calls do not add more.
		dotLayout.removeAllViews();
		notice_image_title = (TextView) _view.findViewById(R.id.notice_image_title);
		listviews = new ArrayList<ImageView>();
		// Two extra pages wrap the ends: with items a, b, c the pages are c, a, b, c, a.
		int length = image_data_list.size() + 2;
		for (int i = 0; i < length; i++) {
			ImageView imageView = new ImageView(_view.getContext());
			ViewGroup.LayoutParams viewPagerImageViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
			imageView.setLayoutParams(viewPagerImageViewParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The blank image shows until the download finishes.
			imageView.setImageResource(R.drawable.blank);
			Map<String,Object> _image_data;
			if(i==0){
				_image_data = image_data_list.get(image_data_list.size()-1);
			}else if(i==length-1){
				_image_data = image_data_list.get(0);
			}else{
				_image_data = image_data_list.get(i-1);
			}
			// The tag holds the item's map, so a tap on a copy page passes the same item as a tap
			// on its real page.
			imageView.setTag(_image_data);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 _noticeListAdapter.ViewClick((Map<String,Object>)v.getTag());
				}
			});
			listviews.add(imageView);
		}
		dotViewsList = new ArrayList<View>();
		for (int i = 0; i < image_data_list.size(); i++) {
			ImageView dotView = new ImageView(_view.getContext());
			dotView.setBackgroundResource(R.drawable.dot_blur);
			LinearLayout.LayoutParams dotparams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dotparams.leftMargin = 5;
			dotparams.rightMargin = 5;
			dotLayout.addView(dotView, dotparams);
			dotViewsList.add(dotView);
		}
		// The adapter and listener read the listviews, dotViewsList and _image_data_list fields,
		// so these are filled first.
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				int index = pos;
				// Focuses dot pos-1. On the copy pages 0 and n+1 no dot index matches, and the
				// jump below moves to the real page.
				for (int i = 0; i < dotViewsList.size(); i++) {
					if (i == pos - 1) {
						dotViewsList.get(pos - 1).setBackgroundResource(R.drawable.dot_focus);
					} else {
						dotViewsList.get(i).setBackgroundResource(R.drawable.dot_blur);
					}
				}
				// With 3 items, page 0 maps to 3 and page 4 maps to 1.
				if(pos==0){
					index = _image_data_list.size();
				}else if(pos==_image_data_list.size()+1){
					index = 1;
				}
				if (pos != index) {
					viewPager.setCurrentItem(index,false);
				}
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		// Starts on page 1, the first real item, so the user can also swipe back onto copy page 0.
		viewPager.setCurrentItem(1);
	}

	/**
	 * 获取网络图片
	 */
	private class GetImageTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Stays null when the download or the decode fails.
		 */
		Bitmap bitmap;
		Map<String, Object> _image_data;
		public GetImageTask(Map<String, Object> image_data) {
			this._image_data = image_data;
		}
		@Override
		protected String[] doInBackground(Void... params) {
			// Appends the item's image path to ConstantUtil.http_head.
			String path = ConstantUtil.http_head + _image_data.get("notice_image");
			byte[] data = null;
			try {
				data = HttpImageUtil.getImage(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try{
				// item is the index that instantiateItem stored in the map before starting the
				// task. Item 0 also fills the last page. The last item fills page 0 and page n,
				// its real page.
				int item = (Integer)_image_data.get("item");
				if(item==0){
					listviews.get(item+1).setImageBitmap(bitmap);
					listviews.get(listviews.size()-1).setImageBitmap(bitmap); 
				}else if((_image_data_list.size()-1)==item){
					listviews.get(0).setImageBitmap(bitmap);
					listviews.get(listviews.size()-2).setImageBitmap(bitmap); 
				}else{
					listviews.get(item+1).setImageBitmap(bitmap);
				}
				if(_image_data_list.size()>0 && bitmap != null){
					// Caching the bitmap lets instantiateItem reuse it instead of downloading
					// again; a failed download is not cached, so the next one tries again.
					_image_data_list.get(item).put("bitmap",bitmap);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return listviews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView view = listviews.get(position);
			// Only the view's bitmap is dropped; the cached one in the item map stays for the next
			// instantiateItem.
			container.removeView(view);
			view.setImageBitmap(null);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int i) {
			if(i==0){
				int index = _image_data_list.size()-1;
				if(!_image_data_list.get(index).containsKey("bitmap")){
					Map<String,Object> image_data = _image_data_list.get(index);
					image_data.put("item",index);
					new GetImageTask(image_data).execute();
				}else{
					listviews.get(i).setImageBitmap((Bitmap)_image_data_list.get(index).get("bitmap"));
				}
			}else if(i==listviews.size()-1){
				int index = 0;
				if(!_image_data_list.get(index).containsKey("bitmap")){
					Map<String,Object> image_data = _image_data_list.get(index);
					image_data.put("item",index);
					new GetImageTask(image_data).execute();
				}else{
					listviews.get(i).setImageBitmap((Bitmap)_image_data_list.get(index).get("bitmap"));
				}
			}else{
				int index = i-1;
				if(!_image_data_list.get(index).containsKey("bitmap")){
					Map<String,Object> image_data = _image_data_list.get(index);
					image_data.put("item",index);
					new GetImageTask(image_data).execute();
				}else{
					listviews.get(i).setImageBitmap((Bitmap)_image_data_list.get(index).get("bitmap"));
				}
			}
			// The title follows the current page, not page i; on page 0 it is left unchanged.
			if(viewPager.getCurrentItem()>=1){
				notice_image_title.setText(String.valueOf(_image_data_list.get(viewPager.getCurrentItem()-1).get("notice_title")));
			}
			container.addView(listviews.get(i));
			return listviews.get(i);
		}
	}
}

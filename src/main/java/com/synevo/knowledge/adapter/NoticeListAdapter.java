/*
 * Supplies a ListView with notices that a server returns page by page. initData posts a page
 * number and a timestamp and parses the JSON into staging lists: banner images on page 1 only,
 * rows on every page. realDataCopy then moves the staged lists into the ones getCount and getView
 * read, so a caller must run it before refreshing the list. When banner entries exist, position 0
 * is a pager view driven by NoticeImageService and every row moves down one place. Tapping a row
 * opens NoticeInfoActivity.
 */
package com.synevo.knowledge.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synevo.knowledge.R;
import com.synevo.knowledge.activity.NoticeInfoActivity;
import com.synevo.knowledge.service.NoticeImageService;
import com.synevo.knowledge.util.ConstantUtil;
import com.synevo.knowledge.util.CustomerHttpClient;
import com.synevo.knowledge.util.DateConvert;
import com.synevo.knowledge.util.HttpImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListAdapter extends BaseAdapter {

	public NoticeListAdapter(Activity activity) {
		this._activity = activity;
		this.layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The banner view is inflated once here and handed back each time position 0 is drawn.
		image_view = layoutInflater.inflate(
				R.layout.knowledge_notice_data_list_image_item, null);
	}

	/**
	 * initData clears staging only for page 1, so later pages pile up. For example, 10 rows from
	 * page 1 plus 10 from page 2 show 20 rows after this copy.
	 */
	public void realDataCopy() {
		real_dataArray.clear();
		real_dataArray.addAll(data_list);
		real_image_data_list.clear();
		real_image_data_list.addAll(image_data_list);
	}

	public int getTotal_record() {
		return total_record;
	}

	public void setTotal_record(int total_record) {
		this.total_record = total_record;
	}

	public int getPage() {
		return page;
	}

	public String getFinal_get_time() {
		return final_get_time;
	}

	public void setFinal_get_time(String final_get_time) {
		this.final_get_time = final_get_time;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * A page number above 1 sends the stored final_get_time. Page 1, or a missing stored time,
	 * sends the current time as yyyy-MM-dd HH:mm:ss, so page 1 always asks with "now".
	 */
	public void initData(int page) {
		setPage(page);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		if (getFinal_get_time() != null && 1 != page) {
			formparams.add(new BasicNameValuePair("final_get_time",
					getFinal_get_time()));
		} else {
			formparams.add(new BasicNameValuePair("final_get_time",
					DateConvert.formatDate(DateConvert.getcurrentTime(),
							"yyyy-MM-dd HH:mm:ss")));
		}
		formparams.add(new BasicNameValuePair("page", String.valueOf(page)));

		// Page 1 starts from empty staging lists; any other page adds to what is already staged.
		if (1 == page) {
			image_data_list.clear();
			data_list.clear();
		}

		try {
			String json = CustomerHttpClient.postArray(
					ConstantUtil.http_notice_url, formparams);
			// A null or empty response returns without touching total_record, page or the lists,
			// apart from the clearing above.
			if (null != json && !"".equals(json)) {
				JSONObject result = new JSONObject(json);
				String result_code = result.getString("result_code");
				// Any result_code other than "0" stops before json_data is read.
				if ("0".equals(result_code)) {
					JSONObject json_data = result.getJSONObject("json_data");
					setTotal_record(Integer.parseInt(json_data
							.getString("total_record")));
					// The page field now holds the server's value, and the banner check just below
					// compares against that value.
					setPage(Integer.parseInt(json_data.getString("page")));
					if (1 == page) {
						JSONArray image_data_array = json_data
								.getJSONArray("image_data_array");
						if (image_data_array.length() > 0) {
							for (int i = 0, j = image_data_array.length(); i < j; i++) {
								JSONObject image_data = image_data_array
										.getJSONObject(i);
								Map<String, Object> image_map = new HashMap<String, Object>();
								String notice_id = image_data
										.getString("notice_id");
								image_map.put("notice_id", notice_id);

								String notice_date = image_data
										.getString("notice_date");
								image_map.put("notice_date", notice_date);

								String notice_abstract = image_data
										.getString("notice_abstract");
								image_map.put("notice_abstract",
										notice_abstract);

								String notice_image = image_data
										.getString("notice_image");
								image_map.put("notice_image", notice_image);

								String notice_title = image_data
										.getString("notice_title");
								image_map.put("notice_title", notice_title);
								image_data_list.add(image_map);
							}
						}
					}
					JSONArray data_array = json_data.getJSONArray("data_array");
					if (data_array.length() > 0) {
						for (int i = 0, j = data_array.length(); i < j; i++) {
							JSONObject _data = data_array.getJSONObject(i);
							Map<String, Object> _map = new HashMap<String, Object>();

							String notice_type = _data
									.getString("notice_type");
							_map.put("notice_type", notice_type);

							String notice_id = _data.getString("notice_id");
							_map.put("notice_id", notice_id);

							String notice_date = _data
									.getString("notice_date");
							_map.put("notice_date", notice_date);

							String notice_title = _data
									.getString("notice_title");
							_map.put("notice_title", notice_title);

							String notice_abstract = _data
									.getString("notice_abstract");
							_map.put("notice_abstract", notice_abstract);

							// only image-text notices carry an image path
							if ("2".equals(notice_type)) {
								String notice_image = _data
										.getString("notice_image");
								_map.put("notice_image", notice_image);
							}

							data_list.add(_map);
						}
					} else {
						// total_record and page have already been updated from this response even
						// though no rows arrived.
						return;
					}
				} else {
					return;
				}
			}
		} catch (JSONException e) {
			// A missing key or malformed JSON stops the parse, and any rows staged before the
			// failure stay in the lists.
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		// the image pager takes one extra row at the top
		if (real_image_data_list.size() > 0) {
			// With 3 banner entries and 5 rows this returns 6.
			return real_dataArray.size() + 1;
		} else {
			return real_dataArray.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// flag goes false only when position 0 is drawn as the banner. num keeps the offset that
		// later positions subtract, so with a banner, position 4 reads row index 3. num changes
		// only when position 0 is drawn.
		boolean flag = true;
		if (position == 0) {
			if (!real_image_data_list.isEmpty()) {
				// Each draw of position 0 binds a fresh NoticeImageService to the shared banner
				// view and the current banner list.
				NoticeImageService noticeImageService = new NoticeImageService(
						image_view, this);
				noticeImageService.ViewPagerInit(real_image_data_list);
				convertView = image_view;
				num = 1;
				flag = false;
			} else {
				num = 0;
			}
		}
		if (flag && real_dataArray.size() > 0) {
			int index = position - num;
			Map<String, Object> _data = real_dataArray.get(index);
			String notice_type = _data.get("notice_type").toString();
			if ("2".equals(notice_type)) {
				// A new row view is inflated on every call instead of reusing convertView, so the
				// shared banner view is never filled with row content.
				convertView = layoutInflater.inflate(
						R.layout.knowledge_notice_data_list_image_text_item,
						null);
				ImageView imageview_notice_image = (ImageView) convertView
						.findViewById(R.id.notice_image);
				// A "bitmap" entry already in the row map is shown directly; otherwise
				// GetImageTask fetches the picture for this ImageView.
				if (_data.containsKey("bitmap")) {
					imageview_notice_image.setImageBitmap((Bitmap) _data
							.get("bitmap"));
				} else {
					new GetImageTask(_data, imageview_notice_image).execute();
				}
			} else {
				// text notices ("3") and any other type show without an image
				convertView = layoutInflater.inflate(
						R.layout.knowledge_notice_data_list_image_text_item,
						null);
				ImageView imageview_notice_image = (ImageView) convertView
						.findViewById(R.id.notice_image);
				imageview_notice_image.setVisibility(View.GONE);
			}

			TextView textview_notice_title = (TextView) convertView
					.findViewById(R.id.notice_title);
			// A missing or null field is shown as empty text. The same pattern follows for the
			// abstract and the date.
			String notice_title = "";
			if (_data.containsKey("notice_title")
					&& null != _data.get("notice_title")) {
				notice_title = _data.get("notice_title").toString();
			}
			textview_notice_title.setText(notice_title);

			TextView textview_notice_abstract = (TextView) convertView
					.findViewById(R.id.notice_abstract);
			String notice_abstract = "";
			if (_data.containsKey("notice_abstract")
					&& null != _data.get("notice_abstract")) {
				notice_abstract = _data.get("notice_abstract").toString();
			}
			textview_notice_abstract.setText(notice_abstract);

			TextView textview_notice_date = (TextView) convertView
					.findViewById(R.id.notice_date);
			String notice_date = "";
			if (_data.containsKey("notice_date")
					&& null != _data.get("notice_date")) {
				notice_date = _data.get("notice_date").toString();
			}
			textview_notice_date.setText(notice_date);

			// The row map is kept as the tag, so the click handler gets its data without working
			// out the position again.
			convertView.setTag(_data);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewClick((Map<String, Object>) v.getTag());
				}
			});
		}
		return convertView;
	}

	/**
	 * The extra names "notice_id" and "notice_title" are the ones NoticeInfoActivity reads. A
	 * missing value is passed as an empty string.
	 */
	public void ViewClick(Map<String, Object> _data) {
		Intent intent = new Intent(_activity.getApplicationContext(),
				NoticeInfoActivity.class);
		String notice_id = "";
		if (_data.containsKey("notice_id") && null != _data.get("notice_id")) {
			notice_id = _data.get("notice_id").toString();
		}
		intent.putExtra("notice_id", notice_id);
		String notice_title = "";
		if (_data.containsKey("notice_title")
				&& null != _data.get("notice_title")) {
			notice_title = _data.get("notice_title").toString();
		}
		intent.putExtra("notice_title", notice_title);
		_activity.startActivity(intent);
	}

	/**
	 * Downloads and decodes a picture on a background thread, then sets it on the UI thread in
	 * onPostExecute. The String[] result is always null.
	 */
	private class GetImageTask extends AsyncTask<Void, Void, String[]> {
		public GetImageTask(Map<String, Object> image_data,
				ImageView imageview_notice_image) {
			this._image_data = image_data;
			this._imageview_notice_image = imageview_notice_image;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// The row's notice_image is added to http_head to form the download address.
			String path = ConstantUtil.http_head
					+ _image_data.get("notice_image");
			byte[] data = null;
			try {
				data = HttpImageUtil.getImage(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the download throws, or the bytes fail to decode, bitmap stays null and
			// onPostExecute clears the image.
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try {
				_imageview_notice_image.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Map<String, Object> _image_data;
		ImageView _imageview_notice_image;
		Bitmap bitmap;
	};

	private Activity _activity;
	private LayoutInflater layoutInflater;

	/**
	 * image_data_list and data_list are the staging lists that initData writes. The real_ lists
	 * are what getCount and getView read, and only realDataCopy refreshes them.
	 */
	private List<Map<String, Object>> image_data_list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> real_image_data_list = new ArrayList<Map<String, Object>>();

	private List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> real_dataArray = new ArrayList<Map<String, Object>>();

	private int page;
	private int total_record = 0;
	private String final_get_time;
	/**
	 * 1 while the banner takes position 0, otherwise 0.
	 */
	private int num = 0;

	private View image_view;
}

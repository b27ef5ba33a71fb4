/*
 * Connects a pull-to-refresh notice list to a NoticeListAdapter and loads its pages on a
 * background thread. init must run once the activity's layout contains
 * R.id.search_notice_pullrefresh. It builds the adapter and starts a first pull-down load at once.
 * Each later refresh gesture starts a GetDataTask with the widget's current refresh type. Each
 * task shows a loading dialog when it is built and dismisses it after the adapter has been
 * refreshed.
 */
package com.synevo.knowledge.service;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.ListView;

import com.synevo.knowledge.R;
import com.synevo.knowledge.adapter.NoticeListAdapter;
import com.synevo.knowledge.util.DialogUtil;
import com.synevo.widget.pulltorefresh.PullToRefreshBase;
import com.synevo.widget.pulltorefresh.PullToRefreshListView;

public class NoticeListService{
	private Activity _activity;
	/** 加载基础数据 */
	private Dialog notice_list_dialog;
	private String notice_list_dialog_text;
	private NoticeListAdapter searchNoticeAdapter;
	/** 下拉刷新listView */
	private PullToRefreshListView search_notice_pullrefresh;
	/** listView */
	private ListView search_notice_ListView;

	public NoticeListService(Activity _activity) {
		this._activity = _activity;
	}
	
	public void init(){
    	search_notice_pullrefresh = (PullToRefreshListView) _activity.findViewById(R.id.search_notice_pullrefresh);
    	search_notice_pullrefresh.setOnRefreshListener(mOnrefreshListener);
    	search_notice_ListView = search_notice_pullrefresh.getRefreshableView();
    	searchNoticeAdapter = new NoticeListAdapter(_activity);
    	search_notice_ListView.setAdapter(searchNoticeAdapter);
    	// Read before the first task below is built, because the task's constructor passes this
    	// text to the loading dialog.
    	notice_list_dialog_text = _activity.getString(R.string.loading_text);
    	new GetDataTask(PullToRefreshBase.REFRESH_TYPE_PULL_DOWN).execute();//初次执行 立刻刷新
	}
    
    private PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Passes the widget's current refresh type, so one listener serves both pull
			// directions.
			new GetDataTask(search_notice_pullrefresh.getRefreshType()).execute();
		}
    };
	
    /**
     * REFRESH_TYPE_PULL_DOWN reloads the first page and REFRESH_TYPE_PULL_UP requests the page after
     * the adapter's current one; any other value loads nothing but still refreshes the list and
     * closes the dialog.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		int pullState;
		public GetDataTask(int pullState) {
			// Each new task replaces the shared dialog field, and onPostExecute dismisses
			// whichever dialog the field holds then.
			notice_list_dialog = DialogUtil.createLoadingDialog(_activity, notice_list_dialog_text);
			notice_list_dialog.show();
			this.pullState = pullState;
		}
		@Override
		protected String[] doInBackground(Void... params) {
			if(pullState == PullToRefreshBase.REFRESH_TYPE_PULL_DOWN){//这里是下拉，重新加载第一页
				searchNoticeAdapter.initData(1);
			}else if(pullState == PullToRefreshBase.REFRESH_TYPE_PULL_UP) {//这里是上拉
				// The page number comes from the adapter's current page, for example page 3 gives
				// a request for page 4.
				searchNoticeAdapter.initData(searchNoticeAdapter.getPage()+1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs after the background load and before notifyDataSetChanged, so the list hears of
			// the change only after this step.
			searchNoticeAdapter.realDataCopy();
			searchNoticeAdapter.notifyDataSetChanged();
			search_notice_pullrefresh.onRefreshComplete();
			super.onPostExecute(result);
			notice_list_dialog.dismiss();
		}
	}
	
}

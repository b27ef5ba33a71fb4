/*
 * Collects a bicycle fault report (bike number, site, faulty part and remark) and checks that the
 * required fields are filled. It then adds the device phone number, IMEI and the service's current
 * coordinates, and posts the report through FaultRepairService on a background AsyncTask. onCreate
 * must find the widgets before the service is built, because the service is handed the site
 * spinner; the service's init and destroy follow the activity lifecycle. A loading dialog covers
 * the post. Afterwards a dialog either finishes the activity when the result code is "0" or shows
 * the server's message.
 */
package com.synevo.knowledge.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.synevo.knowledge.R;
import com.synevo.knowledge.service.FaultRepairService;
import com.synevo.knowledge.util.AlertDialogUtil;
import com.synevo.knowledge.util.DialogUtil;
import com.synevo.knowledge.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 单车故障维修
 *
 */
public class FaultRepairActivity extends Activity
{
	private TelephonyManager telephonemanage;
	private FaultRepairService faultRepairService;
	private Spinner bicycle_site_spinner,bicycle_fault_type_spinner;
	private EditText bicycle_no_edittext,bicycle_remark_edittext;
	private String[] _fault_type;
	private Toast validator_toast;
	/**
	 * Rebuilt on each submit; the validator fills it on the UI thread, then the background task
	 * reads it for the post.
	 */
	Map<String,String> postData;
	private Dialog sub_dialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        setContentView(R.layout.knowledge_bicycle_fault_repair);
        
        formWidgetInit();
        
        // The service receives the site spinner, so formWidgetInit must run first; otherwise the
        // service would be given null.
        faultRepairService = new FaultRepairService(this,bicycle_site_spinner);
        
        faultTypeSpinnerInit();
        
        faultRepairService.init();
        
        telephonemanage = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        
        // One Toast instance is reused by ToastUtil for every validation warning and is cancelled
        // in onDestroy.
        validator_toast = new Toast(this);
    }
    public void formWidgetInit(){
    	bicycle_no_edittext = (EditText)findViewById(R.id.fault_repair_bicycle_no);
    	bicycle_fault_type_spinner = (Spinner)findViewById(R.id.fault_repair_bicycle_fault_type);
    	bicycle_site_spinner = (Spinner)findViewById(R.id.fault_repair_bicycle_site);
    	bicycle_remark_edittext = (EditText)findViewById(R.id.fault_repair_bicycle_remark);
    }
    //故障部位下拉框
    private void faultTypeSpinnerInit() {
		// Entry 0 is an empty string and is the initial selection; the validator treats an empty
		// selected item as "no fault part chosen".
		_fault_type = new String[]{"","车架","前叉","车篮","把手","车铃","前刹车","后刹车","防水罩","前轮","后轮","飞轮","链条","链罩","脚踏","前泥板","后泥板","鞍座","鞍管","前车灯","后车灯","脚支撑","其他"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,_fault_type);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bicycle_fault_type_spinner.setAdapter(adapter);
		
		// Both callbacks are empty; the chosen part is read from the adapter only at submit time.
		bicycle_fault_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){}
            
            public void onNothingSelected(AdapterView<?> parent){}
        });
	}
    /**
     * Takes a View so it can serve as a click handler for the submit control.
     */
    public void faultRepairSub(View v){
    	// A fresh map drops keys left by an earlier attempt that failed validation part way
    	// through.
    	postData = new HashMap<String,String>();
    	if(faultRepairValidator()){
    		// localLatLng is the service's fix, or ConstantUtil.cenpt until the first fix arrives.
    		postData.put("device_mobile", telephonemanage.getLine1Number());
    		// Device fields and coordinates are added only after validation has passed.
    		postData.put("device_imei", telephonemanage.getDeviceId());
    		postData.put("lat", String.valueOf(faultRepairService.localLatLng.latitude));
    		postData.put("lng", String.valueOf(faultRepairService.localLatLng.longitude));
    		
    		sub_dialog = DialogUtil.createLoadingDialog(FaultRepairActivity.this,getString(R.string.subing_text));
    		sub_dialog.show();
    		// The loading dialog stays up until onPostExecute dismisses it.
    		new faultRepairSubTask().execute();
    	}
    }
    /**
     * Checks the bike number, then the site, then the fault part, stopping at the first empty one
     * with a warning toast. Each field that passes is put into postData as it goes, so a failed
     * check leaves a partial map. The method returns true only when all three are non-empty; the
     * remark may be empty.
     */
    public boolean faultRepairValidator(){
    	boolean flag = false;
    	String bicycle_no = bicycle_no_edittext.getText().toString();//车辆编号
    	if(bicycle_no.length() == 0){
    		ToastUtil.ToastShowWithType(validator_toast, "车号不能为空!", "warning", this);
    	}else{
    		postData.put("bicycle_no", bicycle_no);
    		//获取故障范围
    		@SuppressWarnings("unchecked")
			ArrayAdapter<String> site_adapter = (ArrayAdapter<String>)bicycle_site_spinner.getAdapter();  
			// The site is the adapter item at the selected position; an empty item counts as no
			// site selected.
			String bicycle_site = site_adapter.getItem(bicycle_site_spinner.getSelectedItemPosition());//故障站点
			if(bicycle_site.length() == 0){
				ToastUtil.ToastShowWithType(validator_toast, "站点不能为空!", "warning", this);
			}else{
				postData.put("bicycle_site", bicycle_site);
				
				@SuppressWarnings("unchecked")
				ArrayAdapter<String> fault_type_adapter = (ArrayAdapter<String>)bicycle_fault_type_spinner.getAdapter();  
				String bicycle_fault_type = fault_type_adapter.getItem(bicycle_fault_type_spinner.getSelectedItemPosition());//故障部位
				if(bicycle_fault_type.length() == 0){
					ToastUtil.ToastShowWithType(validator_toast, "故障部位不能为空!", "warning", this);
				}else{
					postData.put("bicycle_fault_type", bicycle_fault_type);
					
					String bicycle_remark = bicycle_remark_edittext.getText().toString();
					postData.put("bicycle_remark", bicycle_remark);
					
					flag = true;
				}
			}
    	}
    	return flag;
    }
    //取消提示框
   	protected void onDestroy(){
   		// Cancels any toast still on screen so it does not outlive the activity, then releases the
   		// service before super.onDestroy.
   		if(validator_toast != null){
   			validator_toast.cancel();
   		}
   		faultRepairService.destroy();
   		super.onDestroy();
   	}
    public void titleReturnbackClick(View v){
    	this.finish();
    }
    
    private class faultRepairSubTask extends AsyncTask<Void, Void, String[]>
	{
    	Map<String,String> returnMap;
		@Override
		protected String[] doInBackground(Void... params) {
			// The post runs off the UI thread; the reply is kept in returnMap rather than
			// returned, so result is always null.
			returnMap = faultRepairService.faultRepairPost(postData);
			return null;
		}

		@Override
		protected void onPostExecute(String[] result)
		{
			sub_dialog.dismiss();
			String result_code = returnMap.get("result_code");
			String result_msg = returnMap.get("result_msg");
			
			AlertDialog.Builder builder;
			// "0".equals also handles a null code, which falls into the warning branch with
			// result_msg as the text.
			if("0".equals(result_code)){
				builder = AlertDialogUtil.AlertDialogShowWithType("提交成功!", "succeed", FaultRepairActivity.this);
				builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	// Only the success dialog closes the form; after a warning the user stays
	                	// and can correct the input and resubmit.
	                	FaultRepairActivity.this.finish();
	                }
	            });
			}else{
				builder = AlertDialogUtil.AlertDialogShowWithType(result_msg, "warning", FaultRepairActivity.this);
				builder.setNeutralButton("确定", null);
			}
			builder.show();
		}
	}
}

/*
 * Builds the route-step list from the intent. A start row shows the total distance, one row
 * follows for each "steps" string, and a fixed arrival row comes last, each with its own icon.
 * SimpleAdapter binds the rows to the item layout.
 */
package com.synevo.knowledge.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.synevo.knowledge.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 路线规划步骤列表
 *
 */
public class MapRoutePlanListActivity extends Activity
{
	ListView routeplan_list;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.knowledge_map_routeplan_list);
        
        routeplan_list = (ListView)findViewById(R.id.routeplan_list);
        
        showData();
    }
    
    public void showData(){
    	List<HashMap<String,Object>> data = new ArrayList<HashMap<String,Object>>(); 
    	
    	Intent intent = this.getIntent(); 
    	// Steps are shown in array order between the start row and the end row.
    	String[] _steps = intent.getStringArrayExtra("steps");
    	//起点：所需路程
    	HashMap<String,Object> start_item = new HashMap<String,Object>();
    	// The "distance" extra is appended as given; if it is missing, Java string concatenation
    	// renders it as "null".
    	start_item.put("step_description","所需路程" + intent.getStringExtra("distance"));
    	start_item.put("step_image_view",R.drawable.icon_st);
    	data.add(start_item);
    	//添加路线步骤
    	for(String temp:_steps){
    		HashMap<String,Object> item = new HashMap<String,Object>();
        	item.put("step_description",temp);
        	item.put("step_image_view",R.drawable.icon_route_mid);
        	data.add(item);
    	}
    	//终点
    	HashMap<String,Object> end_item = new HashMap<String,Object>();
    	end_item.put("step_description","到达目的地");
    	end_item.put("step_image_view",R.drawable.icon_en);
    	data.add(end_item);
    	//对应的布局
    	SimpleAdapter adapter = new SimpleAdapter(this,data, R.layout.knowledge_map_routeplan_list_item, new String[]{"step_image_view","step_description"}, new int[]{R.id.step_image_view,R.id.step_description});
    	routeplan_list.setAdapter(adapter);
    }

    public void titleReturnbackClick(View v){
    	this.finish();
    }
}

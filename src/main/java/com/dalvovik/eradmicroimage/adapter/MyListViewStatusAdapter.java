/*
 * Shows Data items as checkbox rows with their text and alternating row colors. Checked state is a
 * static map from row position to Boolean, created and filled with false for every index by the
 * constructor and read by getView. getIsSelected exposes that same map so other code can change
 * it. The map is shared by all instances and replaced by each new one.
 */
package com.dalvovik.eradmicroimage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.modle.Data;

import java.util.ArrayList;
import java.util.HashMap;

public class MyListViewStatusAdapter extends BaseAdapter{
	
	private LayoutInflater inflater = null;
	private ArrayList<Data> list;
	private Context context;
	private static HashMap<Integer,Boolean> isSelected;
	
	public MyListViewStatusAdapter(ArrayList<Data> list,Context context){
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer,Boolean>();
		
		// Runs after the map is created because it writes into it.
		initDate();
	}
	
	// 初始化isSelected的数据   
	private void initDate(){
	    for(int i = 0; i < list.size();i++) {
	        getIsSelected().put(i,false);
	    }
	}
	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {   
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {   
		return arg0;
	}
	
	public static class ViewHolder {

        public LinearLayout lay_backg;
        public TextView txt1;
        public CheckBox cb;
    }

    @Override  
    public View getView(final int arg0, View convertView, ViewGroup arg2) {
        // The holder type is MyListViewAdapter's, so views from this adapter carry that type in
        // their tag.
        MyListViewAdapter.ViewHolder viewHolder = null;  
        if (convertView == null) {

            viewHolder = new MyListViewAdapter.ViewHolder();  
            convertView = inflater.inflate(R.layout.checkboxitem, null);  
            viewHolder.txt1 = (TextView) convertView.findViewById(R.id.food_name);  
            viewHolder.cb = (CheckBox) convertView.findViewById(R.id.check_box);
            viewHolder.lay_backg = (LinearLayout) convertView.findViewById(R.id.lay_backg);
            convertView.setTag(viewHolder);  
        } else {
            viewHolder = (MyListViewAdapter.ViewHolder) convertView.getTag();
        }
        // Example: row 3 is odd and gets white, while row 4 gets #f5f5f5; setting both cases each
        // time resets recycled views.
        if (arg0%2 == 0) {
            viewHolder.lay_backg.setBackgroundColor(Color.parseColor("#f5f5f5"));
        } else {
            viewHolder.lay_backg.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        Data f = list.get(arg0);  
        viewHolder.txt1.setText(f.getText());
        viewHolder.txt1.setTextColor(Color.parseColor("#000000"));
        // Throws on unboxing if no entry exists for arg0, such as when the list grows after
        // construction without the map being refilled.
        viewHolder.cb.setChecked(getIsSelected().get(arg0));
        return convertView;  
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }
}

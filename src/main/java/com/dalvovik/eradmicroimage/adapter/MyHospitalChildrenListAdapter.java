/*
 * Shows HospitalChildren.datas items as checkbox rows with the hospital name and alternating row
 * colors. Checked state lives in a static map from row position to Boolean, which the constructor
 * replaces and fills with false for every index. getView reads the map to set each checkbox, and
 * other code reads or replaces it through the static accessors. Because the map is static, every
 * instance shares the one map created by the most recent constructor.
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
import com.dalvovik.eradmicroimage.modle.HospitalChildren;

import java.util.ArrayList;
import java.util.HashMap;

public class MyHospitalChildrenListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private ArrayList<HospitalChildren.datas> list;
    private Context context;
    private static HashMap<Integer, Boolean> isSelected;

    public MyHospitalChildrenListAdapter(
            ArrayList<HospitalChildren.datas> list, Context context) {
        super();
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        isSelected = new HashMap<Integer, Boolean>();
        // Must follow the map's creation above, since initDate writes into it.
        initDate();
    }

    // 初始化isSelected的数据
    private void initDate() {
        for (int i = 0; i < list.size(); i++) {
            getIsSelected().put(i, false);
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
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        // Rows use MyListViewAdapter's holder type, so the tag cast below holds only for views
        // inflated here.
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
        // Even positions get light grey and odd ones white; both branches run so a recycled row
        // takes the color of its new position.
        if (arg0 % 2 == 0) {
            viewHolder.lay_backg.setBackgroundColor(Color.parseColor("#f5f5f5"));
        } else {
            viewHolder.lay_backg.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        HospitalChildren.datas f = list.get(arg0);
        viewHolder.txt1.setText(f.getHospitalName());
        viewHolder.txt1.setTextColor(Color.parseColor("#000000"));
        // Unboxing throws if the map has no entry for arg0, e.g. when the list grew after
        // construction.
        viewHolder.cb.setChecked(getIsSelected().get(arg0));
        return convertView;
    }
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }
    /**
     * A replacement map needs an entry for every position shown.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        MyHospitalChildrenListAdapter.isSelected = isSelected;
    }

}

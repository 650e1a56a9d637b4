/*
 * Lists study types as striped rows, each with a check box. The check states sit in one static map
 * from row position to Boolean. The constructor fills it with false, getView only reads it to set
 * each box, and outside code changes or reads it through getIsSelected and then refreshes the
 * list. Because the map is static, the most recently constructed adapter decides which states
 * getIsSelected returns.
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
import com.dalvovik.eradmicroimage.modle.StudiesModalities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The study types with a check box each. The check states live in a static map keyed by row
 * position, which MyPatientFragment reads back; its ViewHolder is shared by the sibling lists.
 */
public class MyListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<StudiesModalities.datas> list;
    /**
     * Keys are row positions 0..size-1, not item identities, so reordering or filtering the list
     * would move checks to other items.
     */
    private static HashMap<Integer, Boolean> isSelected;

    public MyListViewAdapter(ArrayList<StudiesModalities.datas> list, Context context) {
        super();
        this.list = list;
        inflater = LayoutInflater.from(context);
        // Every constructor replaces the shared map, so building a second adapter drops the check
        // states of the first.
        isSelected = new HashMap<Integer, Boolean>();
        // 初始化isSelected的数据
        for (int i = 0; i < list.size(); i++) {
            // Every position gets an entry, because getView unboxes the value into setChecked and
            // a missing key would throw there.
            isSelected.put(i, false);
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the layout params declared on the root of checkboxitem
            // are not applied to the row.
            convertView = inflater.inflate(R.layout.checkboxitem, null);
            viewHolder.txt1 = (TextView) convertView.findViewById(R.id.food_name);
            viewHolder.cb = (CheckBox) convertView.findViewById(R.id.check_box);
            viewHolder.lay_backg = (LinearLayout) convertView.findViewById(R.id.lay_backg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Even positions get the first color and odd positions the second. The color is set on
        // every bind because a recycled row still carries the color of its previous position.
        if (arg0 % 2 == 0) {
            viewHolder.lay_backg.setBackgroundColor(Color.parseColor("#f5f5f5"));
        } else {
            viewHolder.lay_backg.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        viewHolder.txt1.setText(list.get(arg0).getText());
        viewHolder.txt1.setTextColor(Color.parseColor("#000000"));
        // A position added to the list after construction has no key, so it needs an entry put
        // through getIsSelected before it is shown.
        viewHolder.cb.setChecked(isSelected.get(arg0));
        return convertView;
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }
}

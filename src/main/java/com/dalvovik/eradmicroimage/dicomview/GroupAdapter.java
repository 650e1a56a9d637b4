/*
 * Shows a list of WLSetting presets, inflating each row once from group_list_item and reusing it
 * through a ViewHolder kept in the view's tag. The highlighted row is only the index last given to
 * setSelectedPosition, so the highlight changes only when the list is redrawn. Row 0 is handled
 * apart from the others: it shows no width or level text and never shows a delete button.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.R;

import java.util.List;

/**
 * 窗宽窗位预设列表。选中行高亮，并只在选中行显示删除按钮（第 0 项“复位”不存储，不可删除）。
 */
public class GroupAdapter extends BaseAdapter {
    private List<WLSetting> list;
    private Context context;
    /**
     * -1 matches no row, so nothing is highlighted at first. The index is kept exactly as given
     * and is not shifted when the list changes.
     */
    private int selectedPosition = -1;

    public GroupAdapter(Context context, List<WLSetting> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so the list view asks for no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 调用方随后 notifyDataSetInvalidated 刷新高亮
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh row is inflated and searched for its four child views. A recycled row keeps
        // its holder, so every field below is set again on each call, because the reused view
        // still carries the last row's text and colours.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ItemLayout = (LinearLayout) convertView.findViewById(R.id.layoutwlitem);
            viewHolder.ItemName = (TextView) convertView.findViewById(R.id.txtwlname);
            viewHolder.ItemValue = (TextView) convertView.findViewById(R.id.txtwlvalue);
            viewHolder.ItemDel = (Button) convertView.findViewById(R.id.btndel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        WLSetting setting = list.get(position);
        viewHolder.ItemName.setText(setting.m_strName);
        // Row 0 shows only its name. Any other row with width 400 and level 40 shows "W:400
        // L:40".
        if (position == 0) {
            viewHolder.ItemValue.setText("");
        } else {
            viewHolder.ItemValue.setText("W:" + setting.m_nWidth + "  L:" + setting.m_nLevel);
        }

        if (selectedPosition == position) {
            viewHolder.ItemLayout.setBackgroundColor(Color.BLUE);
            viewHolder.ItemName.setTextColor(Color.WHITE);
            viewHolder.ItemValue.setTextColor(Color.WHITE);
            viewHolder.ItemDel.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        } else {
            viewHolder.ItemLayout.setBackgroundColor(Color.WHITE);
            viewHolder.ItemName.setTextColor(Color.BLACK);
            viewHolder.ItemValue.setTextColor(Color.DKGRAY);
            viewHolder.ItemDel.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Holds a row's child views so rebinding skips repeated lookups. Its fields are filled only in
     * getView.
     */
    static class ViewHolder {
        LinearLayout ItemLayout;
        TextView ItemName;
        TextView ItemValue;
        Button ItemDel;
    }
}

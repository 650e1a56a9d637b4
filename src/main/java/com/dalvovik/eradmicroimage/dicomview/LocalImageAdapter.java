/*
 * Lists local folder names as rows of local_image_item, reusing each inflated row through a
 * ViewHolder kept in its tag. The highlighted row is whatever index setSelectedPosition last
 * stored, so the caller must redraw after changing it. Unlike the preset list, any row, the first
 * included, shows its delete button when selected.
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
 * 本地检查目录列表（dicomImage 下的文件夹名）。选中行高亮，并只在选中行显示删除按钮。
 */
public class LocalImageAdapter extends BaseAdapter {
    private List<String> list;
    private Context context;
    /**
     * -1 matches no row. The index is kept as given and does not follow the list when items are
     * added or removed.
     */
    private int selectedPosition = -1;

    public LocalImageAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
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
        // Only a fresh row is inflated and searched. A recycled row reuses its holder, which is
        // why the name, colours and button visibility below are all set on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.local_image_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ItemLayout = (LinearLayout) convertView.findViewById(R.id.layoutlocalitem);
            viewHolder.ItemName = (TextView) convertView.findViewById(R.id.txtlocalname);
            viewHolder.ItemDel = (Button) convertView.findViewById(R.id.btndel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.ItemName.setText(list.get(position));
        // Both branches set background, text colour and button visibility, so no reused row keeps
        // another row's highlight or delete button.
        if (selectedPosition == position) {
            viewHolder.ItemLayout.setBackgroundColor(Color.BLUE);
            viewHolder.ItemName.setTextColor(Color.WHITE);
            viewHolder.ItemDel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ItemLayout.setBackgroundColor(Color.WHITE);
            viewHolder.ItemName.setTextColor(Color.BLACK);
            viewHolder.ItemDel.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        LinearLayout ItemLayout;
        TextView ItemName;
        Button ItemDel;
    }
}

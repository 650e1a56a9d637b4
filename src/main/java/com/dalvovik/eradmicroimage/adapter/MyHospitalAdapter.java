/*
 * Binds a list of GroupMemberBean items to rows showing name, address and a Glide-loaded logo,
 * with a letter header above the first row of each letter group. The section number of a row is
 * the char code of the first character of its sort letters. getView asks getSectionForPosition for
 * that code and getPositionForSection for the first row with that code, and shows the header only
 * when the two positions match. updateListView swaps the backing list and triggers a redraw, and
 * rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.dalvovik.eradmicroimage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.modle.GroupMemberBean;

import java.util.List;

public class MyHospitalAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private LayoutInflater inflater;

    /**
     * Held by reference, not copied; a null list makes getCount throw.
     */
    private List<GroupMemberBean> mList = null;

    public MyHospitalAdapter(Context mContext, List<GroupMemberBean> list) {
        this.mContext = mContext;
        this.mList = list;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param list
     */
    public void updateListView(List<GroupMemberBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder;
        final GroupMemberBean mContent = mList.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_hospital, null);
            viewHolder.txt_name = (TextView) view
                    .findViewById(R.id.txt_hospitalname);

            viewHolder.txt_address = (TextView) view
                    .findViewById(R.id.txt_hosaddress);
            viewHolder.img_logo = (ImageView) view
                    .findViewById(R.id.img_hoslogo);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            // Storing the holder as the tag lets recycled views skip the findViewById lookups on
            // later binds.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // 根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);

        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            // Example: rows 0 and 1 both sorted under "A" give section 65;
            // getPositionForSection(65) returns 0, so only row 0 shows the "A" header.
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        } else {
            // Hiding is needed on every bind because a recycled view may still show a header from
            // an earlier row.
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.txt_name.setText(this.mList.get(position).getName().trim());
        viewHolder.txt_address.setText(this.mList.get(position).getAddress());
        Glide
                .with(mContext)
                .load(this.mList.get(position).getLogoStr())
                .into(viewHolder.img_logo);
        return view;

    }

    final static class ViewHolder {
        TextView txt_name;
        TextView txt_address;
        ImageView img_logo;
        TextView tvLetter;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Scans from the top and returns the first row whose upper-cased first sort character
        // equals sectionIndex, or -1 when none does, so the cost grows with the list size on every
        // call.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mList.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the raw char code without upper-casing, e.g. "B" gives 66.
        return mList.get(position).getSortLetters().charAt(0);
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     *
     * @param str
     * @return
     */
    private String getAlpha(String str) {
        // Example: "  beijing" trims to "beijing" and gives "B", and a leading digit gives "#"; an
        // empty or blank string throws from substring.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

}

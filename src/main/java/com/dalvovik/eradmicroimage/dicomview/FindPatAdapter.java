/*
 * Lists FindPatInfo search results as rows of study number, patient ID, name, date and report
 * status. One selected row is marked with a blue background, white text and selected and pressed
 * states. The highlighted row is whichever position equals selectedPosition, set through
 * setSelectedPosition, and -1 matches no row. The setter does not redraw, so the caller needs to
 * call notifyDataSetChanged or refresh the list for the change to show. Rows are recycled through
 * a ViewHolder stored in the view's tag.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.R;

import java.util.List;

public class FindPatAdapter extends BaseAdapter {
    private List<FindPatInfo> list;
    private Context context;

    public FindPatAdapter(Context context,List<FindPatInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
     * Example: setSelectedPosition(2) followed by notifyDataSetChanged draws row 2 highlighted and
     * restores the others.
     */
    public void setSelectedPosition(int position) {
     selectedPosition = position;
    }

    /**
     * Positions start at 0, so -1 leaves every row unhighlighted.
     */
    private int selectedPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.findpat_item_view, null);
            viewHolder = new ViewHolder();
            // Setting the tag before filling the holder works because the tag keeps a reference to
            // the same object.
            convertView.setTag(viewHolder);

            viewHolder.ItemStudyNO = (TextView) convertView.findViewById(R.id.itemstudyno);
            viewHolder.ItemPatID = (TextView)convertView.findViewById(R.id.itempatid);
            viewHolder.ItemPatName = (TextView)convertView.findViewById(R.id.itempatname);
            viewHolder.ItemDate = (TextView)convertView.findViewById(R.id.itemdate);
            viewHolder.ItemReportsStatus = (TextView)convertView.findViewById(R.id.itemreportsstatus);
            viewHolder.ItemLayout = (LinearLayout)convertView.findViewById(R.id.LinearLayoutItem);

        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each branch sets every state and color, since a recycled view may carry the highlight of
        // another row; without the else, row 2's view reused for row 9 would stay blue.
        if(selectedPosition == position){
            Log.i("coder", "getView:----------" + String.valueOf(position));

            // setSelected and setPressed change the drawable state the text views report, so state
            // selectors in the layout respond to them.
            viewHolder.ItemStudyNO.setSelected( true);
            viewHolder.ItemPatID.setSelected(true);
            viewHolder.ItemPatName.setSelected(true);
            viewHolder.ItemDate.setSelected(true);
            viewHolder.ItemReportsStatus.setSelected(true);

            viewHolder.ItemStudyNO.setPressed(true );
            viewHolder.ItemPatID.setPressed(true);
            viewHolder.ItemPatName.setPressed(true);
            viewHolder.ItemDate.setPressed(true);
            viewHolder.ItemReportsStatus.setPressed(true);
            viewHolder.ItemLayout.setBackgroundColor((Color.BLUE));

            viewHolder.ItemStudyNO.setTextColor(Color.WHITE);
            viewHolder.ItemPatID.setTextColor(Color.WHITE);
            viewHolder.ItemPatName.setTextColor(Color.WHITE);
            viewHolder.ItemDate.setTextColor(Color.WHITE);
            viewHolder.ItemReportsStatus.setTextColor(Color.WHITE);


        } else {
            viewHolder.ItemStudyNO.setSelected( false);
            viewHolder.ItemPatID.setSelected(false);
            viewHolder.ItemPatName.setSelected(false);
            viewHolder.ItemDate.setSelected(false);
            viewHolder.ItemReportsStatus.setSelected(false);

            viewHolder.ItemStudyNO.setPressed(false );
            viewHolder.ItemPatID.setPressed(false);
            viewHolder.ItemPatName.setPressed(false);
            viewHolder.ItemDate.setPressed(false);
            viewHolder.ItemReportsStatus.setPressed(false);

            viewHolder.ItemLayout.setBackgroundColor(Color.WHITE);

            viewHolder.ItemStudyNO.setTextColor(Color.BLACK);
            viewHolder.ItemPatID.setTextColor(Color.BLACK);
            viewHolder.ItemPatName.setTextColor(Color.BLACK);
            viewHolder.ItemDate.setTextColor(Color.BLACK);
            viewHolder.ItemReportsStatus.setTextColor(Color.BLACK);
        }

        // Text is set after the colors, and a null field shows as empty text.
        FindPatInfo itemValues = list.get(position);
        viewHolder.ItemStudyNO.setText( itemValues.m_strStudyNO);
        viewHolder.ItemPatID.setText( itemValues.m_strPatID);
        viewHolder.ItemPatName.setText( itemValues.m_strPatName);
        viewHolder.ItemDate.setText( itemValues.m_strStudyDate);
        viewHolder.ItemReportsStatus.setText( itemValues.m_strReportsStatus);

        return convertView;
    }

    /**
     * Holds the row's five text views and the layout whose background is recolored.
     */
    static  class ViewHolder {
        TextView ItemStudyNO ;
        TextView ItemPatID ;
        TextView ItemPatName ;
        TextView ItemDate ;
        TextView ItemReportsStatus ;
        LinearLayout ItemLayout;

    }
}

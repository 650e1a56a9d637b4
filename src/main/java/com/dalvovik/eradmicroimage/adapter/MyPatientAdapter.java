/*
 * Shows patient entries in the item_patient row layout. getView inflates or recycles a row and
 * passes the entry's fields to bindRow. bindRow is static and package-visible so HistoryAdapter
 * can fill its rows the same way, and it uses statusText for the status label. The list is held by
 * reference: entries the caller appends show up after notifyDataSetChanged, and a null list counts
 * as empty.
 */
package com.dalvovik.eradmicroimage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.modle.MyPatient;

import java.util.ArrayList;

/**
 * The patient list rows. The adapter keeps the caller's list itself, so rows the caller appends
 * show after notifyDataSetChanged.
 */
public class MyPatientAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<MyPatient.datas> mList;

    public MyPatientAdapter(Context context, ArrayList<MyPatient.datas> list) {
        inflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty rather than throwing, so the adapter can be set before
        // data arrives.
        return mList == null ? 0 : mList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_patient, parent, false);
        }
        MyPatient.datas p = mList.get(position);
        bindRow(convertView, p.getPatientsName(), p.getPatientsSex(), p.getStudiesAge(), p.getStudiesModalities(),
                p.getStudiesExamineAlias(), p.getStudiesDoneDateTime(), p.getReportsStatus());
        return convertView;
    }

    // 填充一行：姓名、性别、年龄、类型、检查项目、检查时间、报告状态
    static void bindRow(View row, String name, String sex, String age, String type, String exam,
                        String time, Integer status) {
        ((TextView) row.findViewById(R.id.txt_pat_name)).setText(name == null ? "" : name);
        ((TextView) row.findViewById(R.id.txt_pat_sex)).setText(sex == null ? "" : sex);
        ((ImageView) row.findViewById(R.id.img_pat_sex)).setImageResource(
                sex != null && sex.trim().equals("女") ? R.drawable.headf : R.drawable.headm);
        ((TextView) row.findViewById(R.id.txt_pat_age)).setText(age == null ? "" : age);
        ((TextView) row.findViewById(R.id.txt_pat_type)).setText(type == null ? "" : type);
        ((TextView) row.findViewById(R.id.txt_pat_exam)).setText(exam == null ? "" : exam);
        ((TextView) row.findViewById(R.id.txt_pat_time)).setText(time == null ? "" : time);
        // Each null text becomes an empty string, so a recycled row never keeps another patient's
        // value. The headf image is chosen only when the trimmed sex equals 女; every other value,
        // null included, gives headm.
        TextView txt_status = (TextView) row.findViewById(R.id.txt_pat_status);
        // The label and the background are chosen separately: null, 0 and 50 get the grey
        // background and every other value, unknown codes included, gets blue. For example, 10
        // shows its label on blue and 50 shows on grey.
        txt_status.setText(statusText(status));
        // 未报告、报告回退为灰色，其余为蓝色
        txt_status.setBackgroundResource(status == null || status == 0 || status == 50
                ? R.drawable.status_grey : R.drawable.status_blue);
    }

    // 状态记录 (0-未报告，1-临时报告，10-报告，50-报告回退，100-审核，120-复审）
    static String statusText(Integer status) {
        // A null status gives an empty label and not a number.
        if (status == null) return "";
        switch (status) {
            case 0: return "未报告";
            case 1: return "临时报告";
            case 10: return "报告";
            case 50: return "报告回退";
            case 100: return "审核";
            case 120: return "复审";
            // Any code outside the known set is shown as its number, so 7 becomes "7" and is not
            // hidden.
            default: return "" + status;
        }
    }
}

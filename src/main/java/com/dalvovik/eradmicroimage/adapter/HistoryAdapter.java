/*
 * Shows history report entries in a list, using the same item_patient row layout and the same
 * static MyPatientAdapter.bindRow helper as the patient list, so both lists fill their rows the
 * same way. getView inflates a row only when no recycled one is offered, then passes the entry's
 * name, sex, age, modality, exam, done time and report status to bindRow. A null list reports a
 * count of zero.
 */
package com.dalvovik.eradmicroimage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.modle.HistoryReports;

import java.util.ArrayList;

/**
 * The history report rows, in the patient list's row layout. The caller's list is kept itself.
 */
public class HistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<HistoryReports.AppendDatas> mList;

    public HistoryAdapter(Context context, ArrayList<HistoryReports.AppendDatas> list) {
        inflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads the list directly. Because getCount returns 0 for a null list, a list view never
        // asks for a position here in that case.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // bindRow overwrites every field, including the status background, so a recycled row keeps
        // nothing from the position it showed before.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_patient, parent, false);
        }
        HistoryReports.AppendDatas p = mList.get(position);
        MyPatientAdapter.bindRow(convertView, p.getPatientsName(), p.getPatientsSex(), p.getStudiesAge(),
                p.getStudiesModalities(), p.getStudiesExamineAlias(), p.getStudiesDoneDateTime(), p.getReportsStatus());
        return convertView;
    }
}

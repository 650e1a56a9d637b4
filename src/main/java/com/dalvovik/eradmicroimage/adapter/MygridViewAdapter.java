/*
 * Shows a grid of image thumbnails built from a list of strings that point to the images. Each
 * getView reuses or inflates an item_film cell and hands the string at its position to
 * ImageLoaderUtils.displayImageUrl for the cell's ImageView. Unlike the patient adapters, getCount
 * does not allow a null list.
 */
package com.dalvovik.eradmicroimage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.help.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * The film thumbnails of a report, loaded through ImageLoaderUtils.
 */
public class MygridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> mList;

    public MygridViewAdapter(Context context, ArrayList<String> list) {
        inflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        // Throws on a null list, so the caller must pass a list, which may be empty.
        return mList.size();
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
            convertView = inflater.inflate(R.layout.item_film, parent, false);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.img_film);
        // A load is requested on every bind, recycled cells included, so each cell is pointed at
        // the current position's image.
        ImageLoaderUtils.displayImageUrl(mList.get(position), img, null);
        return convertView;
    }
}

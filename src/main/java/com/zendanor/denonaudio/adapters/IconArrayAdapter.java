/*
 * Turns an array of IndexedText items into list rows, each an icon plus a label. For every
 * position it inflates a new row from the layout resource given at construction and fills the
 * row's icon and name views from the item at that position.
 */
package com.zendanor.denonaudio.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.IndexedText;

/**
 * Each row shows an icon and a label; the item's icon field is the icon's drawable resource id.
 */
public class IconArrayAdapter extends ArrayAdapter<IndexedText> {

    int layoutResId;
    IndexedText[] items = null;
    Context context;

    public IconArrayAdapter(Context context, int layoutResourceId, IndexedText[] items) {
        super(context, layoutResourceId, items);
        layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = null;

        // The context is cast to Activity to get its inflater, so the adapter must be built with
        // an Activity; any other Context type throws ClassCastException here.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        row = inflater.inflate(layoutResId, parent, false);

        ImageView imageViewIcon = (ImageView)row.findViewById(R.id.imageViewIcon);
        TextView textViewName = (TextView)row.findViewById(R.id.textViewName);

        // Indexes the array kept at construction, so position must be below its length.
        IndexedText item = items[position];

        imageViewIcon.setImageResource(item.icon);

        textViewName.setText(item.text);

        return row;
    }

}

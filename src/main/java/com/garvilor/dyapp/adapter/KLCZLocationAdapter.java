/*
 * Backs one level of the region picker with the adapter's own list of Province rows. setData swaps
 * that list's contents and tells the attached list view to redraw. getView puts each row's mName
 * into an item_location row, reusing a recycled row when one is passed in.
 */
package com.garvilor.dyapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.data.Province;

import java.util.ArrayList;

/**
 * Adapter for one level of the region picker (provinces, cities or districts): one name a row, in
 * the order given.
 */
public class KLCZLocationAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * setData copies into this list, so later changes to the caller's list do not show until
     * setData runs again.
     */
    private final ArrayList<Province> mData = new ArrayList<>();

    public KLCZLocationAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<Province> data) {
        mData.clear();
        // A null argument throws here, after the old rows were already cleared.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Province getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row only until the next setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_location, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).mName);
        return convertView;
    }
}

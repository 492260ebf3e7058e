/*
 * Shows hotel search results through an adapter that keeps its own list of Hotel objects.
 * setmHotelData replaces that list and asks the view to redraw. getView fills an
 * item_travel_agency_info row from one hotel, and each row keeps its two text views in a Holder
 * tag so recycled rows skip the lookups.
 */
package com.garvilor.dyapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.data.Hotel;

import java.util.ArrayList;

/**
 * Adapter for hotel search results: the hotel's name over its address.
 */
public class KLCZSearchHotelAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private ArrayList<Hotel> mHotelData;

    public KLCZSearchHotelAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mHotelData = new ArrayList<>();
    }

    /**
     * Cached views of one row, kept in the row's tag so a recycled row needs no findViewById.
     */
    class Holder {
        TextView title;
        TextView name;
    }

    public void setmHotelData(ArrayList<Hotel> mHotelData) {
        // The list is cleared and refilled in place, so the caller's list is never held.
        this.mHotelData.clear();
        this.mHotelData.addAll(mHotelData);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mHotelData.size();
    }

    @Override
    public Hotel getItem(int position) {
        return mHotelData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hotel hotel = getItem(position);
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_travel_agency_info, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            // Only rows inflated here get a tag, and the else branch depends on that to find the
            // Holder of a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The view called title shows the hotel's name and the view called name shows its address.
        holder.title.setText(hotel.mHname);
        holder.name.setText(hotel.mHaddr);
        return convertView;
    }
}

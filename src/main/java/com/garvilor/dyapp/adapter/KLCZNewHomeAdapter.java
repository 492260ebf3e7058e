/*
 * Shows the home menu, where each entry pairs a label with a drawable resource at the same index.
 * The constructor copies both lists. getView reuses a cached holder and sets the label and the
 * icon. It shows a count badge on two specific entries, with counts read from KLCZConfig at bind
 * time, and alternates the row alignment between end and start.
 */
package com.garvilor.dyapp.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConfig;

import java.util.ArrayList;

public class KLCZNewHomeAdapter extends BaseAdapter {

    private ArrayList<String> mDataList;
    private ArrayList<Integer> mResMipmapList;
    private static final String TAG = KLCZNewHomeAdapter.class.getSimpleName();

    public KLCZNewHomeAdapter(ArrayList<String> list, ArrayList<Integer> drawableList) {
        if (mDataList == null) {
            mDataList = new ArrayList<String>();
        } else {
            mDataList.clear();
        }
        if (mResMipmapList == null) {
            mResMipmapList = new ArrayList<Integer>();
        } else {
            mResMipmapList.clear();
        }
        // drawableList needs at least as many entries as list, or getView throws
        // IndexOutOfBoundsException for the labels that have no icon.
        mDataList.addAll(list);
        mResMipmapList.addAll(drawableList);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the label.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_item_1, parent, false);
            holder.imageview = (ImageView) convertView.findViewById(R.id.image);
            holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.rootView);
            holder.index = (TextView) convertView.findViewById(R.id.index);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The badge row is chosen by comparing the label text with item2 or item6, so renaming
        // those strings moves or drops the badge. A count above 999 shows "999+", so 1200 becomes
        // "999+". For item6 the badge shows the unread notice count.
        if (TextUtils.equals(mDataList.get(position), parent.getContext().getString(R.string.item2)) && KLCZConfig.getCarSalesDataSize() != 0) {
            holder.index.setVisibility(View.VISIBLE);
            // The counts are read on each bind, so a changed count appears only when the list
            // redraws its rows.
            if (KLCZConfig.getCarSalesDataSize() > 999) {
                holder.index.setText(String.valueOf(999) + "+");
            } else {
                holder.index.setText(String.valueOf(KLCZConfig.getCarSalesDataSize()));
            }
        } else if (TextUtils.equals(mDataList.get(position), parent.getContext().getString(R.string.item6)) && KLCZConfig.getNotifitionUnReadNum() != 0) {
            holder.index.setVisibility(View.VISIBLE);
            // Unlike the item2 badge, this count has no 999 cap.
            holder.index.setText(String.valueOf(KLCZConfig.getNotifitionUnReadNum()));
        } else {
            holder.index.setVisibility(View.GONE);
        }
        holder.textView.setText(mDataList.get(position));
        holder.imageview.setImageResource(mResMipmapList.get(position));
        // Even positions align to the end and odd ones to the start, so position 4 is aligned to
        // the end and position 5 to the start.
        if (position % 2 == 0) {
            holder.parentLayout.setGravity(Gravity.END);
        } else {
            holder.parentLayout.setGravity(Gravity.START);
        }

        return convertView;
    }

    class Holder {
        private ImageView imageview;
        private TextView textView;
        public TextView index;
        public LinearLayout parentLayout;
    }
}

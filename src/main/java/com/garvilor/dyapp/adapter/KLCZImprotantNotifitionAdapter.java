/*
 * Adapter for the tourist list of one important reminder. The rows come from the list given at
 * construction, while setData swaps in the confirmed ids and redraws. getView derives each row's
 * label and colour by looking up the tourist's id in that id list.
 */
package com.garvilor.dyapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.data.YkItem;

import java.util.ArrayList;

/**
 * Lists the group's tourists for an important reminder and marks the ones whose id is among the
 * receipts (confirmed) or not.
 */
public class KLCZImprotantNotifitionAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Held by reference, so changes the caller makes appear after the next notifyDataSetChanged.
     */
    private final ArrayList<YkItem> ykList;
    /**
     * A private copy filled by setData; it is empty until then, so every row first shows
     * unconfirmed.
     */
    private final ArrayList<String> receiptYkIds = new ArrayList<>();

    public KLCZImprotantNotifitionAdapter(Context context, ArrayList<YkItem> ykList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.ykList = ykList;
    }

    /**
     * The ids of the tourists who confirmed the reminder.
     */
    public void setData(ArrayList<String> receiptYkIds) {
        this.receiptYkIds.clear();
        this.receiptYkIds.addAll(receiptYkIds);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ykList.size();
    }

    @Override
    public YkItem getItem(int position) {
        return ykList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class Holder {
        ImageView userHeadImg;
        TextView userName;
        TextView status;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        YkItem ykItem = getItem(position);
        Holder holder;
        // New rows are inflated and their views cached in a Holder; recycled rows reuse the Holder
        // from their tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_import_remind_yk, parent, false);
            holder.userHeadImg = (ImageView) convertView.findViewById(R.id.userHeadImg);
            holder.userName = (TextView) convertView.findViewById(R.id.userName);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.userHeadImg.setImageResource(ykItem.mGender == YkItem.FEMALE ? R.mipmap.tz1_dy_22_1 : R.mipmap.tz1_dy_22);
        holder.userName.setText(ykItem.mName);
        // A linear search by equals over the receipt ids, run once for each row drawn.
        boolean confirmed = receiptYkIds.contains(ykItem.mId);
        holder.status.setText(confirmed ? R.string.confirmed : R.string.unconfirmed);
        // Confirmed rows use color_3 and unconfirmed rows color_2, so the colour always agrees
        // with the text.
        holder.status.setTextColor(context.getResources().getColor(confirmed ? R.color.color_3 : R.color.color_2));
        return convertView;
    }
}

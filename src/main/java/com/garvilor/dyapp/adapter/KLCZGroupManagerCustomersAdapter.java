/*
 * Feeds a list of group members: setUsers replaces the adapter's own copy and refreshes, and
 * getView fills recycled rows through a Holder kept in the row's tag.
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
 * 团员列表适配器：头像（按性别）、姓名、电话，顺序与传入的列表一致
 */
public class KLCZGroupManagerCustomersAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The adapter's own list; setUsers copies into it, so later changes to the caller's list do
     * not show until setUsers is called again.
     */
    private ArrayList<YkItem> mUsers = new ArrayList<>();

    public KLCZGroupManagerCustomersAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setUsers(ArrayList<YkItem> users) {
        mUsers.clear();
        mUsers.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public YkItem getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable across setUsers calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Views are inflated and looked up only for a new row; recycled rows reuse the Holder
        // stored in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_manager_customer, parent, false);
            holder = new Holder();
            holder.userHeadImg = (ImageView) convertView.findViewById(R.id.userHeadImg);
            holder.userName = (TextView) convertView.findViewById(R.id.userName);
            holder.phoneNum = (TextView) convertView.findViewById(R.id.phoneNum);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        YkItem user = getItem(position);
        // Only YkItem.FEMALE gets the female icon; any other gender value gets the other one.
        holder.userHeadImg.setImageResource(user.mGender == YkItem.FEMALE ? R.mipmap.tz1_dy_22_1 : R.mipmap.tz1_dy_22);
        holder.userName.setText(user.mName);
        holder.phoneNum.setText(user.mTel01);
        return convertView;
    }

    class Holder {
        ImageView userHeadImg;
        TextView userName;
        TextView phoneNum;
    }
}

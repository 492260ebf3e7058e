/*
 * Lists the user's saved groups (Tuan items), at most three, and adds one empty row after them
 * while there are fewer than three. Each group row has send, edit and delete buttons that report
 * the row's adapter position to the host activity, and it shows a draft marker when KLCZConfig
 * holds a non-empty draft for that group's id. Tapping the empty row opens
 * KLCZAddCustomerActivity2. deleteData removes a group and puts the empty row back when a full
 * list drops to two.
 */
package com.garvilor.dyapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.activity.KLCZAddCustomerActivity2;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.Tuan;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;

import java.util.ArrayList;

public class KLCZTuanMsgAdapter extends RecyclerView.Adapter {
    /**
     * Row cap. When the list holds this many groups, no empty row is shown.
     */
    public static final int MAX_TUAN_NUM = 3;
    private ArrayList<Tuan> mTuanList;
    private TuanMsgListener mTuanMsgListener;
    /**
     * The activity is used as the listener only if it implements TuanMsgListener; the empty row's
     * click handler also uses the listener as the Context for starting the activity.
     */
    public KLCZTuanMsgAdapter(Activity activity){
        if (activity instanceof TuanMsgListener){
            mTuanMsgListener = (TuanMsgListener)activity;
        }
        mTuanList = new ArrayList<>();
    }
    /**
     * Copies the given groups into the adapter's own list and logs the list.
     */
    public void setData(ArrayList<Tuan> datas){
        mTuanList.clear();
        mTuanList.addAll(datas);
        KLCZLog.trace("KLCZTuanMsgAdapter", mTuanList.toString());
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list.
     */
    public ArrayList<Tuan> getData(){
        return mTuanList;
    }

    /**
     * The position is a list index, since there is no header row.
     */
    public void deleteData(int position){
        mTuanList.remove(position);
        notifyItemRemoved(position);
        // A full list had no empty row; it comes back at the end.
        if (mTuanList.size() == MAX_TUAN_NUM - 1) {
            notifyItemInserted(mTuanList.size());
        }
    }

    @Override
    public int getItemCount() {
        // For example, 0 groups give 1 row (the empty row only), 2 give 3 rows, and 3 give 3 rows
        // with no empty row.
        return mTuanList.size() < MAX_TUAN_NUM ? mTuanList.size() + 1 : MAX_TUAN_NUM;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a group row for any position inside the list, and type 2 is the empty row
        // after it; onCreateViewHolder inflates item_tuan_empty for type 2.
        return position <= mTuanList.size()-1 && mTuanList.size()<=MAX_TUAN_NUM ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 2 ? new ItemEmptyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tuan_empty, parent, false))
                : new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tuan_msg, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Tuan tuan = null;
        // tuan stays null for the empty row's position, which is past the end of the list.
        if (mTuanList.size()>position) {
            tuan = mTuanList.get(position);
        }

        if (holder instanceof ItemViewHolder){
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            if (tuan!=null) {
                itemViewHolder.tuanName.setText(tuan.mTuanName);
            }
            // The draft is looked up by the group's id; a non-empty result shows the marker, and
            // otherwise it stays hidden.
            String draff = KLCZConfig.getNewsDraff(tuan.mTuanId);
            if (!TextUtils.isEmpty(draff)){
                itemViewHolder.draff.setVisibility(View.VISIBLE);
            }else{
                itemViewHolder.draff.setVisibility(View.INVISIBLE);
            }

            itemViewHolder.send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's current adapter position is passed, which equals the group's
                    // list index because there is no header.
                    mTuanMsgListener.onSend(itemViewHolder.getAdapterPosition());
                }
            });

            itemViewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTuanMsgListener.onDelete(itemViewHolder.getAdapterPosition());
                }
            });

            itemViewHolder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTuanMsgListener.onEdit(itemViewHolder.getAdapterPosition());
                }
            });
        }else{
            ItemEmptyHolder itemEmptyHolder = (ItemEmptyHolder) holder;
            itemEmptyHolder.mEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is the activity passed to the constructor, so the cast gives a
                    // Context for starting the add-customer screen.
                    KLCZCommonUtils.jumpToSpecificActivity((Context) mTuanMsgListener, KLCZAddCustomerActivity2.class);
                }
            });
        }
    }

    private class ItemEmptyHolder extends RecyclerView.ViewHolder {
        private LinearLayout mEmptyLayout;
        public ItemEmptyHolder(View itemView) {
            super(itemView);
            mEmptyLayout = itemView.findViewById(R.id.emptyView);
        }
    }
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tuanName;

        private TextView send;

        private TextView edit;

        private TextView delete;

        private TextView draff;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tuanName = itemView.findViewById(R.id.tuanName);
            send = itemView.findViewById(R.id.send);
            edit = itemView.findViewById(R.id.edit);
            delete = itemView.findViewById(R.id.delete);
            draff = itemView.findViewById(R.id.draff);
        }
    }
    /**
     * Callbacks the host activity implements; each one gets the clicked group's list index.
     */
    public interface TuanMsgListener{
        void onSend(int position);
        void onEdit(int position);
        void onDelete(int positon);
    }
}

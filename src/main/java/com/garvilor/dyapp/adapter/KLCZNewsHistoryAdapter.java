/*
 * Shows a list of history strings as tappable rows, using the adapter's own copy of the
 * collection, which setHistoryList replaces and redraws. Tapping a row passes its text to the
 * OnItemClickListener given at construction. If that listener is null, rows are not clickable and
 * each bind logs an error.
 */
package com.garvilor.dyapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.util.KLCZLog;

import java.util.ArrayList;
import java.util.Collection;

public class KLCZNewsHistoryAdapter extends RecyclerView.Adapter {

    private ArrayList<String> mHistoryList;
    private OnItemClickListener onItemClickListener;

    public KLCZNewsHistoryAdapter(OnItemClickListener listener) {
        onItemClickListener = listener;
        mHistoryList = new ArrayList<String>();
    }

    public void setHistoryList(Collection<String> historylist) {
        mHistoryList.clear();
        mHistoryList.addAll(historylist);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_history, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the click handler captures this row's own text on each bind.
        final String history = mHistoryList.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.history.setText(history);
        // The listener is fixed for the adapter's lifetime, so either every row is clickable or
        // none is.
        if (onItemClickListener != null) {
            itemViewHolder.history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClickListener(history);
                }
            });
        } else {
            KLCZLog.error("KLCZNewsHistoryAdapter", "the listener is null");
        }

    }

    @Override
    public int getItemCount() {
        return mHistoryList.size();
    }

    /**
     * Receives the text of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClickListener(String history);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView history;

        public ItemViewHolder(View itemView) {
            super(itemView);
            history = (TextView) itemView.findViewById(R.id.history);

        }
    }

}

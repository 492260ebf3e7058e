/*
 * Shows a list of news or place entries, each with a title, a category badge, an address and a
 * phone button. setNewsList copies any News subtype into the adapter's list and redraws. A tap on
 * the row opens KLCZNewsDetailActivity with the item. For a CollectionNews it also passes its
 * collection id. Tapping the address opens it in a map. Tapping the phone button calls the only
 * number directly, or shows a chooser when there are several.
 */
package com.garvilor.dyapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.activity.KLCZNewsDetailActivity;
import com.garvilor.dyapp.data.CollectionNews;
import com.garvilor.dyapp.data.News;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.view.KLCZSelectTelDialog;

import java.util.ArrayList;
import java.util.Collection;

public class KLCZNewsAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<News> mNewsList;

    public KLCZNewsAdapter(Context context) {
        this.mContext = context;
        mNewsList = new ArrayList<News>();
    }

    /**
     * Takes subtypes such as CollectionNews, so the detail click can check for them later.
     */
    public void setNewsList(Collection<? extends News> newslist) {
        mNewsList.clear();
        mNewsList.addAll(newslist);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<News> getData() {
        return mNewsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final News news = mNewsList.get(position);
        // Starts empty, so a type outside 1 to 5 shows blank badge text. The background keeps
        // whatever the earlier bind of this holder set.
        String attr = "";
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.title.setText(news.mInfoData.mName);
        // Each type picks both a label and a colour; for example type 3 shows the shangdian label
        // with the border24 background.
        switch (news.mInfoType) {
            case 1:
                attr = mContext.getString(R.string.jingdian);
                itemViewHolder.attr.setBackgroundResource(R.drawable.rectangle_border23_fill23_radius4);
                break;
            case 2:
                attr = mContext.getString(R.string.canting);
                itemViewHolder.attr.setBackgroundResource(R.drawable.rectangle_border22_fill22_radius4);
                break;
            case 3:
                attr = mContext.getString(R.string.shangdian);
                itemViewHolder.attr.setBackgroundResource(R.drawable.rectangle_border24_fill24_radius4);
                break;
            case 4:
                attr = mContext.getString(R.string.yanchu);
                itemViewHolder.attr.setBackgroundResource(R.drawable.rectangle_border25_fill25_radius4);
                break;
            case 5:
                attr = mContext.getString(R.string.jiaoyong);
                itemViewHolder.attr.setBackgroundResource(R.drawable.rectangle_border26_fill26_radius4);
                break;
            default:
                break;
        }
        itemViewHolder.attr.setText(attr);

        itemViewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, KLCZNewsDetailActivity.class);
                // The keys "NEWs" and "col_id" must match the names the detail screen reads.
                intent.putExtra("NEWs", news);
                // Only a CollectionNews has a collection id, so plain News entries open without
                // "col_id".
                if (news instanceof CollectionNews) {
                    intent.putExtra("col_id", ((CollectionNews) news).mColID);
                }
                mContext.startActivity(intent);
            }
        });

        // An empty or null address shows msgTip9 instead.
        if (!TextUtils.isEmpty(news.mInfoData.mAddress)) {
            itemViewHolder.address.setText(news.mInfoData.mAddress);
            itemViewHolder.address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KLCZCommonUtils.jumpToMap(mContext, news.mInfoData.mAddress);
                }
            });
        } else {
            itemViewHolder.address.setText(mContext.getString(R.string.msgTip9));
            // Clears the map handler that a reused holder may still carry from an earlier row with
            // an address.
            itemViewHolder.address.setOnClickListener(null);
        }

        // An empty phone list hides the button, so the handler left from an earlier bind cannot be
        // tapped.
        if (news.mInfoData.mTelList.size() <= 0) {
            itemViewHolder.tel.setVisibility(View.GONE);
        } else {
            itemViewHolder.tel.setVisibility(View.VISIBLE);
            itemViewHolder.tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> telList = news.mInfoData.mTelList;
                    // The list is read when the button is tapped. One number calls at once, and
                    // two or more open the selection dialog.
                    if (telList.size() == 1) {
                        KLCZCommonUtils.jumpToCallActivity(mContext, telList.get(0));
                    } else if (telList.size() > 1) {
                        new KLCZSelectTelDialog(mContext, telList).show();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mNewsList.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout detailLayout;
        private TextView address, attr, title;
        private ImageView tel;

        public ItemViewHolder(View itemView) {
            super(itemView);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.detailLayout);
            address = (TextView) itemView.findViewById(R.id.address);
            attr = (TextView) itemView.findViewById(R.id.attr);
            title = (TextView) itemView.findViewById(R.id.title);
            tel = (ImageView) itemView.findViewById(R.id.tel);


        }
    }

}

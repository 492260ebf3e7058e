/*
 * Displays the chosen images and, while below the limit, a trailing add cell, reusing the album
 * grid's ImageHolder with its tick hidden. Taps are reported as adapter positions read at click
 * time. The add methods append and setImageUris replaces, and each is followed by a full refresh.
 */
package com.garvilor.dyapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConsts;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的网格，未满 KLCZConsts.IMAGE_MAX_COUNT 张时最后一格为"添加"；点击回报位置，"添加"格的位置等于图片数。
 * 图片列表是适配器自己的副本。
 */
public class KLCZIMGSelectPhotoAdapter extends RecyclerView.Adapter<KLCZIMGPhotoAlbumImageAdapter.ImageHolder> {
    private Context mContext;
    private ArrayList<String> mImageUrls;
    private OnImageClickListener mListener;
    private RecyclerView mAttachView;

    public interface OnImageClickListener {
        void onImageClick(int position);
    }

    public KLCZIMGSelectPhotoAdapter(Context context, ArrayList<String> paths, OnImageClickListener listener, RecyclerView attachView) {
        mContext = context;
        mImageUrls = new ArrayList<>(paths);
        mListener = listener;
        mAttachView = attachView;
    }

    /**
     * Returns the internal list itself, so callers see later additions and can change it.
     */
    public List<String> getImageUrlList() {
        return mImageUrls;
    }

    public void addIMg(String path) {
        mImageUrls.add(path);
        notifyDataSetChanged();
    }

    public void addIMgs(ArrayList<String> paths) {
        mImageUrls.addAll(paths);
        notifyDataSetChanged();
    }

    public void setImageUris(ArrayList<String> paths) {
        mImageUrls = new ArrayList<>(paths);
        notifyDataSetChanged();
    }

    @Override
    public KLCZIMGPhotoAlbumImageAdapter.ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KLCZIMGPhotoAlbumImageAdapter.ImageHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_img_grid, parent, false), mAttachView);
    }

    @Override
    public void onBindViewHolder(final KLCZIMGPhotoAlbumImageAdapter.ImageHolder holder, int position) {
        holder.check.setVisibility(View.GONE);
        // A position past the last image can only be the add cell.
        holder.addText.setVisibility(position < mImageUrls.size() ? View.GONE : View.VISIBLE);
        if (position < mImageUrls.size()) {
            holder.image.displayImage(mImageUrls.get(position));
        } else {
            // 复用的格子可能还有未完成的加载
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageResource(R.mipmap.add_photo);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Read at click time so that the position reflects later inserts; it can be
                    // RecyclerView.NO_POSITION while the cell is being removed.
                    mListener.onImageClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: with 3 images and a limit above 3 there are 4 cells, the fourth being the add
        // cell; at the limit there is no add cell.
        return mImageUrls.size() < KLCZConsts.IMAGE_MAX_COUNT ? mImageUrls.size() + 1 : mImageUrls.size();
    }
}

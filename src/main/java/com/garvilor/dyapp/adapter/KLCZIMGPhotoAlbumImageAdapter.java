/*
 * Shows album paths in a grid and tracks which ones the user ticks. Each tap moves a path into or
 * out of mSelectedUrls and rebinds that cell, whose tick comes from membership in that list. New
 * picks are refused once the caller's existing count plus the picks reaches
 * KLCZConsts.IMAGE_MAX_COUNT. The caller reads the result through getmSelectedUrls, and
 * ImageHolder is shared with KLCZIMGSelectPhotoAdapter.
 */
package com.garvilor.dyapp.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.view.KLCZIMGMyImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册网格：点击选中或取消图片；调用方已有的图片与本次选中的合计不超过 KLCZConsts.IMAGE_MAX_COUNT
 */
public class KLCZIMGPhotoAlbumImageAdapter extends RecyclerView.Adapter<KLCZIMGPhotoAlbumImageAdapter.ImageHolder> {
    private Activity mActivity;
    private List<String> mPaths;
    /**
     * Paths in tap order; membership, not position, decides the tick, so a path listed twice shows
     * the same state in both cells.
     */
    private ArrayList<String> mSelectedUrls = new ArrayList<>();
    /** 调用方已有的图片数量 */
    private int mSelectedCount;
    private RecyclerView mAttachView;

    public KLCZIMGPhotoAlbumImageAdapter(Activity activity, int selectedCount, List<String> paths, RecyclerView attachView) {
        mActivity = activity;
        mSelectedCount = selectedCount;
        // A null list becomes an empty one, so getItemCount returns 0.
        mPaths = paths == null ? new ArrayList<String>() : paths;
        mAttachView = attachView;
    }

    public void setSelectedCount(int selectedCount) {
        mSelectedCount = selectedCount;
    }

    /** 按选中的先后排列的图片路径 */
    public ArrayList<String> getmSelectedUrls() {
        // Returns the live list, so later taps change what the caller holds.
        return mSelectedUrls;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_img_grid, parent, false), mAttachView);
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, int position) {
        final String path = mPaths.get(position);
        holder.image.displayImage(path);
        holder.check.setImageResource(mSelectedUrls.contains(path) ? R.mipmap.check_on : R.mipmap.check_off);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing a pick is always allowed, even at the limit. Example: if the limit were
                // 9 and the caller already had 7, two picks succeed and the third shows the toast.
                if (mSelectedUrls.contains(path)) {
                    mSelectedUrls.remove(path);
                } else if (mSelectedCount + mSelectedUrls.size() >= KLCZConsts.IMAGE_MAX_COUNT) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.maxPhotoCount, KLCZConsts.IMAGE_MAX_COUNT),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    mSelectedUrls.add(path);
                }
                // Rebinds only the tapped cell, which redraws its tick.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPaths.size();
    }

    /** 方形格子：图片、"添加"字样和右上角的选中标记 */
    public static class ImageHolder extends RecyclerView.ViewHolder {
        KLCZIMGMyImageView image;
        View addText;
        ImageView check;

        public ImageHolder(View itemView, RecyclerView attachView) {
            super(itemView);
            // 网格为 3 列；列表尚未量出宽度时用布局里的高度
            if (attachView.getMeasuredWidth() > 0) {
                itemView.getLayoutParams().height = attachView.getMeasuredWidth() / 3;
            }
            image = (KLCZIMGMyImageView) itemView.findViewById(R.id.image_imgGrid);
            addText = itemView.findViewById(R.id.text_imgGrid);
            check = (ImageView) itemView.findViewById(R.id.check_imgGrid);
        }
    }
}

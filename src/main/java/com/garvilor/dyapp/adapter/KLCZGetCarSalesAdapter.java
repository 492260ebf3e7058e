/*
 * Shows a list of products that can be bought, each row with a Buy/Cancel toggle and a quantity
 * editor. setData copies the incoming products. For each one, it looks up the key
 * "prod_id_price_id" in mSaveId, and where the matching entry at the same index in mSaveData is
 * selected with a nonzero count, it copies that selection and count back. onBindViewHolder fills
 * the price, points, name and count and hands the row's position and product to the
 * NumOperateLayout. The Buy button reports through the Activity, which must implement
 * OnOptionListener, calling onPlus when a row is selected and onMinusAllOnType when it is
 * cancelled.
 */
package com.garvilor.dyapp.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.data.Commodity;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.NumOperateLayout;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class KLCZGetCarSalesAdapter extends RecyclerView.Adapter {

    public static final String TAG = "KLCZGetCarSalesAdapter";
    private ArrayList<Commodity> mDataList;
    /**
     * Used both as a Context for strings and images and as the OnOptionListener; an Activity that
     * does not implement the interface makes every bind throw ClassCastException.
     */
    private Activity mOnOptionListenerActivity;
    /**
     * Holds the product from the most recent bind only; the click handler uses the captured commId
     * and position instead.
     */
    private Commodity commodity;
    /**
     * Parallel to mSaveId: mSaveId.get(i) is the key of mSaveData.get(i), so both must be set with
     * matching order.
     */
    private ArrayList<Commodity> mSaveData;
    private ArrayList<String> mSaveId;

    public static final int PLUS = 0x01;// 加一
    public static final int MINUS = 0x02;// 减一

    public KLCZGetCarSalesAdapter(Activity onitemListenerActivity) {
        mOnOptionListenerActivity = onitemListenerActivity;
        mDataList = new ArrayList<Commodity>();
        mSaveData = new ArrayList<Commodity>();
        mSaveId = new ArrayList<String>();
    }

    /**
     * A null argument leaves the list unchanged. This method does not notify the adapter, so the
     * caller must do that after using the returned list.
     */
    public ArrayList<Commodity> setData(ArrayList<Commodity> carSales) {

        if (carSales != null) {
            mDataList.clear();
            mDataList.addAll(carSales);
            for (Commodity commodity : mDataList) {
                // The key joins two fields, so prod_id 12 with price_id 3 gives "12_3".
                String commId = commodity.prod_id + "_" + commodity.price_id;
                // With no saved state, the incoming values are kept as they are.
                if (mSaveId.size() > 0 && mSaveData.size() > 0) {

                    int tempIndex = mSaveId.indexOf(commId);
                    if (tempIndex != -1) {
                        Commodity tempComm = mSaveData.get(tempIndex);
                        // Only a saved row that was selected with a count other than 0 is
                        // restored; a saved count of 0 leaves the incoming product as it came. The
                        // products themselves are changed, because addAll copied references, not
                        // objects.
                        if (tempComm.mIsSelected && tempComm.prod_count != 0) {
                            commodity.mIsSelected = tempComm.mIsSelected;
                            commodity.prod_count = tempComm.prod_count;
                        }
                    }
                }
            }
        }
        // Returns the adapter's own list, the same one getData returns, so changes to it show in
        // the adapter.
        return mDataList;
    }

    public ArrayList<Commodity> getData() {
        return mDataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_item_2, parent, false));
        return holder;
    }

    /**
     * Call this and setmSaveId before setData, since setData reads both.
     */
    public void setmSaveData(ArrayList<Commodity> savedData) {
        mSaveData.clear();
        mSaveData.addAll(savedData);
    }

    public void setmSaveId(ArrayList<String> saveId) {
        mSaveId.clear();
        mSaveId.addAll(saveId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        commodity = mDataList.get(position);
        final String commId = commodity.prod_id + "_" + commodity.price_id;
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        BigDecimal mBigDecimal = new BigDecimal(commodity.price);
        // The rounded value goes back through a double, so 12.5 is shown as "12.5", not "12.50",
        // and 1.999 is shown as "2.0".
        double realPrice = mBigDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue();
        itemViewHolder.price.setText(mOnOptionListenerActivity.getString(R.string.price, String.valueOf(realPrice)));
        itemViewHolder.points.setText(String.valueOf(commodity.points));
        itemViewHolder.title.setText(commodity.name);
        itemViewHolder.count = commodity.prod_count;
        itemViewHolder.mNumOperateLayout.setTextNum(String.valueOf(itemViewHolder.count));
        // Set on every bind because the holder, and its NumOperateLayout, is reused for other
        // rows.
        itemViewHolder.mNumOperateLayout.setOptionListener((OnOptionListener) mOnOptionListenerActivity);
        itemViewHolder.mNumOperateLayout.setPosition(position);
        itemViewHolder.mNumOperateLayout.setCommodity(commodity);
        KLCZLog.trace(TAG, "当前是否被选择=" + commodity.mIsSelected);
        // The look of the row is rebuilt from the product's flag, so a recycled holder does not
        // keep the previous row's state.
        if (commodity.mIsSelected) {
            setBuyAble(itemViewHolder);
        } else {
            setNoBuyable(itemViewHolder);
        }

        // The toggle reads the holder's mBuyable, not commodity.mIsSelected, and this handler
        // changes neither the product nor its count. The callbacks get the key and the position
        // captured at this bind.
        itemViewHolder.mBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!itemViewHolder.mBuyable) {
                    setBuyAble(itemViewHolder);
                    KLCZLog.trace(TAG, "点击了购买按钮");
                    ((OnOptionListener) mOnOptionListenerActivity).onPlus(commId, position, true);
                } else {
                    KLCZLog.trace(TAG, "批量删除");
                    setNoBuyable(itemViewHolder);
                    ((OnOptionListener) mOnOptionListenerActivity).onMinusAllOnType(commId, position);
                }

            }
        });

        // Loading into the same ImageView replaces any earlier request for it, so a reused row
        // does not get the old image. The tag groups all of this adapter's requests.
        Picasso.with(mOnOptionListenerActivity).load(commodity.mImageUrl).placeholder(R.mipmap.tgl1_d_12).
                tag(TAG).into(itemViewHolder.mImg);
    }

    /**
     * Shows the selected look: the mark, a border, the cancel label and the quantity editor, and
     * sets mBuyable so the next tap cancels.
     */
    private void setBuyAble(ItemViewHolder itemViewHolder) {
        itemViewHolder.mMark.setVisibility(View.VISIBLE);
        itemViewHolder.mRootView.setBackgroundResource(R.drawable.rectangle_border3_filltransparent_radius0);
        itemViewHolder.mBuyable = true;
        itemViewHolder.mBuy.setText(R.string.cancle);
        itemViewHolder.mBuy.setBackgroundResource(R.drawable.rounded_rectangle_border6_fill6_radius10);
        itemViewHolder.mEditLayout.setVisibility(View.VISIBLE);
    }

    private void setNoBuyable(ItemViewHolder itemViewHolder) {
        itemViewHolder.mMark.setVisibility(View.GONE);
        itemViewHolder.mRootView.setBackgroundColor(Color.TRANSPARENT);
        itemViewHolder.mBuyable = false;
        // Resets only the holder's count to 1; the product's prod_count is not touched here.
        itemViewHolder.count = 1;

        itemViewHolder.mBuy.setText(R.string.buy);
        itemViewHolder.mBuy.setBackgroundResource(R.drawable.rounded_rectangle_border3_fill3_radius10);
        itemViewHolder.mEditLayout.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImg;
        private TextView title;
        private TextView points;
        private TextView price;
        private TextView mBuy;
        private LinearLayout mEditLayout;
        private NumOperateLayout mNumOperateLayout;
        private int count = 1;// 商品数量
        private boolean mBuyable = false;// 是否点击了购买按钮
        private LinearLayout mRootView;
        private View mMark;

        public ItemViewHolder(View itemView) {
            super(itemView);

            mRootView = (LinearLayout) itemView.findViewById(R.id.rootView);
            mMark = itemView.findViewById(R.id.mark);
            mImg = (ImageView) itemView.findViewById(R.id.saleImg);
            title = (TextView) itemView.findViewById(R.id.title);
            price = (TextView) itemView.findViewById(R.id.price);
            points = (TextView) itemView.findViewById(R.id.points);

            mBuy = (TextView) itemView.findViewById(R.id.buy);
            mEditLayout = (LinearLayout) itemView.findViewById(R.id.editLayout);
            mNumOperateLayout = (NumOperateLayout) itemView.findViewById(R.id.numOperateLayout);

        }
    }

}

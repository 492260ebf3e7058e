/*
 * Shows the commodities already chosen for the cart, each with its name, a count, and plus and
 * minus buttons. Rows come from the selected list. A separate full list is used only to find a
 * commodity's index when a button is tapped. A tap reports a key built from prod_id and price_id,
 * plus that index, to an optional OnOptionListener; the key for prod_id 12 and price_id 3 is
 * "12_3". Until setOptionPopWinListener is called, taps only log.
 */
package com.garvilor.dyapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.data.Commodity;
import com.garvilor.dyapp.util.KLCZLog;

import java.util.ArrayList;
import java.util.List;

public class KLCZShoppingCertListAdapter extends BaseSwipListAdapter {

    private static final String TAG = KLCZShoppingCertListAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private List<Commodity> mSelectedCommodityList;//已经选择的商品
    /**
     * indexOf on this list decides the position sent to the listener, so the full list has to hold
     * the same commodities as the rows, in the caller's ordering.
     */
    private List<Commodity> mAllCommodityList;
    private OnOptionListener mListener;


    class CommodityHolder {
        public TextView mTitle;
        public TextView mCommodityCount;
        public ImageButton mAdd;
        public ImageButton mMinus;
    }

    public KLCZShoppingCertListAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        mSelectedCommodityList = new ArrayList<Commodity>();
        mAllCommodityList = new ArrayList<Commodity>();
    }

    /**
     * No refresh happens here because the rows do not read this list; it only changes the
     * positions reported by later taps.
     */
    public void setAllCommodityList(ArrayList<Commodity> allCommodityList){
        this.mAllCommodityList.clear();
        this.mAllCommodityList.addAll(allCommodityList);
    }

    /**
     * Replaces the shown rows and redraws them; the full list is left as it is.
     */
    public void setCommodityList(ArrayList<Commodity> Commoditys){
        this.mSelectedCommodityList.clear();
        this.mSelectedCommodityList.addAll(Commoditys);
        this.notifyDataSetChanged();
    }
    /**
     * Empties the rows but keeps the full list.
     */
    public void clearCommodityList(){
        this.mSelectedCommodityList.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSelectedCommodityList.size();
    }

    @Override
    public Commodity getItem(int position) {
        return mSelectedCommodityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Commodity commodity = getItem(position);
        CommodityHolder commodityHolder ;
        if(convertView == null){
            commodityHolder = new CommodityHolder();
            convertView = inflater.inflate(R.layout.item_shopping_cert_popup_window, parent, false);

            commodityHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
            commodityHolder.mCommodityCount = (TextView) convertView.findViewById(R.id.commodityCount);
            commodityHolder.mAdd = (ImageButton) convertView.findViewById(R.id.add_shoplist_button);
            commodityHolder.mMinus = (ImageButton) convertView.findViewById(R.id.minus_shoplist_button);

            convertView.setTag(commodityHolder);
        }else{
            commodityHolder = (CommodityHolder)convertView.getTag();
        }

        commodityHolder.mTitle.setText(commodity.name);
        // The count is formatted into the commodityCount string resource, which takes prod_count
        // as its argument.
        commodityHolder.mCommodityCount.setText(context.getResources().getString(R.string.commodityCount, commodity.prod_count));

        // Both button listeners are set on every bind, so a recycled row's buttons act on the
        // commodity it shows now.
        commodityHolder.mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KLCZLog.trace(TAG,""+commodity.prod_count);
                // Taps are ignored until setOptionPopWinListener has been called.
                if(mListener!=null){
                    // indexOf relies on Commodity's equals, and gives -1 when the commodity is not
                    // in the full list, for example when setAllCommodityList was never called.
                    int curPosition = mAllCommodityList.indexOf(commodity);
                    mListener.onPlus(commodity.prod_id+"_"+commodity.price_id, curPosition, false);
                }
            }
        });

        commodityHolder.mMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KLCZLog.error(TAG,"当前mMinus操作，，popwin的数量是=="+commodity.prod_count);
                if(mListener!=null){
                    int curPosition = mAllCommodityList.indexOf(commodity);
                    // Minus sends the same key and index as plus, also with false as the third
                    // argument.
                    mListener.onMinus(commodity.prod_id+"_"+commodity.price_id, curPosition, false);
                }
            }
        });

        return convertView;
    }

    /**
     * Passing null turns the buttons back into log-only taps.
     */
    public void setOptionPopWinListener(OnOptionListener l){
        mListener = l;
    }
}

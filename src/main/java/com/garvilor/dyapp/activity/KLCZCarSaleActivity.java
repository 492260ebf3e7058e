/*
 * Shows a two-column grid of products fetched by MLGetBusProdInfo and keeps a cart of chosen
 * quantities, with running totals of item count, money and points. onCreate finds views, wires
 * listeners and builds the adapter and popup. onResume then rebuilds the totals from the cart
 * stored in KLCZConfig, hands that saved cart to the adapter and requests the product list, which
 * the handler passes to the adapter. Adapter and popup callbacks change the Commodity objects in
 * mLGetBusProdInfo.mCommodity and the totals, and every change ends in updateShoppingCertStatus to
 * refresh the UI. onPause writes the selected items back to KLCZConfig, and committing an order
 * posts them to WXPayEntryActivity and empties the stored cart.
 */
package com.garvilor.dyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvilor.dyapp.KLCZColorRes;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.adapter.KLCZGetCarSalesAdapter;
import com.garvilor.dyapp.adapter.OnOptionListener;
import com.garvilor.dyapp.adapter.SpacesItemDecoration;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.data.Commodity;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLGetBusProdInfo;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZDensityUtil;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.BadgeView;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZShoppingPopupWindow;
import com.garvilor.dyapp.view.KLCZTitleBarView;
import com.garvilor.dyapp.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener, title-bar listener, item-option listener for both the adapter and the
 * popup, and clear listener for the popup, so all cart edits come back to the methods below.
 */
public class KLCZCarSaleActivity extends KLCZBaseActivity
        implements View.OnClickListener, KLCZTitleBarView.OnOptionClickListener,
        OnOptionListener, KLCZShoppingPopupWindow.ClearShoppingCertListener {

    private static final String TAG = KLCZCarSaleActivity.class.getSimpleName();
    private MLGetBusProdInfo mLGetBusProdInfo;
    private RecyclerView mRecyclerView;
    private KLCZGetCarSalesAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private KLCZTitleBarView mTitleBarview;
    private SpacesItemDecoration mDividerItemDecoration;
    private LinearLayout mPopwinRootView;
    private ImageButton mShoppingCart;
    private RelativeLayout mDisplayLayout;
    private TextView mTotalMoney;
    private TextView mTotalPoint;
    /**
     * Sum of prod_count over selected items; callers keep it in step by hand, as UpdateTotalCount
     * lowers it only when a whole line is removed.
     */
    private int totalCount;
    /**
     * Rounded to two decimals after each change so repeated double arithmetic does not drift in
     * the display.
     */
    private double totalMoney;
    private long totalPoint;
    private BadgeView badgeView;
    private TextView mCommitOrder;
    /**
     * Direction flag read by the one-argument UpdateTotalCount; it must be set before that call,
     * as onPlus and onMinus do.
     */
    private boolean mIsAdd = true;
    private KLCZShoppingPopupWindow thingsListPopWin;
    private LinearLayout mDataLayout;
    /**
     * Keys of the JSON object stored in KLCZConfig: the first holds item objects, the second the
     * matching "prodId_priceId" strings.
     */
    public static final String DATA_JSON_ARRAY = "dataJsonArray";
    public static final String ID_JSON_ARRAY = "idJsonArray";
    /**
     * Saved cart restored from KLCZConfig; both lists are cleared and refilled in each onResume
     * before being passed to the adapter.
     */
    private ArrayList<String> mSaveCommodityIdList;
    private ArrayList<Commodity> mSaveCommodityList;
    private boolean isConfirm = false;
    private LinearLayout mParentView;
    /**
     * Per-item quantity limit in onPlus; the badge shows "999+" once the cart total goes above it.
     */
    public static final int MAX_COUNT = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before listeners attach and before initData builds the adapter;
        // onResume, which runs next, relies on the lists and adapter made in initData.
        setContentView(R.layout.activity_klczcar_sale);
        initView();
        initListeners();
        initData();
    }

    private void initView() {
        mParentView = findViewById(R.id.parentView);
        mTitleBarview = findViewById(R.id.klczTitleBar);
        mRecyclerView = findViewById(R.id.recycler_view_car_sales);
        mPopwinRootView = findViewById(R.id.popwin_rootView);
        mShoppingCart = findViewById(R.id.shoppingCart);
        mDisplayLayout = findViewById(R.id.displayLayout);
        mTotalMoney = findViewById(R.id.totalMoney);
        mTotalPoint = findViewById(R.id.totalPoint);
        mCommitOrder = findViewById(R.id.commit_order);
        mNoConnView = findViewById(R.id.view_no_conn);
        // The reload button lives inside the no-connection view, so it is looked up from that
        // view.
        mReload = mNoConnView.findViewById(R.id.reload);
        mDataLayout = findViewById(R.id.dataLayout);
    }

    private void initData() {
        mTitleBarview.setActionType(KLCZTitleBarView.TYPE_BACK);
        mTitleBarview.setTitle(R.string.carSale);
        //设置RecyclerView为固定的大小
        mRecyclerView.setHasFixedSize(true);

        //使用一个2列的网格展示方式，
        mLayoutManager = new GridLayoutManager(this,2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // A 4dp gap converted to pixels for the current screen density.
        int space = KLCZDensityUtil.dip2px(this,4);
        mDividerItemDecoration = new SpacesItemDecoration(space);
        mRecyclerView.addItemDecoration(mDividerItemDecoration);
        mAdapter = new KLCZGetCarSalesAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        // The popup reports item options and clear requests to this activity, so edits made in the
        // popup go through the same onPlus, onMinus and onClear paths as the grid.
        thingsListPopWin = KLCZShoppingPopupWindow.newInstance(this);
        thingsListPopWin.setOptionPopWinListener(this);
        thingsListPopWin.setClearShoppingCertListener(this);
        mSaveCommodityList = new ArrayList<>();
        mSaveCommodityIdList = new ArrayList<>();
        // Gives the screen a request object from the start; sendRequest replaces it with a fresh
        // one for every request.
        mLGetBusProdInfo = new MLGetBusProdInfo();
    }

    private void initListeners() {
        mParentView.setOnClickListener(this);
        mCommitOrder.setOnClickListener(this);
        mShoppingCart.setOnClickListener(this);
        mDisplayLayout.setOnClickListener(this);
        mTitleBarview.setOptionClickListener(this);
        mReload.setOnClickListener(this);
    }
    //获取保存的商品数据信息
    public void getSaveData(){
        String carSaleData = KLCZConfig.getCarSalesDataList();
        KLCZLog.trace(TAG,"从本地拿到的数据是"+carSaleData);
        if (!TextUtils.isEmpty(carSaleData)){
            Gson gson = new Gson();
            JSONObject json = null;
            try {
                json = new JSONObject(carSaleData);
                JSONArray datajsonArray = json.getJSONArray(DATA_JSON_ARRAY);
                JSONArray idjsonArray = json.getJSONArray(ID_JSON_ARRAY);
                for (int i = 0; i < datajsonArray.length(); i++) {
                    JSONObject json_itm = datajsonArray.getJSONObject(i);
                    Commodity commodity = gson.fromJson(String.valueOf(json_itm), Commodity.class);
                    totalMoney += commodity.price * commodity.prod_count;
                    totalPoint += commodity.points * commodity.prod_count;
                    totalCount += commodity.prod_count;
                    // new BigDecimal(double) keeps the exact binary value, and HALF_UP to two
                    // places turns, for example, 0.30000000000000004 into 0.30.
                    BigDecimal b = new BigDecimal(totalMoney);
                    totalMoney = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    mSaveCommodityList.add(commodity);
                }
                // Gson reads the JSON array of strings into a raw ArrayList whose elements are
                // Strings.
                mSaveCommodityIdList.addAll(gson.fromJson(String.valueOf(idjsonArray), ArrayList.class));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With no saved ids, ordering and opening the cart are blocked; updateShoppingCertStatus
        // later sets the commit button and cart icon again from totalCount, but it never touches
        // the display area.
        if (mSaveCommodityIdList == null || mSaveCommodityIdList.size() == 0){
            mCommitOrder.setClickable(false);
            mShoppingCart.setClickable(false);
            mDisplayLayout.setClickable(false);
        }
    }
    //网络请求
    private void sendRequest(){
        if (KLCZCommonUtils.isNetworkConnected(this)){
            mNoConnView.setVisibility(View.GONE);
            mDataLayout.setVisibility(View.VISIBLE);
            // A new request object each time means mCommodity, read by every cart method, always
            // refers to the list from the latest request.
            mLGetBusProdInfo = new MLGetBusProdInfo();
            MLGetBusProdInfoHandler mlGetBusProdInfoHandler = new MLGetBusProdInfoHandler();
            mLGetBusProdInfo.SendRequest(mlGetBusProdInfoHandler);
            showProgressBar(this);
        }else {
            showToast(R.string.tip46);
            KLCZLog.trace(TAG,getString(R.string.tip46));
            mNoConnView.setVisibility(View.VISIBLE);
            mDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("撤销爆款");
        MobclickAgent.onResume(this);
        // getSaveData adds onto these totals and lists, so they are zeroed first; otherwise each
        // resume would count the saved cart again.
        totalMoney = 0;
        totalPoint =0;
        totalCount =0;
        mSaveCommodityList.clear();
        mSaveCommodityIdList.clear();
        getSaveData();
        KLCZLog.trace(TAG,"保存的数据列表是:"+mSaveCommodityList);
        updateShoppingCertStatus();
        // The saved cart is given to the adapter before the request is sent, so it is in place
        // when the product list arrives.
        mAdapter.setmSaveData(mSaveCommodityList);
        mAdapter.setmSaveId(mSaveCommodityIdList);
        sendRequest();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the background hides the soft keyboard.
            case R.id.parentView:
                KLCZCommonUtils.hideInputState(this);
                break;
            // The cart icon and the bottom bar share one action: toggle the cart popup.
            case R.id.shoppingCart:
            case R.id.displayLayout:
                KLCZLog.trace(TAG, "点击了购物车,isshow?" + thingsListPopWin.isShowing());
                thingsListPopWin.setFocusable(true);
                if (thingsListPopWin.isShowing()) {
                    thingsListPopWin.dismiss();
                } else {
                    // Refreshes the popup with the current product list so it shows the latest
                    // quantities before it opens.
                    thingsListPopWin.setCommodityList(mLGetBusProdInfo.mCommodity);
                    int[] locations = new int[2];
                    // Places the popup's bottom just above the bottom bar: if the bar's top is at
                    // y=1500, the popup is 600 high and the line dimension is 2, the popup is
                    // shown at y=898 with x=0.
                    mPopwinRootView.getLocationOnScreen(locations);
                    int lineHeight = (int) getResources().getDimension(R.dimen.space1);
                    thingsListPopWin.showAtLocation(mPopwinRootView, 0, 0, locations[1] - thingsListPopWin.getHeight() - lineHeight);
                }
                break;
            case R.id.commit_order:
                sendConfirmOrder();
                break;
            case R.id.reload:
                sendRequest();
                break;
            default:
                break;

        }
    }
    //发送确认下单的请求
    private void sendConfirmOrder(){
        // Starting the next activity triggers onPause. This flag keeps it from writing the cart
        // back after the stored data is cleared below. The next list reply resets it.
        isConfirm = true;
        String listStr = new Gson().toJson(getSelectedCommodityList());
        KLCZLog.trace(TAG,"当前参数是："+listStr);
        Intent intent = new Intent(this, WXPayEntryActivity.class);
        intent.putExtra("WebUrl", ProtoConst.URL_CONFIRM_ORDER_TEMPL);
        intent.putExtra("PostParam", "bus_prods="+listStr);
        startActivity(intent);

        KLCZConfig.setCarSalesDataList("");
        KLCZConfig.setCarSalesDataSize(0);
        mSaveCommodityList.clear();
        mSaveCommodityIdList.clear();
        totalMoney = 0;
        totalPoint = 0;
        totalCount = 0;
        // Reads the stored cart back only to log that it is now empty.
        String carSaleData = KLCZConfig.getCarSalesDataList();
        KLCZLog.trace(TAG,"sendConfirmOrder,从本地拿到的数据是"+carSaleData);
    }
    //获取被选中的商品
    private ArrayList<Commodity> getSelectedCommodityList(){
        ArrayList<Commodity> mCommodityList = new ArrayList<>();
        for (Commodity commodity:mLGetBusProdInfo.mCommodity) {
            if (commodity.mIsSelected){
                mCommodityList.add(commodity);
            }
        }
        return mCommodityList;
    }
    @Override
    public void onOptionClick(int action) {
        switch (action) {
            // The back action closes the screen.
            case KLCZTitleBarView.ACTION_BACK:
                finish();
                break;
        }
    }

    //购物车增加一个
    @Override
    public synchronized void onPlus(String prodIdAndPriceId,int position,boolean isAdapterChange) {
        Commodity commodity = mLGetBusProdInfo.mCommodity.get(position);
        String currId = String.valueOf(commodity.prod_id)+"_"+String.valueOf(commodity.price_id);
        if (TextUtils.equals(currId,prodIdAndPriceId)) {
            if (commodity.prod_count < MAX_COUNT){
                commodity.prod_count++;
                commodity.mIsSelected = true;
                totalCount++;
                KLCZLog.trace(TAG,"onPlus,当前总数量是:"+totalCount);
                // UpdateTotalCount reads mIsAdd, so the flag must be set before that call.
                mIsAdd = true;
                UpdateTotalCount(commodity);
                mAdapter.notifyItemChanged(position);
                thingsListPopWin.setCommodityList(mLGetBusProdInfo.mCommodity);
            }else{
                KLCZLog.trace(TAG,"数量不能超过"+MAX_COUNT);
                showToast("数量不能超过"+MAX_COUNT);
            }
        }
    }
    //购物车减去一个
    @Override
    public synchronized void onMinus(String prodIdAndPriceId, int position, boolean isAdapterChange) {
        Commodity commodity = mLGetBusProdInfo.mCommodity.get(position);
        String currId = String.valueOf(commodity.prod_id)+"_"+String.valueOf(commodity.price_id);
        if (TextUtils.equals(currId,prodIdAndPriceId)) {
            commodity.prod_count--;
            // For example, a count going from 1 to 0 makes the item unselected, so onPause no
            // longer saves it and getSelectedCommodityList skips it.
            commodity.mIsSelected = commodity.prod_count == 0? false : true;
            totalCount--;
            if (!isAdapterChange){
                if (totalCount == 0) {
                    thingsListPopWin.dismiss();
                } else {
                    thingsListPopWin.setCommodityList(mLGetBusProdInfo.mCommodity);
                }
                mAdapter.notifyItemChanged(position);
            }
            KLCZLog.trace(TAG, "onMinus,,当前总数量是 = " + totalCount);
            mIsAdd = false;
            UpdateTotalCount(commodity);
            mAdapter.notifyItemChanged(position);
        }else {
            KLCZLog.trace(TAG,"没有该商品，无法操作");
        }

    }

    //item编辑
    @Override
    public void onEdit(String prodId, int position, int count) {
        KLCZLog.trace(TAG, "onEdit");
        Commodity commodity = mLGetBusProdInfo.mCommodity.get(position);
        String currId = String.valueOf(commodity.prod_id)+"_"+String.valueOf(commodity.price_id);
        if (TextUtils.equals(currId, prodId)) {
            totalMoney += commodity.price* (count - commodity.prod_count);
            BigDecimal b = new BigDecimal(totalMoney);
            totalMoney = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            totalPoint += commodity.points* (count-commodity.prod_count);
            totalCount = totalCount - commodity.prod_count + count;
            commodity.prod_count = count;
            thingsListPopWin.setCommodityList(mLGetBusProdInfo.mCommodity);
            updateShoppingCertStatus();
        }else {
            KLCZLog.trace(TAG, "编辑" + prodId + "商品价格出现错误");
        }

    }
    //删除一种商品
    @Override
    public void onMinusAllOnType(String prodId,int position) {
        KLCZLog.trace(TAG,"当前删除的id是:"+prodId+" ,,位置是:"+position);
        Commodity commodity = mLGetBusProdInfo.mCommodity.get(position);
        String currId = String.valueOf(commodity.prod_id)+"_"+String.valueOf(commodity.price_id);
        if (TextUtils.equals(currId,prodId)) {
            // Must run before prod_count is zeroed, because it subtracts price * prod_count and
            // prod_count from the totals; with price 4.0 and count 3, money falls by 12.0 and the
            // count by 3.
            UpdateTotalCount(commodity, true);
            commodity.prod_count = 0;
            commodity.mIsSelected = false;
            mIsAdd = false;
            mAdapter.notifyItemChanged(position);
            thingsListPopWin.setCommodityList(mLGetBusProdInfo.mCommodity);
        }else {
            KLCZLog.trace(TAG,"没有该商品，无法操作");
        }
    }

    @Override
    public void onClear() {
        KLCZLog.trace(TAG,"onClear");
        new KLCZDialog(this,
                new KLCZDialog.DialogClicker(){
                    @Override
                    public void ok() {
                    }
                    @Override
                    public void cancel() {
                        for (Commodity commodity:mLGetBusProdInfo.mCommodity){
                            if (commodity.mIsSelected){
                                // indexOf gives the entry's position in the product list, which is
                                // also its adapter position, so only that cell is redrawn.
                                int position = mLGetBusProdInfo.mCommodity.indexOf(commodity);
                                commodity.mIsSelected = false;
                                commodity.prod_count = 0;
                                mAdapter.notifyItemChanged(position);
                            }
                        }
                        // Totals are set straight to zero instead of being subtracted per item,
                        // since every selected item has just been emptied.
                        totalMoney = 0;
                        totalPoint = 0;
                        totalCount = 0;
                        updateShoppingCertStatus();
                    }
                }).setDialogTitle(R.string.clearShoppingCertTip)
                .setCancelText(R.string.yesToClear)
                .setCancelBgDrawable(R.drawable.selector_border6_fill6_radius25_to_fill6t)
                .setCancelTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                .setOKTextColor(getResources().getColorStateList(R.color.selector_text_color4))
                .setOkText(R.string.noToClear)
                .hideDialogContent()
                .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("撤销爆款");
        MobclickAgent.onPause(this);
        if (!isConfirm && !mLGetBusProdInfo.mCommodity.isEmpty()){
            KLCZLog.trace(TAG,"开始保存数据");
            JsonArray datajsonArray = new JsonArray();
            JsonArray IdjsonArray = new JsonArray();
            for (int i = 0; i < mLGetBusProdInfo.mCommodity.size(); i++) {
                Commodity commodity = mLGetBusProdInfo.mCommodity.get(i);
                if (commodity.mIsSelected){
                    JsonObject jsonItem = new JsonObject();
                    jsonItem.addProperty("price_id", commodity.price_id);
                    jsonItem.addProperty("prod_id", commodity.prod_id);
                    jsonItem.addProperty("prod_count", commodity.prod_count);
                    // Stored so that items restored by getSaveData come back marked as selected.
                    jsonItem.addProperty("mIsSelected",commodity.mIsSelected);
                    jsonItem.addProperty("price",commodity.price);
                    jsonItem.addProperty("points",commodity.points);
                    datajsonArray.add(jsonItem);
                    // Uses the same "prodId_priceId" form that the option callbacks compare
                    // against.
                    IdjsonArray.add(String.valueOf(commodity.prod_id)+"_"+String.valueOf(commodity.price_id));
                }
            }
            JsonObject json = new JsonObject();
            json.add(DATA_JSON_ARRAY,datajsonArray);
            json.add(ID_JSON_ARRAY,IdjsonArray);
            KLCZLog.trace(TAG,"保存的数据是："+json.toString());
            KLCZLog.trace(TAG,"保存的数据总数是："+datajsonArray.size());
            KLCZConfig.setCarSalesDataList(json.toString());
            KLCZConfig.setCarSalesDataSize(totalCount);
        }
    }

    /**
     * One-unit change in the direction given by mIsAdd.
     */
    private void UpdateTotalCount(Commodity commodity) {
        UpdateTotalCount(commodity, false);
    }

    /**
     * With the flag false, it adds or removes one unit price and one unit of points according to
     * mIsAdd. With the flag true, it removes the whole line: price * prod_count, points *
     * prod_count and prod_count. A subtraction is applied only when the total is at least the
     * amount; otherwise the total is left unchanged and an error is logged. It ends by rounding
     * the money and refreshing the UI.
     */
    private void UpdateTotalCount(Commodity commodity, boolean isMinusAddOnType) {
        KLCZLog.trace(TAG, "UpdateTotalCount");
        if (!isMinusAddOnType) {
            if (mIsAdd) {
                totalMoney += commodity.price;
                totalPoint += commodity.points;
            } else {

                if (totalMoney >= commodity.price) {
                    totalMoney -= commodity.price;
                    KLCZLog.trace(TAG, "UpdateTotalCount,总价减去=" + commodity.price + ",当前价格是=" + totalMoney);
                } else {
                    KLCZLog.error(TAG, "UpdateTotalCount,删除商品，统计money出现错误");
                }
                if (totalPoint >= commodity.points) {
                    totalPoint -= commodity.points;
                    KLCZLog.trace(TAG, "UpdateTotalCount,总积分减去=" + commodity.points + ",当前积分是=" + totalPoint);
                } else {
                    KLCZLog.error(TAG, "UpdateTotalCount,删除商品,统计积分出现错误");
                }

            }
        } else {
            KLCZLog.trace(TAG, "UpdateTotalCount,商品单价=" + commodity.price +",商品数量="+commodity.prod_count);
            double oneTypeTotalPrice = commodity.price * commodity.prod_count;
            if (totalMoney >= oneTypeTotalPrice) {
                totalMoney -= oneTypeTotalPrice;
                KLCZLog.trace(TAG, "UpdateTotalCount,总价钱该商品总价钱减去=" + oneTypeTotalPrice + ",当前总价钱是=" + totalMoney);
            } else {
                KLCZLog.error(TAG, "UpdateTotalCount,删除商品，统计money出现错误");
            }
            KLCZLog.trace(TAG, "UpdateTotalCount,商品单个积分=" + commodity.points+",商品数量="+commodity.prod_count);
            long oneTypeTotalPoint = commodity.points * commodity.prod_count;
            if (totalPoint >= oneTypeTotalPoint) {
                totalPoint -= oneTypeTotalPoint;
                KLCZLog.trace(TAG, "UpdateTotalCount,总积分该商品总积分减去=" + oneTypeTotalPoint + ",当前总积分是=" + totalPoint);
            } else {
                KLCZLog.error(TAG, "UpdateTotalCount,删除商品,统计积分出现错误");
            }
            // totalCount changes here only for whole-line removal, since the one-unit callers
            // adjust it themselves before calling.
            totalCount -= commodity.prod_count;
        }
        BigDecimal b = new BigDecimal(totalMoney);
        totalMoney = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        updateShoppingCertStatus();
    }

    private void updateTotalPriceAndPoints() {
        // "#0.00" always prints two decimals and at least one integer digit: 5 becomes "5.00" and
        // 0.5 becomes "0.50".
        mTotalMoney.setText(getString(R.string.price, new DecimalFormat("#0.00").format(totalMoney)));
        mTotalPoint.setText(String.valueOf(totalPoint));
    }
    //更新购物车的状态
    private void updateShoppingCertStatus() {
        KLCZLog.trace(TAG,"updateShoppingCertStatus");
        if (totalCount > 0) {
            mShoppingCart.setBackgroundResource(R.mipmap.shoppingcart_yellow);
            mCommitOrder.setBackgroundResource(R.drawable.selector_color7);
            mCommitOrder.setClickable(true);
            mShoppingCart.setClickable(true);
            mTotalMoney.setTextColor(KLCZColorRes.getColor9());
            mTotalPoint.setTextColor(KLCZColorRes.getColor8());
        }else{
            mShoppingCart.setBackgroundResource(R.mipmap.shoppingcart_grey);
            mCommitOrder.setBackgroundColor(KLCZColorRes.getColor6());
            mCommitOrder.setClickable(false);
            mShoppingCart.setClickable(false);
            mTotalMoney.setTextColor(KLCZColorRes.getColor6());
            mTotalPoint.setTextColor(KLCZColorRes.getColor6());
        }
        updateShoppingCertSubscript();
        updateTotalPriceAndPoints();
    }
    //更新购物角标
    private void updateShoppingCertSubscript() {
        if (null == badgeView) {
            badgeView = new BadgeView(this, mShoppingCart);
            badgeView.setBadgeMargin(0,0);
        }
        if (totalCount > 0) {
            if (totalCount > MAX_COUNT){
                badgeView.setText(MAX_COUNT+"+");
            }else{
                badgeView.setText(String.valueOf(totalCount));
            }
            KLCZLog.trace(TAG, "updateShoppingCertSubscript,当前总数量是:" + totalCount);
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    /**
     * Created in sendRequest on the UI thread, so the no-argument Handler constructor binds it to
     * that thread's looper and replies can touch views directly.
     */
    private class MLGetBusProdInfoHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            dismissProgressBar();
            switch (msg.what) {
                case ProtoConst.MSG_RESP_OK:
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mLGetBusProdInfo.mRet)
                            + "\nmMsg = " + mLGetBusProdInfo.mMsg
                            + "\nmCheckCode = " + mLGetBusProdInfo.mParamBusProds
                            + "\n返回数据是 = " + mLGetBusProdInfo.mCommodity);
                    // A fresh product list starts with no pending commit, so onPause may save the
                    // cart again.
                    isConfirm = false;
                    mAdapter.setData(mLGetBusProdInfo.mCommodity);
                    mAdapter.notifyDataSetChanged();
                    break;
                // With no break here, a parse error also runs the default branch and logs the
                // looked-up error text and the response fields.
                case ProtoConst.MSG_JSON_PARSE_ERR:
                    KLCZLog.trace(TAG, "error :MSG_JSON_PARSE_ERR");
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mLGetBusProdInfo.mRet)
                            + "\nmMsg = " + mLGetBusProdInfo.mMsg);
                    break;
            }
        }
    }
}

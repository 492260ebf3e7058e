/*
 * Lists groups by review status, using three row layouts: a failed review with a foldable reason
 * and a re-add action, a pending review, and an approved group with its details and, unless it is
 * disbanded, a disband button. getItemViewType maps each status to one of the three types. getView
 * then inflates or reuses a holder for that type and fills it through doType1, doType2 or doType3.
 * Confirming a disband sends a request through the shared mTuanDismiss with mTuanDismissHandler,
 * and a successful reply tells the refresh listener where that group now sits. Both listeners must
 * be set before a re-add tap or a successful dismiss, since they are called without a null check.
 */
package com.garvilor.dyapp.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvilor.dyapp.KLCZColorRes;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.activity.KLCZIMGDetailActivity;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.net.MLProtoBase;
import com.garvilor.dyapp.net.ProtoConst;
import com.garvilor.dyapp.net.protos.MLTuanDismiss;
import com.garvilor.dyapp.net.protos.MLTuanList;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.view.KLCZDialog;
import com.garvilor.dyapp.view.KLCZIMGMyImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KLCZGroupOrderAccessAdapter extends BaseSwipListAdapter {

    private static final String TAG = KLCZGroupOrderAccessAdapter.class.getSimpleName();
    /**
     * The rows in shown order. The list is owned by the adapter and changed only through
     * setGroupList and deleteItem.
     */
    private List<MLTuanList.TuanItem> tuanList;
    private static final int TYPE1 = 0; // 审核不通过
    private static final int TYPE2 = 1; // 审核中
    private static final int TYPE3 = 2; // 审核成功（行程中，行程终止，待比较）
    /**
     * Must equal the number of distinct values getItemViewType returns (0, 1 and 2), because the
     * list recycles views per type.
     */
    private static final int MAX_TYPE = 3;
    private LayoutInflater inflater;
    private Activity context;
    /**
     * One request object shared by all rows. The handler reads mRet, mMsg and mParamTuanId from
     * this object, not from the message.
     */
    private MLTuanDismiss mTuanDismiss;
    private MLTuanDismissHandler mTuanDismissHandler;
    private KLCZGroupOrderAccessAdapter.OnRefreshListListener onRefreshListListener;
    /**
     * Shared by every image tap. It is cleared and refilled with the tapped row's URLs before the
     * detail screen opens.
     */
    private ArrayList<String> mFailUrls;
    private OnReAddListener onReAddListener;

    public KLCZGroupOrderAccessAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        tuanList = new ArrayList<>();
        mFailUrls = new ArrayList<>();
        mTuanDismiss = new MLTuanDismiss();
        mTuanDismissHandler = new MLTuanDismissHandler();

    }

    /**
     * Copies the items, so later changes to the caller's list are not seen, then redraws.
     */
    public void setGroupList(ArrayList<MLTuanList.TuanItem> mTuans) {
        tuanList.clear();
        tuanList.addAll(mTuans);
        notifyDataSetChanged();
    }

    /**
     * position must lie in 0..getCount()-1, or ArrayList.remove throws IndexOutOfBoundsException.
     */
    public void deleteItem(int position) {
        tuanList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tuanList.size();
    }

    @Override
    public MLTuanList.TuanItem getItem(int position) {
        return tuanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        MLTuanList.TuanItem tuanItem = getItem(position);
        // The mapping must agree with getSwipEnableByPosition. For example, a TRAVELING group
        // gives TYPE3, which is also a row that cannot swipe.
        switch (tuanItem.mTuanStatusValue) {
            case ProtoConst.GROUP_STATUS_FAIL:   // 行程单审核不通过
                return TYPE1;
            case ProtoConst.GROUP_STATUS_RUNNING:    // 行程单未审核
                return TYPE2;
            case ProtoConst.GROUP_STATUS_PREPARE_TRAVEL:   // 待比较
            case ProtoConst.GROUP_STATUS_TRAVELING:   // 行程中
            case ProtoConst.GROUP_STATUS_DISBAND:   // 行程终止
                return TYPE3;
            // A status matching none of the five constants falls back to the failed-review layout.
            default:
                return TYPE1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return MAX_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        final MLTuanList.TuanItem tuanItem = getItem(position);

        // A view is built only when none is handed back for reuse. The holder stored as its tag
        // lets later binds skip the findViewById lookups.
        if (convertView == null) {
            switch (type) {
                case TYPE1: {
                    ReviewFailHolder unAccessHolder = new ReviewFailHolder();
                    convertView = inflater.inflate(R.layout.item_group_manager_review_unaccess, null);

                    unAccessHolder.itinerary = (KLCZIMGMyImageView) convertView.findViewById(R.id.itinerary);
                    unAccessHolder.itineraryStatus = (TextView) convertView.findViewById(R.id.itineraryStatus);
                    unAccessHolder.createDate = convertView.findViewById(R.id.view_createDate);
                    // description and data are looked up inside the included createDate view, so
                    // those ids resolve within that block.
                    unAccessHolder.createDate_discription = (TextView) unAccessHolder.createDate.findViewById(R.id.description);
                    unAccessHolder.createDate_groupNo = (TextView) unAccessHolder.createDate.findViewById(R.id.data);
                    unAccessHolder.ivPhoneNum = (TextView) convertView.findViewById(R.id.ivPhoneNum);
                    unAccessHolder.arrowLayout = (LinearLayout) convertView.findViewById(R.id.arrow_layout);
                    unAccessHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                    unAccessHolder.layoutUnaccess = (LinearLayout) convertView.findViewById(R.id.layoutUnaccess);
                    unAccessHolder.readdTravelList = (TextView) convertView.findViewById(R.id.readdTravelList);
                    unAccessHolder.memo = (TextView) unAccessHolder.layoutUnaccess.findViewById(R.id.memo);

                    convertView.setTag(unAccessHolder);
                    doType1(unAccessHolder,tuanItem);
                }
                break;
                case TYPE2: {
                    ReviewingHolder reviewRunningHolder = new ReviewingHolder();
                    convertView = inflater.inflate(R.layout.item_group_manager_review_running, null);

                    reviewRunningHolder.itinerary = (KLCZIMGMyImageView) convertView.findViewById(R.id.itinerary);
                    reviewRunningHolder.itineraryStatus = (TextView) convertView.findViewById(R.id.itineraryStatus);
                    reviewRunningHolder.createDate = convertView.findViewById(R.id.view_createDate);
                    reviewRunningHolder.createDate_discription = (TextView) reviewRunningHolder.createDate.findViewById(R.id.description);
                    reviewRunningHolder.createDate_groupNo = (TextView) reviewRunningHolder.createDate.findViewById(R.id.data);
                    reviewRunningHolder.ivPhoneNum = (TextView) convertView.findViewById(R.id.ivPhoneNum);

                    doType2(reviewRunningHolder,tuanItem);
                    convertView.setTag(reviewRunningHolder);
                }
                break;
                case TYPE3: {
                    ReviewSuccessHolder accessHolder = new ReviewSuccessHolder();
                    convertView = inflater.inflate(R.layout.item_group_manager_review_success, null);

                    accessHolder.tourGroupName = (TextView) convertView.findViewById(R.id.tourGroupName);
                    accessHolder.groupNo = convertView.findViewById(R.id.view_groupNo);
                    accessHolder.groupNo_discription = (TextView) accessHolder.groupNo.findViewById(R.id.description);
                    accessHolder.groupNo_groupNo = (TextView) accessHolder.groupNo.findViewById(R.id.data);
                    accessHolder.date = (TextView) convertView.findViewById(R.id.date);
                    accessHolder.customerCount = convertView.findViewById(R.id.customerCount);
                    accessHolder.customerCount_discription = (TextView) accessHolder.customerCount.findViewById(R.id.description);
                    accessHolder.customerCount_groupNo = (TextView) accessHolder.customerCount.findViewById(R.id.data);
                    accessHolder.groupFlag = (TextView) convertView.findViewById(R.id.groupFlag);
                    accessHolder.disbandGroup = (ImageView) convertView.findViewById(R.id.disbandGroup);

                    doType3(accessHolder,tuanItem,position);
                    convertView.setTag(accessHolder);
                }
                break;
            }
        } else {
            // The list hands back a view only to a row of the same getItemViewType, so the tag
            // cast matches the type.
            switch (type) {
                case TYPE1: {
                    ReviewFailHolder unAccessHolder = (ReviewFailHolder) convertView.getTag();
                    doType1(unAccessHolder,tuanItem);
                }
                break;
                case TYPE2: {
                    ReviewingHolder reviewRunningHolder = (ReviewingHolder) convertView.getTag();
                    doType2(reviewRunningHolder,tuanItem);
                }
                break;
                case TYPE3: {
                    ReviewSuccessHolder accessHolder = (ReviewSuccessHolder) convertView.getTag();
                    doType3(accessHolder,tuanItem,position);
                }
                break;
                default:
                    KLCZLog.trace(TAG, "匹配类型错误");
                    break;
            }
        }
        return convertView;
    }

    /**
     * Every bind replaces the click listeners, so each one captures the item now shown rather than
     * one left by a reused view.
     */
    private void doType1(final ReviewFailHolder unAccessHolder,final MLTuanList.TuanItem tuanItem) {
        unAccessHolder.createDate_discription.setText(context.getString(R.string.submissionDate));
        unAccessHolder.createDate_groupNo.setText(MLProtoBase.ConvertLongDateToString(tuanItem.mApplyTime, "yyyy-MM-dd"));
        unAccessHolder.memo.setText(tuanItem.mMemo);
        unAccessHolder.ivPhoneNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KLCZCommonUtils.jumpToCallActivity(context, "01000000000");
            }
        });
        unAccessHolder.arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the reason. A visible reason is hidden and the arrow becomes
                // tgl1_d_1_1; a hidden reason is shown and the arrow becomes tgl1_d_1.
                if (unAccessHolder.layoutUnaccess.getVisibility() == View.VISIBLE) {
                    unAccessHolder.arrow.setImageResource(R.mipmap.tgl1_d_1_1);
                    unAccessHolder.layoutUnaccess.setVisibility(View.GONE);
                } else {
                    unAccessHolder.arrow.setImageResource(R.mipmap.tgl1_d_1);
                    unAccessHolder.layoutUnaccess.setVisibility(View.VISIBLE);
                }
            }
        });
        unAccessHolder.readdTravelList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the group id, not the position. The listener must have been set through
                // setReAddItineraryListener.
                onReAddListener.onReadd(tuanItem.mTuanId);
            }
        });
        // split(",")[0] is the first URL in the list. For example, "a,b" gives "a", so only the
        // first picture appears in the row.
        KLCZLog.trace(TAG, "下载图片了。。。" + tuanItem.mApplyPicUrl.split(",")[0]);
        unAccessHolder.itinerary.displayImage(tuanItem.mApplyPicUrl.split(",")[0]);
        unAccessHolder.itinerary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps URLs from a previously tapped row out of the viewer, which
                // always opens at index 0.
                mFailUrls.clear();
                if (!TextUtils.isEmpty(tuanItem.mApplyPicUrl)){
                    mFailUrls.addAll(Arrays.asList(tuanItem.mApplyPicUrl.split(",")));
                }
                KLCZIMGDetailActivity.launch(context, mFailUrls, 0);
            }
        });
    }

    /**
     * Unlike doType1, the status text, icon and colour are set in code here. The image and its tap
     * work the same way.
     */
    private void doType2(final ReviewingHolder reviewRunningHolder,final MLTuanList.TuanItem tuanItem) {
        reviewRunningHolder.itineraryStatus.setText(context.getString(R.string.examine_review_running));
        reviewRunningHolder.createDate_discription.setText(context.getString(R.string.submissionDate));
        reviewRunningHolder.createDate_groupNo.setText(MLProtoBase.ConvertLongDateToString(tuanItem.mApplyTime, "yyyy-MM-dd"));
        reviewRunningHolder.itineraryStatus.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.tgl1_d_2, 0, 0, 0);
        reviewRunningHolder.itineraryStatus.setTextColor(KLCZColorRes.getColor7());
        reviewRunningHolder.ivPhoneNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KLCZCommonUtils.jumpToCallActivity(context, "01000000000");
            }
        });
        KLCZLog.trace(TAG, "下载图片了。。。" + tuanItem.mApplyPicUrl.split(",")[0]);
        reviewRunningHolder.itinerary.displayImage(tuanItem.mApplyPicUrl.split(",")[0]);
        reviewRunningHolder.itinerary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFailUrls.clear();
                // With an empty mApplyPicUrl nothing is added, and the viewer is launched with an
                // empty list.
                if (!TextUtils.isEmpty(tuanItem.mApplyPicUrl)) {
                    mFailUrls.addAll(Arrays.asList(tuanItem.mApplyPicUrl.split(",")));
                }
                KLCZIMGDetailActivity.launch(context, mFailUrls, 0);
            }
        });
    }

    private void doType3(ReviewSuccessHolder accessHolder, final MLTuanList.TuanItem tuanItem, final int position) {
        // The button is shown first and hidden again below for disbanded groups. A view reused
        // from a disbanded row therefore gets its button back.
        accessHolder.disbandGroup.setVisibility(View.VISIBLE);
        accessHolder.tourGroupName.setText(tuanItem.mTravelAgencyName);
        accessHolder.customerCount_discription.setText(context.getString(R.string.groupPersonCount));
        accessHolder.customerCount_discription.setTextColor(KLCZColorRes.getColor6());
        accessHolder.customerCount_groupNo.setText(String.valueOf(tuanItem.mMemberCount));
        accessHolder.groupNo_discription.setTextColor(KLCZColorRes.getColor6());
        accessHolder.groupNo_discription.setText(context.getString(R.string.groupNO));
        accessHolder.groupNo_groupNo.setText(tuanItem.mTuanNo);
        // At bind time getItem(position) is the same item as tuanItem.
        if (ProtoConst.GROUP_STATUS_DISBAND == getItem(position).mTuanStatusValue) {
            accessHolder.disbandGroup.setVisibility(View.GONE);
        }
        accessHolder.date.setText(MLProtoBase.ConvertLongDateToString(tuanItem.mBeginTime, "yyyy-MM-dd"));
        // 行程中
        if (tuanItem.mTuanStatusValue == ProtoConst.GROUP_STATUS_TRAVELING) {
            accessHolder.tourGroupName.setTextColor(KLCZColorRes.getColor3());
            accessHolder.groupFlag.setText(context.getString(R.string.travelRunning));
            accessHolder.groupFlag.setTextColor(KLCZColorRes.getColor3());
            accessHolder.groupFlag.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tgl1_d_3, 0, 0);
        }
        // 待比较中
        if (tuanItem.mTuanStatusValue == ProtoConst.GROUP_STATUS_PREPARE_TRAVEL) {
            accessHolder.tourGroupName.setTextColor(KLCZColorRes.getColor12());
            accessHolder.groupFlag.setText(context.getString(R.string.compareTravel));
            accessHolder.groupFlag.setTextColor(KLCZColorRes.getColor12());
            accessHolder.groupFlag.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tgl1_d_5, 0, 0);
        }
        // 已被终止
        if (tuanItem.mTuanStatusValue == ProtoConst.GROUP_STATUS_DISBAND) {
            accessHolder.tourGroupName.setTextColor(KLCZColorRes.getColor6());
            accessHolder.groupFlag.setTextColor(KLCZColorRes.getColor6());
            accessHolder.groupFlag.setText(context.getString(R.string.hasDisband));
            accessHolder.groupFlag.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.sy6_y_1, 0, 0);
        }
        // Replaced on every bind. position is the bind-time position and is sent to SendRequest
        // together with the id.
        accessHolder.disbandGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new KLCZDialog(context, new KLCZDialog.DialogClicker() {
                    @Override
                    public void ok() {
                        // The group is the one this row showed when the dialog opened, even if
                        // the list changed since. The reply finds its row again by the group's id.
                        KLCZLog.trace(TAG, "解散团的id:" + tuanItem.mTuanId);
                        // The token is read from KLCZConfig anew on each confirm.
                        mTuanDismiss.setAccessToken(KLCZConfig.getAccessToken(context));
                        mTuanDismiss.SendRequest(mTuanDismissHandler, tuanItem.mTuanId, position);
                    }

                    @Override
                    public void cancel() {

                    }
                }).setDialogTitle(R.string.tip8).setDialogContent(R.string.tip26).show();
            }
        });
    }

    @Override
    public boolean getSwipEnableByPosition(int position) {
        MLTuanList.TuanItem tuanItem = getItem(position);
        switch (tuanItem.mTuanStatusValue) {
            case ProtoConst.GROUP_STATUS_FAIL:   // 行程单审核不通过
                return true;
            case ProtoConst.GROUP_STATUS_RUNNING:    // 行程单未审核
                return true;
            case ProtoConst.GROUP_STATUS_PREPARE_TRAVEL:   // 待比较
            case ProtoConst.GROUP_STATUS_TRAVELING:   // 行程中
            case ProtoConst.GROUP_STATUS_DISBAND:   // 行程终止
                return false;
            default:
                return true;
        }
    }

    /**
     * Built in the adapter's constructor with no Looper given, so replies run on the thread that
     * created the adapter.
     */
    private class MLTuanDismissHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // what 1001 means the dismiss request finished. If mRet is 1, the refresh listener gets
            // the group's current position, if it is still listed; any other mRet shows the
            // server message as a toast. Other what codes are only logged.
            switch (msg.what) {
                // 解散团请求完成
                case ProtoConst.MSG_RESP_OK:
                    if (mTuanDismiss.mRet == 1) {
                        // The first row whose id matches wins. For example, with ids [x, y, z] and
                        // mParamTuanId y, onRefreshList(1) is called.
                        for (int i = 0; i < tuanList.size(); i++) {
                            if (TextUtils.equals(tuanList.get(i).mTuanId, mTuanDismiss.mParamTuanId)) {
                                // The adapter does not remove the row itself; removal is left to
                                // the listener, for instance through deleteItem(i). The listener
                                // must be set through setRefreshListener beforehand.
                                onRefreshListListener.onRefreshList(i);
                                break;
                            }
                        }
                    } else {
                        KLCZLog.trace(TAG, "mRet = " + Integer.toString(mTuanDismiss.mRet) + "\nmMsg = " + mTuanDismiss.mMsg);
                        // The server's message is shown as it came in mMsg.
                        Toast.makeText(context, mTuanDismiss.mMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    KLCZLog.trace(TAG, "error : " + MLProtoBase.LookupErrorMessages(msg.what));
                    KLCZLog.trace(TAG, "mRet = " + Integer.toString(mTuanDismiss.mRet) + "\nmMsg = " + mTuanDismiss.mMsg);
                    break;
            }
        }
    }

    /**
     * Called after a successful dismiss with the dismissed group's current position in the list.
     */
    public interface OnRefreshListListener {
        void onRefreshList(int position);
    }

    /**
     * Must be called before any dismiss can succeed.
     */
    public void setRefreshListener(KLCZGroupOrderAccessAdapter.OnRefreshListListener listener) {
        this.onRefreshListListener = listener;
    }

    /**
     * Must be called before a failed-review row's re-add text can be tapped.
     */
    public void setReAddItineraryListener(OnReAddListener l) {
        this.onReAddListener = l;
    }

    /**
     * Receives the id of the group whose itinerary is to be uploaded again.
     */
    public interface OnReAddListener {
        void onReadd(String tuanId);
    }

    /**
     * Views of the failed-review layout, looked up once per inflated view and kept in its tag.
     */
    class ReviewFailHolder {
        // 行程单图片
        KLCZIMGMyImageView itinerary;
        // 行程单审核状态
        TextView itineraryStatus;
        // 行程单提交日期
        View createDate;
        TextView createDate_discription;
        TextView createDate_groupNo;
        // 联系电话
        TextView ivPhoneNum;
        // 箭头
        LinearLayout arrowLayout;
        ImageView arrow;
        // 下面的内容，审核失败所显示的内容
        LinearLayout layoutUnaccess;
        // 再次上传行程
        TextView readdTravelList;
        // 审核失败的原因
        TextView memo;
    }

    /**
     * Views of the pending-review layout. It is the failed-review set without the fold, re-add and
     * reason views.
     */
    class ReviewingHolder {
        // 行程单图片
        KLCZIMGMyImageView itinerary;
        // 行程单审核状态
        TextView itineraryStatus;
        // 行程单提交日期
        View createDate;
        TextView createDate_discription;
        TextView createDate_groupNo;
        // 联系电话
        TextView ivPhoneNum;
    }

    /**
     * Views of the approved-group layout. groupNo and customerCount are included blocks, each with
     * its own description and data text.
     */
    class ReviewSuccessHolder {
        // 团名称
        TextView tourGroupName;
        // 团编号
        View groupNo;
        TextView groupNo_discription;
        TextView groupNo_groupNo;
        // 出团时间
        TextView date;
        // 团人数
        View customerCount;
        TextView customerCount_discription;
        TextView customerCount_groupNo;
        // 解散团
        ImageView disbandGroup;
        // 旅程中,旅程终止,待比较
        TextView groupFlag;
    }
}

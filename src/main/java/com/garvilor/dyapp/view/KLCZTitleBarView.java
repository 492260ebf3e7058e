/*
 * Builds a title bar from the view_top_bar layout and reports taps on its actions to listeners.
 * The constructor gives each action child a small integer id from the ACTION_ constants, and its
 * taps go through onClick to a single OnOptionClickListener. Touches on the bar background are
 * timed in onTouch, and fast double taps go to an OnDoubleClickListener. Callers pick which
 * actions appear with setActionType and which respond with setActionEnable. Both take an OR of
 * TYPE_ bit flags, which are separate from the ACTION_ ids. When a listener is not set, the
 * matching event is only logged.
 */
package com.garvilor.dyapp.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.util.KLCZLog;

/**
 * 自定义的titleBarView
 */
public class KLCZTitleBarView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * These ids are given with setId in the constructor and replace the layout's own ids.
     * Listeners receive these values, and onClick uses them as indexes into TITLE_ACTION_NAME.
     */
    @IdRes
    public static final int ACTION_BACK = 0; // 返回按钮
    @IdRes
    public static final	int ACTION_SCREENSHOTS = 1; // 分享
    @IdRes
    public static final	int ACTION_DELETE = 2;
    @IdRes
    public static final int ACTION_SHOPPING_CERT = 3;
    @IdRes
    public static final int ACTION_NOTIFITION = 4;
    @IdRes
    public static final int ACTION_TEXT_ACTION = 5; // 文字按钮
    @IdRes
    public static final int ACTION_TUAN_MANAGER = 6;
    @IdRes
    public static final int ACTION_ERWEICODE = 7;
    /**
     * This id goes to the bar layout itself. onDoubleClick receives it, because only that layout
     * has the touch listener.
     */
    @IdRes
    public static final int ACTION_RETURNTOP = 8;   //返回顶部

    private String TAG = "KLCZTitleBarView";

    private RelativeLayout mTitleBarLayout;
    private TextView mTuanManager;
    private TextView mTextBack;
    private TextView mTitle;
    private Button mTextAction;
    private TextView mScreenShots;
    private TextView mDelete;
    private TextView mShoppingCert;
    private TextView mErWeiCode;
    private TextView mNotifition;
    private LinearLayout mActionGroupLeft;
    private LinearLayout mActionGroupRight;
    private View mLine;
    private OnOptionClickListener mListener;

    /**
     * onClick looks these log names up by view id. Position 0 matches ACTION_BACK, and there are
     * entries for ids 0 through 7.
     */
    private static final String[] TITLE_ACTION_NAME = {"title back","title screenShots"
            ,"title delete","title shopping_cret","title notifition","title title_action_text","title show more","title erweiCode"};

    /**
     * These are bit flags for setActionType, setActionEnable and getActionEnable, and they are
     * combined with |. For example, TYPE_BACK | TYPE_TEXT_ACTION = 1 | 32 = 33 names the back and
     * text buttons. TYPE_NULL makes setActionType hide both action groups.
     */
    public static final int TYPE_NULL = 0;
    public static final int TYPE_BACK = 1;
    public static final int TYPE_SCREENSHOTS = 1<<1;
    public static final int TYPE_SHOPPING_CERT = 1<<3;
    public static final int TYPE_DELETE = 1<<2;
    public static final int TYPE_NOTIFITION = 1<<4;
    public static final int TYPE_TEXT_ACTION = 1<<5;
    public static final int TYPE_TUAN_MANAGER = 1<<6;
    public static final int TYPE_ERWEICODE = 1<<7;

    private OnDoubleClickListener mDoubleClickListener;
    /**
     * This double-tap state lasts across onTouch calls. Between events count is 0 or 1, and
     * firstClick holds the time of a first press that is still waiting for a second.
     */
    private int count = 0;//点击次数
    private long firstClick = 0;//第一次点击时间
    private long secondClick = 0;//第二次点击时间

    /**
     * The layout is inflated with attachToRoot true, so the children found here sit inside this
     * FrameLayout. Each clickable child gets an ACTION_ id and uses this view as its click
     * listener.
     */
    public KLCZTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = LayoutInflater.from(context).inflate(R.layout.view_top_bar, this, true);
        mTitleBarLayout = (RelativeLayout) v.findViewById(R.id.TitleBarLayout);
        // The bar uses a touch listener, not a click listener, so that onTouch can time the
        // presses that follow one another.
        mTitleBarLayout.setId(ACTION_RETURNTOP);
        mTitleBarLayout.setOnTouchListener(this);

        //我的团
        mTuanManager = (TextView) v.findViewById(R.id.title_tuanManager);
        mTuanManager.setId(ACTION_TUAN_MANAGER);
        mTuanManager.setOnClickListener(this);

        mTextBack = (TextView) v.findViewById(R.id.title_back);
        mTextBack.setId(ACTION_BACK);
        mTextBack.setOnClickListener(this);

        // The title view keeps its layout id and gets no listener.
        mTitle = (TextView) v.findViewById(R.id.title_bar_title);

        mTextAction = (Button) v.findViewById(R.id.title_action_text);
        mTextAction.setId(ACTION_TEXT_ACTION);
        mTextAction.setOnClickListener(this);

        mScreenShots = (TextView) v.findViewById(R.id.screenShots);
        mScreenShots.setId(ACTION_SCREENSHOTS);
        mScreenShots.setOnClickListener(this);

        mDelete = (TextView) v.findViewById(R.id.delete);
        mDelete.setId(ACTION_DELETE);
        mDelete.setOnClickListener(this);

        //购物车
        mShoppingCert = (TextView) v.findViewById(R.id.title_shopping_cret);
        mShoppingCert.setId(ACTION_SHOPPING_CERT);
        mShoppingCert.setOnClickListener(this);

        //二维码
        mErWeiCode = (TextView) v.findViewById(R.id.erweiCode);
        mErWeiCode.setId(ACTION_ERWEICODE);
        mErWeiCode.setOnClickListener(this);

        //通知栏
        mNotifition = (TextView) v.findViewById(R.id.title_notifition);
        mNotifition.setId(ACTION_NOTIFITION);
        mNotifition.setOnClickListener(this);

        mActionGroupLeft = (LinearLayout) v.findViewById(R.id.title_action_group_left);
        mActionGroupRight = (LinearLayout) v.findViewById(R.id.title_action_group_right);

        mLine = v.findViewById(R.id.line);

    }

    // 当点击KLCZTitleBarView时，子View不需要处理
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no double-tap listener, onTouch returns false, so the touch is not consumed and no
        // presses are counted.
        if (null == mDoubleClickListener) {
            KLCZLog.error(TAG, "not set touch listener");
            return false;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //记录按下次数，判断是否双击
                    count++;
                    if (count == 1) {
                        firstClick = System.currentTimeMillis();
                        System.out.println("双击了1次");
                    } else if (count == 2) {
                        // Example: presses at 5000 ms and 5600 ms are 600 ms apart, so
                        // onDoubleClick fires with the bar's id, ACTION_RETURNTOP. Presses at 5000
                        // ms and 6500 ms fire nothing, and 6500 ms becomes the new first press.
                        secondClick = System.currentTimeMillis();
                        if (secondClick - firstClick < 1000) {
                            System.out.println("双击了两次");
                            //处理快速双击
                            mDoubleClickListener.onDoubleClick(v.getId());
                        }
                        // A fast pair resets the count. A slow second press counts as the first
                        // press of the next pair.
                        count = secondClick - firstClick < 1000 ? 0 : 1;
                        firstClick = count == 1 ? secondClick : 0;
                        secondClick = 0;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;

                default:
                    break;
            }

            // 当点击KLCZTitleBarView时，子View不需要处理
            return true;
        }
    }

    @Override
    public void onClick(View view) {

        // A click is forwarded only when a listener is set and both action groups are shown.
        // setActionType(TYPE_NULL) hides both groups, so while they are hidden no click reaches
        // the listener.
        if (null == mListener) {
            KLCZLog.error(TAG, "not set option click listener");
        } else if (mActionGroupLeft.getVisibility() == GONE) {
            KLCZLog.trace(TAG, "cant click option, group is gone");
        } else if (mActionGroupRight.getVisibility() == GONE) {
            KLCZLog.trace(TAG, "cant click option, group is gone");
        } else {
            // view.getId() is the ACTION_ id set in the constructor. The same value is used for
            // the log name and is passed to onOptionClick.
            KLCZLog.trace(TAG, "user click title action, name: " + TITLE_ACTION_NAME[view.getId()]);
            mListener.onOptionClick(view.getId());
        }
    }


    /**
     * @name 通知栏授权显示
     */
    public void setNotifitionBg(int resId) {
        // The drawable resId goes to the right of the notification text. A 0 in the other slots
        // leaves them without a drawable.
        mNotifition.setCompoundDrawablesWithIntrinsicBounds(0,0,resId,0);
    }

    /**
     * @name 返回按钮图标
     */
    public void setBackBg(int resId) {
        // The drawable goes on the left side here, as in setTuanManagerBg and setErWeiCodeBg. The
        // notification and shopping setters put theirs on the right.
        mTextBack.setCompoundDrawablesWithIntrinsicBounds(resId,0,0,0);
    }

    /**
     * @name 通知栏字体颜色
     */
    public void setNotifitionFontColor(@NonNull int resColor) {
        // setTextColor takes a color value here, not a color resource id.
        mNotifition.setTextColor(resColor);
    }

    /**
     * @name 购物车背景（未登录前）
     */
    public void setShoppingCertBg(int resId) {
        mShoppingCert.setCompoundDrawablesWithIntrinsicBounds(0,0,resId,0);
    }

    /**
     * @name 我的团图标
     */
    public void setTuanManagerBg(int resId) {
        mTuanManager.setCompoundDrawablesWithIntrinsicBounds(resId,0,0,0);
    }

    /**
     *@name 我的团字体颜色
     */
    public void setTuanManagerFontColor(int resColor){
        mTuanManager.setTextColor(resColor);
    }

    /**
     * 二维码背景
     */
    public void setErWeiCodeBg(int resId){
        mErWeiCode.setCompoundDrawablesWithIntrinsicBounds(resId,0,0,0);
    }

    /**
     *@name 二尾码字体颜色
     */
    public void setErWeiMaFontColor(int resColor){
        mErWeiCode.setTextColor(resColor);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setTextActionText(String text) {
        mTextAction.setText(text);
    }

    public String getTextActionText() {
        // This turns the button's CharSequence into a String.
        return mTextAction.getText().toString();
    }

    public void setTextActionText(int resId) {
        mTextAction.setText(resId);
    }

    public void setActionTextEnabled(boolean enabled) {
        mTextAction.setEnabled(enabled);
    }

    public void setActionTextColor(int resColor) {
        mTextAction.setTextColor(resColor);
    }

    public Button getActionTextView(){
        // This returns the button itself, so callers can change it in ways these setters don't
        // cover.
        return mTextAction;
    }

    public void setLineUnVisiable(){
        // GONE also takes away the space the divider used in the layout.
        mLine.setVisibility(View.GONE);
    }

    /**
     * 设置titlebar的各个action的可染否状态
     * @param actionType 要设置的action的类型
     * @param clickable 是否可点击
     */
    public void setActionEnable(int actionType,boolean clickable){
        // Each flag is tested on its own, so one call can enable or disable several actions at
        // once. Views whose flag is not set keep their current state.
        if ((actionType & TYPE_BACK) > 0){
            mTextBack.setEnabled(clickable);
        }
        if ((actionType & TYPE_SCREENSHOTS) > 0) {
            mScreenShots.setEnabled(clickable);
        }
        if ((actionType & TYPE_SHOPPING_CERT) > 0) {
            mShoppingCert.setEnabled(clickable);
        }
        if ((actionType & TYPE_DELETE)> 0){
            mDelete.setEnabled(clickable);
        }
        if ((actionType & TYPE_NOTIFITION) > 0) {
            mNotifition.setEnabled(clickable);
        }
        if ((actionType & TYPE_TEXT_ACTION) > 0) {
            mTextAction.setEnabled(clickable);
        }
        if ((actionType & TYPE_TUAN_MANAGER) > 0) {
            mTuanManager.setEnabled(clickable);
        }
        if ((actionType & TYPE_ERWEICODE) > 0) {
            mErWeiCode.setEnabled(clickable);
        }
    }

    /**
     * 获取action的可点不可点状态
     * @param actionType 要获取的action的类型
     * @return 返回布尔值true可点，false|不可点
     */
    public boolean getActionEnable(int actionType){
        boolean result;
        // Only the first flag that matches, in this order, is read. For a mask like TYPE_DELETE |
        // TYPE_BACK, the back button's state is returned. A mask with none of these flags logs and
        // returns false.
        if ((actionType & TYPE_BACK) > 0){
            result =  mTextBack.isEnabled();
        }else if ((actionType & TYPE_SCREENSHOTS) > 0) {
            result =  mScreenShots.isEnabled();
        }else if ((actionType & TYPE_SHOPPING_CERT) > 0) {
            result =  mShoppingCert.isEnabled();
        }else if ((actionType & TYPE_DELETE)> 0){
            result =  mDelete.isEnabled();
        } else if ((actionType & TYPE_NOTIFITION) > 0) {
            result =  mNotifition.isEnabled();
        }else if ((actionType & TYPE_TEXT_ACTION) > 0) {
            result =  mTextAction.isEnabled();
        } else if ((actionType & TYPE_TUAN_MANAGER) > 0) {
            result =  mTuanManager.isEnabled();
        }else if ((actionType & TYPE_ERWEICODE) > 0) {
            result =  mErWeiCode.isEnabled();
        }else{
            result = false;
            KLCZLog.trace(TAG,"type 发生错误");
        }
        return result;
    }

    public void setActionType(int actionType) {
        // Group visibility depends only on whether any flag is set. Each child is then shown or
        // hidden by its own bit. For example, 1 | 64 = 65 shows the back and group-manager buttons
        // and hides the rest.
        if (actionType == TYPE_NULL) {
            mActionGroupLeft.setVisibility(GONE);
            mActionGroupRight.setVisibility(GONE);
        } else {
            mActionGroupLeft.setVisibility(VISIBLE);
            mActionGroupRight.setVisibility(VISIBLE);
        }

        // 返回
        if ((actionType & TYPE_BACK) > 0) {
            mTextBack.setVisibility(VISIBLE);
        } else {
            mTextBack.setVisibility(GONE);
        }
        // 截图
        if ((actionType & TYPE_SCREENSHOTS) > 0) {
            mScreenShots.setVisibility(VISIBLE);
        } else {
            mScreenShots.setVisibility(GONE);
        }
        // 购物车
        if ((actionType & TYPE_SHOPPING_CERT) > 0) {
            mShoppingCert.setVisibility(VISIBLE);
        } else {
            mShoppingCert.setVisibility(GONE);
        }
        //删除
        if ((actionType & TYPE_DELETE) > 0) {
            mDelete.setVisibility(VISIBLE);
        } else {
            mDelete.setVisibility(GONE);
        }

        if ((actionType & TYPE_NOTIFITION) > 0) {
            mNotifition.setVisibility(VISIBLE);
        } else {
            mNotifition.setVisibility(GONE);
        }

        // setTextActionVisiable also sets this visibility directly, and the next setActionType
        // call replaces what it set.
        if ((actionType & TYPE_TEXT_ACTION) > 0) {
            mTextAction.setVisibility(VISIBLE);
        } else {
            mTextAction.setVisibility(GONE);
        }

        if ((actionType & TYPE_TUAN_MANAGER) > 0) {
            mTuanManager.setVisibility(VISIBLE);
        } else {
            mTuanManager.setVisibility(GONE);
        }
        if ((actionType & TYPE_ERWEICODE) > 0) {
            mErWeiCode.setVisibility(VISIBLE);
        } else {
            mErWeiCode.setVisibility(GONE);
        }
    }

    public View getNotifitionView(){
        return mNotifition;
    }

    public View getShoppingCertView() {
        return mShoppingCert;
    }

    /**
     * This replaces any earlier listener. If it is null, onClick only logs.
     */
    public void setOptionClickListener(OnOptionClickListener listener){
        mListener = listener;
    }

    /**
     * action is one of the ACTION_ ids, not a TYPE_ flag.
     */
    public interface OnOptionClickListener{
        void onOptionClick(int action);
    }

    /**
     * 设置Textaction的可见状态
     * @param visibility 可见状态（VISIBLE/INVISIBLE/GONE）
     */
    public void setTextActionVisiable(int visibility){
        mTextAction.setVisibility(visibility);
    }

    /**
     * @name 回到顶部（双击）
     */
    public void setDoubleClickListener(OnDoubleClickListener listener) {
        // Until this is set, onTouch does not take the bar's touches.
        mDoubleClickListener = listener;
    }

    public interface OnDoubleClickListener{
        /**
         * action is always the bar layout's id, ACTION_RETURNTOP.
         */
        void onDoubleClick(int action);
    }

}

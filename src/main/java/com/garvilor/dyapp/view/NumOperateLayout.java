/*
 * Quantity stepper for a Commodity, made of minus and plus buttons and an editable count. Count
 * changes are not applied here; they go to an OnOptionListener with the commodity key and the list
 * position. A single tap calls onMinus or onPlus. A long press starts a Handler loop that changes
 * the field by one on each message, with a delay that gets shorter each time. Lifting the finger,
 * or sliding off the button, stops the loop and reports the final count through onEdit. Pressing
 * Done after typing also reports through onEdit.
 */
package com.garvilor.dyapp.view;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.adapter.OnOptionListener;
import com.garvilor.dyapp.data.Commodity;
import com.garvilor.dyapp.util.KLCZLog;

/**
 * 这是个商品数量添加的view
 */
public class NumOperateLayout extends LinearLayout implements
        View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, TextView.OnEditorActionListener {

    private static final String TAG = NumOperateLayout.class
            .getSimpleName();
    /**
     * These are the Handler message codes. hasMessages and removeMessages also use them to tell
     * which repeat loop is pending.
     */
    private static final int PLUS = 1;
    private static final int MINUS = 2;
    /**
     * This is the shortest repeat delay, in ms, for plus. The minus loop stops shortening at twice
     * this value.
     */
    private static final int MINMILLS = 50;
    private ImageButton mMinus;
    private LinearLayout mMinusLayout;
    private ImageButton mPlus;
    private LinearLayout mPlusLayout;
    private EditText mTextNum;
    private Commodity mCommodity;
    private int mNum;
    private String mCommodityId;
    private OnOptionListener listener;
    /**
     * These are the screen-space bounds of the two button layouts. onTouch refreshes them from
     * getLocationOnScreen before each containment test.
     */
    private RectF minusRectF, plusRectF;
    private int[] locationPlus;
    private int[] locationMinus;
    private int position;
    /**
     * This is the starting delay between long-press repeats, in ms.
     */
    public final long delayMills = 500;

    public NumOperateLayout(Context context) {
        this(context, null);
    }

    public NumOperateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.view_carsale_commodity_count, this, true);
        mPlus = (ImageButton) v.findViewById(R.id.plus);
        mPlusLayout = (LinearLayout) v.findViewById(R.id.plusLayout);
        mMinus = (ImageButton) v.findViewById(R.id.minus);
        mMinusLayout = (LinearLayout) v.findViewById(R.id.minusLayout);
        mTextNum = (EditText) v.findViewById(R.id.commodityCount);

        // Each button gets three listeners: click for single steps, long click to start repeating,
        // and touch to stop repeating.
        mMinus.setOnClickListener(this);
        mPlus.setOnClickListener(this);

        mMinus.setOnLongClickListener(this);
        mPlus.setOnLongClickListener(this);

        mMinus.setOnTouchListener(this);
        mPlus.setOnTouchListener(this);
        mTextNum.setOnEditorActionListener(this);

        locationPlus = new int[2];
        locationMinus = new int[2];
        mPlusLayout.getLocationOnScreen(locationPlus);
        mMinusLayout.getLocationOnScreen(locationMinus);

        plusRectF = new RectF(locationPlus[0], locationPlus[1],
                locationPlus[0] + mPlusLayout.getWidth(), locationPlus[1]
                + mPlusLayout.getHeight());

        minusRectF = new RectF(locationMinus[0], locationMinus[1],
                locationMinus[0] + mMinusLayout.getWidth(), locationMinus[1]
                + mMinusLayout.getHeight());
    }

    public void setTextNum(String num) {
        mTextNum.setText(num);
        // The cursor goes before the last character of the trimmed text, for example at position 1
        // for 12.
        mTextNum.setSelection(num.trim().length() - 1);
    }

    public void setCommodity(Commodity commodity) {
        mCommodity = commodity;
        setTextNum(String.valueOf(mCommodity.prod_count));
        // This key is passed to every listener call. It is prod_id, an underscore, then price_id,
        // so 10 and 3 give 10_3.
        mCommodityId = commodity.prod_id + "_" + commodity.price_id;
    }

    public void setOptionListener(OnOptionListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position){
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        String str = mTextNum.getText().toString();
        // Text that is empty or not all digits counts as 0 when parsed here.
        if(TextUtils.isEmpty(str) || !TextUtils.isDigitsOnly(str))
            str = "0";

        mNum = Integer.parseInt(str);

        switch (v.getId()) {
            case R.id.minus:
                if (null == listener) {
                    KLCZLog.trace(TAG,"监听器宿主为空");
                } else if (!(listener instanceof OnOptionListener) ||  mCommodity.prod_count <= 0) {
                    KLCZLog.trace(TAG,"类型转换错误");
                } else {
                    // The listener, not this view, applies the change.
                    listener.onMinus(mCommodityId, position, true);
                }
                break;
            case R.id.plus:
                if (null == listener) {
                    KLCZLog.trace(TAG,"监听器宿主为空");
                }else if (!(listener instanceof OnOptionListener)) {
                    KLCZLog.trace(TAG,"类型转换错误");
                } else {
                    listener.onPlus(mCommodityId, position, true);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        Message message;
        switch (view.getId()) {
            case R.id.minus:
                // The first step runs at once and carries delayMills as its delay value, and the
                // handler shortens the delay from there.
                message = new Message();
                message.what = MINUS;
                message.obj = delayMills;
                mHandler.sendMessage(message);
                break;
            case R.id.plus:
                KLCZLog.trace(TAG,"点击长按按钮了");
                message = new Message();
                message.what = PLUS;
                message.obj = delayMills;
                mHandler.sendMessage(message);
                break;
            default:
                break;
        }
        // Returning true consumes the long click, so the platform does not also send onClick when
        // the finger lifts.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // The pressed button's layout is measured now, on screen, as the raw touch point is.
                View layout = view.getId() == R.id.minus ? mMinusLayout : mPlusLayout;
                RectF rectF = view.getId() == R.id.minus ? minusRectF : plusRectF;
                int[] location = view.getId() == R.id.minus ? locationMinus : locationPlus;
                layout.getLocationOnScreen(location);
                rectF.set(location[0], location[1], location[0] + layout.getWidth(), location[1] + layout.getHeight());
                // If the finger moves outside the pressed button, repeating stops and the current
                // count is reported.
                if (!rectF.contains(motionEvent.getRawX(), motionEvent.getRawY())) {
                    KLCZLog.trace(TAG,"触点超出按钮范围,结束长按事件");
                    finishChangeNum(view);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // An UP event is consumed only when it ends a running repeat. After a plain tap
                // this returns false, so the button's normal click handling still runs.
                if (mHandler.hasMessages(PLUS) || mHandler.hasMessages(MINUS)) {
                    KLCZLog.trace(TAG,"结束长按事件");
                    finishChangeNum(view);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Removes the pending repeat for the pressed button. It then reports the field's value through
     * onEdit, reading empty text as 0, and it needs a listener to be set.
     */
    private void finishChangeNum(View view){
        String eCount = mTextNum.getText().toString();
        if(TextUtils.isEmpty(eCount))
            eCount = "0";
        switch (view.getId()) {
            case R.id.minus:
                mHandler.removeMessages(MINUS);
                listener.onEdit(mCommodityId, position, Integer.parseInt(eCount));
                break;
            case R.id.plus:
                mHandler.removeMessages(PLUS);
                listener.onEdit(mCommodityId,position,Integer.parseInt(eCount));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only Done is handled, but true is returned for every action, so the editor's default
        // handling never runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

            String eCount = textView.getText().toString();
            // Empty text, 0, 00 and 000 are all changed to 1, both in the field and in the report.
            // Any other text is parsed as it stands.
            if (TextUtils.equals(eCount, "0") ||
                    TextUtils.isEmpty(eCount) ||
                    TextUtils.equals(eCount, "00") ||
                    TextUtils.equals(eCount, "000")) {

                textView.setText("1");

                listener.onEdit(mCommodityId, position, 1);

            } else {
                listener.onEdit(mCommodityId, position, Integer.parseInt(eCount));

            }
        }
        return true;
    }

    // 长按时重复加减数量，每次缩短下一次的间隔
    private Handler mHandler = new Handler() {

        // This holds the last repeat that was scheduled. A new Message is made for each step.
        Message message;

        // The Handler is built without arguments, so it runs on the looper of the thread that
        // created this view. Each step reads the field again, so edits typed during a long press
        // are picked up.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLUS:
                    // An emptied field counts as 0, as a click and the end of a long press take it.
                    mNum = TextUtils.isEmpty(mTextNum.getText()) ? 0 : Integer.parseInt(mTextNum.getText().toString());

                    // The count goes up to 999. At 999 the loop ends with no onEdit here; that
                    // report comes from finishChangeNum when the finger lifts or leaves the
                    // button.
                    if (mNum < 999) {
                        mNum++;
                        setTextNum(String.valueOf(mNum));
                        KLCZLog.trace("收操了",mNum + "。。。");
                        long delay = (Long) msg.obj;
                        // A zero delay in the message falls back to delayMills.
                        if (delay == 0)
                            delay = delayMills;

                        // Starting from 500, the delays go 450, 400, and so on down to 100. The
                        // next is 50, and it stays 50, because at 100 the test 100 - 50 > 50
                        // fails.
                        if (delay - MINMILLS > MINMILLS)
                            delay -= MINMILLS;
                        else
                            delay = MINMILLS;

                        message = new Message();
                        message.what = PLUS;
                        message.obj = delay;
                        mHandler.sendMessageDelayed(message, delay);
                    } else {
                        mHandler.removeMessages(PLUS);
                    }
                    break;
                case MINUS:
                    mNum = TextUtils.isEmpty(mTextNum.getText()) ? 0 : Integer.parseInt(mTextNum.getText().toString());
                    // The count goes down to 1, never to 0. Reaching 1 ends the loop and reports 1
                    // right away.
                    if (mNum > 1) {
                        mNum--;
                        setTextNum(String.valueOf(mNum));
                        KLCZLog.trace("减少了",mNum + "。。。");
                        long delay = (Long) msg.obj;
                        if (delay == 0)
                            delay = delayMills;

                        // The floor here is 100 ms. From 500 the delays go 450, 400, and so on
                        // down to 150, and then 100, because at 150 the test 150 - 50 > 100 fails.
                        if (delay - MINMILLS > MINMILLS * 2)
                            delay -= MINMILLS;
                        else
                            delay = MINMILLS * 2;
                        message = new Message();
                        message.what = MINUS;
                        message.obj = delay;
                        mHandler.sendMessageDelayed(message, delay);
                    } else {
                        mHandler.removeMessages(MINUS);
                        listener.onEdit(mCommodityId,position,1);
                    }

                    break;
                default:
                    break;
            }
        }
    };
}

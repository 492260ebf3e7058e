/*
 * Shows an editable customer list in a RecyclerView: position 0 is a header view, positions 1 to
 * mCount are customer rows, and the last position is an "add more" row. Adapter position p maps to
 * mYKList index p - 1. Typing in a row's name or phone field writes the trimmed text straight into
 * that item, so getData returns the edited list. The delete icon clears a row after the user
 * confirms a dialog, and the phone icon starts a call for a valid number. The list starts at 20
 * blank rows, and each tap on the add row adds up to 5 more, up to 50.
 */
package com.garvilor.dyapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvilor.dyapp.KLCZColorRes;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.data.MsgYkItem;
import com.garvilor.dyapp.util.KLCZCommonUtils;
import com.garvilor.dyapp.view.KLCZDialog;

import java.util.ArrayList;

public class KLCZTuanCustomersAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private final static int HEADER_TYPE = 1;
    private final static int ADD_TYPE = 2;
    private final static int DATA_TYPE = 3;
    /**
     * MIN_CUSTOMER is both the starting row count and the number of blank items the constructor
     * creates.
     */
    private final static int MIN_CUSTOMER = 20;
    private final static int MAX_CUSTOMER = 50;
    private final static int ADD_NUM = 5;
    private RecyclerView mAttachView;
    private View mHeaderView;
    /**
     * Number of customer rows shown between the header and the add row; getItemCount adds two for
     * those rows.
     */
    private int mCount;
    private ArrayList<MsgYkItem> mYKList;
    /**
     * Shared by onBindViewHolder and the text watchers; it holds whichever item was last bound or
     * edited.
     */
    private MsgYkItem ykItem;

    /**
     * Creates 20 blank items up front so every initial row has an item to bind and to edit.
     */
    public KLCZTuanCustomersAdapter(RecyclerView attachView, Context context){
        mAttachView = attachView;
        mContext = context;
        mCount = MIN_CUSTOMER;
        mYKList = new ArrayList<>();
        for (int i = 0; i< MIN_CUSTOMER; i++){
            mYKList.add(new MsgYkItem());
        }
    }
    public void setHeaderView(View headerView){
        mHeaderView = headerView;
    }

    /**
     * Changes only the row count, without touching the list or notifying; setData then uses it as
     * the number of rows to pad up to.
     */
    public void setCount(int count){
        mCount = count;
    }

    /**
     * Copies the given items, then either raises mCount to the list size or pads with blank items.
     * For example, with mCount 20, 7 items get 13 blanks added, giving 20 rows, while 30 items set
     * mCount to 30.
     */
    public void setData(ArrayList<MsgYkItem> ykList){
        mYKList.clear();
        mYKList.addAll(ykList);
        if (mYKList.size() >= mCount){
            mCount = mYKList.size();

        } else {
            for (int i=mYKList.size(); i<mCount; i++){
                MsgYkItem ykItem = new MsgYkItem();
                mYKList.add(ykItem);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so it includes the blank padding items and every edit typed
     * so far.
     */
    public ArrayList<MsgYkItem> getData(){
        return mYKList;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header row reuses the single view passed to setHeaderView.
        return viewType == HEADER_TYPE ? new ItemHeaderViewHolder(mHeaderView) :
                viewType == ADD_TYPE ? new ItemAddViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.iew_add_more_customer, parent, false)) :
                        new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_customer, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // A holder that cannot be recycled is not reused for another position, so the
            // listeners and watchers added below belong to one row.
            itemViewHolder.setIsRecyclable(false);
            // Subtract one because the header takes position 0.
            int curPosition = position-1;
            if (curPosition < mYKList.size()) {
                ykItem = mYKList.get(curPosition);
                itemViewHolder.name.setText(ykItem.mName);
                // A non-empty number shorter than 11 characters gets color9, the same color the
                // focus check uses for a bad number; an empty number, or one of 11 or more
                // characters, gets color4.
                if (ykItem.mTel01.length() < 11 && !TextUtils.isEmpty(ykItem.mTel01)){
                    itemViewHolder.tel.setTextColor(KLCZColorRes.getColor9());
                }else{
                    itemViewHolder.tel.setTextColor(KLCZColorRes.getColor4());
                }
                itemViewHolder.tel.setText(ykItem.mTel01);
            }
            // Shows the adapter position, so the first customer row is numbered 1.
            itemViewHolder.index.setText(String.valueOf(position));
            itemViewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new KLCZDialog(mContext, new KLCZDialog.DialogClicker() {
                        @Override
                        public void ok() {
                            itemViewHolder.name.setText("");
                            itemViewHolder.tel.setText("");
                            // The item is looked up when the user confirms, using the holder's
                            // current position, so it matches the row that was tapped.
                            MsgYkItem ykItem = mYKList.get(itemViewHolder.getAdapterPosition() - 1);
                            ykItem.mTel01 = "";
                            ykItem.mName = "";
                        }

                        @Override
                        public void cancel() {

                        }
                    }).setDialogTitle(R.string.deleteCustomerTip)
                    .setCancelText(R.string.cancle)
                    .setCancelBgDrawable(R.drawable.selector_border5_fill0_radius25_to_fill17)
                    .setOKBgDrawable(R.drawable.selector_border5_fill0_radius25_to_fill17)
                    .setOkText(R.string.delete)
                    .hideDialogContent().show();

                }
            });

            /**
             * 给电话号码后面给一个跳转，用来打电话
             */
            itemViewHolder.iv_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the number from the field rather than from the item, so a number still
                    // being typed is used.
                    String phoneNum = itemViewHolder.tel.getText().toString();
                    // A number is accepted only if it has exactly 11 characters and starts with
                    // "1"; anything else shows the tip1 toast instead of starting a call.
                    if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11 && phoneNum.startsWith("1")){
                        KLCZCommonUtils.jumpToCallActivity(mContext, phoneNum);
                    }else{
                        Toast toast = Toast.makeText(v.getContext(), R.string.tip1, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
            itemViewHolder.tel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    String tel = ((EditText)v).getText().toString();
                    // The number is checked only when the field loses focus with text in it; an
                    // empty field gets color4 back whether it has focus or not.
                    if (!hasFocus && !TextUtils.isEmpty(tel)){
                        if (tel.startsWith("1") && tel.length()==11){
                            itemViewHolder.tel.setTextColor(KLCZColorRes.getColor4());
                        }else{
                            itemViewHolder.tel.setTextColor(KLCZColorRes.getColor9());
                            Toast toast = Toast.makeText(v.getContext(), R.string.msgTip2, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }else if(TextUtils.isEmpty(tel)){
                        itemViewHolder.tel.setTextColor(KLCZColorRes.getColor4());
                    }

                }
            });
            itemViewHolder.tel.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on every keystroke and writes into the item at the holder's current
                    // position minus one, which is kept in the shared ykItem field.
                    ykItem = mYKList.get(itemViewHolder.getAdapterPosition() - 1);
                    if (ykItem != null) {
                        if (!TextUtils.isEmpty(s.toString())) {
                            ykItem.mTel01 = s.toString().trim();
                        } else {
                            ykItem.mTel01 = "";
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            itemViewHolder.name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty text is written back too, so erasing a name clears mName.
                    ykItem = mYKList.get(itemViewHolder.getAdapterPosition()-1);
                    if (ykItem!=null) {
                        ykItem.mName = s.toString().trim();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else if (holder instanceof ItemAddViewHolder) {
            ItemAddViewHolder itemAddViewHolder = (ItemAddViewHolder) holder;
            itemAddViewHolder.addCustomer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds ADD_NUM blank rows per tap, fewer at the end, so mCount stops at 50.
                    if (mCount < MAX_CUSTOMER){
                        // At most 50 minus mCount rows are added. For example, at mCount 48 only 2
                        // rows are added, at adapter positions 49 and 50.
                        int addNum = Math.min(ADD_NUM, MAX_CUSTOMER - mCount);
                        for (int i=0; i<addNum; i++){
                            mYKList.add(new MsgYkItem());
                        }
                        // Notifies before mCount is raised, so the insert starts at the add row's
                        // old position, mCount + 1, and the add row moves below the new rows.
                        notifyItemRangeInserted(mCount+1, addNum);
                        mCount += addNum;
                        // After mCount is raised, mCount + 1 is the add row's new position, so the
                        // list scrolls to the end.
                        mAttachView.smoothScrollToPosition(mCount+1);
                    }else{
                        Toast toast = Toast.makeText(v.getContext(), "最多添加50个游客", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One header, then mCount rows, then one add row. With mCount 20 that is 22 items, at
        // positions 0 to 21.
        return mCount + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header, positions 1 to mCount are data rows while mCount is at most
        // 50, and any other position is the add row.
        return position == 0 ? HEADER_TYPE : (position < mCount + 1) && mCount<=MAX_CUSTOMER ? DATA_TYPE : ADD_TYPE;
    }

    private class ItemHeaderViewHolder extends RecyclerView.ViewHolder{

        public ItemHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ItemAddViewHolder extends RecyclerView.ViewHolder{
        private TextView addCustomer;
        public ItemAddViewHolder(View itemView) {
            super(itemView);
            addCustomer = itemView.findViewById(R.id.addCustomer);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView index;
        private EditText name;
        private EditText tel;
        private ImageView iv_phone;
        private ImageView iv_delete;
        public ItemViewHolder(View itemView) {
            super(itemView);
            index = itemView.findViewById(R.id.index);
            name = itemView.findViewById(R.id.name);
            tel = itemView.findViewById(R.id.tel);
            iv_phone = itemView.findViewById(R.id.iv_phone);
            iv_delete = itemView.findViewById(R.id.iv_delete);
        }
    }
}

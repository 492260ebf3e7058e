/*
 * Shows a cancelable dialog listing phone numbers, sized like KLCZDialog, and starts a call for
 * the number the user taps. The constructor copies the given list and turns each entry into a
 * one-key map. A SimpleAdapter puts each entry into android.R.id.text1 of view_textview_tel, and
 * the constructor then wires the click listener. The title is set afterwards through the chained
 * setters.
 */
package com.garvilor.dyapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garvilor.dyapp.KLCZApplication;
import com.garvilor.dyapp.R;
import com.garvilor.dyapp.util.KLCZCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 自定义的dialog
 * 展示电话列表供选择拨打
 **/
public class KLCZSelectTelDialog extends Dialog implements AdapterView.OnItemClickListener {
    private Context mContex;
    private TextView mTvTitle;
    private ArrayList<String> mPhoneList;
    private List<Map<String, String>> mData;
    private ListView mPhoneListView;

    public KLCZSelectTelDialog(Context context, ArrayList<String> tels) {
        super(context, R.style.DialogCommon);
        mContex = context;
        // The copy keeps the positions used in onItemClick stable if the caller later changes its
        // list; a null list throws here.
        mPhoneList = new ArrayList<String>(tels);
        this.initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_select_tels);
        // 根据屏幕宽度计算并重新设置dialog的宽度
        float space16 = mContex.getResources().getDimension(R.dimen.space16);
        int width = KLCZApplication.getScreenWidth() - (int) space16;
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = width;
        dialogWindow.setAttributes(lp);
        // 设置点击空白处关闭对话框
        setCanceledOnTouchOutside(true);
        // Unlike KLCZDialog, the back key and outside touches close this dialog.
        setCancelable(true);
        mTvTitle = (TextView) this.findViewById(R.id.dialogTitle);
        mPhoneListView = (ListView) this.findViewById(R.id.phoneList);
        getData();
        mPhoneListView.setAdapter(new SimpleAdapter(mContex,
                mData, R.layout.view_textview_tel,
                new String[]{"name"},
                new int[]{android.R.id.text1}));
        mPhoneListView.setOnItemClickListener(this);
    }

    /**
     * 获取要显示的电话列表
     **/
    private void getData() {
        // One map per number is built in list order under the key "name", matching the adapter's
        // from-array, so row n always shows mPhoneList entry n; trimming affects only the
        // displayed text.
        mData = new ArrayList<Map<String, String>>();
        for (Iterator<String> it = mPhoneList.iterator(); it.hasNext(); ) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", it.next().trim());
            mData.add(map);
        }
    }

    public KLCZSelectTelDialog setDialogTitle(int res) {
        mTvTitle.setText(res);
        return this;
    }

    public KLCZSelectTelDialog setDialogTitle(String title) {
        mTvTitle.setText(title);
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the copied list directly, which works because mData was built in the
        // same order; the dialog is not dismissed here.
        KLCZCommonUtils.jumpToCallActivity(mContex, mPhoneList.get(position));
    }

}

/*
 * Builds a confirmation dialog from the dialog_klcz layout that cannot be cancelled and is sized
 * to the screen width minus the space16 dimension. Callers restyle its top icon, title, content
 * and two buttons through setters that each return the same dialog, so calls can be chained. The
 * constructor inflates and wires everything in initView, so the setters work as soon as the object
 * exists, before or after show(). A click on either button reports to the DialogClicker given at
 * construction and then dismisses the dialog; within this class those clicks are the only path
 * that closes it.
 */
package com.garvilor.dyapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvilor.dyapp.KLCZApplication;
import com.garvilor.dyapp.R;

/**
 * 自定义的dialog
 **/
public class KLCZDialog extends Dialog implements View.OnClickListener {
    /**
     * Used here only to read the space16 dimension while sizing the window.
     */
    private Context mContex;
    /**
     * Receives ok() or cancel() from onClick, just before the dialog dismisses itself.
     */
    private DialogClicker clicker;
    private Button mBtnOk, mBtnCancel;
    private TextView mTvTitle, mTvContent;
    private ImageView mTopIcon;

    /**
     * Same setup as the two-argument constructor but with a caller-chosen theme instead of
     * DialogCommon; the context must be stored before initView, which reads resources through it.
     */
    public KLCZDialog(Context context, int theme, DialogClicker cli) {
        super(context, theme);
        mContex = context;
        clicker = cli;
        this.initView();
    }

    public KLCZDialog(Context context, DialogClicker cli) {
        super(context, R.style.DialogCommon);
        mContex = context;
        clicker = cli;
        this.initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_klcz);

        // 根据屏幕宽度计算并重新设置dialog的宽度
        float space16 = mContex.getResources().getDimension(R.dimen.space16);
        // For example, a 1080 px wide screen with space16 resolving to 32 px gives a 1048 px
        // window; the float dimension is truncated, not rounded.
        int width = KLCZApplication.getScreenWidth() - (int) space16;
        Window dialogWindow = getWindow();
        // Editing the attribute object has no effect until it is written back with setAttributes.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = width;
        dialogWindow.setAttributes(lp);

        // 设置点击空白处不关闭对话框
        setCanceledOnTouchOutside(false);
        // With both flags off, the back key and outside touches leave the dialog open.
        setCancelable(false);

        // 初始化设置ok和cancel按钮的点击事件
        mBtnOk = (Button) this.findViewById(R.id.dialogOk);
        mBtnCancel = (Button) this.findViewById(R.id.dialogCancel);
        mTopIcon = (ImageView) this.findViewById(R.id.topIcon);
        mTvTitle = (TextView) this.findViewById(R.id.dialogTitle);
        mTvContent = (TextView) this.findViewById(R.id.dialogContent);
        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public KLCZDialog setTopIconVisiable(int visibility) {
        mTopIcon.setVisibility(visibility);
        return this;
    }

    /**
     * Also forces the icon visible, so an icon hidden earlier reappears when an image is set.
     */
    public KLCZDialog setTopIconImageRes(@NonNull int resId){
        setTopIconVisiable(View.VISIBLE);
        this.mTopIcon.setImageResource(resId);
        return this;
    }

    public KLCZDialog setDialogTitle(int resId) {
        mTvTitle.setText(resId);
        return this;
    }

    public KLCZDialog setDialogTitle(String title) {
        mTvTitle.setText(title);
        return this;
    }

    public KLCZDialog setDialogContent(int resId) {
        mTvContent.setText(resId);
        return this;
    }

    public KLCZDialog setDialogContent(String content) {
        mTvContent.setText(content);
        return this;
    }

    public KLCZDialog setOkText(int resId) {
        mBtnOk.setText(resId);
        return this;
    }

    public KLCZDialog setOkText(String okText) {
        mBtnOk.setText(okText);
        return this;
    }

    public KLCZDialog setOKBgDrawable(int resId){
        mBtnOk.setBackgroundResource(resId);
        return this;
    }

    public KLCZDialog setCancelText(int resId) {
        mBtnCancel.setText(resId);
        return this;
    }

    /**
     * Replaces a drawable background with a plain color.
     */
    public KLCZDialog setCancelBgColor(int color) {
        mBtnCancel.setBackgroundColor(color);
        return this;
    }

    public KLCZDialog setCancelBgDrawable(int resId){
        mBtnCancel.setBackgroundResource(resId);
        return this;
    }

    public KLCZDialog setCancelTextColor(ColorStateList colorStateList){
        mBtnCancel.setTextColor(colorStateList);
        return this;
    }

    public KLCZDialog setCancelTextColor(int color){
        mBtnCancel.setTextColor(color);
        return this;
    }

    public KLCZDialog setOKTextColor(ColorStateList colorStateList){
        mBtnOk.setTextColor(colorStateList);
        return this;
    }

    public KLCZDialog setOKTextColor(int color){
        mBtnOk.setTextColor(color);
        return this;
    }

    public KLCZDialog setCancelText(String cancelText) {
        mBtnCancel.setText(cancelText);
        return this;
    }

    /**
     * Because the dialog cannot be cancelled, hiding both buttons leaves no way in this class to
     * close it.
     */
    public KLCZDialog hideBtnOk() {
        mBtnOk.setVisibility(View.GONE);
        return this;
    }

    public KLCZDialog hideBtnCancel() {
        mBtnCancel.setVisibility(View.GONE);
        return this;
    }

    public KLCZDialog hideDialogContent(){
        mTvContent.setVisibility(View.GONE);
        return this;
    }

    /**
     * Callbacks for the two buttons; each runs before dismiss(), so the dialog is still showing
     * while the callback executes.
     */
    public interface DialogClicker {
        void ok();

        void cancel();
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons are registered, so any other id falls through the switch and does
        // nothing.
        int resId = v.getId();
        switch (resId) {
            case R.id.dialogCancel:
                clicker.cancel();
                this.dismiss();
                break;
            case R.id.dialogOk:
                clicker.ok();
                this.dismiss();
                break;
        }
    }
}

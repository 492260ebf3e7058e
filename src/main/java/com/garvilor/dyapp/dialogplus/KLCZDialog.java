/*
 * Builds a bottom sheet dialog whose content view comes from a KLCZDialogHolder. The Builder
 * collects the context, adapter, holder and click listener, and create() passes them to the
 * private constructor. For a list holder, the constructor also sets the adapter and turns the
 * holder's clicks into calls that carry this dialog. It then sizes the window to the full screen
 * width, pins it to the bottom and sets its animation.
 */
package com.garvilor.dyapp.dialogplus;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.garvilor.dyapp.R;

/**
 * 从屏幕底部弹出的对话框，内容由 KLCZDialogHolder 提供；列表内容的点击通过 OnItemClickListener 回报。
 * 点击对话框外或返回键关闭。
 */
public class KLCZDialog extends Dialog {

    private KLCZDialog(final Builder builder) {
        super(builder.context, R.style.DialogCommon);
        // Other holders are only shown: they get no adapter and report no clicks.
        if (builder.holder instanceof KLCZDialogHolderAdapter) {
            KLCZDialogHolderAdapter holderAdapter = (KLCZDialogHolderAdapter) builder.holder;
            holderAdapter.setAdapter(builder.adapter);
            holderAdapter.setOnItemClickListener(new OnHolderListener() {
                @Override
                public void onItemClick(Object item, View view, int position) {
                    // The listener is read from the builder at click time, so a listener set on
                    // the builder after create still gets the clicks.
                    if (builder.onItemClickListener != null) {
                        builder.onItemClickListener.onItemClick(KLCZDialog.this, item, view, position);
                    }
                }
            });
        }
        FrameLayout content = new FrameLayout(builder.context);
        // The holder inflates against this FrameLayout so its root gets layout params from a real
        // parent.
        content.addView(builder.holder.getView(LayoutInflater.from(builder.context), content));
        setContentView(content);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width, and only as tall as the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.myPopWinTheme);
    }

    public static class Builder {
        private Context context;
        private BaseAdapter adapter;
        private KLCZDialogHolder holder;
        private OnItemClickListener onItemClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAdapter(BaseAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder setContentHolder(KLCZDialogHolder holder) {
            this.holder = holder;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
            return this;
        }

        /**
         * A holder must be set first, because the constructor calls getView on it. Each call makes
         * a new dialog around the same holder.
         */
        public KLCZDialog create() {
            return new KLCZDialog(this);
        }
    }
}

/*
 * Shows an adapter's rows in a ListView inside a KLCZDialog. The setters only store the header,
 * footer, background, key listener, adapter and click listener. getView applies them when it
 * inflates the list, so they must be set before it runs. Clicks come back through onItemClick and
 * go to the OnHolderListener.
 */
package com.garvilor.dyapp.dialogplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garvilor.dyapp.R;

/**
 * 以 ListView 显示 adapter 内容的对话框内容；点击的位置不计头部
 */
public class KLCZDialogListHolder implements KLCZDialogHolderAdapter, AdapterView.OnItemClickListener {
    private BaseAdapter adapter;
    private OnHolderListener listener;
    private View header;
    private View footer;
    /**
     * Null keeps the background from the dialog_list layout.
     */
    private Integer backgroundColor;
    private View.OnKeyListener keyListener;
    private ListView listView;

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        // 在这之前设置的头部、底部、背景和按键监听在此时加到列表上
        listView = (ListView) inflater.inflate(R.layout.dialog_list, parent, false);
        if (header != null) {
            listView.addHeaderView(header);
        }
        if (footer != null) {
            listView.addFooterView(footer);
        }
        if (backgroundColor != null) {
            listView.setBackgroundColor(backgroundColor);
        }
        // Set even when null, which leaves the list with no key listener.
        listView.setOnKeyListener(keyListener);
        listView.setAdapter(adapter);
        // The list reports its clicks to this object, which passes them on to the stored listener.
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    @Override
    public void addHeader(View view) {
        header = view;
    }

    @Override
    public void addFooter(View view) {
        footer = view;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener onKeyListener) {
        keyListener = onKeyListener;
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void setOnItemClickListener(OnHolderListener onClickListener) {
        listener = onClickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // With one header, tapping the first adapter row gives position 1 and the listener
            // gets 0. Tapping the header gives -1. The item is still looked up with the unadjusted
            // position.
            listener.onItemClick(parent.getItemAtPosition(position), view, position - listView.getHeaderViewsCount());
        }
    }
}

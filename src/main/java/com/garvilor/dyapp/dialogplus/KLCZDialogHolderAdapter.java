/*
 * Holder variant whose content comes from a BaseAdapter, reporting item clicks through
 * OnHolderListener.
 */
package com.garvilor.dyapp.dialogplus;

import android.widget.BaseAdapter;

public interface KLCZDialogHolderAdapter extends KLCZDialogHolder {

    public void setAdapter(BaseAdapter adapter);

    public void setOnItemClickListener(OnHolderListener onClickListener);
}

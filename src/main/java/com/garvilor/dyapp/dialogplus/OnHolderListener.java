/*
 * Holder-level item click callback: item, its view and position, no dialog.
 */
package com.garvilor.dyapp.dialogplus;

import android.view.View;

public interface OnHolderListener {
    void onItemClick(Object item, View view, int position);
}

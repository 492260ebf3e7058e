/*
 * Item click callback that also receives the KLCZDialog holding the item.
 */
package com.garvilor.dyapp.dialogplus;

import android.view.View;

public interface OnItemClickListener {
  void onItemClick(KLCZDialog dialog, Object item, View view, int position);
}

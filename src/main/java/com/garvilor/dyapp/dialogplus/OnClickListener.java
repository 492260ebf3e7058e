/*
 * Callback receiving the KLCZDialog and the view that was clicked.
 */
package com.garvilor.dyapp.dialogplus;

import android.view.View;

public interface OnClickListener {
  void onClick(KLCZDialog dialog, View view);
}

/*
 * Callback receiving the KLCZDialog that was dismissed.
 */
package com.garvilor.dyapp.dialogplus;

public interface OnDismissListener {
  void onDismiss(KLCZDialog dialog);
}

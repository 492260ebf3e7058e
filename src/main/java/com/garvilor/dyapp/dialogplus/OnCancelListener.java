/*
 * Callback receiving the KLCZDialog that was cancelled.
 */
package com.garvilor.dyapp.dialogplus;

public interface OnCancelListener {
  void onCancel(KLCZDialog dialog);
}

/*
 * Contract for what supplies a KLCZDialog's content view, with hooks for background color, header,
 * footer and key listener.
 */
package com.garvilor.dyapp.dialogplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface KLCZDialogHolder {
  
    public View getView(LayoutInflater inflater, ViewGroup parent);
    
    public void setBackgroundColor(int color);
    
    public void addHeader(View view);
    
    public void addFooter(View view);

    public void setOnKeyListener(View.OnKeyListener onKeyListener);
}

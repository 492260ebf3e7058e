/*
 * Inflates view_two_text1 into this LinearLayout and offers setters that pass text and gravity
 * straight to its description and data text views.
 */
package com.garvilor.dyapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvilor.dyapp.R;

/**
 * 上面描述性文字，
 * 下面数据的自定义View
 *
 */
public class KLCZTwoTextView extends LinearLayout {

    private TextView description;
    private TextView data;

    public KLCZTwoTextView(Context context) {
        this(context, null);
    }

    public KLCZTwoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * The one-argument constructor calls the two-argument one, which runs this method, so both
     * text views exist before any setter is called.
     */
    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_two_text1, this, true);
        description = (TextView) v.findViewById(R.id.description);
        data = (TextView)v.findViewById(R.id.data);
    }

    public void setDescription(String descriptionStr){
        description.setText(descriptionStr);
    }
    public void setDescriptionGravity(int gravity){
        description.setGravity(gravity);
    }

    public void setData(String dataStr){
        data.setText(dataStr);
    }



}

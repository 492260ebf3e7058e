/*
 * Declares four callbacks, each taking a String tag plus a position, flag, id or day count.
 */
package com.garvilor.dyapp.adapter;

public interface OnOptionListener {
    void onPlus(String tag, int position, boolean isPlus);

    void onMinus(String tag, int position, boolean isMinus);

    void onEdit(String tag, int position, int id);

    void onMinusAllOnType(String tag, int dayCount);
}

/*
 * Reads a dimension resource's written number without any unit conversion.
 */
package com.garvilor.dyapp;

import android.content.Context;
import android.util.TypedValue;

/**
 * 资源工具
 */
public class ResourceUtils {

    /**
     * 取尺寸资源在 XML 中写的数值，不换算单位，如 "20sp" 得 20
     */
    public static int getXmlDef(Context context, int id) {
        // complexToFloat keeps only the number, and the int cast truncates, so 12.5dp yields 12.
        TypedValue value = new TypedValue();
        context.getResources().getValue(id, value, true);
        return (int) TypedValue.complexToFloat(value.data);
    }
}

/*
 * Gives image fragments argument injection: in onCreate, every subclass field marked @InjectExtra
 * receives the argument stored under the annotation's key.
 */
package com.garvilor.dyapp.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garvilor.dyapp.util.KLCZLog;

import java.lang.reflect.Field;

import me.xiaopan.androidinjector.InjectExtra;

/**
 * 图片页面的 Fragment 基类：在 onCreate 中把参数里的值注入到带 @InjectExtra 的字段
 */
public class KLCZIMGMyFragment extends Fragment {
    private static final String TAG = KLCZIMGMyFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // Walks from the concrete class up to, but not including, this base class, so each
        // subclass level is scanned but fields declared here are not.
        for (Class<?> c = getClass(); c != KLCZIMGMyFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectExtra inject = field.getAnnotation(InjectExtra.class);
                // 参数中没有这个键时保留字段的默认值
                if (inject == null || !args.containsKey(inject.value())) {
                    continue;
                }
                try {
                    // Lets private fields such as KLCZIMGImageFragment.uri be written.
                    field.setAccessible(true);
                    field.set(this, args.get(inject.value()));
                } catch (IllegalAccessException e) {
                    KLCZLog.error(TAG, "注入参数失败：" + field.getName());
                }
            }
        }
    }
}

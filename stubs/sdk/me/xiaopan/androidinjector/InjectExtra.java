/*
 * Stand-in for the annotation of the "androidinjector" library (me.xiaopan.androidinjector.InjectExtra),
 * which no registry serves. Only the annotation: the app's own KLCZIMGMyFragment fills the marked
 * fields from the fragment's arguments.
 */
package me.xiaopan.androidinjector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectExtra {
    /** 参数的键 */
    String value();
}

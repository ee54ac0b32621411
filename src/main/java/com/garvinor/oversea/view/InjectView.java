/*
 * Marks an Activity field to be filled with the view of the given id by ViewAnotationUtil. RUNTIME
 * retention is what lets the annotation be read through reflection. With onClick true, the
 * activity itself becomes that view's click listener.
 */
package com.garvinor.oversea.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件注入：id 为控件id，onClick 为 true 时以所在 Activity 为点击监听器
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
	int id();

	boolean onClick() default false;
}

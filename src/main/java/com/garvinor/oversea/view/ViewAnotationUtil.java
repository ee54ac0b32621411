/*
 * Fills the InjectView-annotated fields of an activity by looking up each id under the given root
 * view. It optionally registers the activity as the click listener.
 */
package com.garvinor.oversea.view;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 按 InjectView 注解初始化控件
 */
public class ViewAnotationUtil {

	public static void autoInjectAllField(Activity activity, View view) {
		// Only fields declared on the activity's own class are scanned. Fields inherited from
		// superclasses are not.
		for (Field field : activity.getClass().getDeclaredFields()) {
			InjectView inject = field.getAnnotation(InjectView.class);
			if (inject == null) {
				continue;
			}
			// The search starts at the given view, so it can be a sub-layout instead of the whole
			// content view.
			View child = view.findViewById(inject.id());
			// Needed to write private fields through reflection.
			field.setAccessible(true);
			try {
				field.set(activity, child);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			if (inject.onClick()) {
				// When onClick is true the activity must implement View.OnClickListener, or this
				// cast throws ClassCastException.
				child.setOnClickListener((View.OnClickListener) activity);
			}
		}
	}
}

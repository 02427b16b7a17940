/*
 * Fills an Activity's view fields by reflection: each field declared on the Activity's own class
 * with @InjectView gets findViewById of the annotation's id. Call it after setContentView.
 * getDeclaredFields lists only the class's own fields, so fields inherited from a superclass are
 * not filled.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.app.Activity;

import java.lang.reflect.Field;

/**
 * 按 @InjectView 注解给 Activity 的控件字段赋值（findViewById），在 setContentView 之后调用。
 */
public class Injector {

	private final Activity mActivity;

	private Injector(Activity activity) {
		mActivity = activity;
	}

	public static Injector get(Activity activity) {
		return new Injector(activity);
	}

	/**
	 * 给本类声明的每个带 @InjectView 的字段填上对应 id 的控件。
	 */
	public void inject() {
		for (Field field : mActivity.getClass().getDeclaredFields()) {
			InjectView annotation = field.getAnnotation(InjectView.class);
			if (annotation == null) {
				continue;
			}
			field.setAccessible(true);
			try {
				// When no view has the id, findViewById returns null and the field is set to null
				// without an error.
				field.set(mActivity, mActivity.findViewById(annotation.value()));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}

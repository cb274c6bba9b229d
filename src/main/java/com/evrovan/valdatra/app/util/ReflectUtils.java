package com.evrovan.valdatra.app.util;

import java.lang.reflect.Field;

/**
 * Sets fields that are not in the public SDK of every Android version (e.g. Notification's
 * bigContentView or priority).
 */
public final class ReflectUtils {
	public static final int RES_STATE_OK = 0;
	private static final int RES_STATE_NO_FIELD = 1;
	private static final int RES_STATE_FAILED = 2;

	private ReflectUtils() {
	}

	/**
	 * Sets the field fieldName (declared by the object's class or a superclass) to value.
	 * Returns RES_STATE_OK on success.
	 */
	public static int inject(Object target, String fieldName, Object value) {
		if (target == null || fieldName == null) {
			return RES_STATE_FAILED;
		}
		Field field = null;
		for (Class<?> c = target.getClass(); c != null && field == null; c = c.getSuperclass()) {
			try {
				field = c.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		if (field == null) {
			return RES_STATE_NO_FIELD;
		}
		try {
			field.setAccessible(true);
			field.set(target, value);
			return RES_STATE_OK;
		} catch (Exception e) {
			e.printStackTrace();
			return RES_STATE_FAILED;
		}
	}
}

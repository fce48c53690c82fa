package com.gmail.heagoo.permlistutil;

import java.lang.reflect.Field;

final class ReflectUtil {

	/**
	 * The value of a field that the SDK may hide, read by reflection; null when it can't be read.
	 */
	static Object getFieldValue(String className, Object obj, String fieldName) {
		try {
			Field field = Class.forName(className).getDeclaredField(fieldName);
			field.setAccessible(true);
			return field.get(obj);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

/*
 * Static helpers that read and write intent extras. Each write builds a fresh Bundle and merges it
 * into the intent's existing extras.
 */
package com.gmail.heagoo.permlistutil;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class IntentExtras {
	
	public static String getStringExtra(Intent intent, String name) {
		// Returns null when the intent has no extras or the key is absent.
		String result = null;
		
		Bundle extras = intent.getExtras();
		if (extras != null) {
			result = extras.getString(name);
		}
		
		return result;
	}
	
	public static void putStringExtra(Intent intent, String name, String value) {
		Bundle bundle = new Bundle();
		bundle.putString(name, value);
		intent.putExtras(bundle);
	}
	
	/**
	 * Flattens the map into two parallel string lists, where index i of each list forms one pair.
	 * For example, name "img" with {a=b} gives img_keys [a] and img_values [b]. The pair order
	 * follows the map's key iteration order. Any key or value that is not a String fails the cast.
	 */
	@SuppressWarnings("rawtypes")
	public static void putMapExtra(Intent intent, String name, Map map) {
		Bundle bundle = new Bundle();
		ArrayList keys = new ArrayList();
		ArrayList values = new ArrayList();
		Iterator iter = map.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			String value = (String) map.get(key);
			keys.add(key);
			values.add(value);
		}
		bundle.putStringArrayList(name + "_keys", keys);
		bundle.putStringArrayList(name + "_values", values);
		intent.putExtras(bundle);
	}
	
}

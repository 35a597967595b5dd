/*
 * Stores and reads single key-value pairs in app-private SharedPreferences, either in the fixed
 * file named by FILE_NAME or in a file the caller names. Writes choose the typed Editor setter
 * from the runtime class of the value. Reads choose the typed getter from the runtime class of the
 * default, so a value must be read back with a default of the same boxed type it was written as.
 * Every write, removal and clear passes through SharedPreferencesCompat.apply, which commits the
 * edit before returning.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class SharedPreferencesUtil {
	public static final String FILE_NAME = "share_data";

	private static class SharedPreferencesCompat {
		/**
		 * Resolved once, when the nested class is first loaded; findApplyMethod yields null if the
		 * reflective lookup throws.
		 */
		private static final Method sApplyMethod = findApplyMethod();

		@SuppressWarnings({ "unchecked", "rawtypes" })
		private static Method findApplyMethod() {
			try {
				Class clz = SharedPreferences.Editor.class;
				return clz.getMethod("apply");
			} catch (Exception e) {
			}
			return null;
		}

		/**
		 * Calls commit, so the edit is written synchronously on the calling thread, and its
		 * boolean result is discarded.
		 */
		public static void apply(SharedPreferences.Editor editor) {
			editor.commit();
		}
	}

	/**
	 * Writes to FILE_NAME. A value that is not a String, Integer, Boolean, Float or Long is stored
	 * as its toString text: a Double 1.5 becomes the String "1.5" and reads back only with a
	 * String default. A null object reaches toString and throws NullPointerException.
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		if (object instanceof String) {
			editor.putString(key, (String) object);
		}
		else if (object instanceof Integer) {
			editor.putInt(key, ((Integer) object).intValue());
		}
		else if (object instanceof Boolean) {
			editor.putBoolean(key, ((Boolean) object).booleanValue());
		}
		else if (object instanceof Float) {
			editor.putFloat(key, ((Float) object).floatValue());
		}
		else if (object instanceof Long) {
			editor.putLong(key, ((Long) object).longValue());
		}
		else {
			editor.putString(key, object.toString());
		}
		SharedPreferencesCompat.apply(editor);
	}
	
	/** 保存数据的方法，拿到数据保存数据的基本类型，然后根据类型调用不同的保存方法
	 * 
	 * @param context
	 * @param ownFileName
	 * @param key
	 * @param object
	 */
	public static void put(Context context, String ownFileName,String key, Object object) {
		// Same type dispatch as the FILE_NAME variant, but it writes to the file named by
		// ownFileName, so each file keeps its own keys.
		SharedPreferences sp = context.getSharedPreferences(ownFileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		if (object instanceof String) {
			editor.putString(key, (String) object);
		}
		else if (object instanceof Integer) {
			editor.putInt(key, ((Integer) object).intValue());
		}
		else if (object instanceof Boolean) {
			editor.putBoolean(key, ((Boolean) object).booleanValue());
		}
		else if (object instanceof Float) {
			editor.putFloat(key, ((Float) object).floatValue());
		}
		else if (object instanceof Long) {
			editor.putLong(key, ((Long) object).longValue());
		}
		else {
			editor.putString(key, object.toString());
		}
		SharedPreferencesCompat.apply(editor);
	}

	/** 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
	 * 
	 * @param context
	 * @param key
	 * @param defaultObject
	 * @return
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		// The default decides the getter, so get(ctx, "k", 0) returns an Integer. A null default,
		// or one of any other class, returns null without reading. If the stored entry has a
		// different type than the default, the platform getter throws ClassCastException.
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);

		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		}
		else if (defaultObject instanceof Integer) {
			return Integer.valueOf(sp.getInt(key,
					((Integer) defaultObject).intValue()));
		}
		else if (defaultObject instanceof Boolean) {
			return Boolean.valueOf(sp.getBoolean(key,
					((Boolean) defaultObject).booleanValue()));
		}
		else if (defaultObject instanceof Float) {
			return Float.valueOf(sp.getFloat(key,
					((Float) defaultObject).floatValue()));
		}
		else if (defaultObject instanceof Long) {
			return Long.valueOf(sp.getLong(key,
					((Long) defaultObject).longValue()));
		}

		return null;
	}
	
	/** 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
	 * 
	 * @param context
	 * @param ownFileName
	 * @param key
	 * @param defaultObject
	 * @return
	 */
	public static Object get(Context context,String ownFileName, String key, Object defaultObject) {
		// Mirrors the FILE_NAME lookup against ownFileName; a miss here returns the default and
		// never falls back to FILE_NAME.
		SharedPreferences sp = context.getSharedPreferences(ownFileName,
				Context.MODE_PRIVATE);

		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		}
		else if (defaultObject instanceof Integer) {
			return Integer.valueOf(sp.getInt(key,
					((Integer) defaultObject).intValue()));
		}
		else if (defaultObject instanceof Boolean) {
			return Boolean.valueOf(sp.getBoolean(key,
					((Boolean) defaultObject).booleanValue()));
		}
		else if (defaultObject instanceof Float) {
			return Float.valueOf(sp.getFloat(key,
					((Float) defaultObject).floatValue()));
		}
		else if (defaultObject instanceof Long) {
			return Long.valueOf(sp.getLong(key,
					((Long) defaultObject).longValue()));
		}

		return null;
	}

	/**
	 * 移除指定 key 的内容
	 */
	public static void remove(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removing a key that is absent still commits the otherwise empty edit.
		editor.remove(key);
		SharedPreferencesCompat.apply(editor);
	}
	
	/***
	 * 移除偏好实例
	 * @param context
	 * @param ownFileName
	 * @param key
	 */
	public static void remove(Context context,String ownFileName, String key) {
		SharedPreferences sp = context.getSharedPreferences(ownFileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * 移除全部sharepreferences偏好数据
	 */
	public static void clear(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Empties only the FILE_NAME file; files written through the ownFileName overloads keep
		// their data.
		editor.clear();
		SharedPreferencesCompat.apply(editor);
	}

	/***
	 * 查询偏好中是否已经存在指定 key
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean contains(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// True whenever the key exists, whatever its stored type, even if get would throw for the
		// default it is given.
		return sp.contains(key);
	}
}

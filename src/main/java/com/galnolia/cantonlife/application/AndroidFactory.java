/*
 * Holds the application Context in a static field for code that has none; it stays null until
 * MyApplication.onCreate sets it.
 */
package com.galnolia.cantonlife.application;

import android.content.Context;

/**
 * 用来桥接android操作上下文对象
 */
public class AndroidFactory {
	private static Context context = null;

	public static Context getApplicationContext(){
		return context;
	}

	public static void setApplicationContext(Context context){
		AndroidFactory.context = context;
	}
}

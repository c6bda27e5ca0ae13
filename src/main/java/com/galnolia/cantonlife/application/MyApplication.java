/*
 * Application startup: after the parent onCreate, it publishes the application context to
 * AndroidFactory, computes the shared Public text sizes once for all screens, starts network time
 * synchronisation, and loads the native mg20pbase library.
 */
package com.galnolia.cantonlife.application;

import android.content.Context;
import android.util.Log;

import cn.valrerex.sdk.common.ValreRexApplication;

import com.galnolia.cantonlife.util.Public;

public class MyApplication extends ValreRexApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		Context context = this.getApplicationContext();
		AndroidFactory.setApplicationContext(context);
		
		//获取文字大小
		Public.textSize_56pt = Public.getTextSize(this, 0.05f);
		Public.textSize_30pt = Public.getTextSize(this, 0.045f);
		Public.textSize_26pt = Public.getTextSize(this, 0.038f);
		Public.textSize_24pt = Public.getTextSize(this, 0.036f);
		Public.textSize_18pt = Public.getTextSize(this, 0.025f);
		// 初始化时同步网络时间
		Public.networkTimeSynchronous();
		
		// UnsatisfiedLinkError is an Error rather than an Exception, so catching it too lets
		// startup continue when the native library cannot be loaded.
		try{
			System.loadLibrary("mg20pbase");
		}catch(Exception | UnsatisfiedLinkError e){
			Log.e("信息", e.getMessage());
			e.printStackTrace(); 
		}
	}
}

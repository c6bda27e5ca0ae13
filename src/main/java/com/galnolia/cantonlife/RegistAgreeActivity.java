/*
 * Agreement screen that shows the registration terms by loading a fixed web page into a WebView,
 * with a title sized from Public.textSize_30pt and a back image that finishes the activity.
 */
package com.galnolia.cantonlife;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolia.cantonlife.util.Public;

/**
 * 注册协议
 */
public class RegistAgreeActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_agree);
		WebView wb = (WebView) findViewById(R.id.wb);
		TextView regist_argee__title = (TextView) findViewById(R.id.regist_argee__title);
		regist_argee__title.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		ImageView regist_argee__back = (ImageView) findViewById(R.id.regist_argee__back);
		// The page loads inside this WebView; the back image only finishes this activity, which
		// returns the user to the registration screen beneath it.
		wb.loadUrl("http://203.0.113.10:8080/gdzbt/html/register.html");
		regist_argee__back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

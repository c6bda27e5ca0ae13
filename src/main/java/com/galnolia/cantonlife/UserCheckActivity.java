/*
 * User-check screen that fills its labels with fixed texts and sizes and closes when its back
 * image is tapped. Before building the UI, it recomputes the five shared text sizes in Public from
 * fractions of the screen, using the same fractions as MyApplication, so initUI reads sizes
 * computed for this context.
 */
package com.galnolia.cantonlife;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolia.cantonlife.util.Public;

public class UserCheckActivity extends Activity implements OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_usercheck);
		//获取文字大小
		Public.textSize_56pt = Public.getTextSize(this, 0.05f);
		Public.textSize_30pt = Public.getTextSize(this, 0.045f);
		Public.textSize_26pt = Public.getTextSize(this, 0.038f);
		Public.textSize_24pt = Public.getTextSize(this, 0.036f);
		Public.textSize_18pt = Public.getTextSize(this, 0.025f);
		initUI();
	}
	
	private void initUI(){
		ImageView usercheck_back = (ImageView) findViewById(R.id.usercheck_back);
		usercheck_back.setOnClickListener(this);
		usercheck_back.setImageResource(R.drawable.back);
		TextView usercheck_title = (TextView) findViewById(R.id.usercheck_title);
		usercheck_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		// This later unit-less call wins, so the title ends at 20 sp rather than the Public size
		// set just above.
		usercheck_title.setTextSize(20);
		usercheck_title.setText("用户效验");
		
		TextView tip_tv = (TextView) findViewById(R.id.tip_tv);
		tip_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_26pt);
		tip_tv.setTextSize(16);
		tip_tv.setText("本软件仅服务于广东联通用户,首次使用需进行手机效验。");
		
		TextView phoneNum_tv = (TextView) findViewById(R.id.phoneNum_tv);
		phoneNum_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		phoneNum_tv.setTextSize(18);
		phoneNum_tv.setText("手机号码");
		
		TextView tip_advice_tv = (TextView) findViewById(R.id.tip_advice_tv);
		tip_advice_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_26pt);
		tip_advice_tv.setTextSize(14);
		tip_advice_tv.setText("提示:建议使用手机网络上网，本步骤将自动完成.");
		
		Button finish_btn = (Button) findViewById(R.id.finish_btn);
		finish_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_26pt);
		finish_btn.setTextSize(20);
		EditText text = (EditText) findViewById(R.id.phoneNum_et);
	}
	
	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener, so the one handled id closes the
		// screen.
		switch (v.getId()) {
		case R.id.usercheck_back:
			finish();
			break;

		default:
			break;
		}
	}
}

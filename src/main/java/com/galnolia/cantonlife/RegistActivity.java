/*
 * Registration screen. It sizes its header and controls from the screen width and from the shared
 * text sizes in Public, and sends every click through one onClick switch. On the finish button it
 * checks the phone number, the password and the agreement checkbox in turn, then passes the phone
 * number and an MD5 hash of the password to UserManager. The UserManager callback closes the
 * progress dialog and, depending on the status code, either shows a message or opens the profile
 * screen. The login link and the agreement link open other activities without closing this one.
 */
package com.galnolia.cantonlife;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galnolia.cantonlife.entity.UserInfo;
import com.galnolia.cantonlife.manager.Listener;
import com.galnolia.cantonlife.manager.UserManager;
import com.galnolia.cantonlife.util.IsNetUtil;
import com.galnolia.cantonlife.util.MD5;
import com.galnolia.cantonlife.util.Public;

public class RegistActivity extends Activity implements OnClickListener{
	
	/**
	 * Only read when the finish button is pressed; registration goes no further unless it is
	 * ticked.
	 */
	private CheckBox agreement_cb;
	/**
	 * Set in initUI and read in the finish branch of onClick, so initUI must run before any click
	 * arrives.
	 */
	private EditText regist_number_et,regist_password_et;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initUI();
	}

	private void initUI() {
		int width = Public.getScreenWidthPixels(RegistActivity.this);
		// The header is one 7.2th of the screen width high, and the back button's side padding is
		// a 3.5th of that; on a 1080 px wide screen this gives 150 px and 42 px.
		int viewHeight = (int) (width / 7.2);
		int padding = (int) (viewHeight / 3.5);
		View topBar = findViewById(R.id.top_bar);
		topBar.getLayoutParams().height = viewHeight;

		View btnBack = topBar.findViewById(R.id.back);
		// Making the back button as wide as the bar is high turns it into a square.
		btnBack.getLayoutParams().width = viewHeight;
		btnBack.setPadding(padding, 0, padding, 0);
		btnBack.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		// setTextSize(float) also uses sp, so this later call replaces the size set just above and
		// the title ends at 20 sp; the same pairing repeats for the views below.
		title.setTextSize(20);
		
		TextView  regist__login_tv = (TextView) findViewById(R.id.regist__login_tv);
		regist__login_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		regist__login_tv.setTextSize(20);
		regist__login_tv.setOnClickListener(this);
		
		regist_number_et = (EditText) findViewById(R.id.regist_number_et);
		regist_number_et.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		regist_number_et.setTextSize(18);
		regist_number_et.setHintTextColor(getResources().getColor(R.color.hintcolor));
		
		regist_password_et = (EditText) findViewById(R.id.regist_password_et);
		regist_password_et.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		regist_password_et.setTextSize(18);
		regist_password_et.setHintTextColor(getResources().getColor(R.color.hintcolor));
		
		Button  regist_finish_btn = (Button) findViewById(R.id.regist_finish_btn);
		regist_finish_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		regist_finish_btn.setTextSize(20);
		regist_finish_btn.setOnClickListener(this);
		regist_finish_btn.setText("完成");
		
		Button obtain_btn = (Button) findViewById(R.id.obtain_btn);
		obtain_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		obtain_btn.setTextSize(15);
		obtain_btn.setOnClickListener(this);
		
		TextView agreement_tv = (TextView) findViewById(R.id.agreement_tv);
		agreement_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_26pt);
		agreement_tv.setTextSize(15);
		agreement_tv.setOnClickListener(this);
		
		agreement_cb = (CheckBox) findViewById(R.id.agreement_cb);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.regist__login_tv:
			Intent intent = new Intent(this, MyLoginActivity.class);
			startActivity(intent);
			break;
		case R.id.obtain_btn:
			Public.showToas(RegistActivity.this, "obtain_btn");
			break;
		case R.id.agreement_tv:
			Intent intent2 = new Intent(RegistActivity.this, RegistAgreeActivity.class);
			startActivity(intent2);
			break;
		case R.id.regist_finish_btn:
			// Both inputs are trimmed, so spaces around them neither count toward the 11-character
			// length nor become part of the password.
			String registPhoneNum = regist_number_et.getText().toString().trim();
			String registPassNum = regist_password_et.getText().toString().trim();
			// The checks run in order, and a failing one shows its toast and leaves the switch, so
			// the user sees only the first problem; for example, an empty number is reported
			// before the password is looked at.
			if(TextUtils.isEmpty(registPhoneNum)){
				Public.showToas(RegistActivity.this, "请输入手机号码");
				break;
			}
			// The length is checked before IsNetUtil's format check, so a 10-character entry stops
			// here.
			if(registPhoneNum.length()!=11){
				Public.showToas(RegistActivity.this, "请输入正确手机号");
				break;
			}
			if(!new IsNetUtil(RegistActivity.this).isPhoneNumberValid(registPhoneNum)){
				Public.showToas(RegistActivity.this, "请输入正确手机号");
				break;
			}
			if(TextUtils.isEmpty(registPassNum)){
				Public.showToas(RegistActivity.this, "请输入密码");
				break;
			}
			// The agreement box is checked last, after both inputs pass; the password is then
			// hashed with MD5 from its default-charset bytes, and only the hash is passed on.
			if(!agreement_cb.isChecked()){
				Public.showToas(RegistActivity.this, "请阅读注册协议并勾选");
				break;
			}
			//手机号，密码
			RegistNewAccount(registPhoneNum, MD5.encode(registPassNum.getBytes()));
			break;
		default:
			break;
		}
	}
	/**
	 * 注册新账户
	 * @param phone
	 * @param password
	 */
	private void RegistNewAccount(final String phone, final String password){
		// The dialog is shown before the request and hidden first thing in the callback, so every
		// reply status closes it.
		Public.showDialog(RegistActivity.this,"正在进行注册，请稍候...");
		try {
			UserManager.getInstance().Regist(RegistActivity.this, phone,password,
					new Listener<Integer, UserInfo>() {
						@Override
						public void onCallBack(Integer status, final UserInfo reply) {
							Public.hideDialog();
							// Status 0 is a server failure with a fixed message, 1 shows the
							// server's own message from reply, and 2 is success; any other value
							// only closes the dialog.
							if (0 == status){
								Public.showToas(RegistActivity.this, "注册失败,服务端故障");
							}else if (1 == status){
								Public.showToas(RegistActivity.this,
										reply.getMsg());
							}else if (2 == status){
								// This screen finishes before the profile screen starts, so
								// pressing Back there does not return to registration; the toast
								// still uses this activity as its context.
								finish();
								//注册成功后直接跳转到完善信息窗口
								Intent intent2 = new Intent(RegistActivity.this,PersonInfoActivitiy.class);
								startActivity(intent2);
								Public.showToas(RegistActivity.this,reply.getMsg() );
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

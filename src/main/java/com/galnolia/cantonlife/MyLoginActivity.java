/*
 * Shows the login form: it checks the phone number and password, hashes the password with MD5 and
 * sends both to UserManager.login, then reacts to the numeric result. The top bar and its back
 * button are sized from the screen width. The shared Public text sizes are recalculated before the
 * views are bound.
 */
package com.galnolia.cantonlife;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnolia.cantonlife.entity.UserInfo;
import com.galnolia.cantonlife.manager.Listener;
import com.galnolia.cantonlife.manager.UserManager;
import com.galnolia.cantonlife.util.IsNetUtil;
import com.galnolia.cantonlife.util.MD5;
import com.galnolia.cantonlife.util.Public;

public class MyLoginActivity extends Activity implements View.OnClickListener{
	private EditText login_number_et,password_et;
	private TextView forget_tv,login__regist_tv;
	private String phoneNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, as the framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylogin);
		Public.textSize_56pt = Public.getTextSize(this, 0.05F);
		Public.textSize_30pt = Public.getTextSize(this, 0.045F);
		Public.textSize_26pt = Public.getTextSize(this, 0.038F);
		Public.textSize_24pt = Public.getTextSize(this, 0.036F);
		Public.textSize_18pt = Public.getTextSize(this, 0.025F);
		initUI();
	}

	private void initUI() {
		// top bar
		int width = Public.getScreenWidthPixels(this);
		// The bar height is the screen width divided by 7.2, and the back button's side padding is
		// that height divided by 3.5. On a 1080 px wide screen that gives a 150 px bar with 42 px
		// padding, the int cast truncating 42.86.
		int viewHeight = (int) (width/7.2);
		int padding = (int)(viewHeight/3.5);
		
		View topBar = findViewById(R.id.top_bar);
		ViewGroup.LayoutParams params = topBar.getLayoutParams();
		params.height = viewHeight;
		View btnBack = topBar.findViewById(R.id.back);
		ViewGroup.LayoutParams params2 = btnBack.getLayoutParams();
		params2.width = viewHeight;
		btnBack.setPadding(padding, 0,padding, 0);
		btnBack.setOnClickListener(this);
		
		login__regist_tv = (TextView) findViewById(R.id.login__regist_tv);
		login__regist_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		login__regist_tv.setTextSize(20);
		login__regist_tv.setOnClickListener(this);
		TextView login__title = (TextView) findViewById(R.id.title);
		login__title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		login__title.setTextSize(20);
		login__title.setOnClickListener(this);
		
		login_number_et = (EditText) findViewById(R.id.login_number_et);
		login_number_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		login_number_et.setTextSize(18);
		login_number_et.setHintTextColor(getResources().getColor(R.color.hintcolor));
		password_et = (EditText) findViewById(R.id.password_et);
		
		password_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		password_et.setTextSize(18);
		password_et.setHintTextColor(getResources().getColor(R.color.hintcolor));
		Button login_finish_btn = (Button) findViewById(R.id.login_finish_btn);
		login_finish_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		login_finish_btn.setTextSize(20);
		login_finish_btn.setOnClickListener(this);
		forget_tv = (TextView) findViewById(R.id.forget_tv);
		forget_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		forget_tv.setTextSize(18);
		forget_tv.setOnClickListener(this);
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();

		break;
		// Registration replaces this screen: the login activity finishes right after starting
		// RegistActivity.
		case  R.id.login__regist_tv:
			startActivity(new Intent(this, RegistActivity.class));
			finish();
			break;
		case R.id.login_finish_btn:
		 // Checks run in order: empty phone, phone format via IsNetUtil, then empty password; the
		 // first failure shows a toast and stops. Both inputs are trimmed, so entries of only
		 // whitespace count as empty.
		 phoneNum = login_number_et.getText().toString().trim();
			String passWord = password_et.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNum)) {
				Public.showToas(this, "请输入手机号码");
				return;
			}
			IsNetUtil isnet = new IsNetUtil(this);
			Boolean stat = isnet.isPhoneNumberValid(phoneNum);
			if (stat == false) {
				Public.showToas(this, "请输入正确手机号");
				return;
			}
			if (TextUtils.isEmpty(passWord)) {
				Public.showToas(this, "请输入密码");
				return;
			}
			
			Log.e("login_finish_btn", phoneNum);
			
			// The password is passed as MD5.encode of its bytes in the platform default charset,
			// not as typed.
			loginAccount(phoneNum,MD5.encode(passWord.getBytes()));
		break;

		case R.id.forget_tv:
			startActivity(new Intent(this, ForgetPassWordActivity.class));
			break;
		}

	}

	/**
	 * Shows a progress dialog, then hands the result to the callback. Code 0 means a server
	 * failure, 1 shows the reply's message, and 2 closes the screen with a success toast; any
	 * other code only hides the dialog. The try block covers the call to login, not the later
	 * callback.
	 */
	private void loginAccount(String phoneNum,String passWord) {
		Public.showDialog(this, "正在进行登录，请稍候...");

		try {
			UserManager.getInstance().login(this, phoneNum, passWord,
					new Listener<Integer, UserInfo>() {
						@Override
						public void onCallBack(Integer totalcode, UserInfo reply) {
							Public.hideDialog();
							 if (totalcode == 0) {
								Public.showToas(MyLoginActivity.this, "登录失败,服务端故障");
							} else if (totalcode == 1) {
								Public.showToas(MyLoginActivity.this, reply.getMsg());
							} else if (totalcode == 2) {
								MyLoginActivity.this.finish();
								Public.showToas(MyLoginActivity.this, "登录成功");
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Lets a user set a new password for a phone number. initUI sizes the title, buttons and three
 * input fields and routes clicks to onClick. The finish button checks the inputs in a fixed order
 * and shows a toast for the first check that fails. Only when all checks pass does it call
 * modiflyPass with the phone number and an MD5 hash of the password. modiflyPass shows a progress
 * dialog and hands the request to UserManager, whose callback status decides the outcome.
 */
package com.galnolia.cantonlife;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnolia.cantonlife.entity.ResultInfo;
import com.galnolia.cantonlife.manager.Listener;
import com.galnolia.cantonlife.manager.UserManager;
import com.galnolia.cantonlife.util.IsNetUtil;
import com.galnolia.cantonlife.util.MD5;
import com.galnolia.cantonlife.util.Public;

public class ForgetPassWordActivity extends Activity implements View.OnClickListener {

	private EditText forget_number_et;
	private EditText newPass_et;
	private EditText newAginst_pass_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpass);
		// These shared sizes are static in Public and must be set before initUI reads
		// textSize_30pt.
		Public.textSize_56pt=Public.getTextSize(this, 0.05f);
		Public.textSize_30pt=Public.getTextSize(this, 0.045f);
		Public.textSize_26pt=Public.getTextSize(this, 0.038f);
		Public.textSize_24pt=Public.getTextSize(this, 0.036f);
		Public.textSize_18pt=Public.getTextSize(this, 0.025f);
		initUI();
	}
	
	private void initUI() {
		findViewById(R.id.forget__back).setOnClickListener(this);
		TextView forget__title = (TextView) findViewById(R.id.forget__title);
		forget__title.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		forget__title.setTextSize(20);
		Button forget_obtain_btn = (Button) findViewById(R.id.forget_obtain_btn);
		forget_obtain_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		forget_obtain_btn.setTextSize(15);
		forget_obtain_btn.setOnClickListener(this);
		Button forget_finish_btn = (Button) findViewById(R.id.forget_finish_btn);
		forget_finish_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		forget_finish_btn.setTextSize(20);
		forget_finish_btn.setOnClickListener(this);
		forget_number_et = (EditText) findViewById(R.id.forget_number_et);
		forget_number_et.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		forget_number_et.setTextSize(18);
		// Each input field takes its hint color from the hintcolor resource.
		forget_number_et.setHintTextColor(getResources().getColor(R.color.hintcolor));
		newPass_et = (EditText) findViewById(R.id.newPass_et);
		newPass_et.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		newPass_et.setTextSize(18);
		newPass_et.setHintTextColor(getResources().getColor(R.color.hintcolor));
		newAginst_pass_et = (EditText) findViewById(R.id.newAginst_pass_et);
		newAginst_pass_et.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		newAginst_pass_et.setTextSize(18);
		newAginst_pass_et.setHintTextColor(getResources().getColor(R.color.hintcolor));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget__back:
			finish();
			break;

		case R.id.forget_finish_btn:
			String forget_number_etStr = forget_number_et.getText().toString();
			String newPass_etStr = newPass_et.getText().toString();
			String newAginst_pass_etStr = newAginst_pass_et.getText().toString();
			// The checks run in order: empty phone, length not 11, IsNetUtil rejection, empty
			// password, empty confirmation, mismatch. For example, a 10-digit number stops at the
			// length check, and IsNetUtil is never called for it.
			if (TextUtils.isEmpty(forget_number_etStr)) {
				Public.showToas(this, "请输入手机号码");
			} else if (forget_number_etStr.length() != 11) {
				Public.showToas(this, "请输入正确手机号");
			} else if (!new IsNetUtil(this).isPhoneNumberValid(forget_number_etStr)) {
				Public.showToas(this, "请输入正确手机号");
			} else if (TextUtils.isEmpty(newPass_etStr)) {
				Public.showToas(this, "请输入密码");
			} else if (TextUtils.isEmpty(newAginst_pass_etStr)) {
				Public.showToas(this, "请再次输入密码");
			} else if(!newPass_etStr.equals(newAginst_pass_etStr)){
				Public.showToas(this, "2次输入密码不一致");
			} else {
				// At this point the confirmation equals the new password, so hashing either one
				// gives the same digest. getBytes uses the platform default charset, and only the
				// hash is passed on.
				modiflyPass(forget_number_etStr, MD5.encode(newAginst_pass_etStr.getBytes()));
			}
			break;
		}
	}

	/**
	 * Shows a blocking progress dialog until UserManager calls back.
	 */
	private void modiflyPass(String phone, String password) {
		Public.showDialog(this, "正在修改密码，请稍候...");
		UserManager.getInstance().modiflyPassWord(this, phone, password, new Listener<Integer, ResultInfo>() {
			
			@Override
			public void onCallBack(Integer status, ResultInfo reply) {
				// The dialog is hidden before status is tested, so it closes for every status,
				// including values other than 0, 1 and 2, which cause no further action.
				Public.hideDialog();
				// Status 0 shows a fixed failure toast. Status 1 shows the server's message and
				// leaves the screen open for another try.
				if (status == 0) {
					Public.showToas(ForgetPassWordActivity.this, "修改失败,服务端故障");
				}else if (status == 1) {
					Public.showToas(ForgetPassWordActivity.this, reply.getMsg());
				}else if (status == 2) {
					// Status 2 is success: the screen closes, and the server's message is shown
					// through the finishing activity's context.
					ForgetPassWordActivity.this.finish();
					Public.showToas(ForgetPassWordActivity.this, reply.getMsg());
				}
			}
		});
	}
	
	
}

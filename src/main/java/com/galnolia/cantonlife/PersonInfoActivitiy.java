/*
 * Lets the logged-in user edit a profile: nickname, sex and avatar, with a logout option. On start
 * it reads the last-login user from UserManager, shows the stored name as the nickname hint,
 * highlights the stored sex and loads the avatar in the background. The sex field is shared state:
 * the two sex buttons set it, setSex draws it, and the finish button sends it with the id and
 * nickname through modifyInfo. Tapping the avatar area opens PhotoActivity with request code 3,
 * and onActivityResult then shows the bitmap held by UserManager.
 */
package com.galnolia.cantonlife;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnolia.cantonlife.entity.ResultInfo;
import com.galnolia.cantonlife.entity.UserInfo;
import com.galnolia.cantonlife.manager.Listener;
import com.galnolia.cantonlife.manager.UserManager;
import com.galnolia.cantonlife.util.Public;
import com.galnolia.cantonlife.util.QLAsyncImage;
import com.galnolia.cantonlife.util.QLAsyncImage.ImageCallback;
import com.galnolia.cantonlife.view.CircularImage;

public class PersonInfoActivitiy extends Activity implements OnClickListener {
	private EditText personNickName_et;
	private CircularImage circu_icon;
	private Button regsucc_man, regsucc_girl;
	private int sex;
	private long userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/*
		 * 设置无标题
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Android needs window features requested before content is added, so requestWindowFeature
		// runs ahead of setContentView.
		setContentView(R.layout.activity_personinfo);
		// These sizes are static fields on Public, derived from screen-relative ratios, so they
		// are shared state rather than values owned by this screen.
		Public.textSize_56pt = Public.getTextSize(this, 0.05f);
		Public.textSize_30pt = Public.getTextSize(this, 0.045f);
		Public.textSize_26pt = Public.getTextSize(this, 0.038f);
		Public.textSize_24pt = Public.getTextSize(this, 0.036f);
		Public.textSize_18pt = Public.getTextSize(this, 0.025f);
		initUI();
	}

	/*
	 * 初始化界面
	 */
	private void initUI() {
		findViewById(R.id.info__back).setOnClickListener(this);
		TextView info__title = (TextView) findViewById(R.id.info__title);
		info__title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_30pt);
		// The one-argument setTextSize uses sp units, so this call replaces the size set just
		// above; the title ends up at 20 sp.
		info__title.setTextSize(20);
		TextView personIcon_tv = (TextView) findViewById(R.id.personIcon_tv);
		personIcon_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_30pt);
		personIcon_tv.setTextSize(20);
		TextView personSex_tv = (TextView) findViewById(R.id.personSex_tv);
		personSex_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_30pt);
		personSex_tv.setTextSize(20);
		TextView personNickName_tv = (TextView) findViewById(R.id.personNickName_tv);
		personNickName_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_30pt);
		personNickName_tv.setTextSize(20);
		circu_icon = (CircularImage) findViewById(R.id.Circu_icon);
		// 昵称编辑框

		personNickName_et = (EditText) findViewById(R.id.personNickName_et);
		personNickName_et.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_30pt);
		// The computed size is again overridden, leaving the nickname field at a fixed 18 sp.
		personNickName_et.setTextSize(18);
		personNickName_et.setHintTextColor(getResources().getColor(
				R.color.hintcolor));
		// 男女性别选择
		regsucc_man = (Button) findViewById(R.id.regsucc_man);
		// No fixed size follows for the two sex buttons, so they keep the computed 26pt value.
		regsucc_man.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_26pt);
		regsucc_man.setOnClickListener(this);
		regsucc_girl = (Button) findViewById(R.id.regsucc_girl);
		regsucc_girl.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_26pt);
		regsucc_girl.setOnClickListener(this);
		// 完成按钮
		Button info_finish_btn = (Button) findViewById(R.id.info_finish_btn);
		info_finish_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_30pt);
		info_finish_btn.setTextSize(20);
		info_finish_btn.setOnClickListener(this);
		Button logout_btn = (Button) findViewById(R.id.logout_btn);
		logout_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		logout_btn.setTextSize(20);
		logout_btn.setOnClickListener(this);
		// 头像上传
		LinearLayout icon_layout = (LinearLayout) findViewById(R.id.icon_layout);
		icon_layout.setOnClickListener(this);
		// 获取当前登录用户信息
		getUsetInfo();
	}

	private void getUsetInfo() {
		UserInfo userInfo = UserManager.getInstance().getLastLoginUserInfo();
		if (userInfo != null) {
			// The name is set as the hint, not the text, so an untouched field reads as empty and
			// the finish handler falls back to the stored name.
			personNickName_et.setHint(userInfo.getName());
			sex = userInfo.getSex();
			// setSex only reacts to 1 or 2; any other stored value leaves both buttons as the
			// layout drew them.
			setSex();
		}
		if (userInfo != null && userInfo.getAvatar() != null) {

			// 显示头像
			QLAsyncImage qlAsyncImage = new QLAsyncImage(
					PersonInfoActivitiy.this);
			qlAsyncImage.loadImage(userInfo.getAvatar(),
					new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							// A null bitmap from the loader falls back to the bundled default
							// icon.
							if (bitmap != null) {
								circu_icon.setImageBitmap(bitmap);
							} else {
								circu_icon.setImageResource(R.drawable.icon_img);
							}
						}
					});

		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.info__back:
			this.finish();
			break;
		case R.id.info_finish_btn:
			UserInfo userInfo = UserManager.getInstance().getLastLoginUserInfo();
			if(userInfo != null)
				userId = userInfo.getId();
			String nickname = personNickName_et.getText().toString().trim();
			// The input is trimmed first, so a field holding only spaces becomes "" and is
			// replaced by the stored name.
			if(TextUtils.isEmpty(nickname) && userInfo != null)
				nickname = userInfo.getName();
			modifyInfo(userId, nickname, sex);
			break;
		case R.id.icon_layout:
			Intent mIntent = new Intent(this, PhotoActivity.class);
			// Request code 3 must match the check in onActivityResult for the new avatar to be
			// shown.
			startActivityForResult(mIntent, 3);
			break;
		case R.id.regsucc_man:
			// The sex codes are 1 and 2; each tap updates the shared field and redraws both
			// buttons.
			sex = 1;
			setSex();
			break;
		case R.id.regsucc_girl:
			sex = 2;
			setSex();
			break;
		case R.id.logout_btn:
			UserManager.getInstance().logout();
			// The screen closes before the toast is shown; the toast still uses this activity as
			// its context.
			this.finish();
			Public.showToas(this, "退出登录成功");
			break;
		default:
			break;
		}
	}

	/*
	 * 设置性别
	 */
	private void setSex() {
		// The chosen button gets white text on shape_sex2, and the other gets gray text on
		// shape_sex.
		if (sex == 1) {
			regsucc_man.setTextColor(getResources().getColor(R.color.white));
			regsucc_girl.setTextColor(getResources().getColor(R.color.gray));
			regsucc_man.setBackgroundResource(R.drawable.shape_sex2);
			regsucc_girl.setBackgroundResource(R.drawable.shape_sex);

		} else if (sex == 2) {
			regsucc_girl.setTextColor(getResources().getColor(R.color.white));
			regsucc_man.setTextColor(getResources().getColor(R.color.gray));
			regsucc_girl.setBackgroundResource(R.drawable.shape_sex2);
			regsucc_man.setBackgroundResource(R.drawable.shape_sex);
		}

	}

	/*
	 * 修改用户信息
	 */
	public void modifyInfo(long id, String name, int sex) {
		try {
			UserManager.getInstance().modiflyInfo(id, name, sex,
					new Listener<Integer, ResultInfo>() {

						@Override
						public void onCallBack(Integer status, ResultInfo reply) {
							// Status 0 shows a fixed failure message, 1 shows the server message,
							// and 2 closes the screen and shows the server message; any other
							// status does nothing.
							if (status == 0) {
								Public.showToas(PersonInfoActivitiy.this,
										"修改失败,服务端故障");
							} else if (status == 1) {
								Public.showToas(PersonInfoActivitiy.this,
										reply.getMsg());
							} else if (status == 2) {
								PersonInfoActivitiy.this.finish();
								Public.showToas(PersonInfoActivitiy.this,
										reply.getMsg());
							}
						}
					});
		} catch (Exception e) {
			// Errors thrown while starting the request are only logged; the user gets no message.
			e.printStackTrace();
			Log.e("Exception", e.getMessage());
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code, result code and data must all match before the bitmap is read from
		// UserManager's stored user, not from the returned intent.
		if (requestCode == 3 && data != null && resultCode == 3) {
				circu_icon.setImageBitmap(UserManager.getInstance().getLastLoginUserInfo().getBitmap());
			}
	}
}

/*
 * Shows the help screen: a top bar whose back button closes the activity, a title, and the help
 * text from resources. The bar height, the button padding and both text sizes scale with the
 * screen width.
 */
package com.galnolia.cantonlife;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolia.cantonlife.util.Public;

/**
 * 帮助界面
 */
public class HelpActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is set, so this call comes
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		// These text sizes are shared static fields of Public, and they must be set here before
		// initUI reads them.
		Public.textSize_30pt = Public.getTextSize(this, 0.045f);
		Public.textSize_26pt = Public.getTextSize(this, 0.038f);
		initUI();
	}

	private void initUI() {
		int scWidth = Public.getScreenWidthPixels(this);
		// The bar height is width / 7.2 and the padding is that height / 3.5. A 1080-pixel-wide
		// screen gives a height of 150 and a padding of 42.
		int Topheight = (int) (scWidth / 7.2);
		int Btnpadding = (int) (Topheight / 3.5);
		ImageView help__back = (ImageView) findViewById(R.id.help__back);
		help__back.getLayoutParams().width = Topheight;
		help__back.setPadding(Btnpadding, 0, Btnpadding, 0);
		help__back.setOnClickListener(this);
		TextView help__title = (TextView) findViewById(R.id.help__title);
		help__title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		help__title.setText("帮助");
		TextView help_text_tv = (TextView) findViewById(R.id.help_text_tv);
		help_text_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		help_text_tv.setText(getResources().getString(R.string.help_text));
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view registered with this listener, so it is the only case
		// handled.
		switch (v.getId()) {
		case R.id.help__back:
			finish();
			break;
		}
	}
}

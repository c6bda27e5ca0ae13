/*
 * Hosts the app's main screen: a WebView that shows Public.WEBVIEW_URL, plus a header with
 * account, cache and menu entries. onCreate fills the shared Public text sizes, binds the views
 * and click handlers in initUI, then starts loading in initWebView. setUser refreshes the account
 * header on each resume and whenever a local login broadcast arrives. The two inner clients drive
 * the loading overlay and the error panel, and swap the WebView for a page-supplied fullscreen
 * view and back; they share myView and myCallBack with the back-key handling. A load error stores
 * the failing URL in webUrl, so the retry button reloads that page.
 */
package com.galnolia.cantonlife;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.cantonlife.entity.UpdateClientInfo;
import com.galnolia.cantonlife.entity.UserInfo;
import com.galnolia.cantonlife.manager.Listener;
import com.galnolia.cantonlife.manager.UserManager;
import com.galnolia.cantonlife.update.ClientUpdateActivity;
import com.galnolia.cantonlife.util.DataCleanManager;
import com.galnolia.cantonlife.util.FileUtils;
import com.galnolia.cantonlife.util.IsNetUtil;
import com.galnolia.cantonlife.util.LogUtils;
import com.galnolia.cantonlife.util.Public;
import com.galnolia.cantonlife.util.QLAsyncImage;
import com.galnolia.cantonlife.view.CircularImage;

import java.io.File;

public class MainActivity extends Activity implements View.OnClickListener{
	private RelativeLayout loading_over;
	private RelativeLayout title_layout;
	private ImageView toSlidmun_iv;
	private TextView order_tv,cancel_tv,clean_tv,help_tv,aboutUs_tv,userName_tv,error_tip_tv,fileSize_tv;
	private CircularImage userIcon_cir;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint. Because it starts at
	 * 0, the first press always shows the hint rather than exiting.
	 */
	private long exitTime = 0;
	private WebChromeClient chromeClient = null;
	/**
	 * Fullscreen view handed over by onShowCustomView, or null while the WebView is shown.
	 * onBackPressed and onKeyDown test it to decide whether back should leave fullscreen.
	 */
	private View myView = null;
	/**
	 * Callback paired with myView; it must be told through onCustomViewHidden whenever that view
	 * is removed.
	 */
	private WebChromeClient.CustomViewCallback myCallBack = null;
	private FrameLayout frameLayout;
	private WebView webView;
	private String fileSize;
	/**
	 * URL the WebView loads and retries. initUI sets it from Public.WEBVIEW_URL, and
	 * onReceivedError overwrites it with the URL that failed.
	 */
	private String webUrl =null;
	private Button reload_agein_btn;
	private RelativeLayout online_error_btn_retry;
	private File file;
	private UserInfo userInfo;
	/**
	 * Refreshes the header from disk and UserManager. It shows the size of the external-storage
	 * cache folder, then the last login user's name, falling back to the phone when the name is
	 * null, and loads the avatar in the background. With no user it shows the placeholder icon and
	 * the login/register label. It runs from onResume, from the login broadcast and after logout,
	 * so it is called repeatedly on the same views.
	 */
	private void setUser() {
		String path = Environment.getExternalStorageDirectory()+"/com.galnolia.CantonlLife";
		file = new File(path);
		 fileSize = FileUtils.getFileSize(file);
		 fileSize_tv.setText("("+fileSize+")");
		
		userInfo = UserManager.getInstance().getLastLoginUserInfo();
		if (userInfo != null) {
			Log.e("BroadcastReceiver", userInfo.getPhone() + "//" + userInfo.getName());
			if (userInfo.getName() != null) {
				userName_tv.setText(userInfo.getName());
			} else {
				userName_tv.setText(userInfo.getPhone());
			}
			if (userInfo.getAvatar() != null) {
				LogUtils.e("userInfo.getAvatar()", userInfo.getAvatar());
				// The avatar arrives later through the callback; a null bitmap falls back to the
				// bundled icon.
				QLAsyncImage qlAsyncImage = new QLAsyncImage(this);
				qlAsyncImage.loadImage(userInfo.getAvatar(),
						new QLAsyncImage.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bitmap,
									String imageUrl) {
								if (bitmap != null) {

									userIcon_cir.setImageBitmap(bitmap);
								} else {
									userIcon_cir.setImageResource(R.drawable.icon_img);
								}
							}
						});
			}
		} else {
			userIcon_cir.setImageResource(R.drawable.icon_img);
			userName_tv.setText("登录/注册");
		}
		
	}
    /**
     * Re-runs setUser when the Public.lOGIN_SUCESS local broadcast arrives. It is registered in
     * initUI and unregistered in onDestroy, so those two calls must stay paired.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setUser();
		}
		
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView; requesting it afterwards
		// makes the framework throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		getWindow().setFlags(  
		            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
		            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The shared text sizes are computed here because initUI reads Public.textSize_30pt and
		// textSize_26pt when it sizes its labels.
		Public.textSize_56pt = Public.getTextSize(this, 0.05F);
		Public.textSize_30pt = Public.getTextSize(this, 0.045F);
		Public.textSize_26pt = Public.getTextSize(this, 0.038F);
		Public.textSize_24pt = Public.getTextSize(this, 0.036F);
		Public.textSize_18pt = Public.getTextSize(this, 0.025F);
		// Order matters: initUI assigns webView, loading_over and online_error_btn_retry, and
		// initWebView uses all three.
		initSlidingMenu();
		initUI();
		initWebView();
	}
	 
	private void initSlidingMenu() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getWidth();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the page and the WebView timers paused in onPause. resumeTimers acts on every
		// WebView in the process, not only this one.
		if (webView != null) {
			webView.onResume();
			webView.resumeTimers();
		}
		 // Refreshes the header so that any login change made while another activity was on top
		 // shows on return.
		 setUser();
	}
	private void initUI() {
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		toSlidmun_iv = (ImageView) findViewById(R.id.toSlidmun_iv);
		toSlidmun_iv.setOnClickListener(this);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		title_tv.setTextSize(18);
		userIcon_cir = (CircularImage) findViewById(R.id.userIcon_cir);
		userIcon_cir.setOnClickListener(this);
		RelativeLayout ordering_layout = (RelativeLayout) findViewById(R.id.ordering_layout);
		order_tv = (TextView) findViewById(R.id.order_tv);
		order_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		order_tv.setTextSize(16);
		ordering_layout.setOnClickListener(this);
		RelativeLayout cancel_layout = (RelativeLayout) findViewById(R.id.cancel_layout);
		cancel_tv = (TextView) findViewById(R.id.cancel_tv);
		cancel_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		cancel_tv.setTextSize(16);
		cancel_layout.setOnClickListener(this);
		RelativeLayout clean_layout = (RelativeLayout) findViewById(R.id.clean_layout);
		clean_tv = (TextView) findViewById(R.id.clean_tv);
		clean_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		clean_tv.setTextSize(16);
		fileSize_tv = (TextView)findViewById(R.id.fileSize_tv);
		fileSize_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		fileSize_tv.setTextSize(16);
		clean_layout.setOnClickListener(this);
		RelativeLayout help_layout = (RelativeLayout) findViewById(R.id.help_layout);
		help_tv = (TextView) findViewById(R.id.help_tv);
		help_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		help_tv.setTextSize(16);
		help_layout.setOnClickListener(this);
		RelativeLayout aboutUs_layout = (RelativeLayout) findViewById(R.id.aboutUs_layout);
		aboutUs_tv = (TextView) findViewById(R.id.about);
		aboutUs_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		aboutUs_tv.setTextSize(16);
		aboutUs_layout.setOnClickListener(this);
		loading_over = (RelativeLayout) findViewById(R.id.loading_over);
		error_tip_tv = (TextView) findViewById(R.id.error_tip_tv);
		error_tip_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		error_tip_tv.setTextSize(16);
		frameLayout = (FrameLayout) findViewById(R.id.video_view);
		webView = (WebView) findViewById(R.id.video_webview);
		reload_agein_btn = (Button) findViewById(R.id.reload_agein_btn);
		reload_agein_btn.setOnClickListener(this);
		userName_tv = (TextView) findViewById(R.id.userName_tv);
		userName_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		userName_tv.setTextSize(18);
		
		userName_tv.setOnClickListener(this);
		online_error_btn_retry = (RelativeLayout) findViewById(R.id.online_error_btn_retry);
		// Starting URL; onReceivedError may later replace it with the page that failed.
		webUrl = Public.WEBVIEW_URL;
				
		// The receiver is registered once per creation and removed in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter(Public.lOGIN_SUCESS));

	}

	/**
	 * 初始webView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// Loads only when IsNetUtil reports a connection. Otherwise the spinner is hidden, the
		// retry panel is shown and no clients are installed, until a later retry reaches this
		// branch.
		if(IsNetUtil.isNet(this)){
			webView.loadUrl(webUrl);	
			WebSettings settings = webView.getSettings();
			settings.setBuiltInZoomControls(true);//support zoom
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);	
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setSavePassword(false);
			settings.setSaveFormData(true);
			// JavaScript, DOM storage and geolocation are turned on for the page, and geolocation
			// data is kept under the app's private files directory.
			settings.setJavaScriptEnabled(true);
			settings.setGeolocationEnabled(true);
			settings.setLoadWithOverviewMode(true);
			settings.setGeolocationDatabasePath(getFilesDir().getPath());
			settings.setDomStorageEnabled(true);
			settings.setLoadWithOverviewMode(true);
			// MyWebviewCient keeps links inside this WebView and shows the error panel on failure;
			// MyChromeClient handles progress and fullscreen video.
			webView.setWebViewClient(new MyWebviewCient());
			chromeClient = new MyChromeClient();
			webView.setWebChromeClient(chromeClient);
	}else{
		loading_over.setVisibility(View.INVISIBLE);
		online_error_btn_retry.setVisibility(View.VISIBLE);
		Public.showToas(this,"加载失败,请检查网络数据再重新尝试！");
	}
		
	}
	@Override
	public void onBackPressed() {
		// With no fullscreen view, back behaves as usual; otherwise it only leaves fullscreen,
		// through the chrome client.
		if (myView == null){
			super.onBackPressed();  
		}else {
			chromeClient.onHideCustomView();
		}
	}

	/**
	 * Exposes obj to page JavaScript under objName. The page only sees it after a load that
	 * follows this call.
	 */
	public void addJavaScriptMap(Object obj, String objName) {
		webView.addJavascriptInterface(obj, objName);
	}

	/**
	 * Asks for confirmation, then deletes the cache folder under external storage and shows the
	 * size measured afterwards. The done toast appears only when nothing is left, so a partial
	 * delete just updates the size label. All of this work runs in the dialog callback on the UI
	 * thread, between showDialog and hideDialog.
	 */
	private void cleanCath() {
		new AlertDialog.Builder(this)
				.setMessage("确定清除缓存？")

				// 设置确定按钮
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								Public.showDialog(MainActivity.this, "正在清除缓存，请稍候...");
								String path = Environment.getExternalStorageDirectory()+"/com.galnolia.CantonlLife";
								file = new File(path);
								FileUtils.cleanCache(file);
								long left = FileUtils.getFolderSize(file);
								fileSize_tv.setText("("+DataCleanManager.getFormatSize(left)+")");
								// Example: if the folder measures 0 bytes after cleaning, left ==
								// 0 and the toast confirms; any remaining bytes only change the
								// label.
								if(left == 0){
									Public.showToas(MainActivity.this, "清理完成");
								}
								Public.hideDialog();
								dialog.dismiss();
							}
						})

				// 设置取消按钮
				.setNegativeButton("返回",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();

		
	}
	/**
	 * Asks UserManager for update information. A totalcode of 0 shows a failure toast; any other
	 * code opens ClientUpdateActivity with the reply's download URL as the downloadUrl extra. The
	 * reply is read only when the code is non-zero.
	 */
	private void getClientInfo() {
		UserManager.getInstance().Update(
						new Listener<Integer, UpdateClientInfo>() {
							@Override
							public void onCallBack(Integer totalcode,
									UpdateClientInfo reply) {
								if (totalcode == 0) {
									Public.showToas(MainActivity.this, "失败");
								} else {
									String downloadUrl = reply.getDownloadUrl();
									Intent intent = new Intent(MainActivity.this,
											ClientUpdateActivity.class);
									intent.putExtra("downloadUrl", downloadUrl);
									startActivity(intent);
									overridePendingTransition(R.anim.alpha_in, 0);
								}
							}
						});
	
	}
	/**
	 * Dispatches taps on the header entries, the avatar and the retry button by view id; ids with
	 * no case are ignored.
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// Retry hides the error panel, shows the spinner and reruns initWebView, which checks the
		// network again before webUrl is loaded.
		case R.id.reload_agein_btn:
			 Log.e("xinxi", webUrl);
			online_error_btn_retry.setVisibility(View.GONE);
			loading_over.setVisibility(View.VISIBLE);
			initWebView();
			webView.loadUrl(webUrl);
			break;
		case R.id.userIcon_cir:
			// Uses the userInfo cached by the latest setUser: a logged-in user goes to the profile
			// screen, anyone else to login.
			if(userInfo != null && userInfo.isLogin()){
				Log.e("userName_tv", userInfo.getId()+userInfo.getName()+"///"+userInfo.isLogin());
				startActivity(new Intent(this, PersonInfoActivitiy.class));
				 
			}else{
				Log.e("userName_tv1", "MyLoginActivity");
				startActivity(new Intent(this, MyLoginActivity.class));
				 
			}
			 
			break;
			case R.id.ordering_layout:
				Public.showToas(this, "该功能正在开发中...");
				getClientInfo();
				break;	
			case R.id.cancel_layout:
				// After logout, setUser redraws the header from whatever UserManager now returns.
				UserManager.getInstance().logout();
				Public.showToas(this,"注销成功");
				Public.showToas(this,"注销");
				 setUser();
				
				break;	
			case R.id.clean_layout:
				 cleanCath();
				break;	
			case R.id.help_layout:
				startActivity(new Intent(this, HelpActivity.class));
				  
				break;	
			case R.id.aboutUs_layout:
				
				startActivity(new Intent(this, AboutUsActivity.class));
				   
				  
				break;	
		}

	}
	/**
	 * Used while a fullscreen view is shown: hides the status bar and the title bar.
	 */
	private void setFullScreen() {
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		title_layout.setVisibility(View.GONE);
	}
	/**
	 * Reverses setFullScreen: clears the fullscreen bit in the window attributes and the no-limits
	 * flag, then shows the title bar again.
	 */
	private void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		title_layout.setVisibility(View.VISIBLE);

	}
	/**
	 * Keeps every navigation inside this WebView. Each link shows the spinner and loads in place,
	 * and returning true stops any other app from handling it. A load error records the failing
	 * URL for the retry button and swaps the spinner for the error panel.
	 */
	public class MyWebviewCient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			loading_over.setVisibility(View.VISIBLE);
			view.loadUrl(url);
			return true;
		}

		@SuppressLint("NewApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.e("onPageFinished", "onPageFinished+" + url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			
			Log.e("onLoadResource", "onLoadResource");
			super.onLoadResource(view, url);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Public.showToas(MainActivity.this,
					"加载失败,请检查网络数据再重新尝试！");
			Log.e("onReceivedError", failingUrl);
			webUrl =failingUrl;
			loading_over.setVisibility(View.INVISIBLE);
			online_error_btn_retry.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Swaps the WebView in frameLayout for a page-supplied fullscreen view and back, forcing
	 * landscape while that view is shown and portrait afterwards. It also hides the loading
	 * overlay when progress reaches 100.
	 */
	public class MyChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			Log.i("onShowCustomView", "onShowCustomView");
			// Only one custom view is shown at a time: a second request is dismissed at once
			// through its own callback.
			if (myView != null) {
				callback.onCustomViewHidden();
				return;
			}
			frameLayout.removeView(webView);
			frameLayout.addView(view);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setFullScreen();
			myView = view;
			myCallBack = callback;
		}

		@Override
		public View getVideoLoadingProgressView() {
			return super.getVideoLoadingProgressView();
		}

		@Override
		public void onHideCustomView() {
			// Order: the view is removed and the WebView put back before the callback is told;
			// orientation and window flags are restored last.
			if (myView != null) {
				frameLayout.removeView(myView);
				myView=null;
				 frameLayout.addView(webView);
				myCallBack.onCustomViewHidden();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				quitFullScreen();
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			Log.i("onProgressChanged", "onProgressChanged" + newProgress);
			// Progress runs from 0 to 100 and the spinner hides only at 100. A page that fails
			// earlier relies on onReceivedError to hide it.
			if (newProgress == 100) {
				loading_over.setVisibility(View.INVISIBLE);
			}
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In landscape, back closes the fullscreen view the same way onHideCustomView does.
		// Otherwise it steps back in the WebView history, and with no history it needs two presses
		// within 2000 ms to exit. Example: a press at 10000 ms with exitTime 0 shows the hint and
		// sets exitTime to 10000; a press at 11500 ms comes 1500 ms later, so the activity
		// finishes. Other keys return false.
		int orientation = getRequestedOrientation(); 
		/*-- 判断点击的键值 --*/  
        switch (keyCode) { 
        case KeyEvent.KEYCODE_BACK:  
        	/*-- 判断点击事件 --*/  
            if(orientation ==  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){ 
            // In landscape with no custom view, this returns false and leaves the key unhandled
            // here.
            if(myView == null){
        	return false;
        	}  
             frameLayout.removeView(myView);
        	myView = null;
        	frameLayout.addView(webView);
        	myCallBack.onCustomViewHidden();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			quitFullScreen();
            }else{
                if (webView.canGoBack()) {  
                	webView.goBack();
                
                } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { 
                		if((System.currentTimeMillis() - exitTime) > 2000){  
                			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();  
                			exitTime = System.currentTimeMillis();   
                		} else {
                			finish();
                			System.exit(0);	
                			}  
                	}
                
                }
            // Returning true consumes the back key in every branch that reaches this line.
            return true;  
            }
            
        
		
	return false;
}
	@Override
	protected void onPause() {
		// Pauses page work while the activity is hidden. pauseTimers stops timers for all WebViews
		// in the process until onResume resumes them.
		if (webView != null) {
			webView.onPause();
			webView.pauseTimers();
		}
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		// Unregisters the login receiver added in initUI, so no broadcast reaches this finished
		// activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

}

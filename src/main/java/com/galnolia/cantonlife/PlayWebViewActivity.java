/*
 * Hosts a WebView that shows Public.WEBVIEW_URL beside a sliding left menu holding account,
 * cache-clearing, help and about rows. onCreate computes shared text sizes, builds the menu, then
 * initUI finds and sizes the views and initWeb configures and loads the WebView. The chrome client
 * swaps the page for a landscape fullscreen video container and back again, while the view client
 * stores the last finished or failing URL in the url field, which refresh and retry reload.
 * setUser redraws the cache size and login state on resume, refresh, logout and the login-success
 * broadcast. The back key leaves fullscreen first, then goes back in page history, and otherwise
 * needs a second press within 2 seconds to exit.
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
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.cantonlife.entity.UserInfo;
import com.galnolia.cantonlife.manager.UserManager;
import com.galnolia.cantonlife.migu.CmMiguActivity;
import com.galnolia.cantonlife.util.DataCleanManager;
import com.galnolia.cantonlife.util.IsNetUtil;
import com.galnolia.cantonlife.util.Public;
import com.galnolia.cantonlife.util.QLAsyncImage;
import com.galnolia.cantonlife.view.CircularImage;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 主界面
 */
public class PlayWebViewActivity extends Activity implements View.OnClickListener {

    /**
     * Page viewer; it is hidden while a fullscreen video plays and after a load error, and
     * onPageFinished makes it visible again.
     */
    private WebView videowebview;
    /**
     * Container that receives the view handed to onShowCustomView and is shown only while that
     * view is attached.
     */
    private FrameLayout videoview;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Non-null exactly while a fullscreen video view is attached; inCustomView and
     * onHideCustomView test it, and onShowCustomView refuses a second view while it is set.
     */
    private View xCustomView;
    private View topBar;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;//视频全屏参数

    private UserInfo userInfo;
    private CircularImage userIcon_cir;
    private TextView order_tv, cancel_tv, clean_tv, fileSize_tv, help_tv, aboutUs_tv;
    private TextView userName_tv, error_tip_tv;
    private RelativeLayout online_error_btn_retry, cancel_layout;
    private Button reload_agein_btn;
    private SlidingMenu menuLeft;
    private xWebChromeClient xwebchromeclient;
    private LinearLayout slidmun_layout;
    /**
     * Set false after a change to landscape and true after a change to portrait in
     * onConfigurationChanged.
     */
    private Boolean islandport = true;

    /**
     * Starts at the home URL and is overwritten by onPageFinished and onReceivedError, so the
     * retry button and pull-to-refresh reload the last finished or last failing page.
     */
    private String url = Public.WEBVIEW_URL;
    /**
     * Time of the back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast, since the current time is far above 2000 ms.
     */
    private long exitTime = 0;
    /**
     * Last value read by getSize; it keeps the previous value when reading the cache size throws.
     */
    private long totalCacheSize;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toSlidmun_iv:
                if (menuLeft != null && menuLeft.isMenuShowing()) {
                    menuLeft.showContent();// 关闭侧边栏
                } else {
                    menuLeft.showMenu();// 显示侧边栏
                }
                break;
            case R.id.reload_agein_btn:
                // Hides the error panel and keeps the page invisible until onPageFinished shows
                // it, then reloads url, which onReceivedError set to the page that failed.
                online_error_btn_retry.setVisibility(View.GONE);
                videowebview.setVisibility(View.INVISIBLE);
                videowebview.loadUrl(url);
                break;
            case R.id.userIcon_cir:
                // A null userInfo means UserManager had no last-login user when setUser last ran.
                if (userInfo == null || !userInfo.isLogin()) {
                    startActivity(new Intent(this, MyLoginActivity.class));
                } else {
                    startActivity(new Intent(this, PersonInfoActivitiy.class));
                }
                break;
            case R.id.ordering_layout:
                // 门户订阅
                Public.showToas(PlayWebViewActivity.this, "该功能正在开发中,请期待...");
                break;
            case R.id.cancel_layout:
                slidmun_layout.setBackgroundResource(R.color.slidmun_layout_color);
                // After logging out, setUser re-reads the last-login user and redraws the name,
                // icon and logout row.
                UserManager.getInstance().logout();
                Public.showToas(this, "注销成功");
                setUser();
                break;
            case R.id.clean_layout:
                // Asks for confirmation only when the cache is non-empty; getSize also refreshes
                // totalCacheSize.
                if (getSize() > 0) {
                   cleanCache();
                }
                break;
            case R.id.help_layout:
                Intent help = new Intent(this, HelpActivity.class);
                startActivity(help);
                break;
            case R.id.aboutUs_layout:
                Intent about = new Intent(this, AboutUsActivity.class);
                startActivity(about);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 表示活动要求一个无标题的窗口
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to come before setContentView, because the framework rejects
        // window features requested after content is set.
        setContentView(R.layout.activity_main);
        // 当此窗口可见的时候，保持屏幕的开着
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Static sizes shared through Public, computed as fractions of the screen before initUI
        // reads textSize_30pt and textSize_26pt.
        Public.textSize_56pt = Public.getTextSize(this, 0.05f);
        Public.textSize_30pt = Public.getTextSize(this, 0.045f);
        Public.textSize_26pt = Public.getTextSize(this, 0.038f);
        Public.textSize_24pt = Public.getTextSize(this, 0.036f);
        Public.textSize_18pt = Public.getTextSize(this, 0.025f);
        // The menu is built first so the views it inflates are already in the window when initUI
        // looks them up through findViewById.
        initSlidingMenu();
        initUI();
    }

    private void initSlidingMenu() {
        menuLeft = new SlidingMenu(this);
        menuLeft.setMode(SlidingMenu.LEFT);
        // The content stays visible at width/3.8 pixels; on a 1080 px wide screen that is 284 px,
        // so the open menu covers about 74% of the width.
        menuLeft.setBehindOffset((int) (Public.getScreenWidthPixels(this) / 3.8));
        menuLeft.setFadeEnabled(true);
        menuLeft.setFadeDegree(0.35f);
        // Swiping opens the menu only from the screen edge; fullscreen video switches this to
        // TOUCHMODE_NONE, and onHideCustomView restores TOUCHMODE_FULLSCREEN rather than this
        // margin mode.
        menuLeft.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menuLeft.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menuLeft.setMenu(R.layout.slidmun_left);
    }

    private void initUI() {
        int width = Public.getScreenWidthPixels(this);
        // Title bar height is a seventh of the screen width; at 1080 px that gives a 154 px bar,
        // 36 px side padding on the menu icon and a 128 px icon width.
        int height=(int)(width/7.0);
        int toside = (int) (height/4.2);

        topBar = findViewById(R.id.title_layout);
        topBar.getLayoutParams().height = height;
        View iv_side = topBar.findViewById(R.id.toSlidmun_iv);
        iv_side.getLayoutParams().width = (int) (height / 1.2);
        iv_side.setPadding(toside,0,toside,0);
        iv_side.setOnClickListener(this);

        slidmun_layout= (LinearLayout)findViewById(R.id.slidmun_layout);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        title_tv.setTextSize(20);
        title_tv.setText(getResources().getString(R.string.app_name));
        // 用户登录,注册
        userIcon_cir = (CircularImage) findViewById(R.id.userIcon_cir);
        userIcon_cir.setOnClickListener(this);
        // Square avatar of width/5 with a top margin of width/7, for example 216 px and 154 px on
        // a 1080 px wide screen.
        LinearLayout.LayoutParams linearLayout_userIcon = new LinearLayout.LayoutParams(width/5, width/5);
        linearLayout_userIcon.setMargins(0, width/7, 0, 0);
        linearLayout_userIcon.gravity = Gravity.CENTER;
        userIcon_cir.setLayoutParams(linearLayout_userIcon);

        RelativeLayout ordering = (RelativeLayout) findViewById(R.id.ordering_layout);
        order_tv = (TextView) findViewById(R.id.order_tv);
        order_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        order_tv.setTextSize(18);
        ordering.setLayoutParams(Public.setLinearLayout(this, 0, width / 18, 0, 0));
        ordering.setOnClickListener(this);

        cancel_layout = (RelativeLayout) findViewById(R.id.cancel_layout);
        cancel_tv = (TextView) findViewById(R.id.cancel_tv);
        cancel_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        cancel_tv.setTextSize(18);
        cancel_layout.setLayoutParams(Public.setLinearLayout(this, 0, 0, 0, 0));
        cancel_layout.setOnClickListener(this);
        // 缓存清理
        RelativeLayout clean = (RelativeLayout) findViewById(R.id.clean_layout);
        clean_tv = (TextView) findViewById(R.id.clean_tv);
        clean_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        clean_tv.setTextSize(18);
        clean.setLayoutParams(Public.setLinearLayout(this, 0, 0, 0, 0));

        fileSize_tv = (TextView) findViewById(R.id.fileSize_tv);
        fileSize_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        fileSize_tv.setTextSize(12);
        clean.setOnClickListener(this);
        // 帮助
        RelativeLayout help = (RelativeLayout) findViewById(R.id.help_layout);
        help_tv = (TextView) findViewById(R.id.help_tv);
        help_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        help_tv.setTextSize(18);
        help.setLayoutParams(Public.setLinearLayout(this, 0, 0, 0, 0));
        help.setOnClickListener(this);
        // 关于我们
        RelativeLayout aboutUs = (RelativeLayout) findViewById(R.id.aboutUs_layout);
        aboutUs_tv = (TextView) findViewById(R.id.about);
        aboutUs_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        aboutUs_tv.setTextSize(18);
        aboutUs.setLayoutParams(Public.setLinearLayout(this, 0, 0, 0, 0));
        aboutUs.setOnClickListener(this);

        error_tip_tv = (TextView) findViewById(R.id.error_tip_tv);
        error_tip_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        error_tip_tv.setTextSize(16);

        reload_agein_btn = (Button) findViewById(R.id.reload_agein_btn);
        reload_agein_btn.setOnClickListener(this);

        userName_tv = (TextView) findViewById(R.id.userName_tv);
        userName_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        userName_tv.setTextSize(20);
        userName_tv.setOnClickListener(this);
        // 断网页面
        online_error_btn_retry = (RelativeLayout) findViewById(R.id.online_error_btn);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Runs after every view lookup above because initWeb and the WebView callbacks use
        // swipeLayout, online_error_btn_retry and the menu views.
        initWeb();

        // 注册广播
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(Public.lOGIN_SUCESS));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWeb() {
        // 视频全屏
        videoview = (FrameLayout) findViewById(R.id.video_view);
        // 视频容器
        videowebview = (WebView) findViewById(R.id.video_webview);
        WebSettings wSet = videowebview.getSettings();

        wSet.setJavaScriptEnabled(true);
        wSet.setBlockNetworkImage(false);
        wSet.setSupportMultipleWindows(false);
        wSet.setSupportZoom(true);// 支持缩放功能
        wSet.setBuiltInZoomControls(false);// 不使用内置缩放控件
        wSet.setDefaultTextEncodingName("utf-8");// 设置编码格式
        // Every page is fetched from the network, and onDestroy also clears the WebView cache.
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        // H5 的本地缓存功能
        wSet.setDomStorageEnabled(true);
        // Kept in a field so hideCustomView can call onHideCustomView directly from the back-key
        // path.
        xwebchromeclient = new xWebChromeClient();
        videowebview.setWebChromeClient(xwebchromeclient);
        videowebview.setWebViewClient(new xWebViewClientent());

        // Loading starts even without a network; the offline branch below then shows the error
        // panel as well.
        videowebview.loadUrl(this.url);

        // The refresh listener and colours are only installed when a network is present at
        // creation, so after an offline start pulling down never reloads in this activity
        // instance.
        if (IsNetUtil.isNet(this)) {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull refreshes the menu's user and cache display, then reloads the last
                    // finished page.
                    setUser();
                    videowebview.loadUrl(url);
                }
            });
            swipeLayout.setColorSchemeResources(R.color.holo_blue_bright,
                    R.color.holo_green_light, R.color.holo_orange_light,
                    R.color.holo_red_light);
        } else {
            // Starting offline logs the current user out in addition to showing the error panel.
            UserManager.getInstance().logout();
            online_error_btn_retry.setVisibility(View.VISIBLE);
            Public.showToas(this, "加载失败,请检查网络数据再重新尝试！");
        }
    }

    /**
     * Handles fullscreen video, the video loading indicator, page progress and page titles for
     * videowebview.
     */
    public class xWebChromeClient extends WebChromeClient {
        private Bitmap xdefaltvideo;
        private View xprogressvideo;

        @Override
        public Bitmap getDefaultVideoPoster() {
            return xdefaltvideo;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // The progress view is inflated on first request and the same instance is returned
            // afterwards.
            if (xprogressvideo == null) {
                LayoutInflater inflater = LayoutInflater.from(PlayWebViewActivity.this);
                xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return xprogressvideo;
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback viewCallback) {
            // Entering fullscreen hides the title bar, stops menu swipes, forces landscape and
            // hides the page; onHideCustomView reverses each step.
            topBar.setVisibility(View.GONE);
            menuLeft.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            PlayWebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            videowebview.setVisibility(View.GONE);

            // if a view already exists then immediately terminate the new
            // one
            if (xCustomView != null) {
                viewCallback.onCustomViewHidden();
            } else {
                videoview.addView(view);
                xCustomView = view;
                xCustomViewCallback = viewCallback;
                videoview.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onHideCustomView() {
            // The null check makes a hide request without an attached view do nothing.
            if (xCustomView != null) {
                topBar.setVisibility(View.VISIBLE);
                menuLeft.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                PlayWebViewActivity.this
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                xCustomView.setVisibility(View.GONE);
                // The WebView is told the view is dismissed before it is removed from the
                // container, and xCustomView is cleared so a new fullscreen request is accepted.
                xCustomViewCallback.onCustomViewHidden();
                videoview.removeView(xCustomView);
                xCustomView = null;
                videoview.setVisibility(View.GONE);
                videowebview.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 读取进度了
            if (newProgress == 100) {
                // The refresh spinner tracks page progress: it is stopped at 100 and started at
                // any lower value if it is not already running.
                swipeLayout.setRefreshing(false);
            } else {
                if (!swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(true);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * 监听获得当前窗口的标题赋值给标题栏
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Sets the activity title; title_tv keeps the app name set in initUI.
            setTitle(title);
        }
    }

    /**
     * @return 用来判断activity是否正常现实视频画面
     */
    public boolean inCustomView() {
        return (xCustomView != null);
    }

    public void hideCustomView() {
        // Routes through the chrome client so the back key and WebView-initiated exits share one
        // teardown.
        xwebchromeclient.onHideCustomView();
    }

    // 监听屏幕的改变事件
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called here only for configuration changes the activity declares it handles itself;
        // landscape adds the fullscreen flag, and portrait removes it and also clears
        // FLAG_LAYOUT_NO_LIMITS.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            islandport = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);

            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            islandport = true;
        }
    }

    private long getSize() {
        try {
            // On an exception the stack trace is printed and the previous size is returned, which
            // is 0 before the first successful read.
            totalCacheSize = DataCleanManager.getTotalCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalCacheSize;
    }

    /**
     * 判断用户是否登录
     */
    private void setUser() {
        // The size label is only rewritten for a non-empty cache, so after cleanCache blanks it
        // the label stays blank until the cache grows again.
        if (getSize() > 0) {
            fileSize_tv.setText("(" + DataCleanManager.getFormatSize(totalCacheSize) + ")");
        }
        userInfo = UserManager.getInstance().getLastLoginUserInfo();
        // A logged-in user gets the logout row, the name if present, otherwise the phone; if both
        // are null the previous label text stays.
        if (userInfo != null) {
            cancel_layout.setVisibility(View.VISIBLE);
            if (userInfo.getName() != null) {
                userName_tv.setText(userInfo.getName());
            } else if (userInfo.getPhone() != null) {
                userName_tv.setText(userInfo.getPhone());
            }
            if (userInfo.getAvatar() != null) {
                // The avatar loads asynchronously and the callback falls back to the default icon
                // on a null bitmap; with no avatar URL the current icon is left unchanged.
                QLAsyncImage asyncImage = new QLAsyncImage(this);
                asyncImage.loadImage(userInfo.getAvatar(),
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
            // 初始化
            slidmun_layout.setBackgroundResource(R.color.slidmun_layout_color);
            // With no user the logout row is hidden and the icon and label return to the login
            // prompt.
            cancel_layout.setVisibility(View.GONE);
            userIcon_cir.setImageResource(R.drawable.icon_img);
            userName_tv.setText("登录/注册");
        }
    }

    private void cleanCache() {
        // Clearing runs inside the positive-button handler on the main thread, so the progress
        // dialog is shown and hidden within the same call.
        new AlertDialog.Builder(this)
                .setMessage("确定清除缓存？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Public.showDialog(PlayWebViewActivity.this,
                                "正在清除缓存，请稍候...");
                        DataCleanManager.clearAllCache(PlayWebViewActivity.this);
                        Public.showToas(PlayWebViewActivity.this, "清理完成");
                        // Blanks the size label because setUser only rewrites it when the cache is
                        // non-empty.
                        fileSize_tv.setText(" ");
                        Public.hideDialog();
                    }
                })
                .setNegativeButton("返回",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    protected void onResume() {

        if (videowebview != null) {
            // Forwards the lifecycle so the WebView resumes work paused in onPause.
            videowebview.onResume();
        }
        super.onResume();
        // 获取当前用户状态
        setUser();
    }

    @Override
    protected void onPause() {
        if (videowebview != null) {
            videowebview.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (videowebview != null) {
            // CookieSyncManager must be created before getInstance can be called; all cookies are
            // removed, so each new activity starts without them.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
            // Clients are detached and JavaScript turned off before destroy so no further
            // callbacks reach this activity.
            videowebview.setWebChromeClient(null);
            videowebview.setWebViewClient(null);
            videowebview.getSettings().setJavaScriptEnabled(false);
            videowebview.clearCache(true);
            videowebview.destroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Keeps navigation inside videowebview, records page state and handles channel URLs and load
     * errors.
     */
    public class xWebViewClientent extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every link is loaded in this WebView, and returning true reports it handled so no
            // other app opens it.
            videowebview.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Remembers the finished page for refresh and retry, and reveals the WebView that the
            // retry button and errors hide.
            PlayWebViewActivity.this.url = url;
            videowebview.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // When the current page URL contains "type", the WebView is sent back to the home URL
            // and CmMiguActivity is started on top for the channel key the URL names. The check
            // reads view.getUrl(), not the url argument.
            if (view.getUrl() != null && view.getUrl().contains("type")) {
                // Each key found in the URL is written to Public.TYPE, so a later match in this
                // order replaces an earlier one; if none matches, Public.TYPE keeps its previous
                // value and CmMiguActivity is still started.
                for (String type : new String[]{"type_Channel_003", "type_Channel_004", "type_Channel_005", "type_Channel_3099_03"}) {
                    if (view.getUrl().contains(type)) Public.TYPE = type;
                }
                // Returning to the home URL first means the user sees the home page when coming
                // back from CmMiguActivity.
                videowebview.loadUrl(Public.WEBVIEW_URL);
                startActivity(new Intent(PlayWebViewActivity.this, CmMiguActivity.class));
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Public.showToas(PlayWebViewActivity.this, "加载失败,请检查网络数据再重新尝试！");
            // Storing the failing URL lets the retry button reload that exact page.
            PlayWebViewActivity.this.url = failingUrl;
            online_error_btn_retry.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are always consumed; any other key returns false so the default handling
        // runs.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inCustomView()) {
                hideCustomView();

            } else if (videowebview.canGoBack()) {
                videowebview.goBack();
            } else if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (System.currentTimeMillis() - exitTime > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序",
                            Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();

                } else {
                    finish();
                    System.exit(0);
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * 登录成功广播,刷新用户状态
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            setUser();
        }
    };
}

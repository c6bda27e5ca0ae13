/*
 * Shows the about screen: onCreate refreshes the shared text sizes in Public, then initUI scales
 * the top bar to the screen width, fills the labels and version text and routes clicks to onClick.
 * A click on the back bar closes the screen, and a click on the check-for-update row opens
 * ClientUpdateInfoDialog. The static requestHTTPS does not touch this screen's views. Given any
 * Context, it fetches a URL over HTTPS while trusting a certificate read from the app's assets,
 * and returns the body or an empty string.
 */
package com.galnolia.cantonlife;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolia.cantonlife.update.ClientUpdateInfoDialog;
import com.galnolia.cantonlife.util.Public;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

public class AboutUsActivity extends Activity implements View.OnClickListener{

	private FrameLayout feedback_fragmemt;
	private TextView unread_tv;
	private static final String KEY_STORE_PASSWORD = "KEY_STORE_PASSWORD_PLACEHOLDER";
	private static final int MSG = 1;
	private int num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// The sizes are static fields of Public, so recomputing them here also changes what other
		// screens read. They must be set before initUI reads textSize_30pt.
		Public.textSize_56pt=Public.getTextSize(this, 0.05f);
		Public.textSize_30pt=Public.getTextSize(this, 0.045f);
		Public.textSize_26pt=Public.getTextSize(this, 0.038f);
		Public.textSize_24pt=Public.getTextSize(this, 0.036f);
		Public.textSize_18pt=Public.getTextSize(this, 0.025f);
		initUI();
	}
	
	private void initUI() {
		// The bar height is a fixed fraction of the screen width, and the back button's padding is
		// a fraction of that height. A 720 px wide screen gives 720/7.2 = 100 px and
		// (int)(100/3.5) = 28 px.
		int scWidth = Public.getScreenWidthPixels(this);
		int Topheight = (int) (scWidth/7.2);
		int Btnpadding = (int) (Topheight/3.5);
		View topView = findViewById(R.id.top_bar);
		topView.getLayoutParams().height = Topheight;
		View backView = topView.findViewById(R.id.about__back);
		// The back button is as wide as the bar is high, which gives it a square tap area.
		backView.getLayoutParams().width = Topheight;
		backView.setPadding(Btnpadding,0,Btnpadding,0);
		backView.setOnClickListener(this);
		TextView about__title = (TextView) findViewById(R.id.about__title);
		about__title.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		about__title.setTextSize(20);
		about__title.setText("关于我们");
		TextView versionName_tv = (TextView) findViewById(R.id.versionName_tv);
		versionName_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		versionName_tv.setTextSize(18);
		versionName_tv.setText(getResources().getString(R.string.app_name));
		ImageView app_iv = (ImageView) findViewById(R.id.app_iv);
		app_iv.setImageResource(R.drawable.logo);
		TextView curr_version_tv = (TextView) findViewById(R.id.curr_version_tv);
		curr_version_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		curr_version_tv.setTextSize(15);
		curr_version_tv.setText("当前版本");
		TextView update_tv = (TextView) findViewById(R.id.update_tv);
		update_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		update_tv.setTextSize(15);
		update_tv.setText("版本更新");
		TextView feedback_tv = (TextView) findViewById(R.id.feedback_tv);
		feedback_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		feedback_tv.setTextSize(15);
		TextView text2 = (TextView) findViewById(R.id.text2);
		text2.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		text2.setTextSize(16);
		text2.setText("示例公司版权所有");
		TextView version_tv = (TextView) findViewById(R.id.version_tv);
		version_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		version_tv.setTextSize(15);
		// Both rows send clicks to onClick, which picks the action by view id.
		findViewById(R.id.chForUp_layout).setOnClickListener(this);
		findViewById(R.id.feedback_layout).setOnClickListener(this);
		feedback_fragmemt = (FrameLayout) findViewById(R.id.feedback_fragmemt);
		unread_tv = (TextView) findViewById(R.id.Unread_tv);
		version_tv.setText(Public.getVersionName(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about__back:
			finish();
			break;
		case R.id.chForUp_layout:
			// Each click builds a new dialog object and calls upDateInfo on it.
			new ClientUpdateInfoDialog(this).upDateInfo();
			break;
		}
	}
	
	/**
	 * Returns the body of a GET on mUrl when the server answers 200, with the lines joined and
	 * their line breaks dropped. Any other status, or any exception while loading the certificate
	 * or making the request, gives an empty string, because result is only set after the whole
	 * body is read. The call blocks on network I/O, which Android rejects on the main thread.
	 */
	public static String requestHTTPS(String mUrl,Context mContext){
		String result="";
		InputStream is = null;  
        try {  
                Log.e("信息","client.p12");  
                is = mContext.getAssets().open("client.cer");  
                CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");   
                Certificate cer = cerFactory.generateCertificate(is);   
                
                KeyStore keyStore = KeyStore.getInstance("BKS");   
                
                // Loading with a null stream creates an empty key store in memory, and the
                // certificate is then added to it under the alias client.
                keyStore.load(null, KEY_STORE_PASSWORD.toCharArray());   
                keyStore.setCertificateEntry("client", cer);  
                // The key store is passed as the trust store, so this factory accepts servers
                // whose certificate chains to the loaded certificate.
                SSLSocketFactory socketFactory = new SSLSocketFactory(keyStore); 

                Scheme sch=new Scheme("https", socketFactory, 443);  
                
        		HttpClient mHttpClient=new DefaultHttpClient();
        		// The scheme is registered on this client only, so https URLs on port 443 use the
        		// factory for this one call; each call makes a new client.
        		mHttpClient.getConnectionManager().getSchemeRegistry().register(sch);
        		
        		BufferedReader in = null;
				try {
					Log.e("信息","executeGet is in,murl:"+mUrl);
					HttpGet request = new HttpGet();
					request.setURI(new URI(mUrl));
					HttpResponse response = mHttpClient.execute(request);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
						StringBuffer sb = new StringBuffer("");
						String line;
						while ((line = in.readLine()) != null) {
							sb.append(line);
						}
						result = sb.toString();
						Log.e("信息","mUrl="+mUrl+"\nresult = "+result);
					} else {
						// Aborting releases the connection without reading the entity, and the
						// empty result is returned. Both finally blocks still run on this path.
						request.abort();
						Log.e("信息",response.toString());
						return result;
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Shutting down the connection manager frees this call's client, since it is
					// never reused.
					mHttpClient.getConnectionManager().shutdown();
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
        		return result;
        }  
        catch (Exception e) {  
        	return result;
        } finally {
			// Closes the asset stream on every path, including the early return and the outer
			// catch.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        
	}
	
}

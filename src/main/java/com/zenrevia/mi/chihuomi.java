/*
 * Hosts the cocos2d-x game activity and links it to platform services: most static methods forward
 * to the instance kept in _Activity, and results go back to native code through customJniCall as
 * an event name plus a string payload. Payment and login go through MiCommplatform, whose
 * callbacks map result codes to "buySuccess", "buyError" and "sdkLogin" events. Separately, an
 * IabHelper started in onCreate queries the inventory, consumes any owned copies of six fixed
 * products and reports each consumed purchase as "buySuccess". Reminders are daily repeating
 * AlarmManager broadcasts to CustomAlarmReceiver, keyed by an integer that both scheduling and
 * cancelling use as the PendingIntent request code. openURL lays a WebView with a CLOSE button
 * over m_webLayout, and removeWebView or the back key tears it down and emits "closeWeb".
 */
package com.zenrevia.mi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.dataeye.DCAgent;
import com.dataeye.ReportMode;
import com.heihuo.yamengdai.billing.util.IabHelper;
import com.heihuo.yamengdai.billing.util.IabResult;
import com.heihuo.yamengdai.billing.util.Inventory;
import com.heihuo.yamengdai.billing.util.Purchase;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppType;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class chihuomi extends Cocos2dxActivity {

    private int requestCode = 10001;
	/**
	 * Set in onCreate; buy, setNotification, cancelNotification, openURL and showSDKLogin all call
	 * through it, so they depend on onCreate having run.
	 */
	static  chihuomi _Activity= null;
    
    private WebView  m_webView = null;
	/**
	 * Full-window frame added in onCreate; it stays in place while web overlays are added to it
	 * and removed from it.
	 */
	private FrameLayout m_webLayout = null;
	/**
	 * Vertical container holding m_backButton above m_webView; these three fields are set by
	 * _openURL and read by removeWebView.
	 */
	LinearLayout m_webTopLayout;
	Button m_backButton;
    
    @Override
	protected void onCreate(Bundle savedInstanceState){
    	DCAgent.setReportMode(ReportMode.AFTER_LOGIN);
    	super.onCreate(savedInstanceState);
    	
    	_Activity = this;
    	m_webLayout = new FrameLayout( this );
		// FILL_PARENT in both directions makes the frame cover the whole window, on top of the
		// content already added by super.onCreate.
		addContentView( m_webLayout, new TableLayout.LayoutParams( TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT ) );
    	
		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setAppId("YOUR_MI_APP_ID"); // 应用的appId
		appInfo.setAppKey("YOUR_MI_APP_KEY"); // 应用的AppKey
		
		appInfo.setAppType(MiAppType.online);
		// Registers the app with the SDK; _buy and _showSDKLogin later reach it through
		// MiCommplatform.getInstance().
		MiCommplatform.Init(this, appInfo);
		
		// Setup is asynchronous: only after it succeeds is the inventory queried, and that query's
		// listener consumes any of the six products still owned.
		if( mBuyHelper == null ){
    		try {
    			 String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    			 mBuyHelper = new IabHelper(this, base64EncodedPublicKey);
    			 mBuyHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
    				 @Override
    				 public void onIabSetupFinished(IabResult result){
    					 if (!result.isSuccess() ) {
    						 Log.d("billing", "Problem setting up In-app Billing: "  +result);
    					 }
    					 else {
    						 Log.d("billing", "Setting up In-app Billing success");
    						 mBuyHelper.queryInventoryAsync(mGotInventoryListener);
    					 }
    				 }
    			 });
    			}
    			catch ( Exception e ) {
    			
    			}
    		}
	}
	
	
    @Override
    protected void onResume() {
        DCAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        DCAgent.onPause(this);
        super.onPause();
    }
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
    	// The EGL config asks for 5-6-5 RGB, no alpha, a 16-bit depth buffer and an 8-bit stencil
    	// buffer.
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// chihuomi should create stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    	return glSurfaceView;
    }
	static {
		// Loading in the static initializer puts the library in place before customJniCall or any
		// other native method can run.
		System.loadLibrary("cocos2djs");
	}
	
	/**
	 * Implemented in the native library; every payment, login and web event reaches the game
	 * through this one call.
	 */
	public static native void customJniCall(String eventName,String paras);
	
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
		// Disposes the billing helper and clears the field.
		if (mBuyHelper != null) mBuyHelper.dispose();
	    mBuyHelper = null;
    }
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("billing", "onActivityResult("+requestCode+","+resultCode+","+data);
		// IabHelper sees the result first, and only results it does not claim are passed to the
		// superclass.
		if (!mBuyHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d("billing", "onActivityResult handled by IABUtil.");
		}
	}
	
	/**
	 * _buy catches JSONException itself, so only other exceptions reach this handler, and they
	 * become a "buyError" whose payload is plain text, not JSON.
	 */
	public static void buy(String json) {
		try{
			_Activity._buy(json);
		}catch(Exception e) {
			customJniCall("buyError", "buy exception" + e.toString());
		}
	}
	/**
	 * json is a JSON object that needs product, server, meng, vip, lv, name, id and servername.
	 * A missing field throws JSONException, which is only logged, so no callback is sent.
	 */
	public void _buy(String json) {
		JSONTokener parser = new JSONTokener(json);
		try {
			JSONObject obj = (JSONObject) parser.nextValue();
			MiBuyInfo miBuyInfo = new MiBuyInfo();
			// A fresh random UUID per call gives each purchase its own order id.
			miBuyInfo.setCpOrderId(UUID.randomUUID().toString());
			miBuyInfo.setProductCode(obj.getString("product"));
			miBuyInfo.setCpUserInfo(obj.getString("server"));
			miBuyInfo.setCount(1); // 设置此商品的购买数量
			Bundle mBundle = new Bundle();
			mBundle.putString("balance",obj.getString("meng")); //玩家游戏币余额
			mBundle.putString("vip",obj.getString("vip")); //玩家VIP等级
			mBundle.putString("lv",obj.getString("lv")); //玩家等级
			mBundle.putString("roleName",obj.getString("name")); //玩家的角色名
			mBundle.putString("roleId",obj.getString("id")); //玩家的角色Id
			mBundle.putString("serverName",obj.getString("servername")); //玩家所属的游戏服务器名
			miBuyInfo.setExtraInfo(mBundle);
			  
			MiCommplatform.getInstance().miUniPay(_Activity, miBuyInfo, new OnPayProcessListener() {
			    @Override
			    public void finishPayProcess( int code) {
			        // Code 0 sends "buySuccess" with an empty object, and the four listed negative
			        // codes send "buyError" with the code as reason, for example -18004 gives
			        // {reason:-18004} with its key unquoted; any other code sends nothing.
			        switch(code) {
			        case 0:
			        	customJniCall("buySuccess", "{}");
			            break;
			        case -18003:
			        	customJniCall("buyError", "{reason:" + code + "}");
			            break;
			        case -18004:
			        	customJniCall("buyError", "{reason:" + code + "}");
			            break;
			        case -18005:
			        	customJniCall("buyError", "{reason:" + code + "}");
			            break;
			        case -18006:
			        	customJniCall("buyError", "{reason:" + code + "}");
			            break;
			        }
			    }
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void setNotification(String strMsg){
		_Activity._setNotification(strMsg);
	}
	
	public void _setNotification(String msg){
		// msg must be a JSON object with key, msg and delay; a missing field logs a JSONException
		// and schedules nothing.
		JSONTokener parser = new JSONTokener(msg);
		try {
			JSONObject obj = (JSONObject) parser.nextValue();
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);//取得AlarmManager
			Intent alarmIntent = new Intent(this, CustomAlarmReceiver.class);
			alarmIntent.setAction("notification.alarm");
			// key is both the extra and the PendingIntent request code, so scheduling the same key
			// again reuses that PendingIntent with the new extras (FLAG_UPDATE_CURRENT), and
			// setRepeating replaces the earlier alarm.
			int iKey = obj.getInt("key");
			alarmIntent.putExtra("key", iKey);
			String strMsg = obj.getString("msg");
			alarmIntent.putExtra("msg", strMsg);
			PendingIntent pi = PendingIntent.getBroadcast(this, iKey, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// delay arrives in seconds and is converted to milliseconds.
			long delay = obj.getInt("delay") * 1000;
			// A negative delay counts back from one day: -3600 gives 86,400,000 - 3,600,000 =
			// 82,800,000 ms, so the first alarm fires 23 hours from now.
			if (delay < 0) {
				delay = AlarmManager.INTERVAL_DAY + delay;
			}
			// RTC_WAKEUP takes an absolute wall-clock time, so the offset is added to the current
			// time.
			delay = delay + System.currentTimeMillis();
			am.setRepeating(AlarmManager.RTC_WAKEUP, delay, AlarmManager.INTERVAL_DAY, pi); // 从起始时间开始每天触发一次
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public static void cancelNotification(String strKey){
		_Activity._cancelNotification(strKey);
	}
	public void _cancelNotification(String strKey){
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);//取得AlarmManager
		Intent alarmIntent = new Intent(this, CustomAlarmReceiver.class);
		// action要与设置时一致，才能匹配到同一个PendingIntent
		alarmIntent.setAction("notification.alarm");
		// strKey must parse to the key used when scheduling; flag 0 returns the matching
		// PendingIntent or creates one, and cancel removes any alarm registered with an equal one.
		PendingIntent pi = PendingIntent.getBroadcast(this, Integer.parseInt(strKey), alarmIntent, 0);
		am.cancel(pi);
	}
	
	/**
	 * Created in onCreate and disposed in onDestroy; the listeners below use it to consume
	 * purchases.
	 */
	IabHelper mBuyHelper = null;
	
	/**
	 * A successful purchase is consumed at once, so the product can be bought again, and the
	 * consume listener reports the outcome; a failure goes straight out as "buyError".
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    @Override
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        Log.d("billing", "PurchaseFinished "+result.toString());
	        if (result.isFailure() ) {
	        	customJniCall("buyError", result.toString());
	        } else {
	        	mBuyHelper.consumeAsync(purchase,mConsumeFinishedListener);
	        }
	    }
	};
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
    new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        	if (result.isSuccess()) {
        		// The purchase's original JSON goes in unquoted and the signature goes in as a
        		// string, giving {"purchase":{...},"signature":"..."}.
        		customJniCall("buySuccess", "{\"purchase\":"+purchase.getOriginalJson()+",\"signature\":\""+purchase.getSignature()+"\"}");				
			}
        	else {
        		customJniCall("buyError", result.toString());		
        	}
        }
    };
    
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    @Override
	    public void onQueryInventoryFinished(IabResult result,
	                                         Inventory inventory) {
	        // A failed query ends here and sends no event.
	        if (result.isFailure()) {
	            return;
	        }
	        // Each of the six product ids is checked on its own, and every successful consume
	        // sends its own "buySuccess".
	        Purchase purchase = inventory.getPurchase("com.heihuo.yamengdai.1");
	        if (purchase != null) {
	        	mBuyHelper.consumeAsync(purchase, mConsumeFinishedListener);
	        }
	        purchase = inventory.getPurchase("com.heihuo.yamengdai.2");
	        if (purchase != null) {
	        	mBuyHelper.consumeAsync(purchase, mConsumeFinishedListener);
	        }
	        purchase = inventory.getPurchase("com.heihuo.yamengdai.3");
	        if (purchase != null) {
	        	mBuyHelper.consumeAsync(purchase, mConsumeFinishedListener);
	        }
	        purchase = inventory.getPurchase("com.heihuo.yamengdai.4");
	        if (purchase != null) {
	        	mBuyHelper.consumeAsync(purchase, mConsumeFinishedListener);
	        }
	        purchase = inventory.getPurchase("com.heihuo.yamengdai.5");
	        if (purchase != null) {
	        	mBuyHelper.consumeAsync(purchase, mConsumeFinishedListener);
	        }
	        purchase = inventory.getPurchase("com.heihuo.yamengdai.6");
	        if (purchase != null) {
	        	mBuyHelper.consumeAsync(purchase, mConsumeFinishedListener);
	        }
	    }
	};
    
    public static void openURL (String strURL)
	{
		_Activity._openURL(strURL);
	}
	
	public void _openURL (final String strURL)
	{
		// View creation is posted to the UI thread, so the calling thread only schedules the work.
		runOnUiThread(new Runnable()
		{    
			   @Override
			   public void run()
			   {
				   // Each call creates fresh views and overwrites the fields with them.
				   m_webView = new WebView( _Activity );
					   
				   // JS Enable
				   m_webView.getSettings().setJavaScriptEnabled( true );
				   
				   m_webView.getSettings().setSupportZoom(true);          //支持缩放  
				   m_webView.getSettings().setBuiltInZoomControls(true);   //启用内置缩放装置  
					 
				   m_webView.loadUrl( strURL );
				   m_webView.requestFocus( );
					 
				   m_webView.setWebViewClient( new WebViewClient() {
					   
					   @Override
					   public boolean shouldOverrideUrlLoading( WebView view, String url ) {
						   // A URL containing "tel:" anywhere is dropped, and every other URL
						   // loads in this same WebView; returning true in both cases means the
						   // WebView never navigates by itself.
						   if( url.indexOf( "tel:" ) < 0)
						   {
							   view.loadUrl( url );
						   }
						   return true;
					   }
					   
				   } );
					 
				   m_webTopLayout = new LinearLayout( _Activity );
				   m_webTopLayout.setOrientation( LinearLayout.VERTICAL);
				   m_webTopLayout.setBackgroundColor(Color.WHITE);
				   
				   m_backButton = new Button( _Activity );
				   m_backButton.setText("CLOSE");
				   m_backButton.setTextColor(Color.BLACK);
				   m_backButton.setTextSize(14);
				   m_backButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
	   						removeWebView();
						}
					});
				   // The button is added first, so the vertical layout shows it above the page.
				   m_webTopLayout.addView( m_backButton );
				   m_webTopLayout.addView( m_webView );				   
				   m_webLayout.addView( m_webTopLayout );
				   
			   }
		   });
	}
	
	/**
	 * data is ignored; the login result arrives later through the "sdkLogin" event.
	 */
	public static void showSDKLogin(String data)
	{
		_Activity._showSDKLogin();
	}
	
	public void _showSDKLogin() {
		
		MiCommplatform.getInstance().miLogin(_Activity, new OnLoginProcessListener() {

			 @Override
			 public void finishLoginProcess(int code, MiAccountInfo info) {
				 // Success sends ret 1 with uid and session as strings, e.g. {"ret":1,
				 // "uid":"123", "session":"abc"}; the three listed error codes send ret 0 with a
				 // reason, and any other code sends nothing.
				 switch (code) {
					case 0:
						long uid = info.getUid();							//获取用户的登录后的 UID（即用户唯一标识）
						String session = info.getSessionId();				//获取登录的 SessionId
						String data = "{\"ret\":1, \"uid\":\"" + Long.toString(uid) + "\", \"session\":\"" + session + "\"}";
						customJniCall("sdkLogin", data);
						break;
					case -102:
						customJniCall("sdkLogin", "{\"ret\":0, \"reason\":\"fail\"}");
						break;
					case -12:
						customJniCall("sdkLogin", "{\"ret\":0, \"reason\":\"cancel\"}");
						break;
					case -18006:
						customJniCall("sdkLogin", "{\"ret\":0, \"reason\":\"executed\"}");
						break;
					default:
						break;
				}
			}
		});
	}
	
	public static void sdkLogout(String data)
	{
	}
	

	/**
	 * Detaches the layout before destroying the WebView and tells native code through "closeWeb".
	 * m_webView is cleared afterwards; the other fields keep their old references.
	 */
	public void removeWebView() {
	           
		// The container is detached from the frame first, so the page is off screen before its
		// views are taken apart.
		if( m_webLayout != null)
		{
			m_webLayout.removeView(m_webTopLayout);
		}
		
		if( m_webTopLayout != null)
		{
			m_webTopLayout.destroyDrawingCache();
			m_webTopLayout.removeView(m_webView);
			m_webTopLayout.removeView(m_backButton);
		}
		
		if( m_webView != null )
		{
			// destroy() runs only after the WebView has been removed from the view hierarchy.
			m_webView.destroy( );
			m_webView = null;
		}
		
		if (m_backButton != null )
		{
			m_backButton.destroyDrawingCache( );
		}
		customJniCall("closeWeb", "");
	}
	
	@Override
	/*退出webview */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key is acted on only while a page is open: it steps back through the page
	    // history, and once there is none left it closes the overlay.
	    if (keyCode == KeyEvent.KEYCODE_BACK && m_webView!=null ) {
	            if (m_webView.canGoBack()){
	            	m_webView.goBack();           //goBack()表示返回WebView的上一页面
	            }else{
	            	removeWebView();
	            }
	    }
	     
	    // Returns false in every case, so the key is reported as not handled even after it moved
	    // the page back.
	    return false;
	}
}

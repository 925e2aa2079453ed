/*
 * Connects the Lua game layer to the LF platform SDK and to the game's own account server, holding
 * login and role state in static fields. The flow runs: initSDK installs the SDK listener, an init
 * result of 1 starts loginSDK, onAuthResult passes the SDK user id and token to onLogin, and
 * onLogin posts them to "/playerAuth" and pushes the returned login key to Lua.
 * submitExtendDataExtend must run before a purchase, because getOrder reads the role and zone
 * fields it stores. A purchase goes through getOrder, which creates a signed server order, then
 * OrderTask and onGotOrder, which end in LFPay. Activity lifecycle and back-key events are
 * forwarded to LFSDK.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lf.sdk.ILFSDKListener;
import com.lf.sdk.InitResult;
import com.lf.sdk.LFSDK;
import com.lf.sdk.PayParams;
import com.lf.sdk.PayResult;
import com.lf.sdk.SDKTools;
import com.lf.sdk.UserExtraData;
import com.lf.sdk.plugin.LFAnalytics;
import com.lf.sdk.plugin.LFPay;
import com.lf.sdk.plugin.LFUser;
import com.lf.sdk.verify.UToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.minotia.yaya.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything is static except exit and isSupportExit, so all callers share one login session and
 * one current role.
 */
public class PlatformSDK {
	static String TAG = "GAME_TAG";
	/**
	 * Only ever set to false in this code, by the cancel button of the login-failure dialog.
	 */
	static boolean mShowExit = false;
	static int mUserID = 0;
	/**
	 * Set by onLogin from the SDK token and later sent as "token" in role log reports.
	 */
	private static String _token = "";
	/**
	 * Login key returned by "/playerAuth"; stays empty until a successful login, and doLoginServer
	 * sends whatever it holds.
	 */
	static String _uniqueKey = "";
	
	/**
	 * Current role fields, filled by submitExtendDataExtend and read by getOrder, reportRoleInfo
	 * and the pay parameters; they stay null until that call.
	 */
	static String mSeedId = null;
	private static String mSeedName = null;
	static String mRoleName = null;
	private static String mRoleLevel = null;
	static String mZoneId = null;
	static String mZoneName = null;
	private static int mRoleVipLevel = 1;
	private static long mRoleCreateTime = 0;
	private static long mRoleLvUpTime = 0;
	private static String _account = "";
	/**
	 * Posts a role event to "<userlogin_url>/notifyRolelog" as JSON. Only the failure is logged,
	 * and any response is ignored. Role and zone names are URL-encoded before they go into the
	 * JSON. A null name makes the encoder throw NullPointerException, which the catch below
	 * absorbs.
	 */
	private static void doLoginServer(final Activity activity,int dataType, String roleId,String roleName,
    		String roleLevel,String zoneId,String zoneName,
    		long roleCreateTime,long roleLvUpTime,int roleVipLevel){
    	try{
			JSONObject params = new JSONObject();
    		params.put("loginKey", _uniqueKey);
    		params.put("token", _token);
    		params.put("subType",String.valueOf(dataType));
	    	params.put("roleId",roleId);
	    	params.put("roleName",java.net.URLEncoder.encode(roleName));
	    	params.put("roleLevel",roleLevel);
	    	params.put("zoneId",zoneId);
	    	params.put("zoneName",java.net.URLEncoder.encode(zoneName));
	    	params.put("ctime",String.valueOf(roleCreateTime));
	    	params.put("utime",String.valueOf(roleLvUpTime));
	    	params.put("dist",activity.getString(R.string.platform_id));
	    	params.put("sku",activity.getString(R.string.app_sku));
	    	AsyncHttpClient httpClient = new AsyncHttpClient();
	    	httpClient.addHeader("Content-Type", "application/json");
	    	// StringEntity can throw UnsupportedEncodingException, which is why that catch exists.
	    	StringEntity entity = new StringEntity(params.toString());
	    	String postUrl = new StringBuilder(activity.getString(R.string.userlogin_url)).append("/notifyRolelog").toString();
	    	httpClient.post(activity,postUrl,entity,"application/json",new JsonHttpResponseHandler(){
	    		@Override
				public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
	    			Log.e(TAG,"数据上报异常");
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
				}
	    	});
    	} catch (NullPointerException ex){
    		ex.printStackTrace();
    	} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }
	/**
	 * Tells Lua to enter the waiting scene by pushing "onEnterWaiting|true".
	 */
	public static void enterWaitingScene(){
		LuaJavaBridge.pushPlatformFunc("onEnterWaiting|"+true);
	}
	/**
	 * Creates a server-side order, then starts the SDK payment. It signs the request, posts it to
	 * "/order/createOrder", and on code 200 builds PayParams that are fetched and paid through
	 * OrderTask. It reads mSeedName, mZoneId and mRoleName, so submitExtendDataExtend must have
	 * run first. The serverId argument is not used here.
	 */
	public static void getOrder(final Activity activity,String name,int money,int count,int serverId,String account) {
		try {
			JSONObject params = new JSONObject();
	    	params.put("doit","createOrder");
	    	params.put("sku",activity.getString(R.string.app_sku));
	    	params.put("distributorid",activity.getString(R.string.platform_id));
	    	params.put("uniqueKey",account);
	    	// Android's JSONObject.put with a null value removes the key. If no role was
	    	// submitted, the params.get in the signing loop then throws JSONException, and the
	    	// outer catch shows the error toast.
	    	params.put("seedname",mSeedName);
	    	params.put("serverid",mZoneId);
	    	params.put("roleName",java.net.URLEncoder.encode(mRoleName));
	    	params.put("deviceid",YileUtil.getUUID(activity));
	    	params.put("money","1");
	    	params.put("goodname",java.net.URLEncoder.encode(name));
	    	params.put("time",String.valueOf(System.currentTimeMillis()/1000));
	    	// Arrays.sort uses case-sensitive String order, so the signing order is deviceid,
	    	// distributorid, doit, goodname, money, roleName, seedname, serverid, sku, time,
	    	// uniqueKey. The server must build the string in the same order.
	    	String[] sortKeys = new String[]{"sku","distributorid","uniqueKey","seedname","serverid","deviceid","money","roleName","goodname","time","doit"};
	        Arrays.sort(sortKeys);
	        String signStr = "";
	        // Joins the pairs as "key=value" with "&" between them and none after the last. The
	        // values are the ones stored in params, so roleName and goodname are signed in their
	        // URL-encoded form.
	        for (int k = 0; k < sortKeys.length; k++) {
	        	if(k == sortKeys.length - 1){
	        		signStr += sortKeys[k]+"="+params.get(sortKeys[k]);
	        	}else {
	        		signStr +=sortKeys[k]+"="+params.get(sortKeys[k])+"&";
				}
			}
	    	String postUrl = new StringBuilder(activity.getString(R.string.userlogin_url)).append("/order/createOrder").toString();
	    	String secret = "YOUR_ORDER_SIGN_KEY";
	    	// The MD5 is taken over the secret followed directly by the joined pairs, and the
	    	// digest is sent as "ticket".
	    	signStr = secret+signStr;
	    	signStr = YileUtil.MD5(signStr);
	    	params.put("ticket",signStr);
	    	AsyncHttpClient httpClient = new AsyncHttpClient();
	    	httpClient.addHeader("Content-Type", "application/json");
	    	StringEntity entity = new StringEntity(params.toString());
	    	httpClient.post(activity,postUrl,entity,"application/json",new JsonHttpResponseHandler(){
	    		@Override
				public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
	    			Toast.makeText(activity, "创建订单失败，请尝试重新发起充值。多次未成功 请联系管理员。", Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					int code = 0;
					try {
						code = response.getInt("code");
						// The order endpoint reports success as 200, unlike "/playerAuth", which
						// uses 0. On success "message" carries the order id.
						if(code == 200){
							String orderid = response.getString("message");
							
							Log.e(TAG, "[   获取订单成功    ]");
							Log.e(TAG, "[   订单号:" + orderid + "    ]");
							Log.e(TAG, "[   吊起SDK充值界面    ]");
							
							// For example, money 6 and count 2 give a price of 1200 and the
							// description "1200元宝". This price, not the "money" field sent to the
							// server, is what the SDK is charged.
							final int unitPrice = money * count * 100;
							final String productDesc = String.valueOf(unitPrice) + "元宝";
							final PayParams ppmPay = new PayParams();
							ppmPay.setBuyNum(1);
							ppmPay.setCoinNum(100);
							String gid = String.valueOf(System.currentTimeMillis());
							ppmPay.setExtension(gid);
							ppmPay.setPrice(unitPrice);
							ppmPay.setProductId("1");
							ppmPay.setProductName("元宝");
							ppmPay.setProductDesc(productDesc);
							ppmPay.setRoleId(mSeedId);
							ppmPay.setRoleLevel(10);
							ppmPay.setRoleName(mRoleName);
							ppmPay.setServerId(mZoneId);
							ppmPay.setServerName(mZoneName);
							ppmPay.setVip("1");
							// This replaces the timestamp extension set above, so the server order
							// id is what travels with the payment.
							ppmPay.setExtension(orderid);
							LFSDK.getInstance().runOnMainThread(new Runnable() {
								
								@Override
								public void run() {
									String orderUrl = SDKTools.getMetaData(activity, "LF_ORDER_URL");
									Log.d("LFSDK","the order url is " + orderUrl);
									// AsyncTask.execute is started from the main thread here. The
									// order fetch runs in the background and onGotOrder finishes
									// the payment.
									new OrderTask(orderUrl).execute(ppmPay);
								
									LFAnalytics.getInstance().pay(unitPrice, 1);
								}
							});
						}else {
							String message = response.getString("message");
							Toast.makeText(activity, "创建订单失败:" + message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(activity, "创建订单异常,"
								+"请联系管理员  .", Toast.LENGTH_SHORT).show();
					}
				}
	    	});
		} catch (Exception e) {
			Toast.makeText(activity, "创建订单异常,"
					+"请联系管理员  .", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
    }

	
	/**
	 * Collects the app version, device and configuration values and pushes them to Lua as one
	 * message. The message is "onInit|" followed by 11 fields separated by "|": platform name,
	 * platform id, sku, OS release, manufacturer, device id, model, server URL, version name,
	 * version code and debug flag. It then starts battery and network monitoring.
	 */
	public static void init(Activity activity){
		String packageName = activity.getPackageName();
		String appName = "";
		try {
			// appName actually holds the versionName. Both lookups fall back to an empty string if
			// the package info cannot be read.
			appName = activity.getPackageManager().getPackageInfo(packageName,0).versionName;
		} catch (Exception e) {
			appName = "";
		}
		String appCode = "";
		try {
			appCode = String.valueOf(activity.getPackageManager().getPackageInfo(packageName,0).versionCode);
		} catch (Exception e) {
			appCode = "";
		}
		String appDebug = activity.getString(R.string.debug);
		String udid = YileUtil.getUUID(AppActivity.instance);
		String producUrl = activity.getString(R.string.userlogin_url);
		String sdkChannel = activity.getString(R.string.app_sku);
		String platformId= activity.getString(R.string.platform_id);
		
		LuaJavaBridge.pushPlatformFunc("onInit|"+activity.getString(R.string.platform_name)+"|"+platformId+"|"+sdkChannel+"|"+android.os.Build.VERSION.RELEASE+"|"+android.os.Build.MANUFACTURER+"|"+udid+"|"+android.os.Build.MODEL+"|"+producUrl+"|"+appName+"|"+appCode+"|"+appDebug);
		Log.d(TAG, "初始化成功");
		AppActivity.instance.monitorBatteryState();
		AppActivity.instance.monitorNetworkState();
		Log.d(TAG, "设置电池、网络状态成功");
	}
	
	/**
	 * Authenticates the SDK account with the game server at "<userlogin_url>/playerAuth", sending
	 * the locally stored serverVersion and anncVersion so the server can return newer data. On
	 * code 0 it caches the announcement and server list, stores the login key, and pushes
	 * "onLogin|key|token" to Lua. Any other code shows the server message.
	 */
	public static void onLogin(final int accountId, final String token){
		_token = token;
		final Activity activity = AppActivity.instance;
		try{
			String loginUrl = activity.getString(R.string.userlogin_url);  
			final String postUrl = new StringBuilder(loginUrl).append("/playerAuth").toString();
			JSONObject params = new JSONObject();  
			params.put("deviceOs", android.os.Build.VERSION.RELEASE);  
			params.put("deviceVender", android.os.Build.MANUFACTURER);  
			params.put("deviceId", YileUtil.getUUID(activity));  
			params.put("deviceType", android.os.Build.MODEL);  
			params.put("token", token);  
			params.put("accountId", accountId); 
			params.put("sku", activity.getString(R.string.app_sku));
			params.put("serverVersion", YileUtil.getStringForKey(activity, "serverVersion", "0")); 
			params.put("anncVersion", YileUtil.getStringForKey(activity, "anncVersion", "0"));
			params.put("dist", activity.getString(R.string.platform_id));
			params.put("versionCode",activity.getString(R.string.game_version_code));
			params.put("versionName",activity.getString(R.string.game_version_name));
			
			AsyncHttpClient httpClient = new AsyncHttpClient();  
			httpClient.addHeader("Content-Type", "application/json");  
			StringEntity entity = new StringEntity(params.toString());  
			httpClient.post(activity, postUrl, entity, "application/json", new JsonHttpResponseHandler(){  
				@Override  
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {  
					super.onSuccess(statusCode, headers, response);  
					try {
						int code = response.getInt("code");
						Log.d("LFSDK", "onlogin onSuccessResult:" + code);
						if(code == 0){
							JSONObject data = response.optJSONObject("data");
							JSONObject annc = null;
							// isNull is checked before optJSONObject so a missing or JSON-null
							// "anncInfo" is skipped. If "data" itself is absent, the
							// NullPointerException catch below handles it.
							if(!data.isNull("anncInfo")){
								annc = data.optJSONObject("anncInfo");
							}
							if(annc != null){
								String version = annc.optString("version");
								String anncStr = annc.optString("annc");
								// The new announcement version is saved before annc.json is
								// written. If the write fails, the next login still reports the
								// newer version.
								YileUtil.setStringForKey(activity, "anncVersion", version);
								FileOutputStream outputFile = activity.openFileOutput("annc.json",AppActivity.MODE_PRIVATE);
								outputFile.write(anncStr.getBytes());
								outputFile.close();
							}
							JSONObject serverInfo = null;
							if(!data.isNull("serverInfo")){
								serverInfo = data.optJSONObject("serverInfo");
							}
							if(serverInfo != null){
								//区服信息
								String version = serverInfo.optString("version");
								JSONArray servers = serverInfo.optJSONArray("servers");
								// Only the "servers" array is written to serverList.json. The
								// "version" read above is not stored, so serverVersion keeps the
								// value already in local storage.
								FileOutputStream outputFile = activity.openFileOutput("serverList.json",AppActivity.MODE_PRIVATE);
								String serverList = servers.toString();
								outputFile.write(serverList.getBytes());
								outputFile.close();
							}
							JSONObject player = data.optJSONObject("player");
							String player_loginKey = player.optString("loginKey");
							String player_token = player.optString("token");
							_uniqueKey = player_loginKey;
							// Lua is notified only when a non-empty login key came back, but
							// _uniqueKey is overwritten even when it is empty.
							if(player_loginKey.length() > 0){
								LuaJavaBridge.pushPlatformFunc("onLogin|" + player_loginKey + "|"+player_token);
							}
						}else{
							Toast.makeText(activity,response.getString("message"),Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);  
						builder.setTitle("提示");  
						builder.setMessage("登录验证失败");  
						builder.setPositiveButton("确认",  
								new DialogInterface.OnClickListener() {  
							public void onClick(DialogInterface dialog,  
									int which) {  
								System.exit(0);
							}  
						});
						builder.setNegativeButton("取消",  
								new DialogInterface.OnClickListener() {  
							public void onClick(DialogInterface dialog,  
									int which) {  
								mShowExit = false;
							}  
						});  
						builder.setCancelable(true);  
						builder.show();  
						e.printStackTrace();
					}catch (FileNotFoundException ex) {
						Log.e(TAG, "文件未找到");
						Log.e(TAG, "文件未找到");
						Log.e(TAG, "文件未找到");
						ex.printStackTrace();
					} catch (IOException e) {
						Log.e(TAG, "文件写入出错");
						Log.e(TAG, "文件写入出错");
						Log.e(TAG, "文件写入出错");
						e.printStackTrace();
					}catch (NullPointerException e) {
						Log.e(TAG, "出现了空对象");
						Log.e(TAG, "出现了空对象");
						Log.e(TAG, "出现了空对象");
					}
				}  
				@Override  
				public void onFailure(int statusCode, Header[] headers,  
						Throwable throwable, JSONObject errorResponse) {  
					super.onFailure(statusCode, headers, throwable, errorResponse);  
					
					// Any HTTP or parse failure of the auth request offers a single confirm button
					// that ends the process.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);  
					builder.setTitle("提示");  
					builder.setMessage("登录验证出现异常，请联系管理员。");  
					builder.setPositiveButton("确认",  
							new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialog,  
								int which) {  
							System.exit(0);
						}  
					});  
					builder.setCancelable(true);  
					builder.show();  
					Log.d(TAG, "failure"+statusCode);
				}  
	
			});  
		} catch (JSONException e) {  
			e.printStackTrace();  
		} catch (UnsupportedEncodingException e) {  
			e.printStackTrace();  
		}  
	}
	/**
	 * Logs out and then starts a fresh SDK login. The login is posted to the UI thread, so it runs
	 * after the logout call returns.
	 */
	public static void reloginSDK(Activity activity){
		logoutSDK(activity);
		loginSDK(activity);
	}
	
	public static void loginSDK(final Activity activity){
		if(activity != null){
			activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
						LFUser.getInstance().login();
				}
			});
		}
	}
	
	public static void logoutSDK(Activity activity){
		LFUser.getInstance().logout();
	}
	
	/**
	 * Stores the current role for later orders and reports, then maps the game's event type to the
	 * SDK's extra data type. The mapping is 1→1, 2→3, 3→2, 4→4 and 5→3; only type 5 also posts to
	 * the role log server. Other values only update the stored fields.
	 */
	public static void submitExtendDataExtend(Activity activity,int dataType, String seedId, String roleId,String roleName,
    		String roleLevel,String zoneId,String zoneName,
    		long roleCreateTime,long roleLvUpTime,int roleVipLevel){
		
		// The + "" turns a null argument into the text "null". Note that mSeedName is taken from
		// roleId, while the SDK role id is seedId.
		PlatformSDK.mSeedId = seedId + "";
		PlatformSDK.mSeedName = roleId + "";
		PlatformSDK.mRoleName = roleName + "";
		PlatformSDK.mRoleLevel = roleLevel;
		PlatformSDK.mZoneId = zoneId;
		PlatformSDK.mZoneName = zoneName;
		PlatformSDK.mRoleCreateTime = roleCreateTime;
		PlatformSDK.mRoleLvUpTime = roleLvUpTime;
		PlatformSDK.mRoleVipLevel = roleVipLevel;
		// Map the game's event type to the SDK's extra data type
		switch (dataType) {
			case 1:
				reportRoleInfo(1);
				break;
			case 2:
				reportRoleInfo(3);
				break;
			case 3:
				reportRoleInfo(2);
				break;
			case 4:
				reportRoleInfo(4);
				break;
			case 5:
				reportRoleInfo(3);
				doLoginServer(activity,dataType,roleId,roleName,roleLevel,zoneId,zoneName,
						roleCreateTime,roleLvUpTime,roleVipLevel);
				break;
			default:
				break;
			}
	}
	/**
	 * Builds a UserExtraData from the stored role fields with fixed money, party and power values.
	 * The create time is narrowed to int, so values above 2147483647, such as millisecond
	 * timestamps, wrap.
	 */
	private static void reportRoleInfo(int type) {
		UserExtraData extraData = new UserExtraData();
		extraData.setDataType(type);
		extraData.setRoleID(PlatformSDK.mSeedId);
		extraData.setRoleName(PlatformSDK.mRoleName);
		extraData.setRoleLevel(PlatformSDK.mRoleLevel);
		extraData.setServerID(PlatformSDK.mZoneId);
		extraData.setServerName(PlatformSDK.mZoneName);
		extraData.setMoneyNum(100);
		extraData.setVipLevel(PlatformSDK.mRoleVipLevel);
		extraData.setPartyName("party");
		extraData.setRoleCreateTime((int)PlatformSDK.mRoleCreateTime);
		extraData.setRolePower(100);

		LFUser.getInstance().submitExtraData(extraData);
	}
	public static void payForVcoin(Activity activity,String name,int money,int count,int serverId,String account){
		getOrder(activity,name,money,count,serverId,account);
	}
	
	/**
	 * Both arguments are ignored; this runs the same path as the back key.
	 */
	public static void showExit(Activity activity, boolean bool){
		onBackPressed();
	}
	public static void switchToolBar(Activity activity, boolean bool){
		
	}
	/**
	 * Registers the listener before init and onCreate, so SDK callbacks fired during init are
	 * already handled.
	 */
	public static void initSDK(Activity activity){
		LFSDK.getInstance().setSDKListener(new ILFSDKListener(){

			// Intentionally empty; role data is reported via submitExtendDataExtend
			private void reportRoleInfo(int type) {
			}

			@Override
			public void onExit(String result) {
				System.err.println(result);
			}

			@Override
			public void onInitResult(InitResult result) {
			}

	
			@Override
			public void onLoginResult(final String result) {
				Log.d("LFSDK", "The sdk login result is " + result);
				AppActivity.instance.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(AppActivity.instance, "SDK 登录成功",Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onLogout() {

				if(LFUser.getInstance().isSupport("logout")){
					LFSDK.getInstance().runOnMainThread(new Runnable() {
						
						@Override
						public void run() {
							LFUser.getInstance().logout();
							Toast.makeText(AppActivity.instance, "个人中心退出帐号成功",Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			@Override
			public void onPayResult(final PayResult result) {
				AppActivity.instance.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(AppActivity.instance, "支付成功,商品:" + result.getProductID(),Toast.LENGTH_SHORT).show();
						
					}
				});
			}
			
			// retCode is captured by the Runnable, which is allowed because it is never
			// reassigned. Code 1 continues the startup chain by opening the SDK login.
			@Override
			public void onResult(int retCode, final String msg) {
				
					LFSDK.getInstance().runOnMainThread(new Runnable() {
						
						@Override
						public void run() {
								Log.d("LFSDK", "onResult:" + msg);
								// 1/2: init result, 5: login failed, 8: logout, 23/24: share result
								switch(retCode){
								case 1:
									Toast.makeText(AppActivity.instance, "初始化成功",Toast.LENGTH_SHORT).show();
									loginSDK(AppActivity.instance);
									break;
								case 2:
									Toast.makeText(AppActivity.instance, "初始化失败",Toast.LENGTH_SHORT).show();
									break;
								case 5:
									Toast.makeText(AppActivity.instance, "登录失败",Toast.LENGTH_SHORT).show();
									break;
								case 8:
									LFAnalytics.getInstance().logout();					
									break;
								case 23:
									Toast.makeText(AppActivity.instance, "分享成功",Toast.LENGTH_SHORT).show();
									break;
								case 24:
									Toast.makeText(AppActivity.instance, "分享失败",Toast.LENGTH_SHORT).show();
									break;
								default:
									Toast.makeText(AppActivity.instance, msg,Toast.LENGTH_SHORT).show();
								}
						}
					});
				
			}


			@Override
			public void onSwitchAccount() {
				
			}

			@Override
			public void onSwitchAccount(String old_token) {
				AppActivity.instance.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(AppActivity.instance, "切换帐号并登录成功",Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onAuthResult(final UToken token) {
				// Inside this listener, reportRoleInfo resolves to the empty method declared above
				// rather than PlatformSDK.reportRoleInfo, so these calls send nothing to the SDK.
				reportRoleInfo(2);
				AppActivity.instance.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {

						// Only a successful token is forwarded to onLogin, which is where the
						// game-server session begins.
						if(token.isSuc()){

							mUserID = token.getUserID();
							PlatformSDK.onLogin(token.getUserID(), token.getToken());
						}else{
							Toast.makeText(AppActivity.instance, "获取Token失败",Toast.LENGTH_SHORT).show();
						}
					}

				});
				reportRoleInfo(3);
			}
		});
		LFSDK.getInstance().init(AppActivity.instance);
		LFSDK.getInstance().onCreate();
	}
	
	/**
	 * These lifecycle methods forward to LFSDK and should be called from the matching Activity
	 * callbacks.
	 */
	public static void onPause(){
		LFSDK.getInstance().onPause();	
	}

	public static void onResume(){
		LFSDK.getInstance().onResume();	
	} 
	

	public static void onStop(){
		LFSDK.getInstance().onStop();
	}  
	
	public static void onDestroy(){
		LFSDK.getInstance().onDestroy();
	}
	
	public static void onStart(){
		LFSDK.getInstance().onStart();
	}
	
	public static void onRestart(){
		LFSDK.getInstance().onRestart();
	}
	
	public static void onNewIntent(Intent intent){
		LFSDK.getInstance().onNewIntent(intent);
	}
	
	/**
	 * Returns true for every key without forwarding to the SDK, so the event counts as consumed.
	 */
	public static boolean onKeyDown(int keyCode,KeyEvent event){
		return true;
	}
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		LFSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The SDK sees the back press first. If it supports "exit", it runs its own exit flow;
	 * otherwise the activity is finished and the process is killed.
	 */
	public static void onBackPressed(){
		LFSDK.getInstance().onBackPressed();
		if(LFUser.getInstance().isSupport("exit")){
			LFUser.getInstance().exit();				
		}else{
			AppActivity.instance.finish();
			System.exit(0);
		}
	
	}
	
	/**
	 * Uses the SDK exit when it is supported. Otherwise it shows a confirm dialog whose positive
	 * button only closes it, while the neutral button finishes the activity and ends the process.
	 */
	public void exit(){
		if(LFUser.getInstance().isSupport("exit")){
			LFSDK.getInstance().runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					LFUser.getInstance().exit();
				}
			});
		} else{
			
			AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.instance);
			builder.setTitle("退出确认");
			builder.setMessage("现在还早，要不要再玩一会？");
			builder.setCancelable(true);
			builder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppActivity.instance.finish();
					System.exit(0);
				}
			});
			builder.show();
			
			
		}
	}
	
	public boolean isSupportExit(){
		return LFUser.getInstance().isSupport("exit");		
	}


	/**
	 * Fetches the LF order on a background thread and hands it to onGotOrder on the UI thread. It
	 * takes exactly one PayParams, reads only params[0], and keeps it in a field so onPostExecute
	 * can pass it on.
	 */
	public static class OrderTask extends AsyncTask<PayParams, Void, LFOrder> {

		private String url = null;
		private PayParams payParams;

		public OrderTask(String url) {
			this.url = url;
		}

		@Override
		protected LFOrder doInBackground(PayParams... params) {
			this.payParams = params[0];
			return LFOrderUtils.getOrder(url, payParams);
		}

		@Override
		protected void onPostExecute(LFOrder result) {
			PlatformSDK.onGotOrder(payParams,result);
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * Completes the payment on the SDK main thread. A null order is replaced by one whose id is
	 * the current time in milliseconds and whose extension is empty. The order id and extension
	 * are copied into the PayParams before LFPay.pay, replacing the server order id set in
	 * getOrder.
	 */
	public static void onGotOrder(final PayParams ppmPay,final LFOrder order) {

		Log.e("UniSDK", "Get Order Success");
		LFSDK.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				LFOrder retOrder = order;
				if(order == null){
					retOrder = new LFOrder(String.valueOf(System.currentTimeMillis()), "");
					Toast.makeText(AppActivity.instance, "获取订单号失败，随机生成测试订单号", Toast.LENGTH_SHORT).show();
				}
				if(retOrder != null){
					Toast.makeText(AppActivity.instance, "订单号:" + retOrder.getOrder(), Toast.LENGTH_LONG).show();
					ppmPay.setOrderID(retOrder.getOrder());
					ppmPay.setExtension(retOrder.getExtension());
				}
				LFPay.getInstance().pay(ppmPay);

			}
		});
	}

}

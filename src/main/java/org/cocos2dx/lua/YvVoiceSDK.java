/*
 * Connects the Lua game scripts to the YunvaImSdk voice service. It binds a user, records voice
 * clips, sends finished clips to speech recognition and plays clips by URL, and it reports results
 * to Lua through LuaJavaBridge.pushPlatformFunc as pipe-separated strings. loginYvSDK stores the
 * activity and SDK instance and then calls initYvSDK, which initializes the SDK and registers
 * event listeners. SDK responses passed to handleMsgRecordStopResp are posted to myHandler, which
 * turns a finished recording into a recognition request and a recognition result into
 * onSendYvVoice. All state is static and shared between calls, and playAudioRecord uses yunvaImSdk
 * without a null check, so loginYvSDK has to run first.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.yaya.gson.Gson;
import com.yunva.im.sdk.lib.YvLoginInit;
import com.yunva.im.sdk.lib.core.YunvaImSdk;
import com.yunva.im.sdk.lib.event.MessageEventSource;
import com.yunva.im.sdk.lib.event.RespInfo;
import com.yunva.im.sdk.lib.model.login.ImThirdLoginResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioPlayResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecognizeResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecordResp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class YvVoiceSDK
{
	/**
	 * Also used as the tag inside RecognizeBean; the 102409 case forwards only results whose tag
	 * equals this value.
	 */
	public static final String TAG = "GAME_TAG";

	/**
	 * The only channel put into channelList, which is passed to Binding at login.
	 */
	public static final String channel_guild_wildcard = "0x002";

	private static final boolean isTest = false; // 正式 - false

	public static final String yvappid = "YOUR_YVAPPID";

	public static final String path = Environment.getExternalStorageDirectory()
			.toString() + "/qiyou_yv_lite";
	public static final String voice_path = path + "/voice";
	
	private static AppActivity mActivity;

	// 音频 管理对象
	private static YunvaImSdk yunvaImSdk;

	/**
	 * Filled by initYvSDK; appVersion is used only in the init log line.
	 */
	private static String appVersion;
	private static String mServicesId;
	private static List<String> channelList;

	private static String mNickname = "";
	private static String mUid = "";

	/**
	 * Saves the channel in mChannel so the later onSendYvVoice callback can report it, then stops
	 * any playback or recording before starting a new recording tagged "lite".
	 */
	public static void startAudioRecord(int channel)
	{
		mChannel = channel;
		 
		YileUtil.muteAudioFocus(mActivity,true);
		
		isMaxDuration = false;
		if (yunvaImSdk != null)
		{
			yunvaImSdk.stopPlayAudio();

			yunvaImSdk.stopAudioRecord();

			String ext = "lite";
			// The "lite" ext is checked in the 102402 case so that recordings started elsewhere
			// are ignored; a false result is reported to the user as missing record permission.
			boolean result = yunvaImSdk.startAudioRecord("", // USER_ID
					ext, (byte) 0);

			Log.e(TAG, result + "  startAudioRecord++++++++++++++++++");
			if (!result)
			{
				Toast.makeText(mActivity, "请开启系统录音权限！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Clears isCancelRecord so the resulting 102402 record event is processed and sent on to
	 * recognition.
	 */
	public static void stopAudioRecord()
	{
		isCancelRecord = false;

		if (!isMaxDuration)
		{
			isMaxDuration = false;

			if (yunvaImSdk != null)
			{
				yunvaImSdk.stopAudioRecord();
			}
			Log.e(TAG, "  stopAudioRecord===================");
		}
	}

	private static boolean isMaxDuration = false;
	private static boolean isCancelRecord = false;

	/**
	 * Setting isCancelRecord makes the 102402 case drop the finished recording, so nothing reaches
	 * Lua.
	 */
	public static void cancelAudioRecord()
	{
		isCancelRecord = true;
		isMaxDuration = false;
		if (yunvaImSdk != null)
		{
			yunvaImSdk.stopAudioRecord();
		}
		Log.e(TAG, "  cancelAudioRecord===================");
	}

	private static String lastPath = "";
	/**
	 * Together with lastPath, lets a second tap on the same clip act as a stop; it is set when a
	 * clip starts playing and cleared when its playback completes.
	 */
	private static boolean isPlayingVoice = false; // 是否正在播放音频

	public static void playAudioRecord(String toPath)
	{
		
		// Every call stops current playback first, so tapping a different clip replaces the one
		// playing.
		yunvaImSdk.stopPlayAudio();

		// Trace: tapping clip A goes to the else branch, plays A and sets lastPath to A. A second
		// tap on A while it plays only stops it and sends onFinishPlay; once A has finished, a tap
		// plays it again.
		if (lastPath.equals(toPath))
		{
			if (isPlayingVoice)
			{ // 这是正在播放中的语音

				isPlayingVoice = false;
				Log.e(TAG, "old is Playing ....");
				YileUtil.muteAudioFocus(mActivity,false);

				LuaJavaBridge.pushPlatformFunc("onFinishPlay");

			} else
			{ // 新语音 播放

				String ext = "";
				boolean result;

				YileUtil.muteAudioFocus(mActivity,true);
				// isTest is a constant false, so the URL branch below is the one taken.
				if (isTest)
				{ // 测试存在本地语音文件
					result = yunvaImSdk.playAudio(ext, toPath,
							"local");
					if (!result)
					{
						Toast.makeText(mActivity, "语音文件已不存在！" + toPath,
								Toast.LENGTH_SHORT).show();
						YileUtil.muteAudioFocus(mActivity,false);
					}
				} else
				{
					String voiceFullPath = voice_path+YileUtil.getNewFileNameByUrl(toPath) + ".amr";
					if (yunvaImSdk.isCacheFileExist(toPath))
					{ // 已存在缓存文件直接点播

						isPlayingVoice = true;
					} else
					{
						// The network is checked only when the clip is not cached; offline
						// playback of cached clips still works.
						if (!YileUtil.checkNetState(mActivity))
						{
							Toast.makeText(mActivity, "当前无网络，请检查网络设置！",
									Toast.LENGTH_SHORT).show();
							YileUtil.muteAudioFocus(mActivity,false);
							LuaJavaBridge.pushPlatformFunc("onFinishPlay");
							return;
						}
					}

					Log.e(TAG, "第二次点 voiceUrl: " + toPath + ", fullPath:"
							+ (voiceFullPath) + "...");
					result = yunvaImSdk.playAudio(toPath,
							ext, "");
				}

				lastPath = toPath;
			}

		} else
		{
			// 第一次点某音频 ...

			YileUtil.muteAudioFocus(mActivity,true);

			String ext = "";
			boolean result;
			if (isTest)
			{ // 测试存在本地语音文件
				result = yunvaImSdk.playAudio(ext, toPath,
						"local");
				if (!result)
				{
					Toast.makeText(mActivity, "语音文件已不存在！",
							Toast.LENGTH_SHORT).show();
					YileUtil.muteAudioFocus(mActivity,false);
				}
			} else
			{

				// Same rule as the repeat-tap path: going offline aborts only when no cached copy
				// exists, and Lua still gets onFinishPlay so its UI can reset.
				if (!yunvaImSdk.isCacheFileExist(toPath)
						&& !YileUtil.checkNetState(mActivity))
				{
					Toast.makeText(mActivity, "当前无网络，请检查网络设置！",
							Toast.LENGTH_SHORT).show();
					YileUtil.muteAudioFocus(mActivity,false);
					LuaJavaBridge.pushPlatformFunc("onFinishPlay");
					return;
				}

				isPlayingVoice = true;
				Log.e(TAG, "第一次点 voiceUrl:" + toPath + ", filePath:"
						+ (voice_path+YileUtil.getNewFileNameByUrl(toPath)) + ".amr");

				result = yunvaImSdk.playAudio(toPath,
						ext, "");
			}

			lastPath = toPath;
		}
	}

	public static void addYvVoiceListener()
	{
		// 注册 SDK 事件监听
		MessageEventSource.getSingleton().addLinstener(
				69635, mActivity);
		MessageEventSource.getSingleton().addLinstener(
				69651, mActivity);

		MessageEventSource.getSingleton().addLinstener(
				102402, mActivity);
		MessageEventSource.getSingleton().addLinstener(
				102404, mActivity);

		MessageEventSource.getSingleton().addLinstener(
				69654, mActivity);
		MessageEventSource.getSingleton().addLinstener(
				102409, mActivity);

	}

	/**
	 * Fills the caller's Message with the code, body and result code and posts it to myHandler, so
	 * the switch below runs on the handler's thread.
	 */
	public static void handleMsgRecordStopResp(int msgType, RespInfo respInfo,
			Message msg)
	{
		msg.what = msgType;
		msg.obj = respInfo.getResultBody();
		msg.arg1 = respInfo.getResultCode();

		myHandler.sendMessage(msg);
	}

	/**
	 * tempTime and picPath carry the recording's data from the 102402 event to the later 102409
	 * recognition event.
	 */
	private static int tempTime = 0; // 识别成功后用上
	private static String picPath = "";
	/**
	 * Defaults to 2 until startAudioRecord sets it.
	 */
	private static int mChannel = 2;

	/**
	 * Serialized by Gson into the user JSON passed to Binding.
	 */
	public static class TtInfo
	{
		String uid;
		String nickname;
	}

	/**
	 * 处理登陆结果
	 * 
	 */
	public static void handleMsgThirdLoginResp(final RespInfo respInfo)
	{
		// The body is cast before the code is checked because its describe text is needed for the
		// failure toast.
		final ImThirdLoginResp thirdUser = (ImThirdLoginResp) respInfo
				.getResultBody();
		if (respInfo.getResultCode() == 0)
		{
			Log.e("GAME_TAG", "Login Success!! " + thirdUser.getOpenId()
					+ ", nickname:" + thirdUser.getThirdUserName()
					+ ", account:" + thirdUser.getThirdUserId());
		} else
		{ // 登录失败
			// The toast is posted through runOnUiThread because this method may be called off the
			// UI thread.
			mActivity.runOnUiThread(new Runnable() {
				public void run()
				{
					Toast.makeText(mActivity.getApplicationContext(),
									"语音登录失败,"
											+ thirdUser.getDescribe(),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private static Handler myHandler = new Handler() {
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 102402:
				ImAudioRecordResp record = (ImAudioRecordResp) msg.obj;

				if (record.getExt().equals("lite") && !isCancelRecord)
				{ // 防止被其它开启的录音覆盖

					// A recording with time below 1000 skips recognition; for example time 800 on
					// channel 2 sends "onSendYvVoice|novoice|novoice|800|2".
					if (record.getTime() >= 1000)
					{
						Log.e(TAG, record.getExt() + ",path:  " + record.getStrfilepath() + ", time:" + record.getTime());
						tempTime = record.getTime();
						picPath = record.getStrfilepath();
						yunvaImSdk.setSpeech_language(1, 0); // int language,
																// int dialect

						RecognizeBean recogBean = new RecognizeBean(TAG, record.getStrfilepath());
						Gson gson = new Gson();
						String ext2 = gson.toJson(recogBean);

						// 语音识别
						Log.e(TAG, "开始语音识别," + record.getStrfilepath() +",ext:"+ ext2);
						yunvaImSdk.startAudioRecognizeAndReturnUrl(
								record.getStrfilepath(), ext2);
					} else
					{
						LuaJavaBridge.pushPlatformFunc("onSendYvVoice|novoice|novoice|"+record.getTime() + "|" + mChannel);
					}
				}
				break;

			case 102404:
				// 语音播放完成
				isPlayingVoice = false;
				YileUtil.muteAudioFocus(mActivity,false);
				ImAudioPlayResp play = (ImAudioPlayResp) msg.obj;
				// Reports the SDK's result and description for playback completion as
				// "onFinishPlay|result|describe".
				LuaJavaBridge.pushPlatformFunc("onFinishPlay|"+play.getResult()+"|"+play.getDescribe());

				break;

			case 102409:
				ImAudioRecognizeResp resRecognize = (ImAudioRecognizeResp) msg.obj;

				RecognizeBean recogBean = new Gson().fromJson(
						resRecognize.getExt(), RecognizeBean.class);
				Log.e(TAG, "语音识别返回：" + recogBean.getTag() + ",path:" + recogBean.getExt() 
						+ ",picPath:" + picPath+",getUrl:"+resRecognize.getUrl());
				
				if (recogBean.getTag().equals(TAG))
				{
					// When arg1 is nonzero, "……" stands in for the text, but the URL is still sent
					// so the clip remains playable.
					String msgs = "……";
					String voiceUrl = resRecognize.getUrl();
					if (msg.arg1 == 0)
					{ // 成功，有文字识别内容

						msgs = resRecognize.getResultInfo();
						Log.e(TAG, "语音识别成功！msg:" + msgs + ",url:"+voiceUrl + ",channel:"+ mChannel);
					}
					LuaJavaBridge.pushPlatformFunc("onSendYvVoice|"+voiceUrl+"|"+msgs+"|"+tempTime + "|" + mChannel);

				}
				break;
			}
		}

	};

	public static boolean createVoiceFolder()
	{
		File folder = new File(voice_path);
		// Returns true if the folder exists or mkdirs succeeds; init ignores the result.
		return folder.exists() || folder.mkdirs();
	}

	public static String getVoiceFolder(Activity mContext)
	{
		if (YileUtil.hasSdcard())
		{
			return voice_path;
		} else
		{

			// Without an sdcard, falls back to the app's internal files directory, and this path
			// ends with a separator.
			return mContext.getApplicationContext().getFilesDir()
					.getAbsolutePath()
					+ File.separator + "voice" + File.separator;
		}
	}

	/**
	 * 初始化SDK
	 */
	public static void initYvSDK()
	{
		PackageManager manager = mActivity.getPackageManager();
		try
		{
			// If the package lookup fails, appVersion stays null and init continues.
			PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		createVoiceFolder();

		// Default id, overwritten by loginYvSDK when all arguments are non-empty.
		mServicesId = "1";

		channelList = new ArrayList<String>();
		channelList.add(channel_guild_wildcard); // 公会

		// 易娱登录;
		YvLoginInit.context = mActivity;

		YvLoginInit.initApplicationOnCreate(mActivity.getApplication(), yvappid);

		String path = getVoiceFolder(mActivity);
		
		YunvaImSdk.getInstance().init(
				mActivity, // Context context
				yvappid, // String appid
				path, // String path
				false, // boolean isLog
				isTest); // boolean isTest

		Log.e(TAG, "-------->>> initYvSDK(), path: " + path + ", appid:" + yvappid + ", appver:" + appVersion + ", isTest:" + isTest);
		addYvVoiceListener();
	}

	/**
	 * 登录语音
	 */
	public static void loginYvSDK(Activity ctx,String servicesId , String nickname , String uid )
	{
		// The cast requires the activity to be an AppActivity and throws ClassCastException
		// otherwise.
		mActivity = (AppActivity)ctx;
		yunvaImSdk = YunvaImSdk.getInstance(); 
		
		if (!YileUtil.checkNetState(mActivity))
		{
			Toast.makeText(mActivity, "网络不可用!", Toast.LENGTH_SHORT).show();
		} else
		{
			// 初始化语音
			initYvSDK();

			if (TextUtils.isEmpty(servicesId) || TextUtils.isEmpty(nickname) || TextUtils.isEmpty(uid)){
				Toast.makeText(mActivity, "绑定语音用户为空!", Toast.LENGTH_SHORT).show();
				return;
			}

			mServicesId = servicesId;
			mNickname = nickname;
			mUid = uid;
			
			// 设置用户信息
 			TtInfo myTeInfo = new TtInfo();
			myTeInfo.uid = mUid;
			myTeInfo.nickname = mNickname;

			String infoJson = new Gson().toJson(myTeInfo);

			// Binds with the user JSON, the service id and the single-channel list built in
			// initYvSDK.
			yunvaImSdk.Binding(infoJson, mServicesId, channelList);

			// 设置录音最长时间
			yunvaImSdk.setRecordMaxDuration(60, false); 
 
		}
	 
	}

	/**
	 * Releases the SDK after clearing its cache, while logoutYvSDK below only logs out and keeps
	 * the instance.
	 */
	public static void removeYvVoiceListener()
	{
		// 释放监听
		MessageEventSource.getSingleton().removeLinstener(mActivity);
		if (yunvaImSdk != null)
		{
			yunvaImSdk.clearCache();
			yunvaImSdk.release();
		}

	}

	public static void logoutYvSDK()
	{
		MessageEventSource.getSingleton().removeLinstener(mActivity);

		if (yunvaImSdk != null)
		{
			yunvaImSdk.clearCache();
			yunvaImSdk.logout();
		}
	}
}

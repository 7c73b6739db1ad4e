/*
 * Reads the app's manifest metadata and derives the advertising channel id from it. Most getters
 * go through getMetaDataString, which drops each value's first character, while getMetaData
 * returns values unchanged. getAdId tries, in order, a saved override, a process-wide cache, a
 * channel read by reflection from the ad SDK the metadata names, and finally the SW_ADID entry.
 */
package com.alrerix.xiaomi.activation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * AdID
 */
public class SwAdIdUtil {

	/** 记录当前渠道号 **/
	private static String currentAdId = "";

	/**
	 * 获取元数据
	 */
	public static String getMetaData(Context context, String key) {

		// Returns the value's toString unchanged, so numbers and booleans come back as text; a
		// missing package entry or key gives an empty string.
		ApplicationInfo info;
		try {
			info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			info = null;
		}

		if (info == null) {
			return "";
		}

		Object value = info.metaData.get(key);
		if (value == null) {
			return "";
		}

		return value.toString();
	}
	
	/**
	 * 获取当前AdId
	 */
	public static String getAdId(final Context context) {     
		// A non-empty ChangeAdid preference takes priority over everything, including the cache,
		// and is never cached itself.
		String changeAdid = PrefsStore.getString(context, "ChangeAdid");
		if (!TextUtils.isEmpty(changeAdid)) {
			Log.i("debug-test", "changeAdid: changeAdid -> " + changeAdid);
			return changeAdid;
		}

		// 如果当前的值不为空的话，就直接返回
		if (!TextUtils.isEmpty(currentAdId)) {
			// Once a non-empty id has been computed it stays in the static field, so later calls
			// in this process skip reflection and metadata reads.
			Log.i("debug-test", "1 getSwAdId: currentAdidValue -> " + currentAdId);
			return currentAdId;
		}
		
		String swAdSdkName = getAdSdkName(context);
		if (!TextUtils.isEmpty(swAdSdkName)) {
			// 头条处理方式
			if ("SWTouTiaoActionSDK".equals(swAdSdkName)) {
				// Calls the static getChannel(Context) by reflection; if the class or method is
				// absent, the exception is printed and currentAdId is left as it was.
				try {
					// 利用反射，去获取头条代码中的渠道号
					Class<?> humeSdkClass = Class.forName("com.bytedance.hume.readapk.HumeSDK");
					Method getChannelMethod = humeSdkClass.getDeclaredMethod("getChannel", Context.class);
					Object invokeData= getChannelMethod.invoke(null, context);
					if (invokeData != null) {
						String channel = (String)invokeData;
						// The value bytedance_hume counts as no channel, which leaves the SW_ADID
						// fallback at the end.
						if (!"bytedance_hume".equals(channel)) {
							currentAdId = channel;
							Log.i("debug-test", "getSwAdId: getChannel -> " + currentAdId);
							// For platform cycps (any case), the channel itself is looked up as a
							// raw metadata key, and a non-empty match is returned at once. Without
							// a match, ab_1 is replaced by SW_ADID while ab is returned as is. On
							// other platforms the channel falls through and is returned.
							if ("cycps".equalsIgnoreCase(getPlatform(context))) {
								String cyChannelJson = getMetaData(context, currentAdId);
								if (!TextUtils.isEmpty(cyChannelJson)) {
									Log.i("cycps", "cyChannelJson -> " + cyChannelJson);
									currentAdId = cyChannelJson;
									Log.i("cycps", "currentAdidValue -> " + currentAdId);
									return currentAdId;
								} else {
									Log.i("cycps", "配置文件没有匹配的值 ： -> " + currentAdId);
								}
								if (currentAdId.contains("_")) {
									currentAdId = SwAdIdUtil.getMetaDataString(context, "SW_ADID");
									Log.i("cycps", "头条的值带有_，返回包的adid ： -> " + currentAdId);
								} else {
									Log.i("cycps", "头条的值没有带_，返回头条SDK拿到的channel ： -> " + currentAdId);
									if (!TextUtils.isEmpty(currentAdId)) {
										return currentAdId;
									}
								}
								Log.i("cycps", "配置文件没有匹配的值 ： -> " + currentAdId);
							} 
						}
					}
				} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			
			// GDT处理方式
			if ("SWGDTActionSDK".equals(swAdSdkName)) {
				// GDT and Kuaishou use the same reflective read but catch every exception. The
				// three name checks are exclusive, so at most one branch runs.
				try {
					// 利用反射，去获取广点通代码中的渠道号
					Class<?> channelReaderUtilClz = Class.forName("com.tencent.vasdolly.helper.ChannelReaderUtil");
					Method getChannelMethod = channelReaderUtilClz.getDeclaredMethod("getChannel", Context.class);
					Object invokeData= getChannelMethod.invoke(null, context);
					if (invokeData != null) {
						currentAdId = (String)invokeData;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// KuaiShou处理方式
			if ("SWKuaiShouActionSDK".equals(swAdSdkName)) {
				try {
					// 利用反射，去获取快手代码中的渠道号
					Class<?> turboHelperClz = Class.forName("com.kwai.monitor.payload.TurboHelper");
					Method getChannelMethod = turboHelperClz.getDeclaredMethod("getChannel", Context.class);
					Object invokeData= getChannelMethod.invoke(null, context);
					if (invokeData != null) {
						currentAdId = (String)invokeData;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// 没有获取到第三方的渠道号的时候将AndroidManifest配置的渠道号作为adid
		if (TextUtils.isEmpty(currentAdId)) {
			// getMetaDataString can return null here; a null id is returned but fails the cache
			// check, so the next call computes it again.
			currentAdId = getMetaDataString(context, "SW_ADID");
		}
		
		Log.i("debug-test", "2 getSwAdId: currentAdidValue -> " + currentAdId);
		return currentAdId;
	}
	
	/**
	 * 获取platform
	 */
	public static String getPlatform(Context ctx) {
		return getMetaDataString(ctx, "SW_PLATFORM");
	}
	
	/**
	 * 游戏id
	 */
	public static String getGameId(Context ctx){
		return getMetaDataString(ctx, "SW_GAME_ID");
	}

	/**
	 * 是否是debug模式
	 */
	public static boolean isDebug(Context ctx) {
	    String debug = getMetaDataString(ctx,"SW_DEBUG");
	    // Matches true in any letter case after prefix removal; null or empty gives false.
	    return !TextUtils.isEmpty(debug) && "true".equalsIgnoreCase(debug);
	}
	
	/**
	 * 是否存在视频路径配置
	 */
	public static boolean hasVideoPath(Context ctx) {
	    String videoPath = getMetaData(ctx, "SW_VIDEO_PATH");
	    // Uses the raw reader, so the value is not prefix-stripped; any non-empty value counts.
	    return !TextUtils.isEmpty(videoPath);
	}
	
	/**
	 * 获取第三方SDK的名称
	 */
	public static String getAdSdkName(Context ctx) {
		return getMetaDataString(ctx, "SW_ADSDK_NAME");
	}
	
	/**
	 * 获取对接渠道广点通的userActionSetId
	 */
	public static String getGdtActionSetId(Context ctx) {
		return getMetaDataString(ctx, "SW_GDT_USER_ACTION_SET_ID");
	}
	
	/**
	 * 获取对接渠道广点通的appSecretKey
	 */
	public static String getGdtAppSecretKey(Context ctx) {
		return getMetaDataString(ctx, "SW_GDT_APP_SECRET_KEY");
	}
	
	/**
	 * 获取对接渠道百度的userActionSetId
	 */
	public static String getBaiduActionSetId(Context ctx) {
		return getMetaDataString(ctx, "SW_BAIDU_ACTION_SET_ID");
	}
	
	/**
	 * 获取对接渠道百度的appSecretKey
	 */
	public static String getBaiduSecretKey(Context ctx) {
		return getMetaDataString(ctx, "SW_BAIDU_SECRET_KEY");
	}
	
	/**
	 * 获取UC的app id
	 */
	public static String getUcAppId(Context ctx) {
		return getMetaDataString(ctx, "SW_UC_AD_APP_ID");
	}
	
	/**
	 * 获取UC的app Name
	 */
	public static String getUcAppName(Context ctx) {
		return getMetaDataString(ctx, "SW_UC_AD_APP_NAME");
	}
	
	/**
	 * 获取KS的App Id
	 */
	public static String getKsAppId(Context ctx) {
		return getMetaDataString(ctx, "SW_KS_APP_ID");
	}
	
	/**
	 * 获取KS的App Name
	 */
	public static String getKsAppName(Context ctx) {
		return getMetaDataString(ctx, "SW_KS_APP_NAME");
	}
	
	/**
	 * 获取TOUTIAO的App Id
	 */
	public static String getTouTiaoAppId(Context ctx) {
		return getMetaDataString(ctx, "SW_TOU_TIAO_APP_ID");
	}
	
	/**
	 * 是否显示悬浮窗
	 */
	public static boolean isFloatViewShown(final Context context){
		String value = getMetaDataString(context,"SW_SHOW_FLOAT_VIEW");
	    // An absent, empty or null setting shows the view; otherwise only an exact lowercase true
	    // does.
	    return TextUtils.isEmpty(value) || value.equals("true");
	}
	
	// -----------------------------公共方法-----------------------------------------
	private static String getMetaDataString(Context ctx, String key){
		// A null context or key, or a missing package manager, package info or metadata bundle,
		// gives null; a missing key or any exception gives an empty string.
		if(ctx == null || TextUtils.isEmpty(key)){
			return null;
		}
		String result;
		try{
			PackageManager pm = ctx.getPackageManager();
			if(pm == null){
				return null;
			}
			ApplicationInfo info = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			if (info == null) {
				return null;
			}
			Bundle metaData = info.metaData;
			if(metaData == null){
				return null;
			}
			// Bundle.getString returns null when the stored value is not a String, such as a
			// manifest value parsed as a number, so such entries read as empty.
			String v = metaData.getString(key);
			if(v == null){
				return "";
			}
			// 配置的值带有一位前缀字符，取值时去掉
			result = v.substring(1);
		}catch (Exception e){
			result = "";
			e.printStackTrace();
		}
		return result;
	}
	
}

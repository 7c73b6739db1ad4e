/*
 * Runs a startup permission flow and wraps Android runtime permission checks and requests. init
 * uses the API level, the configured ad SDK name and saved opt-out flags to decide whether to
 * continue at once or to show a notice dialog. The dialog's listener requests phone-state access,
 * and only a grant moves on to the storage request in checkAndRequestStorage. Each request stores
 * its callback in one static field, and the hosting activity must forward its permission results
 * to onRequestPermissionsResult for that callback to fire. The caller's Runnable is passed along
 * as the continuation and runs either directly or from a permission callback.
 */
package com.alrerix.xiaomi.activation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alrerix.xiaomi.dialog.OkCancelDialog;

/**
 * 获取权限工具类
 */
public class PermissionUtil {

	/** 权限回调 */
	private static PermissionCallback callback = null;
	/** 权限请求码 */
    private static int requestCode = 10;
    
    /**
	 * 处理权限的的回调
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The hosting activity must call this with its results. The received requestCode is only
		// logged and never compared with the fixed code used for requests, so any forwarded result
		// reaches the stored callback, which is not cleared afterwards.
		Log.i("debug-test", "PermissionUtil onRequestPermissionsResult: ....requestCode = " + requestCode);
		if(callback == null){
			Log.i("PermissionsUtil", "PermissionUtil onRequestPermissionsResult: mOnPermissionCallback == null");
			return;
		}
		
		// Only the first permission's result is used. An empty array, as from an interrupted
		// request, counts as a denial, so the waiting flow continues.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			callback.onPermissionGranted();
		}else {
			callback.onPermissionDenied();
		}
	}
	
	/**
	 * 发起申请权限
	 */
	public static void requestPermission(Activity context, String permission,PermissionCallback callback) {
		Log.i("debug-test", "PermissionUtil onRequestPermissionsResult: requestPermission");
		ActivityCompat.requestPermissions(context, new String[] { permission }, requestCode );
		// This replaces any earlier callback, so if two requests overlap, both results go to the
		// latest callback.
		PermissionUtil.callback = callback;
	}
	

	/**
	 * 判断是否需要申请权限
	 */
	public static boolean needsRuntimePermission(Activity context) {
		if(context != null){
			// True only when both the app's target SDK and the device are at API 23 (M) or later;
			// below that, permissions are granted at install time. A null activity gives false.
			return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
		}
			
		
		return false;

	}
	
	/**
	 * 手机版本是否在10之上
	 */
	public static boolean isPhoneVersionAboveTen(Activity context) {
		if(context != null){
			// True from API 29 (Q) upward; the activity argument only guards against null and is
			// not otherwise used.
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
		}
		return false;
	}
	
	/**
	 * 判断是否有某个权限
	 */
	public static boolean hasPermission(Activity context, String permission) {
		if(context != null && !TextUtils.isEmpty(permission)){
			// Any result other than PERMISSION_DENIED counts as held; a null activity or an empty
			// permission name gives false.
			return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_DENIED;
		}
		
		return false;


	}

	/**
	 * @return true   has the permission
	 */
	public static boolean checkPermission(Context context, String permission) {
		if (TextUtils.isEmpty(permission)) {
			return false;
		}
		// Unlike hasPermission, this accepts any Context and returns true only for
		// PERMISSION_GRANTED; the two log branches only record the outcome.
		int result = ContextCompat.checkSelfPermission(context, permission);
		if(PackageManager.PERMISSION_DENIED == result){
			Logger.debug(permission+"is denied");
		}else if(result == PackageManager.PERMISSION_GRANTED){
			Logger.debug(permission+"is granted");
		}
		return result == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * 权限回调
	 */
	public interface PermissionCallback {
		/**
		 * 权限同意
		 */
		void onPermissionGranted();
		
		/**
		 * 权限被拒绝
		 */
		void onPermissionDenied();
	}
	
	/**
	 * 判断是否已获得写入储存权限
	 */
	public static boolean hasWriteStoragePermission(Context context) {
		return checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
	
	
	/**
	 * The order of checks matters: each earlier test that passes runs the Runnable and skips the
	 * rest, so on API 29 and above, or with the TouTiao ad SDK, no dialog or request is shown.
	 */
	public static void init(Activity activity, Runnable runnable) {
		Log.i("debug-test", "PermissionUtil init ...");
		// 第三方SDK是头条的就直接不请求权限，其他的都走权限申请
		if (!needsRuntimePermission(activity)) {
			runnable.run();
		} else {
			String sdkName = SwAdIdUtil.getAdSdkName(activity);
			if("SWTouTiaoActionSDK".equals(sdkName)) {
				runnable.run();
				return;
			}

			Log.i("debug-test", "PermissionUtil isNeedToRequestPermission ...");

			if (isPhoneVersionAboveTen (activity)) {
				Log.i("debug-test", "PermissionUtil isPhoneVersionAboveTen ...");
				runnable.run();
				return;
			} else {
				Log.i("debug-test", "PermissionUtil isPhoneVersionAboveTen else ...");
			}
			// 判断当前是否已获得权限
			boolean hadPhoneStatePermission = PermissionUtil.hasPermission(activity, Manifest.permission.READ_PHONE_STATE);
			// Set when the user earlier denied phone state, so one denial keeps the notice from
			// appearing on later launches.
			boolean imeiDisableSwitch = PrefsStore.isImeiDisabled(activity);
			Log.i("debug-test", "init: hadPhoneStatePermission = " + hadPhoneStatePermission);
			Log.i("debug-test", "init: imeiDisableSwitch = " + imeiDisableSwitch);
			if (!hadPhoneStatePermission && !imeiDisableSwitch) { // 当前没有权限、也没有被禁用，则展示提示
				Log.i("debug-test", "需要展示提示");
				// SW_INFO_TEXT is read raw, without the first-character removal that the other SW_
				// keys get; an empty or absent value falls back to the built-in notice.
				String infoText = SwAdIdUtil.getMetaData(activity, "SW_INFO_TEXT");
				if (TextUtils.isEmpty(infoText)) {
					infoText = "为确保您的游戏体验，我们将在您使用我们的服务过程中申请以下权限，届时您可以选择同意或者拒绝开启相关权限，若是拒绝则会影响部分功能:\n" +
							"通话\n识别设备并保证游戏正常运行\n" +
							"设备\n识别设备并保证游戏正常运行\n" +
							"存储\n保存图片并体验游戏分享等功能";
				}
				
				// 展示提示
				OkCancelDialog okCancelDialog = new OkCancelDialog(activity, infoText,
						new PhoneStatePermissionListener(activity, runnable));
				// This call stops at showing the dialog; the Runnable travels inside
				// PhoneStatePermissionListener and runs later from the phone-state callbacks.
				okCancelDialog.show();
			} else {
				Log.i("debug-test", "5.0版本，不申请存储权限了，注册之后会询问是否授权");
				// Reached when phone state is already held or was denied before; storage is never
				// requested on this path.
				runnable.run();
			}
		}
	}
	
	/**
	 * Reached after phone state is granted; it asks for storage only when the permission is not
	 * held and not opted out, and otherwise continues at once.
	 */
	static void checkAndRequestStorage(Activity activity, Runnable runnable) {
		boolean hadWritePermission = PermissionUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		boolean storageDisableSwitch = PrefsStore.isStorageDisabled(activity);
		if ((!hadWritePermission) && (!storageDisableSwitch)) { // 没有权限，也没有被禁用，则需要在这里申请
			requestStoragePermission(activity, runnable);
		} else {
			runnable.run();
		}
	}
	
	private static void requestStoragePermission(Activity activity, Runnable nextGroup) {
		Log.i("debug-test", "请求存储权限...");
		PermissionUtil.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
			@Override
			public void onPermissionGranted() {
				Log.i("debug-test", "请求存储权限...onPermissionGranted");
				nextGroup.run();
			}

			@Override
			public void onPermissionDenied() {
				Log.i("debug-test", "请求存储权限...onPermissionDenied");
				// nextGroup runs before the storage-disabled flag is written, so code it runs
				// synchronously still sees the old flag; later checkAndRequestStorage calls see
				// true and skip the request.
				nextGroup.run();
				
				PrefsStore.setStorageDisabled(activity, true);
			}
		});
	}

}

/*
 * Routes lifecycle and game calls to one of two implementations picked in the constructor: the
 * built-in SDK, loaded by reflection under the "suwan" key, or a channel SDK for other platforms.
 * Init passes through InitCallback and SuwanInitCallback, or through the H5 callbacks, and may
 * play a one-time video. It then notifies the caller and runs a stored listener, which can release
 * a deferred login. A successful login saves the user and starts sensor polling; onResume restarts
 * polling and onStop and onDestroy stop it.
 */
package com.alrerix.clogic.in;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alrerix.clogic.in.helper.plugin.ad.AdManager;
import com.alrerix.clogic.in.sdknet.opengame.MiniGameListResponse;
import com.alrerix.clogic.in.sdknet.opengame.MiniGameRequest;
import com.alrerix.clogic.in.sdknet.opengame.SWGameActivity;
import com.alrerix.clogic.in.task.SWVideoActivity;
import com.alrerix.clogic.out.IAdCallback;
import com.alrerix.clogic.out.ICallback;
import com.alrerix.clogic.out.SWApplication;
import com.alrerix.clogic.out.SWPay;
import com.alrerix.clogic.out.SWRole;
import com.alrerix.clogic.out.SWUser;
import com.alrerix.sdk.callback.SWCallback;
import com.alrerix.sdk.entity.SWError;
import com.alrerix.sdk.entity.SWRoleEntity;
import com.alrerix.xiaomi.activation.PrefsStore;
import com.alrerix.xiaomi.activation.SessionManager;
import com.alrerix.xiaomi.activation.SwAdIdUtil;
import com.alrerix.xiaomi.request.RequestRunner;
import com.alrerix.xiaomi.polling.SensorPollingHelper;
import com.alrerix.xiaomi.channel.ChannelSdkHolder;
import com.alrerix.xiaomi.bootstrap.SdkBootstrap;

import java.util.HashMap;
import java.util.Map;

public class SdkDispatcher implements SdkApi {

    /**
     * Keyed by platform name. A failed reflective creation stores null, which the null check in
     * createSdk treats as absent, so the next request for that key tries again.
     */
    private final Map<String, SdkApi> sdkCache = new HashMap();
    /**
     * Maps each platform name to an implementation class name. The five built-in names share one
     * class, and registerPlatform can add or replace entries.
     */
    private final Map<String, String> platformClassNames = new HashMap();
    /**
     * For a platform without an entry the class name is null, creation fails and this stays null
     * until registerPlatform supplies an implementation.
     */
    SdkApi channelSdk = null;
    public boolean isChannelSdk = false;
    /**
     * Set by InitCallback or H5PostInitCallback once channel init succeeds. login reads it to
     * choose between logging in now and waiting for the init listener.
     */
    boolean channelInitialized = false;


    public SdkDispatcher(Context context) {
        Log.i("xqx-test", "SdkDispatcher: constructor");
        this.platformClassNames.put("suwan", "com.alrerix.clogic.in.AlreRix");
        this.platformClassNames.put("cycps", "com.alrerix.clogic.in.AlreRix");
        this.platformClassNames.put("hnaw", "com.alrerix.clogic.in.AlreRix");
        this.platformClassNames.put("taptap", "com.alrerix.clogic.in.AlreRix");

        this.platformClassNames.put("hykb", "com.alrerix.clogic.in.AlreRix");

        String platform = SwAdIdUtil.getPlatform(context);

        // Platforms not served by the built-in SDK are handled by a channel SDK
        isChannelSdk = !(platform.equalsIgnoreCase("suwan") || platform.equalsIgnoreCase("cycps")
                || platform.equalsIgnoreCase("taptap") || platform.equalsIgnoreCase("hykb")
                || platform.equalsIgnoreCase("hnaw"));
        // Cached under the platform's own name, so for "taptap" this is a second instance of the
        // shared class, separate from the one getSuwanSdk returns under "suwan".
        this.channelSdk = createSdk(platform, this.platformClassNames.get(platform));
    }

    /**
     * Does nothing unless both arguments are non-empty. It replaces channelSdk but leaves
     * isChannelSdk as the constructor set it. A platform name that is already cached keeps its
     * cached instance even if the class name is different.
     */
    public void registerPlatform(String platformName, String implClassWholeName) {
        if (!TextUtils.isEmpty(platformName) && !TextUtils.isEmpty(implClassWholeName)) {
            this.platformClassNames.put(platformName, implClassWholeName);
            this.channelSdk = createSdk(platformName, this.platformClassNames.get(platformName));
        }
    }

    /**
     * Returns the cached instance or loads classname by reflection and calls its no-argument
     * constructor. Every exception is printed and leaves the result null, and the result is cached
     * either way.
     */
    private <T extends SdkApi> T createSdk(String platform, String classname) {
        SdkApi sdkApi = sdkCache.get(platform);
        if (sdkApi == null) {
            try {
                Class<T> clazz = (Class<T>) Class.forName(classname);
                sdkApi = clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            sdkCache.put(platform, sdkApi);
        }
        return (T) sdkApi;
    }

    /**
     * Always resolves the "suwan" key whatever the current platform, so init, permissions and role
     * reports reach the built-in SDK in channel builds too.
     */
    final SdkApi getSuwanSdk() {
        return this.createSdk("suwan", this.platformClassNames.get("suwan"));
    }

    /**
     * Set in onCreate and used by showVideoThenInit, by the onResume polling check and by
     * LoginCallback, so onCreate must run before init and login.
     */
    public Activity activity;

    @Override
    public void onCreate(final Activity activity, Bundle savedInstanceState) {
        Log.i("xqx-test", "SdkDispatcher: onCreate");
        this.activity = activity;

        // Only built-in builds run the bootstrap, and it runs before either SDK's onCreate.
        if (!isChannelSdk) {
            SdkBootstrap.getInstance().prepare(activity);
        }
        // The channel holder is initialized on every platform except an exact, case-sensitive
        // "btwl", in built-in builds as well as channel builds.
        if (!SwAdIdUtil.getPlatform(activity).equals("btwl")) {
            if (ChannelSdkHolder.getInstance() != null) {
                ChannelSdkHolder.getInstance().InitSdk(activity);
            }
        }
        if (!isChannelSdk) {
            getSuwanSdk().onCreate(activity, savedInstanceState);
            return;
        }
        channelSdk.onCreate(activity, savedInstanceState);
    }

    /**
     * Like the other lifecycle methods, this forwards to exactly one SDK: the built-in one in
     * built-in builds, otherwise channelSdk.
     */
    @Override
    public void onStart(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: onStart");
        if (!isChannelSdk) {
            getSuwanSdk().onStart(activity);
            return;
        }
        channelSdk.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: onRestart");
        if (!isChannelSdk) {
            getSuwanSdk().onRestart(activity);
            return;
        }
        channelSdk.onRestart(activity);
    }

    /**
     * Set only by LoginCallback and never reset here; onResume reads it to decide whether to
     * resume polling.
     */
    private boolean loginSucceeded;

    @Override
    public void onResume(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: onResume");
        // Polling resumes only after a login in this process, while the session is not logged out,
        // and never on "oppo". It uses the activity saved in onCreate, not the argument.
        if (loginSucceeded && !SessionManager.getInstance().isLoggedOut() && !"oppo".equals(SwAdIdUtil.getPlatform(activity))) {
            SensorPollingHelper.getInstance(this.activity).startPolling();
        }
        if (!isChannelSdk) {
            getSuwanSdk().onResume(activity);
            return;
        }
        channelSdk.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: onPause");
        if (!isChannelSdk) {
            getSuwanSdk().onPause(activity);
            return;
        }
        channelSdk.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: onStop");
        // Every stop ends polling, so the onResume check is what brings it back.
        SensorPollingHelper.getInstance(activity).stopPolling();
        if (!isChannelSdk) {
            getSuwanSdk().onStop(activity);
            return;
        }
        channelSdk.onStop(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i("xqx-test", "SdkDispatcher: onNewIntent");
        if (!isChannelSdk) {
            getSuwanSdk().onNewIntent(intent);
            return;
        }
        channelSdk.onNewIntent(intent);
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: onDestroy");
        SensorPollingHelper.getInstance(activity).stopPolling();
        if (!isChannelSdk) {
            getSuwanSdk().onDestroy(activity);
            return;
        }
        channelSdk.onDestroy(activity);
    }

    @Override
    public void onBackPressed(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: onBackPressed");
        if (!isChannelSdk) {
            getSuwanSdk().onBackPressed(activity);
            return;
        }
        channelSdk.onBackPressed(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("xqx-test", "SdkDispatcher: onActivityResult");
        // The result of the intro video launched by showVideoThenInit completes the deferred init
        // with pendingCallback, whatever the resultCode, and marks the video shown so a later init
        // skips it. The event is still forwarded to the selected SDK.
        if (requestCode == REQ_SHOW_VIDEO) {
            finishInit(null, pendingCallback);
            videoShown = true;
        }
        if (!isChannelSdk) {
            getSuwanSdk().onActivityResult(requestCode, resultCode, data);
            return;
        }
        channelSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("xqx-test", "SdkDispatcher: onRequestPermissionsResult");
        if (!isChannelSdk) {
            getSuwanSdk().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            channelSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A channel build initializes the channel SDK first through InitCallback and the built-in one
     * second; a built-in build initializes only the built-in SDK. Both paths end in
     * showVideoThenInit.
     */
    @Override
    public void init(Activity activity, ICallback<Void> callback) {
        Log.i("xqx-test", "SdkDispatcher: init");
        // A null callback throws before any SDK is touched, because every completion path calls
        // it.
        if (callback == null) {
            throw new RuntimeException("初始化需要传入ICallback对象");
        }
        if (isChannelSdk) {
            channelSdk.init(activity, new InitCallback(this, activity, callback));
        } else {
            getSuwanSdk().init(activity, new ICallback<Void>() {
                @Override
                public void onPositive(Void aVoid) {
                    Log.i("xqx-test", "SdkDispatcher: init  onPositive");
                    showVideoThenInit(aVoid, callback);
                }

                @Override
                public void onNegative(Bundle bundle) {
                    Log.i("xqx-test", "SdkDispatcher: init  onNegative");
                    callback.onNegative(bundle);
                }
            });
        }
    }

    /**
     * Asks only the built-in SDK and answers true if that SDK could not be created.
     */
    @Override
    public boolean needRequirePermission() {
        SdkApi sdk = getSuwanSdk();
        if (sdk != null) {
            return sdk.needRequirePermission();
        }
        return true;
    }

    @Override
    public void setNeedRequirePermission(boolean needState) {
        getSuwanSdk().setNeedRequirePermission(needState);
    }

    /**
     * Unlike init, the built-in SDK goes first here and the channel SDK second, and completion
     * goes through finishH5Init with no intro video.
     */
    @Override
    public void h5Init(Activity activity, ICallback<Bundle> callback) {
        if (callback == null) {
            throw new RuntimeException("初始化需要传入ICallback对象");
        }
        getSuwanSdk().h5Init(activity, new H5InitCallback(this, activity, callback));
    }

    /**
     * Notifies the caller first and then runs the init listener, which may start a deferred login.
     */
    final void finishH5Init(Bundle bundle, ICallback<Bundle> callback) {
        callback.onPositive(bundle);
        if (this.initSuccessListener != null) {
            this.initSuccessListener.onClick(null);
        }
    }

    /**
     * When a video path is configured and no video has been shown yet, this stores the callback
     * and launches SWVideoActivity; completion then waits for onActivityResult with
     * REQ_SHOW_VIDEO. For example, a first init with a path configured plays the video, and an
     * init after that result finishes directly because videoShown is true.
     */
    final void showVideoThenInit(Void aVoid, ICallback<Void> callback) {
        if (SwAdIdUtil.hasVideoPath(SWApplication.context) && !this.videoShown) {
            pendingCallback = callback;
            Intent intent = new Intent(activity, SWVideoActivity.class);
            activity.startActivityForResult(intent, REQ_SHOW_VIDEO);
        } else {
            finishInit(aVoid, callback);
        }
    }

    // Request code of the video shown once before init completes
    private static final int REQ_SHOW_VIDEO = 1028;
    /**
     * Holds the init callback while the intro video plays; onActivityResult completes it.
     */
    private ICallback<Void> pendingCallback;
    private boolean videoShown = false;

    /**
     * On the video path aVoid is null, which is the only value a Void can hold anyway.
     */
    private void finishInit(Void aVoid, ICallback<Void> callback) {
        callback.onPositive(aVoid);
        if (this.initSuccessListener != null) {
            this.initSuccessListener.onClick(null);
        }
    }

    /**
     * Holds one action. Setting it replaces the earlier one, and both finish methods call it with
     * a null view after each completion.
     */
    private View.OnClickListener initSuccessListener;

    public void setInitSuccessListener(View.OnClickListener onInitSuccessListener) {
        this.initSuccessListener = onInitSuccessListener;
    }

    /**
     * Resets "openStatus" so openMiniGame can request again for this login. A built-in build logs
     * in now if the session already has init data and otherwise waits for init; a channel build
     * decides on channelInitialized in the same way. Every path wraps the callback in
     * LoginCallback.
     */
    @Override
    public void login(final Activity activity, ICallback<SWUser> callback) {
        Log.i("xqx-test", "SdkDispatcher: login , isChannelSdk = " + isChannelSdk);
        PrefsStore.putBoolean(activity, "openStatus", false);
        if (!isChannelSdk) {
            if (SessionManager.getInstance().getInitData() == null) {
                setInitSuccessListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSuwanSdk().login(activity, new LoginCallback(callback));
                    }
                });
            } else {
                getSuwanSdk().login(activity, new LoginCallback(callback));
            }
        } else {
            if (channelInitialized) {
                channelSdk.login(activity, new LoginCallback(callback));
            } else {
                setInitSuccessListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        channelSdk.login(activity, new LoginCallback(callback));
                    }
                });
            }
        }
    }

    /**
     * Ad calls go to the AdManager singleton in either kind of build.
     */
    public void setAdCallback(IAdCallback adCallback) {
        AdManager.getInstance().setAdCallback(adCallback);
    }

    public void playAd(Activity activity, String placementId) {
        AdManager.getInstance().playAd(activity, placementId);
    }

    /**
     * A null activity is ignored. The request is started on the UI thread.
     */
    public void showCustomerService(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new CustomerServiceRunnable(this, activity));

    }

    /**
     * Returns at once while "openStatus" is true. That flag is set when the game activity launches
     * and reset by login, so after a launch no request is made until the next login.
     */
    public void openMiniGame(Activity activity, SWRoleEntity swRoleEntity, boolean needOpenGame, SWCallback<Bundle> callback) {
        boolean openStatus = PrefsStore.getBoolean(activity, "openStatus");
        if (openStatus) {
            Log.i("xqx-test", "openGame: openStatus = true, 不打开小游戏");
            return;
        }
        RequestRunner.request(new MiniGameRequest(activity, needOpenGame), new ICallback<String>() {
            @Override
            public void onPositive(String response) {
                // Status and show are read separately: status "1" reports success and any other
                // value a failure, and the game launches when show is "1" whatever the callback
                // received. For example, status "0" with show "1" calls onFail and then launches
                // the game.
                MiniGameListResponse miniGameListReturnData = RequestRunner.gson.fromJson(response, MiniGameListResponse.class);
                if (miniGameListReturnData == null) {
                    Log.i("xqx-test", "openGame: miniGameListReturnData == null");
                    callback.onFail(new SWError(-1, "不开启小游戏1"));
                    return;
                }
                Log.i("xqx-test", "openGame: miniGameListReturnData.getMiniGameStatus() = " + miniGameListReturnData.getMiniGameStatus());
                if ("1".equals(miniGameListReturnData.getMiniGameStatus())) {
                    callback.onSuccess(new Bundle());
                } else {
                    callback.onFail(new SWError(-1, "不开启小游戏3"));
                }
                Log.i("xqx-test", "openGame: miniGameListReturnData.getMiniGameShow() = " + miniGameListReturnData.getMiniGameShow());
                if ("1".equals(miniGameListReturnData.getMiniGameShow())) {
                    PrefsStore.putBoolean(activity, "openStatus", true);
                    SWGameActivity.start(activity, swRoleEntity);
                }

            }

            @Override
            public void onNegative(Bundle bundle) {
                callback.onFail(new SWError(-1, "不开启小游戏2"));
            }
        }, false);
    }

    /**
     * Report types 4 and 5 skip the built-in SDK, while a channel build sends every type to
     * channelSdk. For example, type 4 reaches only the channel SDK in a channel build and no SDK
     * in a built-in build.
     */
    @Override
    public void sendRole(Activity activity, SWRole swRole) {
        int type = swRole.getReportType();
        if (4 == type || 5 == type) {
        } else {
            getSuwanSdk().sendRole(activity, swRole);
        }
        if (isChannelSdk) {
            channelSdk.sendRole(activity, swRole);
        }
    }

    /**
     * Always goes to channelSdk, even in built-in builds, where that is the instance created for
     * the constructor's platform.
     */
    @Override
    public void pay(Activity activity, SWPay pay) {
        Log.i("xqx-test", "SdkDispatcher: pay");
        channelSdk.pay(activity, pay);
    }

    /**
     * Logout and the logout callback follow the same routing as the lifecycle methods, passing the
     * caller's callback through unwrapped.
     */
    @Override
    public void logout(Context context, ICallback<Void> callback) {
        Log.i("xqx-test", "SdkDispatcher: logout");
        if (!isChannelSdk) {
            getSuwanSdk().logout(context, callback);
        } else {
            channelSdk.logout(context, callback);
        }
    }

    @Override
    public void setLogoutCallback(Context context, ICallback<Void> callback) {
        Log.i("xqx-test", "SdkDispatcher: setLogoutCallback");
        if (!isChannelSdk) {
            getSuwanSdk().setLogoutCallback(context, callback);
            return;
        }
        channelSdk.setLogoutCallback(context, callback);
    }

    @Override
    public boolean hasExitGameDialog(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: hasExitGameDialog");
        if (!isChannelSdk) {
            return getSuwanSdk().hasExitGameDialog(activity);
        }
        return channelSdk.hasExitGameDialog(activity);
    }


    @Override
    public void exit(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: exit");
        if (!isChannelSdk) {
            getSuwanSdk().exit(activity);
            return;
        }
        channelSdk.exit(activity);
    }

    @Override
    public void getRealNameInfo(Activity activity, ICallback<Bundle> callback) {
        Log.i("xqx-test", "SdkDispatcher: getRealNameInfo");
        if (!isChannelSdk) {
            getSuwanSdk().getRealNameInfo(activity, callback);
            return;
        }
        channelSdk.getRealNameInfo(activity, callback);
    }

    @Override
    public void openUserCenter(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: openUserCenter");
        if (!isChannelSdk) {
            getSuwanSdk().openUserCenter(activity);
            return;
        }
        channelSdk.openUserCenter(activity);

    }

    @Override
    public void openCustomerService(Activity activity) {
        Log.i("xqx-test", "SdkDispatcher: openCustomerService");
        if (!isChannelSdk) {
            getSuwanSdk().openCustomerService(activity);
            return;
        }
        channelSdk.openCustomerService(activity);
    }


    /**
     * Passes the user to the caller first, then saves id and name under the dispatcher's activity,
     * sets loginSucceeded and starts polling. A failure is forwarded unchanged.
     */
    final class LoginCallback implements ICallback<SWUser> {
        private final ICallback<SWUser> delegate;

        public LoginCallback(ICallback<SWUser> callback) {
            this.delegate = callback;
        }

        @Override
        public void onPositive(SWUser user) {
            this.delegate.onPositive(user);
            PrefsStore.setUserId(activity, user.getUserId());
            PrefsStore.setUsername(activity, user.getUserName());
            loginSucceeded = true;
            SensorPollingHelper.getInstance(activity).startPolling();
        }

        @Override
        public void onNegative(Bundle bundle) {
            this.delegate.onNegative(bundle);
        }
    }
}

/*
 * A draggable floating icon that lives in its own WindowManager window over an activity and moves
 * by rewriting its LayoutParams. The constructor inflates the layout and loads the icon image.
 * When rebate is off, it chains requests for gift bag, then coupons, then questionnaire, then
 * customer-service group, and each step runs only when the previous one finds nothing to flag with
 * the red dot. Touch input drags the window; on release, a tap snaps the icon to a side and opens
 * FloatPanel, while a drag bounces it to the nearer edge. In both cases a 3-second timer then
 * spins the icon, slides it half off-screen and dims it. Call setParams before any touch, and call
 * setAttachedToWindow(true) once the view is added, because window updates are skipped while
 * attached is false.
 */
package com.alrerix.xiaomi.floatball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.alrerix.clogic.in.task.giftbagandconpon.CouponsData;
import com.alrerix.clogic.in.task.giftbagandconpon.UserGiftsData;
import com.alrerix.clogic.out.ICallback;
import com.alrerix.xiaomi.activation.Logger;
import com.alrerix.xiaomi.activation.PrefsStore;
import com.alrerix.xiaomi.activation.ResourceUtil;
import com.alrerix.xiaomi.activation.SessionManager;
import com.alrerix.xiaomi.activation.ToastUtil;
import com.alrerix.xiaomi.customerservice.CustomerServiceRequest;
import com.alrerix.xiaomi.giftbag.CouponRequest;
import com.alrerix.xiaomi.giftbag.GiftBagRequest;
import com.alrerix.xiaomi.request.RequestRunner;
import com.alrerix.xiaomi.questionnaire.QuestionnaireRequest;
import com.alrerix.xiaomi.screen.ScreenHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatBallView extends LinearLayout {
    /**
     * 悬浮图标的宽度
     */
    public static int iconWidth;
    /**
     * 悬浮图标的高度
     */
    public static int iconHeight;
    //红点
    private final ImageView redPointView;
    /**
     * maxMoveX/maxMoveY hold the largest distance from the down point on each axis during the
     * current gesture. touchOffset is the finger position inside the view at down, and rawX/rawY
     * are the latest screen coordinates of the finger.
     */
    private float maxMoveX = 0, maxMoveY = 0, touchOffsetX, touchOffsetY, rawX, rawY;
    /**
     * Screen coordinates at ACTION_DOWN, used as the baseline for measuring how far a gesture
     * travelled.
     */
    private float downRawX, downRawY;
    private Activity activity;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * At most one auto-hide timer is pending, because scheduleAutoHide cancels any earlier one
     * before creating a new one.
     */
    private Timer hideTimer;
    private ValueAnimator hideAnimator, edgeSnapAnimator, snapAnimator;
    private final ImageView iconView;
    // 附着在窗口上
    private boolean attached;
    private ScreenHelper screenHelper;
    /**
     * Offset of the window's coordinate origin on the screen; it is subtracted from raw touch
     * coordinates to get LayoutParams coordinates. It is refreshed on each touch down and on
     * configuration change, as is safeArea.
     */
    private int[] screenLocation;
    private Rect safeArea;
    private AnimatorSet animatorSet;
    private ObjectAnimator rotationAnimator;
    public FloatBallView(Activity activity) {
        super(activity);
        dpToPx(65);
        this.activity = activity;
        windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        //注入layout
        int layoutId = ResourceUtil.getLayoutId(activity, "sw_float_small_view");
        LayoutInflater.from(this.activity).inflate(layoutId, this);
        //id
        iconView = findViewById(ResourceUtil.getViewId(this.activity, "id_bok_float_view_icon"));
        //小红点
        redPointView = findViewById(ResourceUtil.getViewId(this.activity, "id_bok_float_view_red_point"));
        ViewGroup.LayoutParams p = iconView.getLayoutParams();
        iconWidth = p.width;
        iconHeight = p.height;
        if (layoutParams != null) {
            layoutParams.width = iconWidth;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            //更新图标
            windowManager.updateViewLayout(this, layoutParams);
        }
        // 隐藏屏幕边缘
        scheduleAutoHide();
        // safeArea is assigned here, after the auto-hide timer was scheduled, but hideToEdge only
        // reads it once the 3000 ms delay has passed.
        screenHelper = ScreenHelper.getInstance(this.activity);
        screenLocation = screenHelper.getScreenLocation();
        safeArea = screenHelper.getSafeArea();
        // The icon image loads asynchronously; if loading fails, the bundled drawable is shown
        // instead.
        RequestRunner.loadFloatIcon(new ICallback<Bitmap>() {
            @Override
            public void onPositive(Bitmap bitmap) {
                iconView.setImageBitmap(bitmap);
            }

            @Override
            public void onNegative(Bundle bundle) {
                iconView.setImageResource(ResourceUtil.getDrawableId(getContext(), "sw_png_float_icon"));
            }
        });
        // Start of the red-dot chain. optString returns an empty string for a missing key, so an
        // absent or empty giftlist falls through to the coupon check. A JSONException stops the
        // whole chain and leaves the dot unchanged.
        if (!SessionManager.getInstance().isRebateEnabled()) {
            GiftBagRequest giftBagRequester = new GiftBagRequest(this.activity);
            RequestRunner.request(giftBagRequester, new ICallback<String>() {
                @Override
                public void onPositive(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String giftlistStr = jsonObject.optString("giftlist");
                        if (TextUtils.isEmpty(giftlistStr)) {
                            checkCoupons();
                        } else {
                            List<UserGiftsData> userGiftsData = RequestRunner.gson.fromJson(giftlistStr, new TypeToken<List<UserGiftsData>>() {
                            }.getType());
                            if (userGiftsData.size() > 0) {
                                showRedPoint();
                            } else {
                                checkCoupons();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNegative(Bundle bundle) {
                }
            });
        }
    }



    /**
     * Animator updates and tap snapping only touch the window while this is true.
     */
    public void setAttachedToWindow(boolean attached) {
        this.attached = attached;
    }

    /**
     * All five animator fields and the timer are cancelled here. edgeSnapAnimator is cancelled
     * before the timer because its end listener reschedules auto-hide, and the timer cancel then
     * discards that new timer.
     */
    public void release() {
        if (edgeSnapAnimator != null) {
            edgeSnapAnimator.cancel();
        }
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        setAttachedToWindow(false);
    }

    private void showRedPoint() {
        redPointView.setVisibility(VISIBLE);
    }

    /**
     * Second step of the chain: the dot is shown when couponlist holds at least one entry; an
     * absent, empty or zero-length list moves on to the questionnaire.
     */
    private void checkCoupons() {
        CouponRequest couponsRequester = new CouponRequest(activity);
        RequestRunner.request(couponsRequester, new ICallback<String>() {
            @Override
            public void onPositive(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String couponlistStr = jsonObject.optString("couponlist");
                    if (TextUtils.isEmpty(couponlistStr)) {
                        checkQuestionnaire();
                        return;
                    }
                    List<CouponsData> coupons = RequestRunner.gson.fromJson(couponlistStr, new TypeToken<List<CouponsData>>() {
                    }.getType());
                    //返回表示有未领取的，否则要去下一个调查问卷的一个查询
                    if (coupons.size() > 0) {
                        showRedPoint();
                    } else {
                        checkQuestionnaire();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegative(Bundle bundle) {

            }
        });

    }

    /*
     *获取问卷参数 -
     */
    private void checkQuestionnaire() {
        // Third step: the dot is shown when the response has a questionnaire and the per-user flag
        // "<userId>_questionnaireCache" is not set; otherwise the group check runs.
        QuestionnaireRequest questionnaireRequest = new QuestionnaireRequest(activity);
        RequestRunner.request(questionnaireRequest, new ICallback<String>() {
            @Override
            public void onPositive(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String questionnaireStr = jsonObject.optString("questionnaire");
                    boolean isCache = PrefsStore.getBoolean(activity, PrefsStore.getUserId(activity) + "_questionnaireCache");
                    //判断动态红点
                    if (!TextUtils.isEmpty(questionnaireStr) && !isCache) {
                        //有问卷且未缓存，则显示红点
                        showRedPoint();
                    } else {
                        checkGroupInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegative(Bundle bundle) {

            }
        }, false);
    }

    /**
     * Last step, so every negative outcome here sets the dot INVISIBLE instead of passing on. That
     * covers an empty response, a missing info, a missing QQGroupKey, or the per-user
     * "_qqGroupKeyCache" flag being set. The info field is itself a JSON string and gets parsed a
     * second time.
     */
    private void checkGroupInfo() {
        CustomerServiceRequest customerServiceRequest = new CustomerServiceRequest(activity);
        RequestRunner.request(customerServiceRequest, new ICallback<String>() {
            @Override
            public void onPositive(String response) {
                if (TextUtils.isEmpty(response)) {
                    redPointView.setVisibility(INVISIBLE);
                    return;
                }
                Logger.debug("客服接口返回信息 ==》 " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String info = json.optString("info");
                    if (TextUtils.isEmpty(info)) {
                        redPointView.setVisibility(INVISIBLE);
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(info);
                    String QQGroupKey = jsonObject.optString("QQGroupKey");
                    if (TextUtils.isEmpty(QQGroupKey)) {
                        redPointView.setVisibility(INVISIBLE);
                        return;
                    }
                    //假如本地缓存，有领取成功的qq群的key值，则需要将红点去掉
                    boolean isCache = PrefsStore.getBoolean(activity,  PrefsStore.getUserId(activity)+ "_qqGroupKeyCache");
                    if (isCache){
                        redPointView.setVisibility(INVISIBLE);
                        return;
                    }
                    //不为null则将红点显示出来
                    showRedPoint();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegative(Bundle bundle) {

            }
        }, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下时，取消正在进行的动画
                if (edgeSnapAnimator != null) {
                    edgeSnapAnimator.cancel();
                    edgeSnapAnimator = null;
                }
                if (animatorSet != null) {
                    animatorSet.end();
                    animatorSet = null;
                }
                if (snapAnimator != null) {
                    snapAnimator.cancel();
                    snapAnimator = null;
                }
                //按下 就取消定时器
                if (hideTimer != null) {
                    hideTimer.cancel();
                    hideTimer = null;
                }
                // An exact float compare works because the only dimming sets alpha to the literal
                // 0.5F.
                if (getAlpha() == 0.5f) {
                    setAlpha(1.0f);
                }
                // 获取TouchView相对于自身那个点的位置
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                //获取相对于屏幕的坐标，即以屏幕左上角为原点
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                //定义变量X和Y 相对于屏幕，窗口的x和y变量
                rawX = event.getRawX();
                rawY = event.getRawY();
                // Refreshed per gesture so drags use the current screen bounds.
                screenLocation = screenHelper.getScreenLocation();
                safeArea = screenHelper.getSafeArea();
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY();
                //移动距离
                float moveOffsetX = rawX - downRawX;
                float moveOffsetY = rawY - downRawY;
                // Tracks the peak distance, not the final one, so a drag that returns to its start
                // still counts as a drag.
                maxMoveX = Math.max(maxMoveX, Math.abs(moveOffsetX));
                maxMoveY = Math.max(maxMoveY, Math.abs(moveOffsetY));
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                // 抬起。
                rawX = event.getRawX();
                rawY = event.getRawY();
                float moveOffsetX1 = rawX - downRawX;
                float moveOffsetY1 = rawY - downRawY;

                maxMoveX = Math.max(maxMoveX, Math.abs(moveOffsetX1));
                maxMoveY = Math.max(maxMoveY, Math.abs(moveOffsetY1));
                // A gesture that moved 5 px or less either way counts as a tap. For example, a 3 px
                // shift opens the panel and a 12 px shift snaps to the edge. Both maxima are reset
                // below so the next gesture starts from zero.
                if (maxMoveX > 5 || maxMoveY > 5) {
                    animateToEdge();
                } else {
                    onIconClick();
                }
                maxMoveX = 0;
                maxMoveY = 0;
                break;
        }
        // Consuming every event keeps the MOVE and UP events coming to this view.
        return true;
    }

    /**
     * dp 转换为 px
     */
    protected final int dpToPx(int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel; for example, 65 dp at density
        // 2.75 gives 178.75, plus 0.5 is 179.25, which becomes 179.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                Resources.getSystem().getDisplayMetrics()) + 0.5f);
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.layoutParams = params;
    }

    public WindowManager.LayoutParams getParams() {
        return layoutParams;
    }

    private void updatePosition() {
        // Subtracting the touch offset keeps the point under the finger fixed while the window
        // moves. Only y is clamped, to [safeArea.top, safeArea.bottom - iconHeight]; for example,
        // with top 0, bottom 1080 and iconHeight 150, a y of 1000 becomes 930.
        layoutParams.x = (int) (rawX - screenLocation[0] - touchOffsetX);
        int y = (int) (rawY - screenLocation[1] - touchOffsetY);
        if (y < safeArea.top) {
            y = safeArea.top;
        } else if (y > safeArea.bottom - iconHeight) {
            y = safeArea.bottom - iconHeight;
        }
        layoutParams.y = y;
        windowManager.updateViewLayout(this, layoutParams);
    }

    private void animateToEdge() {
        // The icon's centre decides the side. With safeArea 0..2000 and iconWidth 150, x = 900
        // gives a middle of 975, which is not past 1000, so it goes to 0. x = 950 gives 1025, so
        // it goes to 2000 - 150 = 1850. startX uses the same formula as updatePosition, so the
        // animation starts where the drag left the window.
        int middle = (int) (rawX - screenLocation[0] - touchOffsetX) + iconWidth / 2;
        int startX = (int) (rawX - screenLocation[0] - touchOffsetX);
        int endX = middle > (safeArea.right - safeArea.left) / 2 ? safeArea.right - iconWidth : safeArea.left;
        edgeSnapAnimator = ValueAnimator.ofInt(startX, endX).setDuration(500);
        edgeSnapAnimator.setInterpolator(new BounceInterpolator());
        edgeSnapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The listener sets the position from the animated value only while attached; the
                // animation itself keeps running either way.
                if (attached) {
                    layoutParams.x = (Integer) animation.getAnimatedValue();
                    windowManager.updateViewLayout(FloatBallView.this, layoutParams);
                }
            }
        });
        edgeSnapAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs when the animator is cancelled, which is why touch down and release()
                // cancel the timer afterwards.
                super.onAnimationEnd(animation);
                //停止动画 并且设置半透明 移动到边缘的时候就开始一个定时器
                scheduleAutoHide();
            }
        });
        edgeSnapAnimator.start();
    }

    private void hideToEdge() {
        int startX = 0, endX = 0;
        // startX assumes the icon is already flush against the chosen edge, and the slide pushes
        // half the icon past it. For example, with safeArea 0..2000 and iconWidth 150, the left
        // side goes from 0 to -75 and the right side from 1850 to 1925.
        if (layoutParams.x <= (safeArea.right - safeArea.left) / 2) {
            startX = safeArea.left;
            endX = safeArea.left - iconWidth / 2;
        } else {
            startX = safeArea.right - iconWidth;
            endX = safeArea.right - iconWidth / 2;
        }
        animatorSet = new AnimatorSet();
        // The rotation animator is created once and reused, playing its 600 ms spin before the 300
        // ms slide.
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0.0F, 360.0F).setDuration(600);
        }
        hideAnimator = ValueAnimator.ofInt(startX, endX);
        hideAnimator.setDuration(300);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (attached) {
                    layoutParams.x = (Integer) animation.getAnimatedValue();
                    windowManager.updateViewLayout(FloatBallView.this, layoutParams);
                }
            }
        });
        animatorSet.playSequentially(rotationAnimator, hideAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Dimming marks the hidden state that ACTION_DOWN checks for and undoes.
                setAlpha(0.5F);
            }
        });
        animatorSet.start();
    }

    /**
     * A one-shot 3000 ms delay. Timer runs its task on a background thread, so hideToEdge is
     * posted to the activity's UI thread, where the animators and view updates must run.
     */
    private void scheduleAutoHide() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideToEdge();
                    }
                });
            }
        }, 3000);
    }

    private void onIconClick() {
        // A tap snaps the icon to the nearer side without animation, using the same half-width
        // split as hideToEdge. The hide is only rescheduled while attached.
        if (layoutParams.x <= (safeArea.right - safeArea.left) / 2) {
            layoutParams.x = safeArea.left;
        } else {
            layoutParams.x = safeArea.right - iconWidth;
        }
        if (attached) {
            windowManager.updateViewLayout(this, layoutParams);
            scheduleAutoHide();
        }
        // Without a logged-in user the panel is not opened and a toast asks for a new login;
        // otherwise FloatPanel is initialised before it is shown.
        if (SessionManager.getInstance().getUser() == null) {
            ToastUtil.showToast(activity, "账号已退出，请重新登录游戏");
        } else {
            FloatPanel.init(activity);
            FloatPanel.show(activity.getApplicationContext());
        }
    }

    /**
     * Returns the current rectangle held by this view, which is replaced on each touch down and
     * configuration change.
     */
    public Rect getWindowSafeArea() {
        return safeArea;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only refreshes the bounds used by later drags and snaps; the icon is not moved here.
        screenLocation = screenHelper.getScreenLocation();
        safeArea = screenHelper.getSafeArea();
    }

}

/*
 * Periodically reports the device's orientation to the server. A Timer task fires at the interval
 * from the session's init data and registers a rotation-vector listener. The first sensor event
 * after registration sends one LogsTimePointRequest, and the sensor is unregistered once the
 * request answers. A single instance holds the Activity, the last azimuth, pitch and roll strings,
 * and the flags shared between the timer thread and the callbacks. startPolling needs init data to
 * be loaded. If no sensor is available, the report is sent at once with the stored values,
 * initially "0".
 */
package com.alrerix.xiaomi.polling;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alrerix.clogic.out.ICallback;
import com.alrerix.xiaomi.activation.Logger;
import com.alrerix.xiaomi.activation.SessionManager;
import com.alrerix.xiaomi.request.RequestRunner;
import com.alrerix.xiaomi.init.InitConfig;

import java.util.Timer;
import java.util.TimerTask;

public class SensorPollingHelper {

    /**
     * The first Activity passed in is kept for the life of the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static SensorPollingHelper instance;
    private final Activity activity;

    private SensorPollingHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity argument is used only on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static SensorPollingHelper getInstance(Activity activity) {
        if (instance == null) {
            synchronized (SensorPollingHelper.class) {
                if (instance == null) {
                    instance = new SensorPollingHelper(activity);
                }
            }
        }
        return instance;
    }

    private Timer pollTimer;
    private PollingTask pollTask;
    /**
     * Volatile because the timer thread and the sensor and request callbacks each read and write
     * these flags.
     */
    private volatile boolean sensorRegistered;
    /**
     * These "0" defaults are what gets sent if no sensor reading arrives before a report.
     */
    private String azimuth = "0";
    private String pitch = "0";
    private String roll = "0";
    /**
     * Lets only the first sensor event after registration send a report; it is reset to false
     * whenever the sensor is unregistered.
     */
    private volatile boolean callbackFired = false;


    /**
     * 开始轮询
     */
    public void startPolling() {
        //打点定时任务
        Log.i("SwPilingHelper", "startPolling: ........");
        InitConfig initData = SessionManager.getInstance().getInitData();
        if (initData == null) {
            return;
        }
        // A missing, empty or "0" interval disables polling. A non-numeric value makes parseInt
        // throw, outside the try, to the caller.
        if (TextUtils.isEmpty(initData.getPollInterval())) {
            return;
        }
        if ("0".equals(initData.getPollInterval())) {//返回0关闭轮询
            return;
        }
        // For example, "30" becomes 30 and is scheduled every 30 * 1000L = 30000 ms. The long
        // literal keeps large intervals from overflowing int.
        int intervalSeconds = Integer.parseInt(initData.getPollInterval());
        // Cancels any earlier timer and unregisters the sensor, so repeated starts don't stack
        // timers. A cancelled Timer or TimerTask cannot be scheduled again, which is why both are
        // nulled there and rebuilt below.
        stopPolling();
        try {
            // Registering here lets the sensor start early. The first task run has zero delay and
            // finds sensorRegistered true, so it only installs the report callback, and the next
            // sensor event fires it.
            registerSensor(activity);//开启传感器
            if (pollTimer == null) {
                pollTimer = new Timer();
            }
            if (pollTask == null) {
                pollTask = new PollingTask();
            }
            pollTimer.schedule(pollTask, 0, intervalSeconds * 1000L);//间隔单位为秒
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 停止轮询
     */
    public void stopPolling() {
        Log.i("SwPilingHelper", "stopPolling: ........");
        // Unregistering also clears callbackFired and sensorRegistered, so the next start begins
        // fresh.
        unregisterSensor(activity);
        //停止打点的定时任务
        try {
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
            if (pollTask != null) {
                pollTask.cancel();
                pollTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 监听旋转矢量传感器的值
     */
    public void startListening() {
        // activity is set only in the constructor, so this returns early only if a null Activity
        // was passed on the first getInstance.
        if (activity == null) {
            return;
        }
        // The Runnable reads azimuth, pitch and roll when it runs, not when it is created, so it
        // sends the readings from the event that fired it.
        setOnDataReady(new Runnable() {
            @Override
            public void run() {

                Logger.debug("listenSensorValue  run ... ");
                LogsTimePointRequest online = new LogsTimePointRequest(activity, "online",
                        azimuth,
                        pitch,
                        roll);
                // The sensor is unregistered on both success and failure, so it stays on only
                // until one report per tick is sent. The next tick registers it again.
                RequestRunner.request(online, new ICallback<String>() {
                    @Override
                    public void onPositive(String data) {
                        Log.i("SwPilingHelper", "onPositive: 打点成功");
                        Log.i("SwPilingHelper", "onPositive: 打点数据 = " + online.toString());
                        Logger.debug("onPositive: 打点成功");
                        unregisterSensor(activity);//停掉 传感器
                    }

                    @Override
                    public void onNegative(Bundle failData) {
                        Log.i("SwPilingHelper", "onPositive: 打点失败");
                        Logger.debug("onPositive: 打点失败");
                        unregisterSensor(activity);//停掉 传感器
                    }
                }, false);

            }
        });

        // If the sensor is already on, as on the first tick after startPolling, only the callback
        // is replaced and the next event triggers it.
        if (!sensorRegistered) {
            registerSensor(activity);
        }
    }

    private Runnable onDataReady;

    // 设置当传感器数据获取到后的回调
    private void setOnDataReady(Runnable runnable) {
        Logger.debug("listenSensorValue ========== ");
        onDataReady = runnable;
    }

    // 停止监听传感器
    private void unregisterSensor(Activity activity) {
        // Clearing callbackFired lets the first event after the next registration report again.
        callbackFired = false;
        sensorRegistered = false;
        // unregisterListener removes this listener from every sensor it was registered for.
        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    private SensorManager sensorManager;
    private SensorEventListener sensorListener;

    // 注册并开启旋转矢量传感器监听
    private void registerSensor(Activity activity) {
        // The manager is looked up once and cached. If it is still null, or the device has no
        // rotation-vector sensor, the report is sent immediately with the stored angles, so each
        // tick still produces a point.
        if (sensorManager == null) {
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        }
        if (sensorManager == null) {
            if (onDataReady != null) {
                onDataReady.run();
            }
            return;
        }

        Sensor rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotationVectorSensor == null) {
            if (onDataReady != null) {
                onDataReady.run();
            }
            return;
        }
        // A single listener is created once and reused for every registration, so the flags, not
        // new listeners, decide when a report is sent.
        if (sensorListener == null) {
            sensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                        float[] rotationMatrix = new float[9];
                        // The rotation vector becomes a 3x3 matrix, and getOrientation then yields
                        // azimuth, pitch and roll in radians, in that order. Each angle is stored
                        // as a degree string; for example π/2 rad becomes "90.0".
                        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                        float[] orientationValues = new float[3];
                        SensorManager.getOrientation(rotationMatrix, orientationValues);
                        azimuth = String.valueOf(Math.toDegrees(orientationValues[0]));
                        pitch = String.valueOf(Math.toDegrees(orientationValues[1]));
                        roll = String.valueOf(Math.toDegrees(orientationValues[2]));
                    }

                    // This check runs for every event type, but only rotation-vector events
                    // arrive, because that is the only sensor registered.
                    if (onDataReady != null && !callbackFired) {
                        callbackFired = true;
                        onDataReady.run();
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
        }
        // SENSOR_DELAY_NORMAL asks for events about every 200 ms. With no Handler argument, events
        // are delivered on the main thread's looper.
        sensorManager.registerListener(sensorListener, rotationVectorSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorRegistered = true;
    }

    /**
     * Runs on the Timer's background thread. Catching every exception keeps one failure from
     * killing the Timer thread, which would stop all later runs.
     */
    private class PollingTask extends TimerTask {
        @Override
        public void run() {
            try {
                startListening();//定时开启传感器监听，获取三轴坐标值，并打点
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Polls a server every 30 seconds, on the IntentService worker thread, for the number of new
 * alarms of the logged-in agent. On a positive count it broadcasts the count, posts a system
 * notification and shows a one-time toast. The loop in onHandleIntent reads its query-window start
 * and alarm-type filter from SPUtil. RefreshTimeReceiver writes those same per-user keys, plus the
 * sound and vibration switches that showNotification reads. onCreate registers the receiver before
 * any polling happens, and onDestroy unregisters it and clears isRunning so the loop ends.
 */
package cn.zalvotec.msg.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.utils.TimeUtil;

import com.billy.cc.core.component.CC;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 任务:
 * 1. 轮询接口查询是否有新的消息
 * 2. 当有新消息的时候,弹出通知提醒用户查看消息
 */

public class AlarmPollingService extends IntentService {
    /**
     * Cleared only in onDestroy, and the loop checks it once per round, so shutdown takes effect
     * after the current 30 second wait ends.
     */
    private boolean isRunning = true;
    /**
     * Day offset used when no start time is stored, so the query then begins one day before now.
     */
    private static final int toOldDayCount = -1;
    private RefreshTimeReceiver mRefreshTimeReceiver;
    /**
     * Lets the toast appear once per service instance; it is set false after the first positive
     * count and nothing sets it back.
     */
    private boolean isNotice = true;


    public AlarmPollingService() {
        super("AlarmPollingService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mRefreshTimeReceiver = new RefreshTimeReceiver();
        IntentFilter intentFilter = new IntentFilter("action_send_refresh_time"+getPackageName());
        // only senders that hold the app's signature permission reach it
        registerReceiver(mRefreshTimeReceiver, intentFilter, getPackageName() + ".permission.REFRESH_TIME", null);
    }

    /**
     * Created with the service on the main thread, so runnables posted from the background
     * subscriber run on the main looper, where toasts are shown.
     */
    Handler mHandler = new Handler();

    @Override
    @SuppressLint("CheckResult")
    protected void onHandleIntent(Intent intent) {
        // Each round re-reads the user, so logging out or switching to a non-agent role ends the
        // loop, and the IntentService then stops once no intents remain.
        while (isRunning) {
            User user = (User) CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
            if (user == null || !"agent".equalsIgnoreCase(user.Role)) break;

            LogUtil.e("当前用户" + user.Account);
            StringRequest alarmCountRequest = new StringRequest() {
                @Override
                public String getUrl() {
                    return "api/TerAlarm/GetNewCountByUserId";
                }
            };
            // The window starts at the stored refresh time plus one second, so the stored instant
            // itself falls outside it. If nothing is stored, getLong returns 0 and the sum is
            // exactly 1000, which selects the fallback below: at noon today the window would start
            // at noon yesterday.
            long newMsgStartTime = SPUtil.getLong(user.UserId + "refresh_start_time", 0) + 1000;

            if (newMsgStartTime == 1000) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_YEAR, toOldDayCount);
                newMsgStartTime = c.getTimeInMillis();
            }

            // Alarm-type filter keyed by account rather than user id, matching the key
            // RefreshTimeReceiver writes; it is an empty string when never set.
            String msg_condition = SPUtil.getString("MSG_WARN_TYPE"+user.Account, "");

            String startTime = TimeUtil.getStringFromLong(newMsgStartTime);
            String endTime = TimeUtil.getStringFromLong(System.currentTimeMillis());

            Map<String, String> params = new HashMap<>();
            params.put("UserId", user.UserId);
            params.put("condition", msg_condition);
            params.put("key", "YOUR_API_KEY");
            params.put("StartTime", startTime);
            params.put("EndTime", endTime);
            alarmCountRequest.addParams(params);
            // The request runs asynchronously on the computation scheduler, so the loop does not
            // wait for the reply and goes straight into its 30 second wait.
            alarmCountRequest.request() .subscribeOn(Schedulers.computation()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    // Only a positive count acts; a null or zero reply changes nothing.
                    if (s != null && Integer.valueOf(s) > 0) {
                        int alarmCount = Integer.valueOf(s);

                        Intent intent = new Intent("action_send_agent_alarm_count"+getPackageName());
                        intent.putExtra("new_alarm_count", alarmCount);
                        sendBroadcast(intent);
                        String haveNewMessage = getResources().getString(R.string.have_duoshao_alert_msg);
                        String msg = String.format(haveNewMessage, alarmCount);
                        showNotification(msg, AlarmPollingService.this, user);

                        // accept runs off the main thread, so the toast is posted through
                        // mHandler.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isNotice) {
                                    ToastHelper.showToast(getResources().getString(R.string.newmessage));
                                    isNotice = false;
                                }
                            }
                        });
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Failures are only logged; polling carries on in the next round.
                    LogUtil.e(throwable.getMessage());
                }
            });

            // Waits 30 000 ms on the service's monitor between rounds; an interrupt only cuts the
            // wait short and the loop continues.
            try {
                synchronized (this) {
                    wait(30 * 1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    private void showNotification(String msg, Context context, User user) {
        // Do-not-disturb suppresses the notification only; the count broadcast and the toast still
        // happen.
        boolean doNotDisturb = SPUtil.getBoolean(user.UserId + "do_not_disturb", false);
        if (!doNotDisturb) {
            // Sound and vibration default to on for non-agent roles and off for agents, until the
            // receiver stores a value for this user.
            boolean soundToggle = SPUtil.getBoolean(user.UserId + "sound_toggle", !"agent".equalsIgnoreCase(user.Role));
            boolean vibrationSwitches = SPUtil.getBoolean(user.UserId + "vibration_switches", !"agent".equalsIgnoreCase(user.Role));
            long[] vibrate;
            // The pattern is delay, on, off in milliseconds: wait 400, vibrate 100, pause 400. {0}
            // has no on-phase, so nothing vibrates.
            if (vibrationSwitches) {
                vibrate = new long[]{400, 100, 400};
            } else {
                vibrate = new long[]{0};
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 8.0+ 重建同 id 的渠道会恢复旧设置,故 id 随声音、振动设置而变
            String channelId = context.getResources().getString(R.string.app_name) + soundToggle + vibrationSwitches;
            String channelName = context.getResources().getString(R.string.onlinemsg);
            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.setShowBadge(true);
                channel.enableVibration(vibrationSwitches);
                channel.setVibrationPattern(vibrate);
                if (!soundToggle) channel.setSound(null, null);
                notificationManager.deleteNotificationChannel(channelId);
                notificationManager.createNotificationChannel(channel);
                builder = new NotificationCompat.Builder(context, channelId);
            } else {
                // Below Android 8.0 there are no channels, so sound and vibration come from the
                // builder and the defaults set below.
                builder = new NotificationCompat.Builder(context);
            }

            Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(getPackageName());
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
            // notifications and updates it each time; tapping opens the app's launcher activity.
            PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification noti = builder.
                    setTicker(context.getString(R.string.jiankong)).
                    setContentTitle(channelName).
                    setContentText(msg).
                    setSmallIcon(R.mipmap.ic_launcher).
                    setWhen(System.currentTimeMillis()).
                    setContentIntent(contentIntent).
                    setAutoCancel(true).
                    setVibrate(vibrate).
                    setLights(Color.BLUE, 5000, 2000).
                    build();
            // Assigning defaults replaces whatever defaults the builder set; on 8.0 and later the
            // channel's sound setting governs instead.
            if (soundToggle) {
                noti.defaults = Notification.DEFAULT_SOUND;
            }
            // The id is fixed at 1, so each new count replaces the previous notification rather
            // than adding another.
            notificationManager.notify(1, noti);
        }
    }

    @Override
    public void onDestroy() {
        if (mRefreshTimeReceiver != null)
            unregisterReceiver(mRefreshTimeReceiver);
        isRunning = false;
        super.onDestroy();
    }

    /**
     * Stores settings sent with the refresh-time action into the per-user SPUtil keys that the
     * poll loop and showNotification read. It is registered only while the service exists, so
     * broadcasts sent when the service is not running are not received.
     */
    public class RefreshTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            User user = (User) CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
            if (user != null) {
                // 0 means the extra is absent and leaves the stored start time unchanged.
                long refreshStartTime = intent.getLongExtra("refresh_start_time", 0);
                LogUtil.e(user.UserId + " 接收刷新时间广播" + refreshStartTime);
                if (refreshStartTime != 0)
                    SPUtil.putLong(user.UserId + "refresh_start_time", refreshStartTime);

                String msgWarnSet = intent.getStringExtra("MSG_WARN_SET");
                if (msgWarnSet != null) {
                    // MSG_WARN_SET holds sound and vibration flags separated by a comma: "1,0"
                    // turns sound on and vibration off, and any value other than "1" counts as
                    // off.
                    String[] split = msgWarnSet.split(",");
                    SPUtil.putBoolean(user.UserId + "sound_toggle", split[0].equals("1"));
                    SPUtil.putBoolean(user.UserId + "vibration_switches", split[1].equals("1"));
                }
                String msgWarnType = intent.getStringExtra("MSG_WARN_TYPE");
                if (msgWarnType!=null){
                    // Keyed by account to match the read in the poll loop.
                    SPUtil.putString("MSG_WARN_TYPE"+user.Account,msgWarnType);
                }
            }
        }
    }
}

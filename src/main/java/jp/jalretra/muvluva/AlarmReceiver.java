/*
 * Schedules and posts repeating local notification sequences through AlarmManager.
 * commitLocalNotificationOne copies a saved sequence (the notificationsv entries) into working
 * keys suffixed by uid and arms an exact alarm. onReceive then runs noticeOne, which shows the
 * next entry and plays its sound file. It chains follow-up alarms with the loop bit set until
 * every entry has been shown, and when weekly repeat is on it moves the saved time forward a week
 * and commits again. All state lives in one multi-process SharedPreferences file, plus a static
 * flag that suppresses notices while the app reports itself active.
 */
package jp.jalretra.muvluva;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.time.Instant;
import java.util.Date;
import java.util.Set;

public class AlarmReceiver extends BroadcastReceiver {
// インテントの共通引数
    public static final String ID_ALARM_RECEIVER_ARG = "AlarmReceiverArg";
// コールバック引数
    public static final String ID_DATACOUNT = "datacount";
    /**
     * Number of entries shown in the current pass; noticeOne resets it to 0 once it reaches
     * datacount.
     */
    public static final String ID_EXECCOUNT = "execcount";
    /**
     * Index of the next entry to show, wrapping modulo datacount.
     */
    public static final String ID_WORK = "work";
    public static final String ID_COM = "com";
    public static final String ID_UID = "uid";
    public static final String ID_ACTIVATE = "activate";
    /**
     * Per-entry stems are suffixed first with the entry index and then with the uid, so the title
     * of entry 2 for uid 15 is stored under title215.
     */
    public static final String ID_TITLE = "title";
    public static final String ID_BODY = "body";
    public static final String ID_SOUND = "soundpath";
    public static final String ID_TIME = "time";
    public static final String ID_REPEAT = "repeat";
    public static final String ID_DURATION = "duration";
    public static final String ID_WEEK = "week";
    public static final String ID_LOGFLAG = "logflag";
    public static final String ID_ACTIVEFLAG = "activeflag";

// 定数
    private static final int ALARM_NOTIFICATION_CALL_LOOP_MAX = 5;

    /**
     * Values of the ID_COM extra: NONE only updates the active flag, NOTICE comes from the alarm
     * armed by commitLocalNotificationOne, and LOOP comes from the follow-up alarms set by
     * setAlarmInternalWithDelay.
     */
    public static int COMMAND_NONE = 0;
    public static int COMMAND_NOTICE = 1;
    public static int COMMAND_LOOP = 2;

    // 設定データキー
    private static final String notificationIdKey = "notificationid";
    private static final String notificationKey =  "notification";
    /**
     * Prefix of the saved sequence that commitLocalNotificationOne reads: a nonzero
     * notificationsv<uid> marks it enabled, alongside _time, _week, _datacount and the per-entry
     * title, body, sound and duration keys.
     */
    private static final String notificationSaveKey =  "notificationsv";

    /**
     * インテントで順次表示開始時に加えるUIDフラグ
     */
    static public int UID_MASK_APP_EXT = 0x00008000;
    /**
     * OR'd into the uid to form the request code of follow-up alarms, so their PendingIntent stays
     * distinct from the main alarm's; noticeOne strips it again, so 0x4005 maps back to 5.
     */
    static public int UID_MASK_LOOP =    0x00004000;


    /**
     * Nonzero after a COMMAND_NONE broadcast reports the app active, and noticeOne then drops
     * notices; being static, it lasts only as long as the process.
     */
    private static int isApplicationActive = 0;
    /**
     * addLog writes to logcat only when this is nonzero.
     */
    private static int logflag = 0;
    /**
     * The suid is appended to this prefix, so each sequence gets its own channel.
     */
    public static final String channelid = "jp.jalretra.muvluva.channel.";


    private static final String appid = "jp.jalretra.muvluva";

    /**
     * Every helper and all the scheduling code share this one file; MODE_MULTI_PROCESS asks the
     * platform to reload it when another process has changed it.
     */
    public static SharedPreferences getPref(Context context){
        return context.getSharedPreferences(appid+"_alarm_17A7FD99E23A377F4613E85F348C6992", Context.MODE_MULTI_PROCESS);
    }

    /**
     * The stored key is key followed by the decimal ofs, so datacount with 7 becomes datacount7;
     * commit writes synchronously before returning.
     */
    public static void setValue(Context context, String key, int ofs, int value){
        SharedPreferences pref = getPref(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key+ofs, value);
        editor.commit();
    }

    /**
     * Returns 0 for a key that was never written, which noticeOne reads as an empty sequence when
     * it looks up datacount.
     */
    public static int getValue(Context context, String key, int ofs){
        SharedPreferences pref = getPref(context);
        return pref.getInt(key+ofs, 0);
    }

    public static void setValueLong(Context context, String key, int ofs, long value){
        SharedPreferences pref = getPref(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key+ofs, value);
        editor.commit();
    }

    /**
     * Returns 0 when the key is absent.
     */
    public static long getValueLong(Context context, String key, int ofs){
        SharedPreferences pref = getPref(context);
        return pref.getLong(key+ofs, 0);
    }

    public static void setValueString(Context context, String key, int ofs, String value){
        SharedPreferences pref = getPref(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key+ofs, value);
        editor.commit();
    }

    /**
     * Returns an empty string when the key is absent; for a sound path, no file then exists and no
     * sound plays.
     */
    public static String getValueString(Context context, String key, int ofs){
        SharedPreferences pref = getPref(context);
        return pref.getString(key+ofs, "");
    }

    /**
     * Synchronized, so a flag written during one receiver call is seen by later calls on other
     * threads.
     */
    private static synchronized void setApplicationActive(int active){
        isApplicationActive = active;
    }
    private static synchronized int getApplicationActive(){
        return isApplicationActive;
    }

    private static void addLog(Context context, String str){
        if (0 != logflag) {
            Log.d("smash", str);
        }
    }

    /**
     * Opens the system screen where the user can allow exact alarms for this package.
     */
    private static void showExactAlarmSetting(Context context){
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * 通知権限チェック
     * @param context
     * @return 通知を出せる場合はtrue
     */
    private static boolean hasPermissionPostNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean areNotificationsEnabled = notificationManager.areNotificationsEnabled();
        if(!areNotificationsEnabled){
            return false;
        }
        // Up to API 32, enabled notifications are enough; from API 33 the POST_NOTIFICATIONS
        // runtime permission must also be granted.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) { // androidTS(android12)
            return true;
        }
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 通知の発行
     * @param context
     * @param intent
     * @param repeat 週単位の再設定を行う場合はtrue
     */
    private void noticeOne(Context context, Intent intent, boolean repeat) {

        // Both checks run before the command is read, so when either fails even a COMMAND_NONE
        // activation update is dropped.
        if(!hasPermissionPostNotification(context)){
            return;
        }
        if(!hasExactAlarm(context)){
            return;
        }

        addLog(context,"noticeOne");
        Bundle extras = intent.getExtras();
        int com = extras.getInt(ID_COM);
        if (com == COMMAND_NONE) {
            // アクティブセット
            int isActive = extras.getInt(ID_ACTIVATE);
            addLog(context, "set activeflag "+ isActive);
            setApplicationActive(isActive);
            return;
        } else if (com == COMMAND_LOOP) {
            // 通知遅延中
            addLog(context, "loop");
            // Only a NOTICE alarm can re-arm the weekly alarm; follow-up alarms within a pass
            // never do.
            repeat = false;
        } else {
            addLog(context, "normal");
        }

        // アプリケーション起動中はスキップ
        if (getApplicationActive() != 0) {
            // Returning here also leaves work, execcount and the weekly alarm as they were.
            addLog(context, "skip: activeflag");
            return;
        }

        int uid = extras.getInt(ID_UID);
        // Loop alarms carry the uid with UID_MASK_LOOP set; clearing that bit gives the suffix
        // used by all the working data.
        int suid = uid & ~AlarmReceiver.UID_MASK_LOOP;
        int datacount = getValue(context, ID_DATACOUNT, suid);
        int execcount = getValue(context, ID_EXECCOUNT, suid);

        // datacount is 0 when nothing was committed for this uid or the file was cleared;
        // returning here also keeps the modulo below from dividing by zero.
        if (datacount == 0) {
            return;
        }

        int week = getValue(context, ID_WEEK, suid);
        long time = getValueLong(context, ID_TIME, suid);

        // 今回の表示位置を取得し、次回の位置を保存する
        int i = getValue(context, ID_WORK, suid);
        // Because the index advances before the entry is shown, work always names the next entry:
        // with datacount 3 it goes 0, 1, 2, 0.
        setValue(context, ID_WORK, suid, (i + 1) % datacount);
        addLog(context, "round ofs = "+i);
        addLog(context, "datacount = "+datacount);

        // The key is the stem plus the entry index, then the suid.
        String title =  getValueString(context, ID_TITLE+i, suid);
        String body =  getValueString(context, ID_BODY+i, suid);
        int duration = getValue(context, ID_DURATION+i, suid);

        addLog(context,"duration = "+ duration);

        addLog(context,"get ID_BODY uid = "+ suid + " ofs = "+ i + " body = "+body);

        String path = getValueString(context, ID_SOUND+i, suid);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence name = context.getString(R.string.app_name);
        NotificationChannel channel = new NotificationChannel(channelid+suid, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(context.getResources().getString(R.string.app_name));
        channel.enableVibration(true);
        channel.enableLights(true);

        // サウンド再生
        File file = new File(path);
        // The notification itself is silent because of setSound(null); the entry's sound file is
        // played here instead, and playback and the follow-up chain start only when the file
        // exists.
        if (file.exists()) {
            addLog(context, "soundfile exists " + path);
            Uri audioUri = Uri.fromFile(file);
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            try {

                // MediaPlayer.create returns null on failure, so the catch below also covers a
                // missing player; any exception skips the count update and the follow-up alarm.
                MediaPlayer mp = MediaPlayer.create(context, audioUri);
                mp.setAudioAttributes(audioAttributes);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        // The local mp is the only reference to the player, so it is released here
                        // once playback ends.
                        player.release();
                    }
                });
                addLog(context, "android.media.MediaPlayer start " + path + " duration = " + duration);
                mp.start();
                addLog(context, "setAlarmInternalWithDelay called");
                execcount++;
                addLog(context, "setAlarmInternalWithDelay execcount = " + execcount);
                setValue(context, ID_EXECCOUNT, suid, execcount);
                // 回数がオーバーした場合は再スタートでスタートにもどる
                if (execcount < datacount) {
                    // Worked through with datacount 3: the NOTICE alarm shows entry 0 and sets
                    // execcount to 1. A loop alarm after duration[0] ms shows entry 1 and sets
                    // execcount to 2. The next shows entry 2, execcount reaches 3, and it is reset
                    // to 0, which ends the chain.
                    setAlarmInternalWithDelay(context, suid, duration);
                }else{
                    setValue(context, ID_EXECCOUNT, suid, 0);
                }
            } catch (Exception e) {
                addLog(context,"android.media.MediaPlayer exception  "+e.toString());
            }
        } else{
            addLog(context, "soundfile not exists "+path);
        }


        // Deleting and recreating the channel applies its current settings, since an existing
        // channel keeps most of its settings once created.
        notificationManager.deleteNotificationChannel(channelid+suid);
        notificationManager.createNotificationChannel(channel);

        Intent activityintent = new Intent(context, muvluvaActivity.class);
        activityintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The suid travels as a string extra; requestCode 0 with FLAG_UPDATE_CURRENT means every
        // notice reuses one PendingIntent and overwrites its extras with the latest suid.
        activityintent.putExtra(ID_ALARM_RECEIVER_ARG, Integer.toString(suid));
        int requestCode = 0;
        int flag = PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE;
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, activityintent, flag);

        Notification.Builder builder = new Notification.Builder(context, channelid+suid);
        // setTimeoutAfter removes the notification after the entry's duration in milliseconds, the
        // same delay used before the next loop alarm.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notice_l))
                .setSmallIcon(R.drawable.ic_notice)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(contentIntent)
                .setTimeoutAfter(duration)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSound(null)
                .setAutoCancel(true)
                ;

        // Increments a notification counter kept in the shared file across calls.
        SharedPreferences pref = getPref(context);
        int n = pref.getInt(notificationIdKey, 0);
        n++;

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(notificationIdKey, n);
        editor.commit();

        addLog(context,"** notification id = "+ n);

        addLog(context, "notificationManager.notify "+suid);
        // Posting with the fixed id 0 replaces whatever notification this app posted last, so only
        // one is visible at a time.
        notificationManager.notify(0, builder.build());

        if(repeat) {
            if (week > 0) {
                // One week in milliseconds is 604800000, which still fits in an int; the result
                // goes to the saved _time key so that commitLocalNotificationOne arms the next
                // occurrence from it.
                time += (1000 * 60 * 60 * 24 * 7);
                addLog(context, "*** re-set next timer " + Long.toHexString(time));
                synchronized (AlarmReceiver.class) {
                    SharedPreferences pref2 = getPref(context);
                    SharedPreferences.Editor editor2 = pref2.edit();
                    editor2.putLong(notificationSaveKey + suid + "_time", time);
                    editor2.commit();
                }
                // Passing isEdit false keeps work and execcount, so the sequence position carries
                // over to the next week.
                commitLocalNotificationOne(context, suid, false);
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        addLog(context, "AlarmReceiver onReceive\n");
        // Alarms always arrive with repeat set to true; noticeOne clears it for loop alarms.
        noticeOne(context, intent, true);
    }

    /**
     * Epoch milliseconds, the unit of the saved times that commitLocalNotificationOne compares
     * this against.
     */
    public static long getNowUTCmsec() {
        return Instant.now().toEpochMilli();
    }

    // 全通知の解除
    public static void clearLocalNotificationAll(
            Context context, Set<String> set){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (set != null) {
            for (String uidString : set) {
                // Pass 0 cancels the follow-up alarm (uid with UID_MASK_LOOP) and pass 1 cancels
                // the main alarm; the intent carries no extras, which does not matter because
                // PendingIntent matching ignores extras.
                for (int pass = 0;pass < 2;++pass) {
                    try {
                        int uid = Integer.parseInt(uidString);
                        if (pass == 0) {
                            uid |= AlarmReceiver.UID_MASK_LOOP;
                        }
                        PendingIntent pi = PendingIntent.getBroadcast(context,
                            uid,
                            new Intent(context, AlarmReceiver.class),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                        am.cancel(pi);
                    } catch (Exception e) {
                        // A uid string that fails to parse ends its passes, and the loop moves on
                        // to the next string.
                        break;
                    }
                }
            }
        }
        synchronized (AlarmReceiver.class) {
            // Clearing the whole file erases both the working copy and the saved notificationsv
            // entries, so commitLocalNotificationOne afterwards returns false for these uids
            // unless new entries are stored.
            getPref(context).edit().clear().commit();
        }
    }

    /**
     * 正確なアラームを設定できるかのチェック
     * @param context
     * @return 設定できる場合はtrue
     */
    private static boolean hasExactAlarm(Context context){
        addLog(context, "hasExactAlarm check");
        // Up to API 32, no exact alarm access check is needed.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            addLog(context, "android12 ok");
            return true;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        boolean canSchedule = alarmManager.canScheduleExactAlarms();
        addLog(context, "canScheduleExactAlarms " +canSchedule);
        return canSchedule;
    }

    private static void setAlarmInternalWithDelay(Context context, int uid, long delaymsec){

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // アプリ表示通知
        if(hasPermissionPostNotification(context)) {

            // delaymsec後に呼び出し
            Intent intent = new Intent(context, AlarmReceiver.class);
            Bundle b = new Bundle();
            // Request code uid|UID_MASK_LOOP keeps this alarm apart from the main one, and
            // FLAG_UPDATE_CURRENT makes a newer follow-up replace a pending one for the same uid.
            int request_code = uid | UID_MASK_LOOP;
            b.putInt(ID_COM, COMMAND_LOOP);
            b.putInt(ID_UID, request_code);
            intent.putExtras(b);

            PendingIntent pi = PendingIntent.getBroadcast(context,
                request_code,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // Fires delaymsec after the current wall-clock time, even while the device is idle.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, new Date().getTime() + delaymsec, pi);
        }
    }

    /**
     * 通知シーケンスの登録を行う
     * @param context
     * @param uid
     * @return 未設定の場合はfalse
     */
    public static boolean commitLocalNotificationOne(
            Context context,
            int uid,
            boolean isEdit
    ){
        boolean isrun = false;
        String[] title = null;
        String[] body = null;
        String[] path = null;
        int[] duration = null;

        long time;
        int count;
        int week = -1;

        synchronized (AlarmReceiver.class) {
            SharedPreferences pref = getPref(context);
            String key = notificationSaveKey + uid;
            // A zero or missing enable flag returns false without touching the working copy or any
            // alarm.
            isrun = pref.getInt(key, 0) != 0;
            if(!isrun){
                return isrun;
            }

            key = notificationSaveKey + uid + "_" + "time";
            time = pref.getLong(key, 0);

            key = notificationSaveKey + uid + "_" + "week";
            // -1 when absent, which noticeOne treats as no weekly repeat.
            week = pref.getInt(key, -1);

            // 現在時刻に近すぎる場合は1秒後にずらす
            long it = getNowUTCmsec();
            // Only a saved time within one second either side of now is moved: with now at 10000
            // and time at 9500, the alarm is set for 11000; times further away are used as given.
            if (Math.abs(it - time) <= 1000){
                time = it + 1000;
            }

            key = notificationSaveKey + uid + "_" + ID_DATACOUNT;
            count = pref.getInt(key, 0);

            title = new String[count];
            body = new String[count];
            path = new String[count];
            duration = new int[count];

            for(int i = 0 ; i < count;++i) {
                key = notificationSaveKey + uid + ID_TITLE + i;
                title[i] = pref.getString(key, "");

                key = notificationSaveKey + uid + ID_BODY + i;
                body[i] = pref.getString(key, "");

                key = notificationSaveKey + uid + "sound" + i;
                path[i] = pref.getString(key, "");

                key = notificationSaveKey + uid + ID_DURATION + i;
                // An entry with no stored duration gets 5000 ms.
                int recover = 5000;
                duration[i] = pref.getInt(key, recover);
                addLog(context, "set body uid = "+ uid + " i = "+ i + " body " + body[i] + " duration " + duration[i]);
                addLog(context, "noticeOne");
            }
        }
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        Bundle b = new Bundle();
        b.putInt(ID_COM, COMMAND_NOTICE);
        b.putInt(ID_UID, uid);
        // The working copy is rewritten from the saved entries on every commit, including the
        // weekly re-arm that noticeOne triggers.
        setValue(context, ID_DATACOUNT, uid, count);

        for(int i = 0;i<count;++i) {
            setValueString(context, ID_TITLE + i, uid, title[i]);

            addLog(context,"set ID_BODY uid = "+ uid + " i = "+ i + " body = "+body[i] + " duration = " + duration[i]);
            setValueString(context, ID_BODY + i, uid, body[i]);

            setValueString(context, ID_SOUND + i, uid, path[i]);
            setValue(context, ID_DURATION + i, uid, duration[i]);
        }
        setValue(context, ID_WEEK, uid, week);
        setValueLong(context, ID_TIME, uid, time);
        // isEdit true restarts the sequence at entry 0 with no entries counted.
        if(isEdit){
            setValue(context,ID_EXECCOUNT, uid, 0);
            setValue(context,ID_WORK, uid, 0);
        }

        intent.putExtras(b);

        // Request code uid identifies the main alarm, so scheduling again for the same uid
        // replaces the earlier alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context,
            uid,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        //Intentを発動させる時間を設定する
        addLog(context, "** checkSelfPermission POST_NOTIFICATIONS ");
        // An alarm is armed only with notification permission and exact alarm access, yet true is
        // returned whenever the sequence is enabled.
        if(hasPermissionPostNotification(context)) {
            addLog(context, "** GRANTED");
            String hex = Long.toHexString(time);
            if(hasExactAlarm(context)) {
                addLog(context, "** AlarmReceiver0 setExactAndAllowWhileIdle " + hex);
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi);
            }
        }

        return true;
    }

    /**
     * android12で，SCHEDULE_EXACT_ALARMの処理を行う
     * @param context 表示上のコンテキスト
     */
    public static void setupExactAlarmSetting(Context context){
        // Opens the exact alarm settings screen only when exact alarms cannot be scheduled.
        if(!hasExactAlarm(context)){
            showExactAlarmSetting(context);
        }
    }

    /**
     * バックアップしてある通知を再設定する
     * @param context
     * @param set
     */
    public static void commitLocalNotification(Context context, Set<String> set) {
        // set must not be null; BootCompletedReceiver checks this before calling.
        for (String uidString : set) {
            try {
                int uid = Integer.parseInt(uidString);
                commitLocalNotificationOne(context, uid, true);
            } catch (Exception e) {
                // 不正なuidは無視する
            }
        }
    }
}

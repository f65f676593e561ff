/*
 * On boot completion, reads the stored set of uid strings and hands it to AlarmReceiver, which
 * re-arms each saved sequence with its position reset.
 */
package jp.jalretra.muvluva;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Set;

public class BootCompletedReceiver extends BroadcastReceiver {
    private static final String appid = "jp.jalretra.muvluva";
    private static final String notificationSaveKey =  "notificationsv";

    /**
     * This file is named by the package id alone and is separate from AlarmReceiver's working
     * file.
     */
    private static SharedPreferences getPref(Context context){
        return context.getSharedPreferences(appid, Context.MODE_PRIVATE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and a null set, meaning nothing is stored, schedules nothing.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Set<String> stringSet;
            synchronized (AlarmReceiver.class) {
                stringSet = getPref(context).getStringSet(notificationSaveKey, null);
            }
            if (stringSet != null) {
                AlarmReceiver.commitLocalNotification(context, stringSet);
            }
        }
    }
}

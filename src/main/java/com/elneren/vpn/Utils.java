package com.elneren.vpn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.elneren.vpn.Activity.MainActivity;

public class Utils {

    /**
     * tells the API to release the connection with this id
     */
    public static void disconnectServer(Context context, String id) {
        StringRequest request = new StringRequest(Request.Method.GET,
                MainActivity.BASE_URL + "disconnect.php?id=" + id, null, null);
        ((MyApplication) context.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * sets the alarm that ends the session after the given time, whether the app is on screen or not
     */
    public static void startAlarm(Context context, long millis) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, alarmIntent(context));
    }

    public static void cancelAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(alarmIntent(context));
    }

    private static PendingIntent alarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * @return the drawable resource of a flag that the API names, 0 when the app has none
     */
    public static int getDrawable(Context context, String iconName) {
        return context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
    }
}

package com.lormeno.twintv.data2.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.handlers.IViewHandler;

public class TwinTVBroadcastReceiver extends BroadcastReceiver
{

    public TwinTVBroadcastReceiver()
    {
        // new Handler() binds to the Looper of the thread that builds the receiver, so
        // reminderRunnable later runs on that thread.
        notifyHandler = new Handler();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean networkChanged = false;
        (new StringBuilder("TwinTVBroadcastReceiver.onReceive ")).append(intent).append("; action=").append(intent.getAction());
        // Network tracking runs only while suspended and with an action, and data intents are
        // handled only while not suspended; every other combination does nothing.
        if(AppHelper.isSuspended() && intent.getAction() != null)
        {
            if(intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED"))
            {
                int wifiState = intent.getIntExtra("wifi_state", -1);
                int previousWifiState = intent.getIntExtra("previous_wifi_state", -1);
                (new StringBuilder("TwinTVBroadcastReceiver.onReceive: new state=")).append(wifiState).append("/").append(previousWifiState);
            }
            if(intent.getAction().equals("android.net.wifi.STATE_CHANGE"))
            {
                NetworkInfo wifiNetworkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
                (new StringBuilder("TwinTVBroadcastReceiver.onReceive: new state=")).append(wifiNetworkInfo);
            }
            if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
            {
                NetworkInfo networkinfo = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
                (new StringBuilder("TwinTVBroadcastReceiver.detectNetworkChange: new state=")).append(networkinfo);
                // A missing or DISCONNECTED network skips tracking, so the stored type, operator
                // and SSID keep their values and no change is reported.
                if(networkinfo != null && networkinfo.getDetailedState() != NetworkInfo.DetailedState.DISCONNECTED)
                {
                    // The first connected event only records the type, so it never counts as a
                    // change; after that a different type does, e.g. stored 1 and new 0 sets
                    // networkChanged.
                    if(lastNetworkType == -1)
                        lastNetworkType = networkinfo.getType();
                    if(lastNetworkType != networkinfo.getType())
                        networkChanged = true;
                    if(networkinfo.getType() == 0)
                    {
                        TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService("phone");
                        // Phone type 2 flags a change on every such event without comparing
                        // operators.
                        if(telephonymanager.getPhoneType() == 2)
                            networkChanged = true;
                        else
                        if(telephonymanager.getNetworkOperator() != null && telephonymanager.getNetworkOperator().length() > 0)
                        {
                            // The last operator seen is kept. A different operator flags a
                            // change and replaces it.
                            if(networkOperator == null)
                                networkOperator = telephonymanager.getNetworkOperator();
                            if(!networkOperator.equals(telephonymanager.getNetworkOperator()))
                            {
                                networkChanged = true;
                                networkOperator = telephonymanager.getNetworkOperator();
                            }
                        }
                    }
                    if(networkinfo.getType() == 1)
                    {
                        WifiManager wifimanager = (WifiManager)context.getSystemService("wifi");
                        // The last SSID seen is kept. A different non-null SSID flags a change and
                        // replaces it.
                        if(wifiSsid == null)
                            wifiSsid = wifimanager.getConnectionInfo().getSSID();
                        if(wifimanager.getConnectionInfo().getSSID() != null && !wifiSsid.equals(wifimanager.getConnectionInfo().getSSID()))
                        {
                            networkChanged = true;
                            wifiSsid = wifimanager.getConnectionInfo().getSSID();
                        }
                    }
                    // Stored only after the checks so the comparisons above use the previous
                    // event's type.
                    lastNetworkType = networkinfo.getType();
                }
                if(networkChanged)
                {
                    IViewHandler.getInstance().refreshCurrentLocationCommunities();
                    context.sendBroadcast(new Intent("com.lormeno.twintv.NETWORK_CHANGE_DETECTED"));
                }
            }
        } else
        if(!AppHelper.isSuspended() && intent.getData() != null)
        {
            if(intent.getData().toString().startsWith("reminder://"))
            {
                NotificationCompat.Builder builder = (new NotificationCompat.Builder(context)).setSmallIcon(R.drawable.icon_info_reminder);
                builder.setLargeIcon(((BitmapDrawable)context.getResources().getDrawable(R.drawable.icon)).getBitmap());
                // Title and body come from the "title" and "body" extras, and the shown time is
                // "eventStart", falling back to now.
                NotificationCompat.Builder notificationBuilder = builder.setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("body")).setDefaults(Notification.DEFAULT_ALL).setPriority(NotificationCompat.PRIORITY_HIGH).setWhen(intent.getLongExtra("eventStart", System.currentTimeMillis()));
                Intent launchIntent = new Intent(context, Splash.class);
                launchIntent.setAction("android.intent.action.MAIN");
                launchIntent.addCategory("android.intent.category.LAUNCHER");
                // Both notification kinds use request code 0 with the same launch intent, so they
                // share one PendingIntent; setAutoCancel removes the notification when tapped.
                notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, 0));
                notificationBuilder.setAutoCancel(true);
                ((NotificationManager)context.getSystemService("notification")).notify(123, notificationBuilder.build());
                appContext = context;
                // Any pending reminderRunnable is removed first, so only the latest reminder is
                // scheduled; the delay is reminderEnd minus now, e.g. an end 60000 ms ahead runs
                // it in one minute, and a missing extra gives about zero.
                notifyHandler.removeCallbacks(reminderRunnable);
                notifyHandler.postDelayed(reminderRunnable, intent.getLongExtra("reminderEnd", System.currentTimeMillis()) - System.currentTimeMillis());
            } else
            if(intent.getData().toString().startsWith("zw:recordingconflicts//"))
            {
                // BigTextStyle shows the whole body when expanded, and a conflict's time is the
                // moment it is posted.
                NotificationCompat.BigTextStyle style = (new NotificationCompat.BigTextStyle()).bigText(intent.getStringExtra("body")).setBigContentTitle(intent.getStringExtra("title"));
                NotificationCompat.Builder builder = (new NotificationCompat.Builder(context)).setStyle(style).setSmallIcon(R.drawable.btn_remove_sel);
                builder.setLargeIcon(((BitmapDrawable)context.getResources().getDrawable(R.drawable.icon)).getBitmap());
                NotificationCompat.Builder notificationBuilder = builder.setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("body")).setDefaults(Notification.DEFAULT_ALL).setPriority(NotificationCompat.PRIORITY_HIGH).setWhen(System.currentTimeMillis());
                Intent launchIntent = new Intent(context, Splash.class);
                launchIntent.setAction("android.intent.action.MAIN");
                launchIntent.addCategory("android.intent.category.LAUNCHER");
                notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, 0));
                notificationBuilder.setAutoCancel(true);
                ((NotificationManager)context.getSystemService("notification")).notify(1234, notificationBuilder.build());
            }
        }
    }

    public static Runnable reminderRunnable = new ReminderTask();
    public static Runnable conflictRunnable = new ConflictTask();
    public static Context appContext = null;
    private static int lastWifiState = -1;
    /**
     * Static, so the last seen type, SSID and operator are shared by all receiver instances and
     * persist between broadcasts; -1 and null mean nothing seen yet.
     */
    private static int lastNetworkType = -1;
    private static String wifiSsid = null;
    private static String networkOperator = null;
    /**
     * Per-instance handler used for scheduling the reminder runnable.
     */
    private Handler notifyHandler;

}

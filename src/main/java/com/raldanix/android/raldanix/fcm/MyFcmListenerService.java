/*
 * Receives Firebase Cloud Messaging tokens and data messages and turns each accepted message into
 * a system notification. onNewToken stores the token in shared preferences. onMessageReceived
 * first prepares the database helper of the dashboard class that matches the stored user type. For
 * a non-empty payload it filters by user id, optionally saves a row, raises a global flag and
 * broadcast, and then calls generateNotification. generateNotification picks a target intent by
 * numeric type and builds the notification on the channel from createNotifyChannel; on Android N
 * and later it also posts a group summary through sendSummary.
 */
package com.raldanix.android.raldanix.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.classes.B2bDashboard;
import com.raldanix.android.raldanix.classes.ClassroomDashboard;
import com.raldanix.android.raldanix.classes.NotificationsNew;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class MyFcmListenerService extends FirebaseMessagingService
{

    NotificationCompat.Builder builder;
    /**
     * Group key shared by the per-message notifications on N and later and by the summary from
     * sendSummary, so the system bundles them under one summary.
     */
    public static final String NOTIFICATION_GROUP_KEY = "group_mytcy_key";

    public static final int NOTIFICATION_ID = 1;
    public static final String CHANNEL_NAME = "App Notifications";
    public static final String CHANNEL_DESCRIPTION = "description";
    /**
     * Both builders and createNotifyChannel use this id, so notifications land on the channel
     * created here.
     */
    public static final String CHANNEL_ID = "TCY_CHANNEL_0";
    int user_registration_check = 0;
    static int user_type;
    static String userId;
    /**
     * Seeded from the current time cut to an int; each incrementAndGet gives a new value that
     * serves as both the notify id and the PendingIntent request code. This keeps earlier
     * notifications on screen and stops FLAG_UPDATE_CURRENT from overwriting their extras.
     */
    private static final AtomicInteger sNotifyId = new AtomicInteger((int) System.currentTimeMillis());

    public MyFcmListenerService()
    {
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Saved under "fcm_token" so other code can read the latest registration token from
        // preferences.
        SharedPrefManager.setPrefVal(this, "fcm_token", s);
        CommonUtilities._Log(CommonUtilities.logs.e, "token=", s);
    }

    @Override
    public void onMessageReceived(RemoteMessage message)
    {

        Map<String, String> data = message.getData();

        CommonUtilities._Log(CommonUtilities.logs.e, "Data is ", data + " message");

        // The stored user type picks which dashboard's static DBHelper to create and open: 0 uses
        // B2bDashboard and 1 uses ClassroomDashboard. Any other value leaves both untouched. The
        // static field is also written, so it holds the last type seen.
        MyFcmListenerService.user_type = SharedPrefManager.getIntPrefVal(this, "user_type");
        int user_type = MyFcmListenerService.user_type;

        switch ((user_type))
        {
            case 0:
                if (B2bDashboard.dbhelper == null) {
                    B2bDashboard.dbhelper = new DBHelper(getApplicationContext());
                }
                if (!B2bDashboard.dbhelper.dbOpenCheck()) {
                    B2bDashboard.dbhelper.open();
                }
                break;
            case 1:
                if (ClassroomDashboard.dbhelper == null) {
                    ClassroomDashboard.dbhelper = new DBHelper(getApplicationContext());
                }
                if (!ClassroomDashboard.dbhelper.dbOpenCheck()) {
                    ClassroomDashboard.dbhelper.open();
                }
                break;
        }

        // Only the data map is read; a message whose data map is empty posts nothing.
        if ( data.isEmpty() == false)
        {

            String Body = data.get("message");
            String Title = data.get("title");
            String Type = data.get("type");
            String notification_id  = "0";

            // If the payload names a user and its type is not "0", the message is dropped unless
            // the stored "beta_id" matches it, ignoring case. Type "0" messages reach every
            // device. The code reads "type" without a null check, so the payload is expected to
            // carry it.
            if (data.containsKey("user_id")) {

                String user_id = SharedPrefManager.getPrefVal(this, "beta_id");
                String received_user_id = data.get("user_id");

                CommonUtilities._Log(CommonUtilities.logs.e, "FCM", "user_id=" + user_id + " received_user_id=" + received_user_id);


                if(!Type.equalsIgnoreCase("0"))
                {
                    if(!user_id.equalsIgnoreCase(received_user_id))
                    {
                        return;
                    }
                }
            }

            // notification_id stays "0" when the payload omits it, and that value is passed on to
            // the saved row and the intent extras.
            if (data.containsKey("notification_id"))
            {
                notification_id = data.get("notification_id");

                CommonUtilities._Log(CommonUtilities.logs.e, "FCM", "notification_id=" + notification_id);
            }


            if (data.containsKey("save"))
            {

                String save = data.get("save");
                // A row is saved only when "save" is exactly "1". It records the local "user_id"
                // preference, not "beta_id", together with the current time. The url may be absent
                // from the payload.
                if ( save.equals("1"))
                {

                    CommonUtilities._Log(CommonUtilities.logs.e, "is save", "should save");
                    CommonUtilities.getDBObject(this).insertInTableViaArray("Notifications", new String[]{"notification_id", "title", "message", "url", "date", "type", "user_id"}, new String[]{notification_id, Title, Body, data.get("url"), CommonUtilities.getDateTime(), Type, SharedPrefManager.getPrefVal(this, "user_id")});

                } else {

                    CommonUtilities._Log(CommonUtilities.logs.e, "is save", "not done");

                }
            }


            // The flag and broadcast fire for every accepted message, including ones that
            // generateNotification later drops (unknown type or no logged-in user).
            Constants.NEW_NOTIFICATION_RECEIVED = true;
            CommonUtilities.sendBroadCast(this, "NEW_NOTIFICATION_RECEIVED_LISTENER");

            // "type" must parse as an integer, for example "2" selects the case that adds the url
            // extra; a non-numeric value makes parseInt throw here.
            generateNotification(this, Integer.parseInt(Type), Title, Body, data, notification_id);
        }
    }

    private static void generateNotification(Context context, int type, String title, String message, Map<String, String> data, String notification_id)
    {
        long time = System.currentTimeMillis();

        final int version = Build.VERSION.SDK_INT;

        Intent intent = null;

        String user_id = SharedPrefManager.getPrefVal(context, "user_id");

        // Type 0 is shown even without a stored user_id; every other type needs a non-empty
        // user_id or nothing is posted.
        if ( (type != 0) && user_id.equals("") ) return;

        NotificationManager mNotifyMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder1 = new NotificationCompat.Builder(context, CHANNEL_ID);

        // Runs on every message; creating a channel whose id already exists does not reset the
        // settings the user chose for it.
        createNotifyChannel(mNotifyMgr);

        String title_text = title;

        // An empty title falls back to the app name. The matching branch reassigns the same value,
        // so it changes nothing.
        if ( title_text.length() > 0 )
        {
            title_text = title;
        } else {

            title_text = context.getString(R.string.app_name);

        }

        try {
            switch (type) {
                // Type 0 opens the payload url in a viewer; if parsing it throws, the app's store
                // page is opened instead.
                case 0:
                    // Open the given url, falling back to the store page
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.get("url")));
                    } catch (Exception e) {
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                    }
                    break;
                // Types 1, 2, 3, 5, 6 and 7 all open NotificationsNew, and only type 2 also
                // forwards the url. Type 4 and any other value leave the intent null.
                case 1:
                    intent = new Intent(context, NotificationsNew.class);
                    break;
                case 2:
                    intent = new Intent(context, NotificationsNew.class);
                    intent.putExtra("url", data.get("url"));
                    break;
                case 3:
                    intent = new Intent(context, NotificationsNew.class);
                    break;
                case 5:
                    intent = new Intent(context, NotificationsNew.class);
                    break;
                case 6:
                    intent = new Intent(context, NotificationsNew.class);
                    break;
                case 7:
                    intent = new Intent(context, NotificationsNew.class);
                    break;

                default:
                    intent = null;
            }

        } catch (Exception ex) {
            return;
        }

        // With a null intent the first putExtra throws, and the empty catch at the end swallows
        // it, so nothing is shown for those types.
        try {
            intent.putExtra("type", type);
            intent.putExtra("title", title_text);
            intent.putExtra("message", message);
            intent.putExtra("notification_id", notification_id);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            int notifyId = sNotifyId.incrementAndGet();
            // FLAG_ONE_SHOT lets the pending intent fire only once. The unique request code keeps
            // this notification's extras apart from the others.
            PendingIntent pIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = mBuilder1;

            Notification notification;
            Random random = new Random();
            // There are three builds. N and later renders the HTML with FROM_HTML_MODE_LEGACY,
            // joins the group and uses colorPrimary. API 22 to 23 uses notification_color and no
            // group. Older versions set neither color nor priority. In every build the expanded
            // big text shows the raw message string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {

                CommonUtilities._Log(CommonUtilities.logs.e, "INSIDE", "VERSION_CODES.N");

                notification = (builder.setContentTitle(title_text)
                        .setContentText(Html.fromHtml(message,Html.FROM_HTML_MODE_LEGACY))
                        .setGroup(NOTIFICATION_GROUP_KEY)
                        .setContentIntent(pIntent).setSmallIcon(R.mipmap.ic_launcher)

                        .setWhen(time).setLights(Color.RED, 300, 100)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .setVibrate(new long[]{1000, 1000, 1000})
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message)).build());
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    notification = (builder
                            .setContentTitle(title_text)
                            .setContentText(Html.fromHtml(message))
                            .setContentIntent(pIntent)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setWhen(time)
                            .setColor(ContextCompat.getColor(context, R.color.notification_color))
                            .setPriority(NotificationCompat.PRIORITY_HIGH).setLights(Color.RED, 300, 100)
                            .setVibrate(new long[]{1000, 1000, 1000})
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(message)).build());
                } else {
                    notification = (builder
                            .setContentTitle(title_text)
                            .setContentText(Html.fromHtml(message))
                            .setContentIntent(pIntent).setSmallIcon(R.mipmap.ic_launcher)

                            .setWhen(time).setLights(Color.RED, 300, 100)
                            .setVibrate(new long[]{1000, 1000, 1000})
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(message)).build());
                }
            }
            // Auto-cancel removes the notification when it is tapped. The default sound and
            // vibration are added on top of the builder's own vibrate pattern.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            mNotifyMgr.notify(notifyId, notification);
            // The summary is posted only on N and later, the same range where the group key was
            // set on the notification.
            if (version >= Build.VERSION_CODES.N)
                sendSummary(context, mNotifyMgr);


        } catch (Exception ex) {
        }
    }

    /**
     * Uses the fixed id 100, so each call replaces the single summary instead of adding another.
     * It has empty text and exists only to head the group.
     */
    public static void sendSummary(Context context, NotificationManager mNotifyMgr) {
        NotificationCompat.Builder mBuilder1 = new NotificationCompat.Builder(context, CHANNEL_ID);
        Notification notification;
        notification = mBuilder1.setContentText("").setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher).
                        setGroup(NOTIFICATION_GROUP_KEY)
                .setGroupSummary(true)
                .build();
        mNotifyMgr.notify(100, notification);
    }

    private static void createNotifyChannel(NotificationManager mNotifyMgr) {
        // Channels exist only from Android O; older versions skip this and the channel id passed
        // to the builder has no effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            mNotifyMgr.createNotificationChannel(channel);
        }
    }

}

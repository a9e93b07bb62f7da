/*
 * Turns incoming data-only push messages into a notification, using fields read from the message's
 * key/value map. showNotification runs several steps in order. It applies side-effect commands
 * such as sign-out, holiday and server updates, and alarm or seating calls. It drops the message
 * if a birthday, version or registration filter fails. It then picks a tap intent from "action" or
 * "activity" and posts the notification, with an optional downloaded picture. onNewToken saves the
 * messaging token into the same "notifications" preferences file that the server list is written
 * to.
 */
package com.fenvevel.sktechums.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import androidx.core.app.NotificationCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvevel.sktechums.MainActivity;
import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.SplashActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

public class myFirebaseInstanceService extends FirebaseMessagingService {

    /**
     * The checks run in order, and any early return drops the notification. Sign-out and the
     * holiday and server updates happen before the registration filters (the holiday update also
     * before the version filter), so they take effect even when those filters drop the notification.
     */
    private void showNotification(Map<String, String> data) {

        // The installed app's version code is used by the "vcode"/"type" filter further down; if
        // the package lookup fails, the code falls back to 302.
        int version_code;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version_code  = pInfo.versionCode;

        }
        catch (PackageManager.NameNotFoundException e) {
            version_code=302;
            e.printStackTrace();
        }

        String title=data.get("title");
        String body=data.get("body");
        String imageUrl =data.get("imageurl");
        String destination=data.get("activity");
        String action=data.get("action");
        String web_url=data.get("url");
        String version=data.get("vcode");
        String cmp=data.get("type");
        String holidays=data.get("holidays");
        String regs=data.get("regs");
        String rregs=data.get("rregs");
        String servers=data.get("server");

        // Sign-out is triggered before any filter, so a "signout" action takes effect even if the
        // message is later dropped.
        boolean sign_out=false;


        if(action!=null&&!action.isEmpty())
        {
            sign_out= action.equalsIgnoreCase("signout");
        }

        if(sign_out)
        {
            MainActivity.signout(this,null,true,"You have been signed out! Login Again.");
        }


        // A missing or empty "birthday" value counts as "no", so only a value equal to "yes",
        // ignoring case, marks a birthday message.
        boolean isBirthdayMessage=false;
        try
        {
            String check="no";
            if(data.get("birthday")!=null && !data.get("birthday").isEmpty())
            {
                check=data.get("birthday");
            }

            isBirthdayMessage=check.equalsIgnoreCase("yes");
        }
        catch (Exception e)
        {

        }


        if(isBirthdayMessage)
        {
            try
            {
                SharedPreferences userPrefs = getSharedPreferences("user_det",MODE_PRIVATE);
                String dob=userPrefs.getString("dob","null");
                boolean dob_stat=userPrefs.getBoolean("dob_stat",false);

                // Drops a birthday message when no date of birth is stored (the default "null"
                // string) and the dob_stat flag is false; either a stored date or a true flag lets
                // it through.
                if(dob.equalsIgnoreCase("null") && !dob_stat)
                return;
            }
            catch (Exception e)
            {

            }

        }


        if(holidays!=null &&!holidays.isEmpty())
        {
            try
            {
                // Entries are trimmed and merged into the stored set, so "a, b" adds "a" and "b",
                // and names already stored stay; the TreeSet also drops duplicates.
                String[] holi=holidays.split(",");
                SharedPreferences togglePrefs = getSharedPreferences("toggle_switch", Context.MODE_PRIVATE);
                Set<String> set=new TreeSet<>();
                // copy, since the set returned by the preferences must not be modified
                set=new TreeSet<>(togglePrefs.getStringSet("holidays",set));
                for(String h:holi)
                    set.add(h.trim());
                togglePrefs.edit().putStringSet("holidays",set).apply();
            }
            catch (Exception e)
            {

            }
        }




        if(version!=null&&!version.isEmpty())
        {
            int code;
            try
            {
                // With "after" the message is dropped when the installed code is lower: for vcode
                // 310 and an installed 305 it returns. With "before" it is dropped when the
                // installed code is higher. A non-numeric vcode or a missing type throws inside
                // the try, the catch swallows it, and the message is shown.
                code=Integer.parseInt(version);
                if(cmp.equalsIgnoreCase("after"))
                {
                    if(version_code<code)
                        return;
                }
                else if(cmp.equalsIgnoreCase("before"))
                {
                    if(version_code>code)
                        return;
                }
            }

            catch (Exception e)
            {

            }
        }

        if(servers!=null&&!servers.isEmpty())
        {
            try
            {
                SharedPreferences serversup=getSharedPreferences("notifications",MODE_PRIVATE);
                // Unlike holidays, the server list replaces the stored set instead of merging into
                // it, and entries are not trimmed.
                Set<String> set=new HashSet<>();
                String[] s=servers.split(",");
                for(String s1:s)
                    set.add(s1);

                serversup.edit().putStringSet("servers", set).apply();

            }
            catch (Exception e)
            {

            }
        }


        Intent intent;
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();

        // Only signed-in users go through the registration filters and the stopalarm/sync_seating
        // commands; signed-out users skip straight to intent selection.
        if (currentUser == null) {

            intent=new Intent(this, SplashActivity.class).putExtra("from","notificationservice");


        } else {


            // Allow-list: the notification proceeds only if some entry equals, ignoring case, the
            // part of currentUser.getEmail() before "@".
            if(regs!=null &&!regs.isEmpty())
            {
                // If the email lookup throws, for example when there is no email, the catch
                // swallows it and the message is shown even though no entry matched.
                boolean proceed=false;
                try
                {
                    String[] reg_nos=regs.split(",");

                    for(String reg:reg_nos)
                    {
                        String myreg=currentUser.getEmail().split("@")[0];
                        if(reg.equalsIgnoreCase(myreg))
                            proceed=true;
                    }

                    if(!proceed)
                        return;
                }
                catch (Exception e)
                {

                }
            }


            if(rregs!=null &&!rregs.isEmpty())
            {
                // Block-list: the message is dropped when any entry in "rregs" matches the user's
                // registration part of the email, ignoring case.
                boolean listed=false;
                try
                {
                    String[] reg_nos=rregs.split(",");

                    for(String reg:reg_nos)
                    {
                        String myreg=currentUser.getEmail().split("@")[0];
                        if(reg.equalsIgnoreCase(myreg))
                            listed=true;
                    }

                    if(listed)
                        return;
                }
                catch (Exception e)
                {

                }
            }



            if(!TextUtils.isEmpty(action) && action!=null)
            {
                if(action.equalsIgnoreCase("stopalarm"))
                {
                    try {
                        // Stops the alarm as a side effect of receiving the message, before the
                        // notification is even posted.
                        MainActivity.stopAlarmManager(this,"login");
                        intent = new Intent(this, MainActivity.class);

                        intent.putExtra("from", "notificationservice");
                    } catch (Exception e) {

                    }

                }
                else if(action.equalsIgnoreCase("sync_seating"))
                {
                    // "sync_seating" refreshes the exam seating plan when the message arrives;
                    // tapping the notification then opens MainActivity with the action extra.
                    MainActivity.getExamSeatingPlan(this,"login",null);
                }
            }



        }



        // The tap target is chosen here from "action" first, then "activity". "url" opens the
        // given link, or the download_url resource when none is given. "feedback" always opens
        // download_url. Any other action opens MainActivity carrying the action. With no action, a
        // destination opens MainActivity, and otherwise SplashActivity opens.
        if(!TextUtils.isEmpty(action) && action!=null)
        {
            if(action.equalsIgnoreCase("url")) {

                String url=!TextUtils.isEmpty(web_url) && web_url!=null ? web_url :this.getString(R.string.download_url);

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            }

            else if(action.equalsIgnoreCase("feedback"))
            {
                String url = this.getString(R.string.download_url);

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }


            else {

                intent = new Intent(this, MainActivity.class);

                intent.putExtra("from", "notificationservice");
                intent.putExtra("action", action);

            }

        }

        else {

            if(!TextUtils.isEmpty(destination) && destination!=null)
            {
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("destination", destination);
            }
            else {

                intent=new Intent(this, SplashActivity.class);
            }

            intent.putExtra("from","notificationservice");

        }

        // CLEAR_TOP brings an existing instance of the target activity to the front and closes
        // activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A mutability flag (here FLAG_IMMUTABLE) is required when targeting Android 12 and later.
        // A request code of its own keeps each message's tap target apart from an earlier one
        // whose intent differs only in extras.
        PendingIntent tapIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from Android 8; re-creating a channel with an existing
        // id does not reset settings the user has already changed. The id must match the one
        // passed to the builder below.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            String channelId = "com.fenvevel.android.sktechums";
            NotificationChannel channel = new NotificationChannel(channelId,"Notification",NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getString(R.string.app_name));
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.setVibrationPattern(new long[]{300,400});
            notificationManager.createNotificationChannel(channel);
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The image is fetched only for URLs longer than five characters; the fetch blocks until
        // the download finishes or fails.
        Bitmap image = null;

        // Picture

        if (!TextUtils.isEmpty(imageUrl)&&imageUrl!=null&&imageUrl .length() > 5) {

            image=getBitmapfromUrl(imageUrl);

        }


        NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
        s.bigPicture(image);
        s.setSummaryText(body);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.fenvevel.android.sktechums");
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.notification_logo);
        builder.setContentTitle(title);
        builder.setSound(soundUri);
        builder.setVibrate(new long[]{300,400});
        builder.setContentIntent(tapIntent);


        // Style s only when the picture loaded; otherwise the big text.
        if (image != null) {

        builder.setStyle(s);}

        else
        {
            NotificationCompat.BigTextStyle sb = new NotificationCompat.BigTextStyle();
            sb.bigText(body);
            builder.setStyle(sb);
        }

        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo2));
        {
            // A random id gives each message its own notification rather than replacing the
            // previous one.
            notificationManager.notify(new Random().nextInt(), builder.build());
        }



    }

    // Picture

    public Bitmap getBitmapfromUrl(String imageUrl) {
        // Downloads and decodes the image synchronously over HttpURLConnection. Any failure,
        // including a bad URL, a network error or an undecodable stream, returns null, and the
        // caller then falls back to the big-text style.
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Only messages with a non-empty data payload are shown; notification-only messages
        // produce nothing here.
        if(!remoteMessage.getData().isEmpty()&&remoteMessage.getData()!=null)
        showNotification(remoteMessage.getData());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // The latest token overwrites the previous one under "fcmToken".
        getSharedPreferences("notifications", MODE_PRIVATE).edit()
                .putString("fcmToken", token)
                .apply();
    }
}

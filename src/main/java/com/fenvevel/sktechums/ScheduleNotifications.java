/*
 * Keeps an ongoing class-timetable notification up to date. Each broadcast, whether at boot or
 * from the receiver's own alarm, reaches onReceive. When the "status" preference is on, onReceive
 * calls showNoti and makes sure a repeating 15-minute alarm aimed back at this receiver exists.
 * showNoti reads the clock, asks ScheduleFinder for the class entry at this hour, fills a
 * RemoteViews layout according to the entry's code and posts it as notification 100. Preferences
 * under "toggle_switch" carry the day, the last time slot and the done and holiday flags between
 * runs, so the notification is re-posted only when what it shows should change.
 */
package com.fenvevel.sktechums;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.fenvevel.sktechums.timetable.ClassEntry;
import com.fenvevel.sktechums.timetable.ScheduleFinder;
import com.fenvevel.sktechums.timetable.TimeTableDatabase;
import com.fenvevel.sktechums.timetable.TimeTableShow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import es.dmoral.toasty.Toasty;

public class ScheduleNotifications extends BroadcastReceiver {
    /**
     * Converts a 24-hour value to a two-digit 12-hour string: 15 becomes 3 and then "03", 13 gives
     * "01", and 12 and 10 stay "12" and "10". Values from 0 to 9 after the shift get a leading
     * zero, and a negative value comes back unpadded.
     */
    public String TwelveHour(int hour) {
    if (hour > 12)
        hour = hour - 12;

    String text;
    text = "";
                text += hour;
    if (hour >= 0 && hour <= 9)
        text = "0" + hour;
    return text;
}

    /**
     * Runs in a fixed order: build the click intents and layout, look up the entry for this hour,
     * fill the layout, close the database, build the notification and channel, then compare the
     * entry with the state saved by earlier runs to decide whether to notify. The saved state is
     * written last, so a run that throws earlier leaves the next alarm to make the same comparison
     * again.
     */
    public void showNoti(Context con) {

    //0 = no class left today

        //1 = a class is running

        //2 = free time before the next class
    //  required variables ----------------------------------------------
    int classHours;
    SharedPreferences toggle = con.getSharedPreferences("toggle_switch", Context.MODE_PRIVATE);

    //------------------------------------------------------------------


    //---------Time table part-----------------------------------------
        ClassEntry next;
        String now, slot;
        int hour, endHour = 0;
        RemoteViews smallview;


    //------------------------------------------------------

        SharedPreferences loginData = con.getSharedPreferences("user_det", Context.MODE_PRIVATE);

        try {
            int sdkInt=android.os.Build.VERSION.SDK_INT;

            // Tapping the notification body opens the timetable screen.
            Intent i = new Intent(con, TimeTableShow.class);
            // A mutability flag (here FLAG_IMMUTABLE) is required when targeting Android 12 or later.
            PendingIntent viewintent = PendingIntent
                    .getActivity(
                            con,
                            0,
                            i,
                            PendingIntent.FLAG_UPDATE_CURRENT
                                    | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager mNotificationManager = (NotificationManager) con

                    .getSystemService(Context.NOTIFICATION_SERVICE);

            smallview = new RemoteViews(con.getPackageName(),

                    R.layout.notification_layout);

            Intent closeintent=new Intent(con, Close_Clicked.class);

            smallview.setOnClickPendingIntent(R.id.notification_close,
                    PendingIntent.getBroadcast(con,
                            0,
                            closeintent,
                            PendingIntent
                                    .FLAG_UPDATE_CURRENT |
                                    PendingIntent.FLAG_IMMUTABLE
                    ));


            // Opened here and closed in the finally block below, after both schedule lookups: the
            // current hour and, in case 1, the hour after.
            TimeTableDatabase timetabledb = new TimeTableDatabase(con);

            Date currentTime = Calendar.getInstance().getTime();
            // The full weekday name comes first so the split below can read the day. The name is
            // formatted in the default locale and is later compared with the saved "today" value.
            String dateFormat = "EEEE dd:MM:yy HH:mm:ss";

            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

            now = sdf.format(currentTime);
            // Splitting on spaces yields the day name, the date and "HH:mm:ss". Index 2 is the
            // time, and hour is its 24-hour hour.
            String[] nowParts = now.split(" ");
            String[] hhmmss = nowParts[2].split(":");
            hour = Integer.parseInt(hhmmss[0]);
            classHours = 1;
            ScheduleFinder finder= new ScheduleFinder();


            // The returned entry drives everything below. Its code picks the layout branch, and
            // its time string is what later runs compare against to skip re-posting.
            next=finder.getSchedule(con,now,hour,timetabledb,classHours);
            next.display();

            // Errors in this block are caught and ignored, so a malformed room or time string
            // still leads to a notification built from whatever views were already set.
            try
            {

                smallview.setTextViewText(R.id.courseday, nowParts[0]);

                smallview.setViewVisibility(R.id.coursename, View.VISIBLE);

                String[] timeParts = null;
                String[] roomParts = null;
                // Room is split into block and room, and time into start and end hour. roomParts and
                // timeParts are filled here for next; case 1 refills them, and case 2 relies on them.
                if(next.code!=0) {
                    roomParts = next.room.split("-");
                    timeParts= next.time.split("-");

                    endHour=Integer.parseInt(timeParts[1]);
                }
                else smallview.setViewVisibility(R.id.upcomingtext,View.GONE);

                //class road map -------------------------------------------------------------------------------

                if(next.code==0)
                {
                    // With nothing left today, the current, upcoming-detail and roll rows are
                    // hidden and only a closing message is shown.
                    smallview.setViewVisibility(R.id.current,View.GONE);
                    smallview.setViewVisibility(R.id.top4,View.GONE);
                    smallview.setViewVisibility(R.id.courseroll,View.GONE);
                    String tagline="\uD83C\uDFB6";
                    try {
                        String[] phrases = con.getResources().getStringArray(R.array.noclass);
                        // nextInt throws if the array is empty, and the catch then keeps the
                        // fallback tagline.
                        int pick = new Random().nextInt(phrases.length);
                        tagline = phrases[pick];

                    }
                    catch (Exception ee){
                        ee.printStackTrace();
                    }
                    smallview.setTextViewText(R.id.coursename,"No Class Left To Attend "+tagline);
                }

                else
                {
                    // AM/PM is inferred from the end hour alone. An end below 9 means PM, an end
                    // above 12 means PM, and 9 to 12 means AM. For "02-03" the end 3 gives PM, for
                    // "10-11" the end 11 gives AM, and for "08-09" the end 9 gives AM.
                    String amPm;
                    if(endHour<9) amPm="PM";
                    else {
                        if (Integer.parseInt(timeParts[1]) > 12) amPm="PM";
                        else amPm="AM";
                    }

                    switch (next.code)
                    {
                        // A class is running, so it goes in the current row, and the finder is
                        // asked about the following hour to fill the upcoming rows.
                        case 1:
                            String ssub = next.subject;
                            // An asterisk is appended when multipleclasses is set.
                            if (next.multipleclasses) ssub += "*";
                            smallview.setViewVisibility(R.id.current,View.VISIBLE);
                            smallview.setTextViewText(R.id.currentcourse," "+ssub+" , "+next.room+" , "+next.roll);
                            smallview.setViewVisibility(R.id.upcomingtext,View.VISIBLE);

                            // The now string is the same but the hour is hour+1. roomParts and
                            // timeParts are overwritten with this entry's parts.
                            ClassEntry upcoming=finder.getSchedule(con,now,hour+1,timetabledb,classHours);
                            if(upcoming.code!=0) {
                                roomParts=upcoming.room.split("-");
                                timeParts = upcoming.time.split("-");
                                String nextAmPm;
                                // Uses the same AM/PM rule as for next, applied to the upcoming
                                // entry's end hour.
                                if(Integer.parseInt(timeParts[1])<9 || Integer.parseInt(timeParts[1])>12) nextAmPm="PM";
                                else nextAmPm="AM";

                                String sub= upcoming.subject;
                                if(upcoming.multipleclasses) sub+="*";
                                smallview.setViewVisibility(R.id.top4, View.VISIBLE);
                                smallview.setTextViewText(R.id.coursename,sub);
                                smallview.setViewVisibility(R.id.courseroll, View.VISIBLE);
                                smallview.setTextViewText(R.id.courseroll, upcoming.roll);

                                String timeLabel=upcoming.time+" "+nextAmPm;
                                smallview.setTextViewText(R.id.class_time, timeLabel);
                                smallview.setTextViewText(R.id.block,roomParts[0]);
                                // roomParts[1] needs a room string containing "-". Otherwise the
                                // index error lands in the silent catch and the views not yet set
                                // stay as the layout defines them.
                                smallview.setTextViewText(R.id.room,roomParts[1]);
                            }
                            else
                            {
                                // No later class was found, so the running one is the last: the
                                // upcoming rows are hidden.
                                smallview.setViewVisibility(R.id.upcomingtext,View.GONE);
                                smallview.setViewVisibility(R.id.top4,View.GONE);
                                smallview.setViewVisibility(R.id.courseroll,View.GONE);
                                String tagline="\uD83C\uDF7F";

                                try {
                                    String[] phrases = con.getResources().getStringArray(R.array.lastclass);
                                    int pick = new Random().nextInt(phrases.length);
                                    tagline = phrases[pick];

                                }
                                catch (Exception ee){
                                    ee.printStackTrace();
                                }

                                smallview.setTextViewText(R.id.coursename,"Last Class "+tagline);
                            }
                            break;
                        // In free time the next class fills the upcoming rows and the current row
                        // shows "Free Time". roomParts here are the ones split from next above.
                        case 2:
                            smallview.setViewVisibility(R.id.upcomingtext,View.VISIBLE);
                            String sub= next.subject;
                            if(next.multipleclasses) sub+="*";
                            smallview.setViewVisibility(R.id.top4, View.VISIBLE);
                            smallview.setTextViewText(R.id.coursename,sub);
                            smallview.setViewVisibility(R.id.courseroll, View.VISIBLE);
                            smallview.setTextViewText(R.id.courseroll, next.roll);

                            String timeLabel=next.time+" "+amPm;
                            smallview.setTextViewText(R.id.class_time, timeLabel);
                            smallview.setTextViewText(R.id.block,roomParts[0]);
                            smallview.setTextViewText(R.id.room,roomParts[1]);
                            smallview.setViewVisibility(R.id.current,View.VISIBLE);
                            String tagline="\uD83C\uDF54";

                            try {
                                String[] phrases = con.getResources().getStringArray(R.array.freetime);
                                int pick = new Random().nextInt(phrases.length);
                                tagline = phrases[pick];

                            }
                            catch (Exception ee){
                                ee.printStackTrace();
                            }

                            smallview.setTextViewText(R.id.currentcourse," Free Time "+tagline);
                            break;
                    }
                    // Clearing all_done lets the re-post check below compare times again. The flag
                    // is set true only when code is 0.
                    toggle.edit().putBoolean("all_done", false).apply();
                }
            }
            catch (Exception exc){
            }
            finally {
                try {
                    // Runs whether or not filling succeeded. The nested try keeps a close failure
                    // away from the outer catch and its error toast.
                    timetabledb.close();
                } catch (Exception ignored) {
                    // a failed close must not stop the notification
                }
            }
            // This is the same id Close_Clicked cancels. Notifying with it replaces the previous
            // notification instead of adding a second one.
            int noti_id=100;


            Uri ur = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The channel id matches the channel created below on Android 8 and later; older
            // versions use the builder's priority and sound instead.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(con,"com.fenvevel.sktechums");
            mBuilder.setSmallIcon(R.drawable.notification_logo);
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            mBuilder.setOngoing(true);
            mBuilder.setSound(ur);
            mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

            mBuilder.setCustomContentView(smallview);
            mBuilder.setContentIntent(viewintent);

            if(sdkInt>=android.os.Build.VERSION_CODES.O){
                int importance = NotificationManager.IMPORTANCE_HIGH;
                String NOTIFICATION_CHANNEL_ID="com.fenvevel.sktechums";
                String channel_name="Notification";
                NotificationChannel notificationChannel=new NotificationChannel(
                        NOTIFICATION_CHANNEL_ID,
                        channel_name,
                        importance);
                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

                // Waits 500 ms, then vibrates for 800 ms. This is set only on this branch, so
                // earlier versions get no vibration pattern.
                mBuilder.setVibrate(new long[]{500,800});
                notificationChannel.setDescription("YUMS APP");
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // This runs every time; creating a channel whose id already exists does not make a
                // second channel.
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            boolean done = toggle.getBoolean("all_done", false);
            // This default is returned when a key is missing. storedTime also keeps it unless
            // next.time has at least two characters.
            final String nullMarker="null";
            String pretime = toggle.getString("time", nullMarker);
            // Compared case-insensitively with each entry of the holidays set, so an entry matches
            // only when it uses this "dd MM yy" form.
            String todayDate = new SimpleDateFormat("dd MM yy").format(currentTime);
            // The default slot is the current hour's, e.g. hour 14 gives "02-03".
            slot=hourSlot(hour);
            // For next.time "02-03" the slot becomes hourSlot(1), which is "01-02". If parsing
            // fails, the current hour's slot stays.
            try {
                // prefer the hour slot just before the scheduled class
                slot=hourSlot(Integer.parseInt(next.time.split("-")[0])-1);
            } catch (Exception ignored) {
            }


            String storedTime=nullMarker;


            String storedDay=toggle.getString("today",nullMarker);
            // Posts on the first run of a new weekday, when the saved day name differs. It also
            // posts when nothing is marked done, the saved time differs from next.time, it is not
            // free time with a matching saved slot, and today isn't the saved holiday. Example
            // with runs every 15 minutes: at 10:00 a class "10-11" is posted and "10-11" saved;
            // the 10:15 run finds pretime equal to next.time and posts nothing until the entry
            // changes.
            if(!storedDay.equalsIgnoreCase(nowParts[0])
                    || (!done && !pretime.equals(next.time)
                    && !(next.code==2 && pretime.equals(slot))
                    && !toggle.getString("holiday",nullMarker).equalsIgnoreCase(todayDate))){
                 boolean is_hol=false;
                // The default is an empty set, so with no holidays saved the loop is skipped and
                // today counts as a working day.
                Set<String>holidays=toggle.getStringSet("holidays",new TreeSet<>());
                for(String holi:holidays){
                    if(todayDate.equalsIgnoreCase(holi)){
                        is_hol=true;
                        toggle.edit().putString("holiday",todayDate).apply();
                        break;
                    }
                }
                if(!is_hol){
                     // Passing null removes the "holiday" key, so a stale holiday marker no longer
                     // blocks later runs.
                     toggle.edit().putString("holiday",null).putString("today",nowParts[0]).apply();
                    mNotificationManager.notify(noti_id,mBuilder.build());
                }
                else {
                     // On a holiday the day is still recorded, and the layout is cut down to a
                     // day-off message before posting. Later runs today are suppressed, since
                     // "today" and "holiday" now both match.
                     toggle.edit().putString("today",nowParts[0]).apply();
                    smallview.setViewVisibility(R.id.upcomingtext,View.GONE);
                    smallview.setViewVisibility(R.id.current,View.GONE);
                    smallview.setViewVisibility(R.id.top4,View.GONE);
                    smallview.setViewVisibility(R.id.courseroll,View.GONE);
                    smallview.setTextViewText(R.id.coursename,"Yippee! Today Is Off \uD83C\uDFB6");
                    mNotificationManager.notify(noti_id,mBuilder.build());
                }
                String classTime=next.time;
                if(classTime.length()>=2) storedTime=classTime;


                SharedPreferences.Editor editor;
                // For free time the saved value is the slot, which the free-time clause above
                // matches on the next run. Other codes save the class time or the null marker.
                if(next.code==2)  editor=toggle.edit().putString("time",slot);
                else editor=toggle.edit().putString("time",storedTime);

                editor.putInt("code",next.code).apply();
            }
            // Once no class is left, the day is marked done. Later runs today skip posting unless
            // a lookup returns a class again, which clears the flag, or the weekday changes.
            if(next.code==0){
                toggle.edit().putBoolean("all_done",true).apply();
            }
        }
        catch (Exception e) {


            // Any other failure, such as one in the schedule lookup, is shown as an error toast
            // with the exception message.
            Toasty.error(con, "YUMS TImeTable Notification Error :" + e.getMessage(), Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Builds the one-hour slot label in the same zero-padded 12-hour style as TwelveHour. 14 gives
     * "02-03", 9 gives "09-10", and 12 gives "12-01" because 13 wraps to "01".
     */
    public String hourSlot(int hour) {
    int hour12=hour;

    if (hour12>12)
        hour12 = hour12 - 12;

    // Both branches add the same zero, so any value of 9 or below is padded, as TwelveHour does.
    String text = hour12 <= 8 ? "0" : hour12 == 9 ? "0" : "";
                text += (hour12 + "-");
                text += TwelveHour(hour12 + 1 );

    return text;
}

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            SharedPreferences toggle = context.getSharedPreferences("toggle_switch", Context.MODE_PRIVATE);

            // After a reboot nothing happens unless the service switch is on.
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
                if (!toggle.getBoolean("status", false))
                    return;

            Intent i = new Intent(context, ScheduleNotifications.class);
            // Clears any alarm and PendingIntent under request code 1 for this receiver. The
            // repeating alarm managed below uses request code 0 and is not touched.
            PendingIntent staleAlarm = PendingIntent.getBroadcast(context, 1, i, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(staleAlarm);
            staleAlarm.cancel();
            // The notification is refreshed on every broadcast while enabled, including each alarm
            // firing.
            if (toggle.getBoolean("status", false))
                showNoti(context);


            // With FLAG_NO_CREATE the call returns null instead of creating one, so this only
            // checks whether a request-code-0 PendingIntent for this receiver already exists.
            boolean alarmUp = (PendingIntent.getBroadcast(context, 0,
                    i,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE) != null);


            PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);

            if (!alarmUp && toggle.getBoolean("status", false)) {
                // Starts now and repeats every 15 minutes. Each firing comes back here, finds the
                // PendingIntent present and does not schedule again. Repeating alarms are inexact
                // on current Android, so firings may drift.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, sender);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures in this method are reported through a push notification whose intent opens
            // MainActivity.
            AppUtils.showPushNotification(context, "Irrecoverable Error", "An error occurred while showing class notification!!\nDon't worry just open the app and start the service again.", new Intent(context, MainActivity.class), true, false);
        }

    }
}

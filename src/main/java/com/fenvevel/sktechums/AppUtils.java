/*
 * Holds static helpers shared by the app's screens: posting notifications, building storage paths,
 * encrypting strings, opening a screen from an action name, sending mail, and showing dialogs and
 * snackbars. Several methods read a Firebase Realtime Database node once and put the result in
 * static fields of MainActivity. They then report through a PermissionResultListener, passing an
 * HTTP-style status code to onSuccess even when the read failed. fetch_servers also saves the
 * server list and URLs to the "notifications" SharedPreferences, which getServerUrl reads later.
 * getIntentMsges must fill MainActivity.intentmsg before showsnackbar can show anything, and
 * UpdateCheckTask loads Firebase Remote Config values into MainActivity.updBody.
 */
package com.fenvevel.sktechums;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.snackbar.Snackbar;
import com.fenvevel.sktechums.EventReg.EventAttendance;
import com.fenvevel.sktechums.EventReg.myevents;
import com.fenvevel.sktechums.EventReg.qrscan;
import com.fenvevel.sktechums.ExamSchedule.ExamSchedule;
import com.fenvevel.sktechums.Forum.forumLandingPage;
import com.fenvevel.sktechums.about.AboutActivity;
import com.fenvevel.sktechums.attendance.AttendanceMain;
import com.fenvevel.sktechums.calendar.AcademicCalendar;
import com.fenvevel.sktechums.emergencyContact.emergency;
import com.fenvevel.sktechums.gradePredictor.gradePredictor;
import com.fenvevel.sktechums.reading.ReadingActivityStart;
import com.fenvevel.sktechums.refer.ReferMain;
import com.fenvevel.sktechums.result.ResultPredictor;
import com.fenvevel.sktechums.timetable.TimeTableShow;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import androidx.core.app.NotificationCompat;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

public final class AppUtils {

  /**
   * Version name and code kept as mutable statics here. UpdateCheckTask takes its defaults from
   * SplashActivity's fields of the same names, not from these.
   */
  public static String cur_versionName = "2.6.3.0";
  public static int cur_versionCode = 47;

  /**
   * Builds one notification that shows the title and the full body as big text, and opens the
   * given intent when tapped. Sound and large logo are optional. Each call posts under a fresh
   * random id, so it normally adds a notification instead of replacing an earlier one.
   */
  public static void showPushNotification(Context context, String messageTitle, String messageBody, Intent intent, boolean PlaySound, boolean showlogo) {
    try {
      // A null intent is replaced by an empty Intent so that PendingIntent.getActivity still has
      // an intent to wrap.
      if (intent == null) {
        intent = new Intent();
      }
      // FLAG_IMMUTABLE is required when targeting Android 12 and above. FLAG_ONE_SHOT lets the
      // pending intent be sent only once.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

      String PrimaryChannelId = "com.fenvevel.android.sktechums";

      NotificationManager notificationManager = (NotificationManager)
          context.getSystemService(Context.NOTIFICATION_SERVICE);
      // Notification channels exist only from Android O. Creating a channel whose id already
      // exists reuses that channel, and the importance of an existing channel is not changed.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannel notificationChannel = new NotificationChannel(PrimaryChannelId, "Notification", NotificationManager.IMPORTANCE_DEFAULT);

        notificationChannel.setDescription(context.getString(R.string.app_name));
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setVibrationPattern(new long[]{300, 400});
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);
      }
      Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, PrimaryChannelId);
      notificationBuilder.setAutoCancel(true);
      notificationBuilder.setWhen(System.currentTimeMillis());
      notificationBuilder.setSmallIcon(R.drawable.notification_logo);
      notificationBuilder.setContentTitle(messageTitle);
      notificationBuilder.setVibrate(new long[]{300, 400});
      notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
      notificationBuilder.setContentIntent(pendingIntent);
      NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
      style.bigText(messageBody);
      notificationBuilder.setStyle(style);
      // On Android O and above, the channel settings decide sound and vibration. These builder
      // calls matter mainly on older versions.
      if (PlaySound)
        notificationBuilder.setSound(defaultSoundUri);
      if (showlogo)
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo2));

      notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
    } catch (Exception e) {
      Toasty.error(context, "Failed to show notification : " + e.getMessage(), Toast.LENGTH_SHORT, false).show();
    }
  }

  /**
   * Returns true only when the running package name matches exactly. Otherwise it shows a toast
   * and returns false, and the caller decides what to do next.
   */
  public static boolean checkpackage(Context context) {
    if (!context.getPackageName().equals("com.fenvevel.sktechums")) {
      Toast.makeText(context, "Clones Not Allowed", Toast.LENGTH_SHORT).show();
      return false;
    }
    return true;
  }

  /**
   * From Android R the folder sits under the public Documents directory; below R it sits at the
   * root of external storage. Only a File path is built, so the caller must create the directory
   * if it is needed.
   */
  public static File commonDocumentDirPath(String FolderName) {
    File dir;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

      dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
          + "/" + FolderName);
    } else {
      dir = new File(Environment.getExternalStorageDirectory() + "/" + FolderName);
    }
    return dir;
  }

  /**
   * Encrypts the string with CipherHelper and MainActivity.key. A null or empty input is first
   * replaced by "temp". If encryption throws, the method returns its input unencrypted, which is
   * "temp" in that case.
   */
  public static String encode(String str, int type) {
    if (str == null || TextUtils.isEmpty(str)) {
      str = "temp";
    }
    try {
      str = new CipherHelper().encryptPlainTextWithRandomIV(str, MainActivity.key);
    } catch (Exception e) {
    }
    return str;
  }

  /**
   * Reads the SplashActivity.servers node once. onStart runs before the read. onSuccess receives
   * 200 once the config has been applied, and 204 when the node is missing, has no children, or
   * the read is cancelled. A null listener is allowed.
   */
  public static void fetch_servers(final Context context, final PermissionResultListener listener) {
    if (listener != null)
      listener.onStart();
    final SharedPreferences notificationPrefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
    SplashActivity.servers.addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot.exists()) {
          if (dataSnapshot.getChildrenCount() >= 1) {
            ServerConfig serverConfig = dataSnapshot.getValue(ServerConfig.class);
            // Server entries are copied into a set, so duplicates collapse and the stored order is
            // lost. getServerUrl then indexes them in the set's iteration order.
            Set<String> copyset = new HashSet<String>();
            for (String entry : serverConfig.servers)
              copyset.add(entry);
            if (serverConfig.moderators != null)
              MainActivity.moderators = serverConfig.moderators;
            if (serverConfig.specialAdminText != null)
              MainActivity.specialAdminText = serverConfig.specialAdminText;
            if (!TextUtils.isEmpty(serverConfig.developerUid))
              MainActivity.adminUIDS.add(serverConfig.developerUid);
            // The moderator text is kept only if it is longer than 3 characters; for example,
            // "abc" becomes "".
            MainActivity.specialModeratorText = serverConfig.specialModeratorText != null && serverConfig.specialModeratorText.length() > 3 ? serverConfig.specialModeratorText : "";
            // apply() writes to the in-memory preferences at once and saves to disk later, so a
            // getServerUrl call right after this already sees the new set.
            notificationPrefs.edit().putStringSet("servers", copyset).apply();
            notificationPrefs.edit().putString("referserver", serverConfig.referserver).apply();
            notificationPrefs.edit().putString("developerUrl", serverConfig.developerUrl).apply();

            // ServerFetchStatus is set only on this success path and is never reset here.
            MainActivity.ServerFetchStatus = true;
            if (listener != null) listener.onSuccess(HttpURLConnection.HTTP_OK);
            return;
          }
        }
        if (listener != null) listener.onSuccess(HttpURLConnection.HTTP_NO_CONTENT);
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {
        if (listener != null)
          listener.onSuccess(HttpURLConnection.HTTP_NO_CONTENT);
      }
    });
  }

  /**
   * keepSynced(true) keeps a local copy of "homepagebanner" up to date, so later reads can be
   * served from that cache. The listener must not be null here.
   */
  public static void getHomeBannerMsges(PermissionResultListener listener) {
    Query history = FirebaseDatabase.getInstance().getReference("homepagebanner");
    history.keepSynced(true);
    history.addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {

        // The list is replaced, not appended to. If a child fails to convert, the entries read
        // before it stay in the list and 200 is still reported.
        MainActivity.homePageBannerMsgModels = new ArrayList<BannerMessage>();
        try {
          for (DataSnapshot childNode : dataSnapshot.getChildren()) {
            BannerMessage f = childNode.getValue(BannerMessage.class);
            MainActivity.homePageBannerMsgModels.add(f);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        listener.onSuccess(200);
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {
        listener.onSuccess(204);
      }
    });
  }

  /**
   * intentmsg is reset to 15 empty placeholders before the read, so slots 0 to 14 can be indexed
   * even if the read fails or never returns. showsnackbar ignores any slot whose flag is not 200.
   */
  public static void getIntentMsges(PermissionResultListener listener) {
    listener.onStart();
    MainActivity.intentmsg = new ArrayList<IntentMessage>();
    for (int i = 0; i < 15; i++)
      MainActivity.intentmsg.add(new IntentMessage());
    SplashActivity.intentMsges.addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot.exists()) {
          if (dataSnapshot.getChildrenCount() >= 1) {
            for (DataSnapshot childNode : dataSnapshot.getChildren()) {
              int idx = -1;
              IntentMessage f = new IntentMessage();
              f.flag = 200;

              ArrayList<MessageItem> subs = new ArrayList<MessageItem>();

              // the message is stored under the child "1"
              // Only that one child becomes the message; any other children of the node are not
              // read.
              MessageItem sub = childNode.child("1").getValue(MessageItem.class);

              subs.add(sub);
              f.imm = subs;

              // Node names map to slots 0 to 9. showsnackbar's slot argument indexes these
              // slots, which differ from the action numbering in handleIntent. Unlisted names are
              // ignored, including "forum" without the trailing dash.
              if (childNode.getKey().equalsIgnoreCase("main")) {
                idx = 0;
                MainActivity.intentmsg.set(idx, f);
              } else if (childNode.getKey().equalsIgnoreCase("attendance")) {
                idx = 1;
                MainActivity.intentmsg.set(idx, f);

              } else if (childNode.getKey().equalsIgnoreCase("timetable")) {
                idx = 2;
                MainActivity.intentmsg.set(idx, f);
              } else if (childNode.getKey().equalsIgnoreCase("marks")) {
                idx = 3;
                MainActivity.intentmsg.set(idx, f);
              } else if (childNode.getKey().equalsIgnoreCase("grade")) {
                idx = 4;
                MainActivity.intentmsg.set(idx, f);
              } else if (childNode.getKey().equalsIgnoreCase("ppt")) {
                idx = 5;
                MainActivity.intentmsg.set(idx, f);
              } else if (childNode.getKey().equalsIgnoreCase("exam")) {
                idx = 6;
                MainActivity.intentmsg.set(idx, f);
              } else if (childNode.getKey().equalsIgnoreCase("eventreg")) {
                idx = 7;
                MainActivity.intentmsg.set(idx, f);
              } else if (childNode.getKey().equalsIgnoreCase("eventatt")) {
                idx = 8;
                MainActivity.intentmsg.set(idx, f);
              } else if (childNode.getKey().equalsIgnoreCase("forum-")) {
                idx = 9;
                MainActivity.intentmsg.set(idx, f);
              }

            }


            // Reports 200 once every child has been processed, even if no key matched a slot.
            listener.onSuccess(200);
            return;
          }
        }

        // When the node is missing or empty, a flag-404 entry is appended at index 15, after the
        // placeholders, and 208 is reported. Slots 0 to 14 keep their placeholders.
        IntentMessage f = new IntentMessage();
        f.flag = 404;
        MainActivity.intentmsg.add(f);
        listener.onSuccess(208);
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {
        // A cancelled read takes the same path: an extra 404 entry at index 15 and status 208.
        IntentMessage f = new IntentMessage();
        f.flag = 404;
        MainActivity.intentmsg.add(f);
        listener.onSuccess(208);
      }
    });

  }



  /**
   * No database read is made here. With a listener, it reports onStart and then 404; with a null
   * listener, it does nothing.
   */
  public static void getQuestions(Context context, PermissionResultListener listener) {
    final SharedPreferences notificationPrefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
    if (listener != null) {
      listener.onStart();
      listener.onSuccess(HttpURLConnection.HTTP_NOT_FOUND);
    }
  }

  /**
   * Picks one of the servers that fetch_servers stored. It returns MainActivity.defaultServer when
   * no servers are stored or when choosing a slot throws.
   */
  public static String getServerUrl(Context context, String regNo) {
    List<String> list = new ArrayList<>();

    SharedPreferences notificationPrefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);

    Set<String> storedServers = notificationPrefs.getStringSet("servers", null);
    if (storedServers != null) {
      for (String s : storedServers) {
        list.add(s);
      }
    }
    if (list.size() > 0) {
      try {

        int nowSeconds = (int) getTimestamp();
        int slot = Integer.parseInt(regNo);
        slot += nowSeconds;
        // The chosen server rotates with the clock. With 3 stored servers, regNo "1" and a
        // timestamp of 1000 seconds, (1 + 1000) % 3 = 2, so the same regNo picks a different
        // server each second. A non-numeric regNo or a negative sum throws, is caught, and falls
        // back to defaultServer.
        slot %= list.size();

        return list.get(slot);
      } catch (Exception e) {
      }
    }
    return MainActivity.defaultServer;
  }

  /**
   * Returns whole seconds since the epoch; for example, 1700000123456 ms gives 1700000123.
   * java.time is only available from Android O, so older versions use currentTimeMillis, which
   * gives the same value.
   */
  public static long getTimestamp() {
    long timestamp;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      timestamp = java.time.Instant.now().toEpochMilli() / 1000L;
    } else {
      timestamp = System.currentTimeMillis() / 1000L;
    }
    return timestamp;
  }

  /**
   * Works in two steps: the action name maps to a number, and the number maps to a screen. An
   * unknown action leaves idx at -1, so nothing opens and no message appears. A null action makes
   * the string switch throw, and the catch turns that into an error toast.
   */
  public static void handleIntent(FirebaseUser user, Context context, String action) {
    try {

      int idx = -1;
      switch (action) {

        case "attendance":
          idx = 0;
          break;
        case "timetable":
          idx = 1;
          break;
        case "forum":
          idx = 2;
          break;
        case "reading":
          idx = 3;
          break;

        case "grade":
          idx = 4;
          break;
        case "result":
          idx = 5;
          break;
        case "exams":
          idx = 6;
          break;
        case "referandearn":
          idx = 7;
          break;
        case "aboutus":
          idx = 8;
          break;
        case "eventreg":
          idx = 9;
          break;
        case "eventatt":
          idx = 10;
          break;
        case "myevent":
          idx = 11;
          break;
        case "emergency":
          idx = 12;
          break;
        case "calendar":
          idx = 13;
          break;
      }

      // Attendance, timetable, grade, result, exams, eventreg, eventatt and myevent need a
      // signed-in user: with a null user they show the login message and open nothing. Forum,
      // reading, referandearn, aboutus, emergency and calendar open without a user.
      Intent i = null;
      switch (idx) {

        case 0:
          if (user == null)
            MainActivity.showLoginMsg(context, "login");
          else {
            i = new Intent(context, AttendanceMain.class);
          }
          break;
        case 1:
          if (user == null)
            MainActivity.showLoginMsg(context, "login");
          else {
            i = new Intent(context, TimeTableShow.class);
          }
          break;
        case 2:
          i = new Intent(context, forumLandingPage.class);
          break;
        case 3:
          i = new Intent(context, ReadingActivityStart.class);
          break;
        case 4:
          if (user == null)
            MainActivity.showLoginMsg(context, "login");
          else {
            i = new Intent(context, gradePredictor.class);
          }
          break;
        case 5:
          if (user == null)
            MainActivity.showLoginMsg(context, "login");
          else {
            i = new Intent(context, ResultPredictor.class);
          }
          break;
        case 6:
          if (user == null)
            MainActivity.showLoginMsg(context, "login");
          else {
            i = new Intent(context, ExamSchedule.class);
          }
          break;
        case 7:
          i = new Intent(context, ReferMain.class);
          break;
        case 8:
          i = new Intent(context, AboutActivity.class);
          break;
        case 9:
          if (user == null)
            MainActivity.showLoginMsg(context, "login");
          else {
            i = new Intent(context, qrscan.class);
          }
          break;
        case 10:
          if (user == null)
            MainActivity.showLoginMsg(context, "login");
          else {
            i = new Intent(context, EventAttendance.class);
          }
          break;
        case 11:
          if (user == null)
            MainActivity.showLoginMsg(context, "login");
          else {
            i = new Intent(context, myevents.class);
          }
          break;
        case 12:
          i = new Intent(context, emergency.class);

          break;
        case 13:
          i = new Intent(context, AcademicCalendar.class);

          break;
      }
      if (i != null) {
        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above the target if it is already in the
        // task, instead of stacking another copy. The slide animation runs after startActivity.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
        Animatoo.animateSlideLeft(context);
      }
    } catch (Exception e) {
      Toasty.error(context, "Error : " + e.getMessage(), Toast.LENGTH_SHORT, false).show();
    }
  }

  /**
   * A mails value shorter than 3 characters, such as "" or "ab", is replaced by the app's
   * R.string.email. The whole string becomes one recipient entry, so commas in it are not split
   * into separate addresses.
   */
  public static void sendMail(Context context, String subject, String body, String mails) {
    if (mails.length() < 3)
      mails = context.getString(R.string.email);
    String[] recipients = {mails};

    String recipientListCC = "";
    // Splitting the empty string gives an array holding one empty string, so EXTRA_CC carries
    // [""].
    String[] recipientsCC = recipientListCC.split(",");

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setData(Uri.parse("mailto:"));
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_EMAIL, recipients);
    intent.putExtra(Intent.EXTRA_CC, recipientsCC);
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, body);

    try {
      // The chooser lets the user pick a mail app. If no app can handle the intent, startActivity
      // throws ActivityNotFoundException, which is caught below.
      context.startActivity(Intent.createChooser(intent, "Send mail..."));
    } catch (ActivityNotFoundException e) {
      Toasty.error(context, "There is no email client installed.", Toast.LENGTH_SHORT, true).show();
    }
  }

  /**
   * Shows a simple dialog whose OK button only dismisses it. Any exception is swallowed, so a
   * failure shows nothing.
   */
  public static void showdialog(String title, String Msg, Context ctx) {
    try {
      AlertDialog alertDialog = new AlertDialog.Builder(ctx)
          .setTitle(title)
          .setMessage(Msg)
          .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          })
          .create();

      // A dialog is not shown on an Activity that is finishing, because attaching a window there
      // raises an error. Non-Activity contexts are always tried.
      if (!(ctx instanceof Activity) || !((Activity) ctx).isFinishing())
        alertDialog.show();
    } catch (Exception e) {

    }
  }

  /**
   * Shows the server message stored for the given slot after a delay of 1000 ms. new Handler()
   * binds to the calling thread's Looper, so this must be called on a thread that has one,
   * normally the main thread.
   */
  public static void showsnackbar(View view, int slot) {
    try {
      IntentMessage intentmsgobj = MainActivity.intentmsg.get(slot);
      // Only slots filled from the server (flag 200) show a message. An out-of-range slot ends
      // in the catch and nothing shows.
      if (intentmsgobj.flag == 200) {
        // Index 0 is the single MessageItem that getIntentMsges stores for each slot.
        MessageItem msgitem = intentmsgobj.imm.get(0);
        if ((msgitem.msg != null) || (!TextUtils.isEmpty(msgitem.msg) && msgitem.msg.length() > 2)) {
          Handler handler = new Handler();
          handler.postDelayed(new Runnable() {
            public void run() {
              try {
                final Snackbar snack = Snackbar.make(view, msgitem.msg, Snackbar.LENGTH_LONG);

                snack.setAction("DISMISS", new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    snack.dismiss();
                  }
                });
                // The snackbar is shown only if the message is longer than 3 characters; for
                // example, "Hi!" has 3 characters and is not shown.
                if ((msgitem.msg != null) && (!TextUtils.isEmpty(msgitem.msg) && msgitem.msg.length() > 3)) {

                  snack.show();
                }
              } catch (Exception ex) {

              }
            }
          }, 1000);


        }
      }
    } catch (Exception e) {

    }
  }

  /**
   * Because this is an inner class, not a static one, creating it needs an enclosing AppUtils
   * instance.
   */
  public final class UpdateCheckTask extends AsyncTask<Void, Void, AppUpdateInfo> {


    final Context context;
    final Activity mactivity;
    final PermissionResultListener listener;
    final String activity;
    FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();


    /**
     * The default settings are applied asynchronously. The constructor does not wait for them
     * before returning.
     */
    public UpdateCheckTask(Context context, Activity mactivity, String activity, PermissionResultListener listener) {
      // apply default config settings
      FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
      mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
      this.listener = listener;
      this.context = context;
      this.mactivity = mactivity;
      this.activity = activity;
    }

    @Override
    public AppUpdateInfo doInBackground(Void... params) {
      listener.onStart();
      AppUpdateInfo info = new AppUpdateInfo();
      // These defaults apply to any key that has no fetched value. If nothing is fetched,
      // versioncode equals SplashActivity.cur_versionCode, and the string "true" reads as true
      // through getBoolean.
      Map<String, Object> remoteConfigDefaults = new HashMap();
      remoteConfigDefaults.put("version", SplashActivity.cur_versionName);
      remoteConfigDefaults.put("versioncode", SplashActivity.cur_versionCode);
      remoteConfigDefaults.put("mandatory", "true");
      remoteConfigDefaults.put("update_url", context.getString(R.string.download_url));
      remoteConfigDefaults.put("donate_url", context.getString(R.string.website));
      remoteConfigDefaults.put("body1", "empty");
      remoteConfigDefaults.put("body2", "empty");
      remoteConfigDefaults.put("body3", "empty");
      remoteConfigDefaults.put("server", context.getString(R.string.server1));

      // register the default values
      mFirebaseRemoteConfig.setDefaultsAsync(remoteConfigDefaults);


      // fetch the remote values with the configured cache expiration
      // The expiry comes from a string resource and must parse as a long, or this throws before
      // any fetch starts.
      long cacheExpiration = Long.parseLong(context.getString(R.string.remoteConfigFetch));
      // activate runs only if fetch succeeded, so a successful task means both steps succeeded.
      // The Boolean result, which tells whether new values were activated, is not checked.
      // Listeners added without an executor run on the main thread.
      mFirebaseRemoteConfig.fetch(cacheExpiration
      ).onSuccessTask(unused -> mFirebaseRemoteConfig.activate()
      ).addOnCompleteListener(new OnCompleteListener<Boolean>() {
        @Override
        public void onComplete(Task<Boolean> task) {

          // the fetched configs are activated before the values are read
          if (task.isSuccessful()) {

            info.updateurl = mFirebaseRemoteConfig.getString("update_url");
            info.donateurl = mFirebaseRemoteConfig.getString("donate_url");
            info.version = mFirebaseRemoteConfig.getString("version");

            // read "versioncode" from the activated values, falling back to the defaults
            info.versioncode = mFirebaseRemoteConfig.getLong("versioncode");

            info.body1 = mFirebaseRemoteConfig.getString("body1");
            info.body2 = mFirebaseRemoteConfig.getString("body2");
            info.body3 = mFirebaseRemoteConfig.getString("body3");

            // read "mandatory" from the activated values, falling back to the defaults
            boolean mandatory = mFirebaseRemoteConfig.getBoolean("mandatory");
            info.mandatory = mandatory;
            // MainActivity.updBody is set before 200 is reported. On failure 404 is reported and
            // updBody is left unchanged.
            MainActivity.updBody = info;
            listener.onSuccess(200);

          } else {
            listener.onSuccess(404);

          }
        }
      });


      return null;


    }


  }
}

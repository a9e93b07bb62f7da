/*
 * Builds the dashboard (pager, banner list, feature buttons and class switch) and holds the static
 * state and helpers that other screens call. onCreate sets defaultServer, counts launches in
 * user_det, wires each ENTRIES button to AppUtils.handleIntent, acts on extras from LoginActivity,
 * and starts an update check that may end in showUpdateDialog. The sync helpers read the
 * registration, password and device id from user_det and wrap the caller's listener with
 * syncListener. Results are reported as codes: 200 success, 500 no connection, 208 missing
 * credentials, 404 failure, 800 servers fetched. signout and the alarm helpers share the
 * "toggle_switch" preference that onResume shows on the class switch.
 */
package com.fenvevel.sktechums;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvevel.sktechums.DashboardInfiniteScroll.DashboardPagerAdapter;
import com.fenvevel.sktechums.ExamSchedule.SeatingPlanFetcher;
import com.fenvevel.sktechums.activityx.StudentList;
import com.fenvevel.sktechums.attendance.AttendanceMain;
import com.fenvevel.sktechums.gradePredictor.GradeSync;
import com.fenvevel.sktechums.result.LtpManager;
import com.fenvevel.sktechums.result.MarksSyncer;
import com.fenvevel.sktechums.timetable.TimeTableActivity;
import com.fenvevel.sktechums.timetable.TimeTableDatabase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.moos.library.HorizontalProgressView;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import de.hdodenhof.circleimageview.CircleImageView;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import es.dmoral.toasty.Toasty;

/**
 * The dashboard every screen comes back to, and the shared state and sync entry points the other
 * screens use.
 */
public class MainActivity extends AppCompatActivity {

    // the key the app and its server share for CipherHelper
    public static String key = "fenvevel-yums-key-2020";
    // set from R.string.server1 when the app starts; used when no server list has been fetched
    public static String defaultServer;
    public static boolean ServerFetchStatus = false;
    public static List<String> adminUIDS = new ArrayList<>();
    public static List<String> moderators = new ArrayList<>();
    public static String specialAdminText = "", specialModeratorText = "";
    /**
     * Handed to BannerAdapter once getHomeBannerMsges reports success; the adapter keeps a
     * reference to this same list.
     */
    public static ArrayList<BannerMessage> homePageBannerMsgModels = new ArrayList<>();
    public static ArrayList<IntentMessage> intentmsg = new ArrayList<>();
    /**
     * Read by the update check's listener and by showUpdateDialog.
     */
    public static AppUpdateInfo updBody = new AppUpdateInfo();
    /**
     * Static so other screens can reach the class switch; it is reassigned in both onCreate and
     * onResume.
     */
    public static CompoundButton toggle_switch;
    public static int total_weeks = 16;
    public static CircleImageView ChoosecircleImageView;

    /**
     * Each pair holds the action passed to AppUtils.handleIntent and the name of its button's view
     * id. Every id name must exist in activity_main, or findViewById returns null when onCreate
     * wires the buttons.
     */
    private static final String[][] ENTRIES = {
            {"attendance", "btn_attendance"}, {"timetable", "btn_timetable"}, {"forum", "btn_forum"},
            {"reading", "btn_reading"}, {"grade", "btn_grade"}, {"result", "btn_result"}, {"exams", "btn_exams"},
            {"referandearn", "btn_referandearn"}, {"aboutus", "btn_aboutus"}, {"eventreg", "btn_eventreg"},
            {"eventatt", "btn_eventatt"}, {"myevent", "btn_myevent"}, {"emergency", "btn_emergency"},
            {"calendar", "btn_calendar"}};

    /**
     * Read once in onCreate and null when signed out; signout restarts this activity, so onCreate
     * reads it again.
     */
    FirebaseUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Set first, before any sync or server lookup that might fall back on it.
        defaultServer = getString(R.string.server1);
        new LtpManager(this).createDatabase();
        user = FirebaseAuth.getInstance().getCurrentUser();
        SharedPreferences user_det = getSharedPreferences("user_det", MODE_PRIVATE);
        // Counts launches; the first start stores 1.
        user_det.edit().putInt("opened", user_det.getInt("opened", 0) + 1).apply();

        ((ViewPager) findViewById(R.id.dashboard_pager)).setAdapter(new DashboardPagerAdapter(this, user));
        final RecyclerView banners = findViewById(R.id.banner_list);
        banners.setLayoutManager(new CustomLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The listener sets the adapter without checking the code it receives.
        AppUtils.getHomeBannerMsges(new PermissionResultListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code) {
                banners.setAdapter(new BannerAdapter(homePageBannerMsgModels));
            }
        });

        toggle_switch = findViewById(R.id.class_switch);

        for (final String[] entry : ENTRIES) {
            // getIdentifier turns an id name such as "btn_attendance" into the id that
            // findViewById needs.
            findViewById(getResources().getIdentifier(entry[1], "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // entry is final, so each button sends its own action.
                    AppUtils.handleIntent(user, MainActivity.this, entry[0]);
                }
            });
        }
        View studentList = findViewById(R.id.btn_studentlist);
        // The admin check runs once, at creation; the student list button is shown only to a
        // signed-in user whose uid is in adminUIDS.
        studentList.setVisibility(user != null && adminUIDS.contains(user.getUid()) ? View.VISIBLE : View.GONE);
        studentList.setOnClickListener(v -> startActivity(new Intent(this, StudentList.class)));
        // Passing "" makes shareit use R.string.download_url.
        findViewById(R.id.btn_share).setOnClickListener(v -> shareit(this, null, ""));
        View signoutButton = findViewById(R.id.btn_signout);
        signoutButton.setVisibility(user == null ? View.GONE : View.VISIBLE);
        signoutButton.setOnClickListener(v -> signout(this, this, false, "Signed Out Successfully!"));

        // Extras are handled after user is known and the buttons are wired, so an action can be
        // forwarded at once.
        handleExtras(getIntent().getExtras());
        AttendanceMain.addDaysToSp(this);
        AppUtils.showsnackbar(findViewById(android.R.id.content), 0);
        // The dialog appears only when the check returns 200 and the remote versioncode is greater
        // than the installed one (for example 12 over 11). It is posted with runOnUiThread because
        // the listener may be called off the main thread.
        new AppUtils().new UpdateCheckTask(this, this, "main", new PermissionResultListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code) {
                if (code == 200 && updBody.versioncode > SplashActivity.cur_versionCode)
                    runOnUiThread(MainActivity.this::showUpdateDialog);
            }
        }).execute();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // the screens behind the dashboard sync attendance and grades: show what they stored
        ((ViewPager) findViewById(R.id.dashboard_pager)).setAdapter(new DashboardPagerAdapter(this, user));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the timetable screen detaches this listener while it sets the switch
        toggle_switch = findViewById(R.id.class_switch);
        // The listener is removed before setChecked, so restoring the saved state does not start
        // or stop the alarm.
        toggle_switch.setOnCheckedChangeListener(null);
        // Without a saved status the switch shows off.
        toggle_switch.setChecked(getSharedPreferences("toggle_switch", MODE_PRIVATE).getBoolean("status", false));
        toggle_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on starts the repeating alarm; turning it off cancels it.
                if (isChecked) startAlarmManager(MainActivity.this);
                else stopAlarmManager(MainActivity.this, "main");
            }
        });
    }

    private void handleExtras(Bundle b) {
        // A plain launch carries no extras.
        if (b == null) return;
        String referer = b.getString("referer");
        // LoginActivity sends referstatus "already_exist" (without the code) when an existing
        // account signs in through a referral link, "continue" with the code for a new account
        if (user != null && "already_exist".equals(b.getString("referstatus"))) {
            // A warning is shown and no referral is recorded.
            Toasty.warning(this, "Referral is only for new accounts.", Toast.LENGTH_LONG, true).show();
        } else if (user != null && referer != null && referer.length() > 2 && "continue".equals(b.getString("referstatus"))) {
            // a new account made through a referral link counts for the referer
            String reg = user.getEmail().split("@")[0];
            // Stored at refers/<referer>/<reg> with the day as dd:MM:yy. A second write for the
            // same account replaces its node, so each account counts at most once per referer;
            // referers of two characters or fewer are ignored.
            FirebaseDatabase.getInstance().getReference("refers").child(referer).child(reg)
                    .setValue(new SimpleDateFormat("dd:MM:yy", Locale.ENGLISH).format(new Date()));
            Toasty.success(this, "Referral Applied : " + referer, Toast.LENGTH_LONG, true).show();
        }
        // "action" takes priority; "destination" is used only when "action" is absent.
        String action = b.getString("action", b.getString("destination"));
        if (action != null) AppUtils.handleIntent(user, this, action);
    }

    private void showUpdateDialog() {
        // Showing a dialog on a finishing activity would fail, so none is shown.
        if (isFinishing()) return;
        // "empty" (AppUtils.fetchRemoteConfig's default) marks a line with nothing to say
        List<String> lines = new ArrayList<>();
        // Body lines equal to "empty" are dropped and the rest are joined with line breaks.
        for (String line : new String[]{updBody.body1, updBody.body2, updBody.body3})
            if (!"empty".equals(line)) lines.add(line);
        // A mandatory update's dialog cannot be cancelled with back or an outside tap.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Update Available : " + updBody.version)
                .setMessage(android.text.TextUtils.join("\n", lines))
                .setCancelable(!updBody.mandatory)
                .setPositiveButton("UPDATE", null)
                .show();
        // set after show(), so that the button does not close a mandatory update's dialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Opens updateurl; a mandatory update keeps its dialog open after the user returns.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updBody.updateurl)));
            if (!updBody.mandatory) dialog.dismiss();
        });
    }

    public static void showLoginMsg(final Context context, String from) {
        // LOGIN opens LoginActivity; CANCEL only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle("Login Required")
                .setMessage("Login to access this feature.")
                .setPositiveButton("LOGIN", (d, w) -> context.startActivity(new Intent(context, LoginActivity.class)))
                .setNegativeButton("CANCEL", null)
                .show();
    }

    public static void signout(Context context, Activity activity, boolean notify, String msg) {
        // The alarm is stopped before the preferences are cleared.
        stopAlarmManager(context, "signout");
        FirebaseAuth.getInstance().signOut();
        // Clearing user_det removes the stored credentials, so later syncs report 208 until the
        // user signs in again.
        for (String prefs : new String[]{"user_det", "rollnos", "toggle_switch"})
            context.getSharedPreferences(prefs, MODE_PRIVATE).edit().clear().apply();
        new TimeTableDatabase(context).DropDatabase("TIME_TABLE.DB");
        if (notify) AppUtils.showPushNotification(context, "Signed Out", msg, null, true, true);
        if (activity != null) {
            Toasty.success(activity, msg, Toast.LENGTH_SHORT, true).show();
            // CLEAR_TASK with NEW_TASK leaves a fresh dashboard as the only activity, so its
            // onCreate sees the signed-out user.
            activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            activity.finish();
        }
    }

    private static PendingIntent alarmIntent(Context context, int flags) {
        // Request code 0 and the same ScheduleNotifications intent make start and stop refer to
        // one PendingIntent. FLAG_IMMUTABLE is added because recent Android versions require a
        // mutability flag.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, ScheduleNotifications.class), flags | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void startAlarmManager(Context context) {
        // Saves status true, which onResume shows on the switch.
        context.getSharedPreferences("toggle_switch", MODE_PRIVATE).edit().putBoolean("status", true).apply();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void stopAlarmManager(Context context, String from) {
        // Removing status makes onResume show the switch off.
        context.getSharedPreferences("toggle_switch", MODE_PRIVATE).edit().remove("status").apply();
        // FLAG_NO_CREATE returns null when no alarm was ever set, so a stop without a start does
        // nothing.
        PendingIntent pendingIntent = alarmIntent(context, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Wraps a sync listener: tells the user what 500, 208, 404 and 800 mean, stores the sync date
     * under dateKey on 200, then hands the code on to the listener, which may be null.
     */
    private static PermissionResultListener syncListener(final Context context, final String dateKey, final PermissionResultListener listener) {
        return new PermissionResultListener() {
            @Override
            public void onStart() {
                if (listener != null) listener.onStart();
            }

            @Override
            public void onSuccess(final int code) {
                // The sync date is stored only on 200 and only when a key is given; the timetable
                // and grade helpers pass null.
                if (code == 200 && dateKey != null)
                    context.getSharedPreferences("user_det", MODE_PRIVATE).edit().putString(dateKey, now()).apply();
                // For example, 208 gives "Login Again To Sync!"; 200 and any other code show no
                // toast.
                final String msg = code == 500 ? "No Internet Connection!" : code == 208 ? "Login Again To Sync!"
                        : code == 404 ? "Server Unreachable! Try Again Later." : code == 800 ? "Servers Fetched! Sync Again." : null;
                // Posted to the main looper because callers such as the OkHttp callback run on a
                // background thread.
                if (msg != null) new Handler(Looper.getMainLooper()).post(() ->
                        Toasty.error(context, msg, Toast.LENGTH_LONG, true).show());
                // The wrapped listener gets every code, after the toast has been posted.
                if (listener != null) listener.onSuccess(code);
            }
        };
    }

    private static String now() {
        return new SimpleDateFormat("dd MMM yy, hh:mm a", Locale.ENGLISH).format(new Date());
    }

    private static String[] credentials(Context context) {
        SharedPreferences user_det = context.getSharedPreferences("user_det", MODE_PRIVATE);
        // Missing values default to the text "null", which getAttendance tests for.
        return new String[]{user_det.getString("registration", "null"), user_det.getString("password", "null"), user_det.getString("device_id", "null")};
    }

    public static void getTimeTable(Context context, String from, PermissionResultListener listener) {
        String[] c = credentials(context);
        // The credentials are passed in the order registration, password, device id.
        new TimeTableActivity(c[0], c[1], c[2], context).getTimeTable(syncListener(context, null, listener));
    }

    public static void getGradeResult(Context context, String from, PermissionResultListener listener) {
        String[] c = credentials(context);
        new GradeSync(c[0], c[1], c[2], context).getGrades(context, syncListener(context, null, listener));
    }

    public static void getMarksResult(Context context, String from, PermissionResultListener listener) {
        String[] c = credentials(context);
        new MarksSyncer(c[0], c[1], c[2], context).getMarks(syncListener(context, "marks_date", listener));
    }

    public static void getExamSeatingPlan(Context context, String from, PermissionResultListener listener) {
        String[] c = credentials(context);
        new SeatingPlanFetcher(c[0], c[1], c[2], context).getExamSeatingPlan(syncListener(context, "seating_date", listener));
    }

    /**
     * POSTs the stored credentials to {server}/getAttendance, then fills the attendance table, the
     * user_det aggregates and attendanceChoice from the answer.
     */
    public static void getAttendance(final Context context, boolean showProgress, String from, PermissionResultListener listener) {
        final PermissionResultListener l = syncListener(context, "att_date", listener);
        // onStart runs before the checks, so the caller sees the start even when the sync ends
        // early.
        l.onStart();
        final String[] c = credentials(context);
        if (!NetworkUtils.isConnected(context)) {
            l.onSuccess(500);
            return;
        }
        // A missing registration or password (the "null" default, in any case) reports 208 without
        // any request.
        if (c[0].equalsIgnoreCase("null") || c[1].equalsIgnoreCase("null")) {
            l.onSuccess(208);
            return;
        }
        // Connect and read each wait up to one minute before onFailure reports 404.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).build();
        // The form carries field1 (registration), field2 (the password as stored), field3 (device
        // id) and field5 (installed version code).
        FormBody body = new FormBody.Builder()
                .add("field1", AppUtils.encode(c[0], 1))
                .add("field2", c[1])
                .add("field3", AppUtils.encode(c[2], 1))
                .add("field5", AppUtils.encode("" + SplashActivity.cur_versionCode, 2))
                .build();
        // "getAttendance" is appended directly to the server URL, so that URL must end with a path
        // separator.
        Request request = new Request.Builder().url(AppUtils.getServerUrl(context, c[0]) + "getAttendance").post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                l.onSuccess(404);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                int status = 404;
                try {
                    // The body is decrypted with CipherHelper under key and parsed as JSON. Any
                    // failure along the way (missing body, bad Base64, wrong padding or non-JSON
                    // text) lands in the catch and reports 404.
                    JSONObject json = new JSONObject(new CipherHelper().decryptCipherTextWithRandomIV(response.body().string(), key));
                    // status arrives as text, for example "200", and is parsed to an int.
                    status = Integer.parseInt(json.getString("status"));
                    // Data is saved only on 200; any other status, such as 208, is passed on
                    // unchanged.
                    if (status == 200) saveAttendance(context, json);
                } catch (Exception e) {
                    status = 404;
                }
                // This runs on the OkHttp callback thread, which is why syncListener posts its
                // toasts to the main looper.
                l.onSuccess(status);
            }
        });
    }

    private static void saveAttendance(Context context, JSONObject json) throws Exception {
        // Values are inserted in this column order. Every row must have all nine keys, or
        // getString throws and the sync reports 404.
        String[] columns = {"course", "cname", "section", "roll", "last_att", "duty_leave", "total_del", "total_att", "total_per"};
        TimeTableDatabase db = new TimeTableDatabase(context).open();
        db.createAttendance(0);
        db.createAttendance(1);
        JSONArray rows = json.getJSONArray("attendance");
        for (int i = 0; i < rows.length(); i++) {
            ArrayList<String> row = new ArrayList<>();
            for (String column : columns) row.add(rows.getJSONObject(i).getString(column));
            db.insert("attendance", row);
        }
        db.close();
        // The three counts are stored as floats, while agg_per is kept as the server's text.
        context.getSharedPreferences("user_det", MODE_PRIVATE).edit()
                .putFloat("agg_att", (float) json.getDouble("agg_att"))
                .putFloat("agg_del", (float) json.getDouble("agg_del"))
                .putFloat("agg_dl", (float) json.getDouble("agg_dl"))
                .putString("agg_per", json.getString("agg_per"))
                .apply();
        // Runs after the table has been filled, since attendanceChoice is built from it.
        AttendanceMain.populateAttendanceChoice(context, new TimeTableDatabase(context));
    }

    public static void shareit(Context context, AVLoadingIndicatorView avi, String url) {
        if (avi != null) avi.hide();
        // A null or empty url falls back to R.string.download_url.
        String link = url == null || url.isEmpty() ? context.getString(R.string.download_url) : url;
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, "Check out " + context.getString(R.string.app_name) + " : " + link);
        // NEW_TASK lets callers pass a context that is not an activity.
        context.startActivity(Intent.createChooser(share, "Share via").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void loadbars(Context context, HorizontalProgressView bar, String percent, int duration) {
        float value;
        try {
            // For example, "12.5" gives 12.5 and "abc" gives 0.
            value = Float.parseFloat(percent);
        } catch (NumberFormatException e) {
            value = 0;
        }
        bar.setStartProgress(0);
        // NaN and infinity become 0, and other values are clamped to 0–100, so "150" fills the bar
        // and "-3" leaves it empty.
        bar.setEndProgress(Float.isNaN(value) || Float.isInfinite(value) ? 0 : Math.max(0, Math.min(100, value)));
        bar.setProgressDuration(duration);
        bar.startProgressAnimation();
    }

    static final class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.Holder> {
        final List<BannerMessage> banners;

        BannerAdapter(List<BannerMessage> banners) {
            this.banners = banners;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final BannerMessage banner = banners.get(position);
            holder.title.setText(banner.title);
            holder.msg.setText(banner.msg);
            holder.itemView.setOnClickListener(v -> {
                // Only a url longer than five characters is opened; a null or shorter url makes
                // the tap do nothing.
                if (banner.url != null && banner.url.length() > 5)
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.url)));
            });
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        static final class Holder extends RecyclerView.ViewHolder {
            final TextView title, msg;

            Holder(View view) {
                super(view);
                title = view.findViewById(R.id.banner_title);
                msg = view.findViewById(R.id.banner_msg);
            }
        }
    }
}

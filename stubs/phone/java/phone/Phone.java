package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.budiyev.android.codescanner.CodeScanner;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Phone stand-in: runs the app under Robolectric from its launcher activity and drives it with
 * text commands, one a line, until quit or end of input. main() reads standard input; tests use
 * start() and run(command) directly. Commands:
 * show | tap ID-or-TEXT [N] | type ID TEXT | scroll ID | menu ID | back | allow | deny | qr TEXT | image FILE |
 * push {"key":"value",...} | open | wait MINUTES | screenshot FILE.png | quit
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Phone.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println(start().show());
        settle();
        System.out.println(show());
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            System.out.println("> " + line);
            try {
                System.out.println(run(line));
            } catch (Exception | Error e) {
                System.out.println("error: " + e);
            }
        }
    }

    final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    final List<Service> services = new ArrayList<>();
    /** Activities started for a result (request code 0 or more): only these hand one back when they finish, as on a device. */
    final java.util.Set<ActivityController<? extends Activity>> forResult = new java.util.HashSet<>();
    public final List<Intent> external = new ArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();
    long waited;

    /** Starts the launcher activity; settle() then lets the splash go on. */
    public Phone start() {
        ShadowAlarmManager.setAutoSchedule(true);
        // content providers come up when the app's process starts, as on a device
        try {
            for (android.content.pm.ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PROVIDERS).providers)
                app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcher == null) launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        app.startActivity(launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        return this;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs one command and returns what it shows. */
    public String run(String line) throws Exception {
        String[] p = line.trim().split("\\s+", 2);
        String arg = p.length > 1 ? p[1] : "";
        switch (p[0]) {
            case "show":
                return show();
            case "tap": {
                String[] a = arg.split("\\s+");
                View v = find(a[0], a.length > 1 ? Integer.parseInt(a[1]) : 0);
                Dialog d = openDialog();
                if (d != null && v.getRootView() != d.getWindow().getDecorView()) {
                    // the open dialog covers the screen: a tap behind it is a touch outside it, which
                    // cancels it when it may be cancelled so, and never reaches the view
                    d.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
                } else if (v.getParent() instanceof android.widget.AdapterView) {
                    // a row of a list (e.g. a dialog's items): a tap there is an item click
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else v.performClick();
                break;
            }
            case "type": {
                // The text replaces the field's whole content in one setText call, with no key
                // events and no keyboard as on a device.
                String[] a = arg.split("\\s+", 2);
                ((EditText) find(a[0], 0)).setText(a.length > 1 ? a[1] : "");
                break;
            }
            case "scroll":
                // Moves by 1,048,576 pixels in one call, with no touch or fling; a ScrollView
                // stops at its end, but a plain View does not.
                find(arg, 0).scrollBy(0, 1 << 20);
                break;
            case "menu":
                if (id(arg) == 0) throw new IllegalArgumentException("no id named " + arg);
                shadowOf(current()).clickMenuItem(id(arg));
                break;
            case "back": {
                Dialog d = openDialog();
                if (d != null) d.onBackPressed(); // cancels it only when it is cancelable
                else current().onBackPressed();
                break;
            }
            case "allow":
            case "deny":
                answerPermission(p[0].equals("allow"));
                break;
            case "qr":
                CodeScanner.scan(arg);
                break;
            case "image":
                ImagePicker.pickNext(arg);
                break;
            case "push": {
                JSONObject json = new JSONObject(arg);
                Map<String, String> data = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String k = keys.next();
                    data.put(k, json.getString(k));
                }
                FirebaseMessaging.deliver(app, data);
                break;
            }
            case "open": {
                Notification n = newestNotification();
                if (n == null) throw new IllegalStateException("no notification is shown");
                // Only the PendingIntent is sent, so the notification stays posted even when it is
                // auto-cancel, unlike a tap on a device, which removes it.
                n.contentIntent.send();
                break;
            }
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(Long.parseLong(arg)));
                waited += Duration.ofMinutes(Long.parseLong(arg)).toMillis();
                break;
            case "screenshot":
                return screenshot(arg);
            default:
                return "unknown command: " + p[0];
        }
        settle();
        return show();
    }

    /** Lets the main looper, started activities and services and background calls run a while. */
    public void settle() {
        // Each call gives the looper at most 25 steps of 100 ms, 2.5 s in all; background threads
        // other than OkHttp calls are not waited for.
        for (int i = 0; i < 25; i++) {
            awaitHttp();
            fireWallClockAlarms();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean changed = follow();
            try {
                Thread.sleep(changed ? 0 : 30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Waits (up to 20 s) while an OkHttp call is running: its thread is named "OkHttp <url>" then. */
    static void awaitHttp() {
        for (int wait = 0; wait < 1000; wait++) {
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) busy |= t.getName().startsWith("OkHttp http");
            if (!busy) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Robolectric schedules every alarm on the elapsed-time clock, while the host's wall clock does
     * not move with "wait": RTC alarms are fired here when due by the wall clock plus the time waited.
     */
    void fireWallClockAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (int n = 0; n < 100; n++) {
            ShadowAlarmManager.ScheduledAlarm due = null;
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
                if (a.getType() <= AlarmManager.RTC && a.getTriggerAtMs() <= System.currentTimeMillis() + waited) due = a;
            if (due == null) return;
            alarms.fireAlarm(due);
        }
    }

    boolean follow() {
        boolean changed = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; changed = true)
            launch(intent, new ShadowActivity().getNextStartedActivityForResult().requestCode >= 0);
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; changed = true) startService(intent);
        while (!stack.isEmpty() && current().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            ShadowActivity finished = shadowOf(done.get());
            // The finished activity is destroyed before the one below comes back, and its result
            // arrives before that one's onRestart and onStart. A device pauses the finishing one,
            // delivers the result just before onResume, and only then stops and destroys it.
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                if (forResult.remove(done))
                    shadowOf(current()).receiveResult(done.getIntent(), finished.getResultCode(), finished.getResultIntent());
                stack.peek().restart().start().resume();
            }
            changed = true;
        }
        // one that finished under the top (it started the next screen, then finished) leaves the stack too
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> below = it.next();
            if (below.get().isFinishing()) {
                it.remove();
                below.destroy();
                changed = true;
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    void launch(Intent intent, boolean givesResult) {
        Class<? extends Activity> cls = null;
        try {
            if (intent.getComponent() != null) {
                cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } else {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName))
                    cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            }
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        if (cls == null) {
            external.add(intent);
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            boolean found = false;
            for (ActivityController<? extends Activity> c : stack) found |= c.get().getClass() == cls;
            // The matching activity itself is destroyed and a new one is built, as a device does
            // for the standard launch mode. Manifest launch modes and FLAG_ACTIVITY_SINGLE_TOP,
            // which would keep it and call onNewIntent, are not looked at.
            while (found && !stack.isEmpty()) {
                boolean same = current().getClass() == cls;
                stack.pop().pause().stop().destroy();
                if (same) break;
            }
        }
        if (!stack.isEmpty()) stack.peek().pause().stop();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        if (givesResult) forResult.add(stack.peek());
    }

    @SuppressWarnings("unchecked")
    void startService(Intent intent) {
        try {
            if (intent.getComponent() == null) return;
            // Every start builds and creates a fresh service instance, whereas a device calls
            // onStartCommand again on one that is already running; startId counts the starts of
            // all services together.
            Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent)
                    .create().startCommand(0, services.size() + 1).get();
            services.add(service);
        } catch (ClassNotFoundException e) {
            external.add(intent);
        }
    }

    void answerPermission(boolean allow) {
        // Only the topmost activity with a recorded request is answered, and every permission in
        // that request gets the same answer, where a device lets the user answer each permission
        // separately.
        for (ActivityController<? extends Activity> c : stack) {
            ShadowActivity.PermissionsRequest request = shadowOf(c.get()).getLastRequestedPermission();
            if (request == null) continue;
            int[] results = new int[request.requestedPermissions.length];
            if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
            else shadowOf(app).denyPermissions(request.requestedPermissions);
            java.util.Arrays.fill(results, allow ? 0 : -1);
            c.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return;
        }
        throw new IllegalStateException("no permission request is open");
    }

    public Dialog openDialog() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d.isShowing() && !ownerDestroyed(d)) return d;
        }
        return null;
    }

    /** A dialog left open by a destroyed activity (e.g. across recreate()) leaks off the screen, as on a device. */
    static boolean ownerDestroyed(Dialog d) {
        Context c = d.getContext();
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper)
            c = ((android.content.ContextWrapper) c).getBaseContext();
        return c instanceof Activity && ((Activity) c).isDestroyed();
    }

    int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        return id;
    }

    /**
     * The N-th shown view with the id (or, for a name that is no id, with that text), in the open
     * dialog first, then in the current activity.
     */
    public View find(String name, int n) {
        List<View> found = new ArrayList<>();
        Dialog d = openDialog();
        if (d != null) collect(d.getWindow().getDecorView(), id(name), name, found);
        if (found.isEmpty() && current() != null) collect(current().getWindow().getDecorView(), id(name), name, found);
        if (found.size() <= n) throw new IllegalArgumentException("no shown view " + name + (n > 0 ? " #" + n : ""));
        return found.get(n);
    }

    static void collect(View v, int id, String text, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (id != 0 ? v.getId() == id : v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, text, out);
    }

    public String show() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        sb.append("activity: ").append(a == null ? "-" : a.getClass().getName());
        if (a != null) {
            sb.append(" \"").append(a.getTitle()).append("\"\n");
            texts(a.getWindow().getDecorView(), sb);
        }
        Dialog d = openDialog();
        if (d != null) {
            sb.append("dialog:\n");
            texts(d.getWindow().getDecorView(), sb);
        }
        // The latest toast ever made is reported, however long ago; on a device it leaves the
        // screen after its short or long duration.
        sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        Notification n = newestNotification();
        if (n != null) {
            // a big-text one shows its big text
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            sb.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" | ")
                    .append(text != null ? text : n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
            if (n.contentView != null) viewTexts(n.contentView.apply(app, null), sb);
            sb.append('\n');
        }
        if (!external.isEmpty()) sb.append("opened outside the app: ").append(external.get(external.size() - 1)).append('\n');
        int alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
        if (alarms > 0) sb.append("alarms: ").append(alarms).append('\n');
        return sb.toString();
    }

    /** The newest posted notification (the list has no order), or null. */
    Notification newestNotification() {
        List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return notes.isEmpty() ? null : java.util.Collections.max(notes, (x, y) -> Long.compare(x.when, y.when));
    }

    void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        String name = v.getId() > 0 ? idName(v.getId()) : null;
        if (v instanceof TextView && (name != null || ((TextView) v).getText().length() > 0)) {
            sb.append("  ").append(name == null ? "-" : name).append(" (").append(v.getClass().getSimpleName()).append("): ")
                    .append(((TextView) v).getText().toString().replace('\n', ' ')).append('\n');
        } else if (v instanceof PieChart && ((PieChart) v).getData() != null) {
            // Robolectric's canvas draws nothing: the centre text and the slice values stand for the chart
            PieDataSet set = ((PieChart) v).getData().getDataSet();
            float[] slices = new float[set.getEntryCount()];
            for (int i = 0; i < slices.length; i++) slices[i] = set.getEntryForIndex(i).getValue();
            sb.append("  ").append(name).append(" (PieChart): ").append(((PieChart) v).getCenterText()).append(' ')
                    .append(java.util.Arrays.toString(slices)).append('\n');
        } else if (v instanceof android.webkit.WebView) {
            sb.append("  ").append(name).append(" (WebView): ").append(shadowOf((android.webkit.WebView) v).getLastLoadedUrl()).append('\n');
        } else if (name != null && (v.isClickable() || v instanceof ImageView)) {
            sb.append("  ").append(name).append(" (").append(v.getClass().getSimpleName()).append(")\n");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The texts of a view that is not on the screen (a notification's own layout). */
    static void viewTexts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).length() > 0) sb.append(" | ").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) viewTexts(((ViewGroup) v).getChildAt(i), sb);
    }

    String idName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Robolectric's canvas draws nothing, so the screen is painted here from the view tree: each
     * shown view's background colour and bounds, and each TextView's text in its colour.
     */
    String screenshot(String file) throws Exception {
        View root = current().getWindow().getDecorView();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        paint(root, g);
        Dialog d = openDialog();
        if (d != null) {
            g.setColor(new java.awt.Color(0, 0, 0, 128));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            View dv = d.getWindow().getDecorView();
            g.setColor(java.awt.Color.WHITE);
            int[] at = new int[2];
            dv.getLocationOnScreen(at);
            g.fillRect(at[0], at[1], dv.getWidth(), dv.getHeight());
            paint(dv, g);
        }
        g.dispose();
        javax.imageio.ImageIO.write(image, "png", new java.io.File(file));
        return "saved " + file;
    }

    static void paint(View v, java.awt.Graphics2D g) {
        if (!v.isShown() || v.getWidth() == 0) return;
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Only ColorDrawable backgrounds are filled. Pictures, shapes and other drawables show at
        // most as a grey outline on ImageViews and Buttons, and text is drawn on one line without
        // wrapping.
        if (v.getBackground() instanceof android.graphics.drawable.ColorDrawable) {
            g.setColor(new java.awt.Color(((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor(), true));
            g.fillRect(at[0], at[1], v.getWidth(), v.getHeight());
        } else if (v instanceof ImageView || v instanceof android.widget.Button) {
            g.setColor(new java.awt.Color(0xCFD8DC));
            g.drawRect(at[0], at[1], v.getWidth() - 1, v.getHeight() - 1);
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            g.setColor(new java.awt.Color(t.getCurrentTextColor(), true));
            g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, Math.max(8, (int) t.getTextSize())));
            g.drawString(t.getText().toString(), at[0] + t.getPaddingLeft(), at[1] + t.getHeight() / 2 + (int) t.getTextSize() / 3);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) paint(((ViewGroup) v).getChildAt(i), g);
    }
}

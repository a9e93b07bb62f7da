/*
 * Drives the dashboard end to end through Phone, as a user does, and checks the screen text dumps.
 * Each test starts from the app AppTestBase launched, then signs in with seeded accounts. reopen
 * builds a fresh Phone to mimic reopening the app, and icon reads which drawable resource an
 * ImageView shows. The tests cover the signed-in values, the signed-out login gate, a mandatory
 * update dialog read from a remote-config file, and the admin student list's select-all and FCM
 * copy.
 */
package com.fenvevel.sktechums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ImageView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import phone.Phone;

public class DashboardJobTest extends AppTestBase {

    /** Opens the app again, as a user does after closing it. */
    String reopen() {
        // Replaces the phone field, so every later run, find and show call goes to the reopened
        // app.
        phone = new Phone().start();
        phone.settle();
        return phone.show();
    }

    /**
     * n picks among several views with the same id. getCreatedFromResId returns the resource id
     * the drawable was loaded from, so it can be compared with R.drawable values.
     */
    int icon(String id, int n) {
        return shadowOf(((ImageView) phone.find(id, n)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void signedInDashboardShowsTheStudentsNameAttendanceAndCgpa() throws Exception {
        signIn("11800001", "pass1234");
        // Written before reopen so that the dashboard reads these values when it starts. calc_cgpa
        // is 7.90 and cgpa_server is 8.40, and the assertion below expects 8.40 on screen.
        context.getSharedPreferences("user_det", 0).edit()
                .putString("agg_per", "82.5").putString("calc_cgpa", "7.90").putString("cgpa_server", "8.40").apply();
        String screen = reopen();
        assertTrue(screen, screen.startsWith("activity: com.fenvevel.sktechums.MainActivity"));
        assertTrue(screen, screen.contains("username (MaterialTextView): Hi ,Aarav"));
        assertTrue(screen, screen.contains("attendance (MaterialTextView): 82.5 %"));
        assertTrue(screen, screen.contains("cgpa (MaterialTextView): 8.40"));
        // the picture the login stored, not the default avatar
        assertNotEquals(R.drawable.avatar1, icon("userimg", 0));
    }

    @Test
    public void signedOutDashboardAsksToLogInForStudentEntries() throws Exception {
        signIn("11800002", "diya5678");
        // Signing out happens on the dashboard itself, which stays open with the login prompt as
        // the greeting.
        String screen = phone.run("tap btn_signout");
        assertTrue(screen, screen.contains("username (MaterialTextView): Login to Access All Features!"));
        // While signed out, a student entry opens a "Login Required" dialog on MainActivity. Its
        // positive button, button1, then leads to LoginActivity.
        screen = phone.run("tap btn_attendance");
        assertTrue(screen, screen.startsWith("activity: com.fenvevel.sktechums.MainActivity"));
        assertTrue(screen, screen.contains("Login Required"));
        screen = phone.run("tap button1");
        assertTrue(screen, screen.startsWith("activity: com.fenvevel.sktechums.LoginActivity"));
    }

    @Test
    public void mandatoryUpdateDialogStays() throws Exception {
        File config = File.createTempFile("remoteconfig", ".json");
        // versioncode 99 marks this as a newer version, and mandatory is "true", so the dialog may
        // not be dismissed.
        Files.write(config.toPath(), ("{\"version\": \"3.0.0\", \"versioncode\": 99, \"mandatory\": \"true\","
                + " \"update_url\": \"http://127.0.0.1:8766/new.apk\", \"body1\": \"New timetable\", \"body2\": \"empty\","
                + " \"body3\": \"Fixes\"}").getBytes("UTF-8"));
        // Set before sign-in so the update check after login reads this file. It is cleared in
        // finally so later tests do not get the dialog.
        System.setProperty("firebase.remoteconfig.file", config.getPath());
        try {
            String screen = signIn("11800003", "rohan999");
            assertTrue(screen, screen.contains("Update Available : 3.0.0"));
            // "empty" marks an unused line, which is left out
            assertTrue(screen, screen.contains("message (MaterialTextView): New timetable Fixes\n"));
            // Back must leave the mandatory dialog on screen.
            assertTrue(phone.run("back").contains("Update Available : 3.0.0"));
            screen = phone.run("tap button1");
            // phone.external records the intents sent outside the app. The last one must carry
            // update_url, and the dialog must stay open afterwards.
            assertEquals("http://127.0.0.1:8766/new.apk", phone.external.get(phone.external.size() - 1).getDataString());
            assertTrue(screen, screen.contains("Update Available : 3.0.0"));
        } finally {
            System.clearProperty("firebase.remoteconfig.file");
        }
    }

    @Test
    public void studentListSelectAllSelectsAndClearsEveryStudent() throws Exception {
        // A non-admin account must not see the student-list button.
        assertFalse(signIn("11800001", "pass1234").contains("btn_studentlist"));
        phone.run("tap btn_signout");
        phone.run("tap log_but");
        Map<String, Object> other = new HashMap<>();
        other.put("name", "Diya Patel");
        other.put("regno", "11800002");
        other.put("section", "K19AB");
        // Adds a second student directly, with no fcmToken, so the list has a card with nothing to
        // copy.
        FirebaseDatabase.getInstance().getReference("users/11800002/BasicDetails").setValue(other);
        // the seeded admin's account has the database's developerUid
        assertTrue(signIn("11111111", "team2024").contains("btn_studentlist (MaterialButton): Student list\n"));
        String screen = phone.run("tap btn_studentlist");
        // the admin signed in through the server, so its own details are stored too
        assertTrue(screen, screen.contains("student_count (MaterialTextView): 3 student(s)"));
        // Scrolling makes the list bind the cards further down, so Diya's card appears in the
        // dump.
        screen = phone.run("scroll student_recycler");
        assertTrue(screen, screen.contains("name (MaterialTextView): Diya Patel"));
        // One tap of select_all checks the first two cards, and a second tap clears them again.
        phone.run("tap select_all");
        assertEquals(R.drawable.ic_radio_button_checked_black_24dp, icon("img", 0));
        assertEquals(R.drawable.ic_radio_button_checked_black_24dp, icon("img", 1));
        phone.run("tap select_all");
        assertEquals(R.drawable.ic_radio_button_unchecked_black_24dp, icon("img", 0));
        assertEquals(R.drawable.ic_radio_button_unchecked_black_24dp, icon("img", 1));
        // a tap copies the student's FCM token, or says there is none
        assertTrue(phone.run("tap xcardview 0").contains("toast: Copied FCM For : 11800001"));
        assertEquals(context.getSharedPreferences("notifications", 0).getString("fcmToken", null),
                ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(phone.run("tap xcardview 1").contains("toast: FCM Empty"));
    }
}

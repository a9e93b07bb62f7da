/*
 * Tests sign-in against the local AppServer. Cases covered are a seeded student reaching the
 * dashboard with details stored locally and in the database, wrong passwords, a bad profile
 * picture, an outdated app and a banned account. Two tests start a second AppServer from edited
 * seed data, point the database's server list at it and reset MainActivity.ServerFetchStatus. The
 * first sign-in after that reset only fetches the server list, and a second submit performs the
 * login. After each failure the test checks that the submit button is usable again.
 */
package com.fenvevel.sktechums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import appserver.AppServer;

public class LoginJobTest extends AppTestBase {


    /**
     * Passes when the login screen is still showing, no "Validating" text is left and the
     * login_sub button is enabled.
     */
    void assertSubmitUsable(String screen) {
        assertTrue(screen, screen.startsWith("activity: com.fenvevel.sktechums.LoginActivity"));
        assertFalse(screen, screen.contains("Validating"));
        assertTrue(phone.find("login_sub", 0).isEnabled());
    }

    @Test
    public void seededStudentSignsInAndReachesTheDashboard() throws Exception {
        String screen = signIn("11800001", "pass1234");
        assertTrue(screen, screen.startsWith("activity: com.fenvevel.sktechums.MainActivity"));
        assertTrue(screen, screen.contains("username (MaterialTextView): Hi ,Aarav"));
        // A successful login stores the section in user_det and the roll number of each course in
        // rollnos, and it writes profile.jpg to the app's image directory.
        assertEquals("K19AB", context.getSharedPreferences("user_det", 0).getString("section", null));
        assertEquals("RK19AB01", context.getSharedPreferences("rollnos", 0).getString("CSE101", null));
        assertTrue(new File(context.getDir("image", 0), "profile.jpg").length() > 0);
        // The Messaging topics are checked as a set, so their order does not matter.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("118", "K19AB")),
                context.getSharedPreferences("com.google.firebase.messaging", 0).getStringSet("topics", null));
        // the token Messaging gave the install (onNewToken) goes with the details
        String token = context.getSharedPreferences("notifications", 0).getString("fcmToken", null);
        assertNotNull(token);
        assertEquals(token, stored("users/11800001/BasicDetails/fcmToken"));
        assertEquals("Aarav Sharma", stored("users/11800001/BasicDetails/name"));
        assertEquals("2002-03-14", stored("dobs/11800001"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndFreesSubmit() throws Exception {
        String screen = signIn("11800002", "wrong-pass");
        assertTrue(screen, screen.contains("message (MaterialTextView): Invalid registration number or password."));
        // button1 dismisses the error dialog before the submit button is checked.
        phone.run("tap button1");
        assertSubmitUsable(phone.show());
        // the admin's number is checked by the server too
        screen = signIn("11111111", "wrong-pass");
        assertTrue(screen, screen.contains("message (MaterialTextView): Invalid registration number or password."));
        phone.run("tap button1");
        assertSubmitUsable(phone.show());
    }

    @Test
    public void aProfilePictureThatIsNotBase64IsReportedAndFreesSubmit() throws Exception {
        // Copies the default seed data and sets student 11800003's picture to "x", which is not
        // valid base-64, then serves that copy from a new AppServer on a free port (port 0).
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(AppServer.DEFAULT_DATA)), "UTF-8"));
        data.getJSONObject("students").getJSONObject("11800003").getJSONObject("profile").put("picture", "x");
        File file = File.createTempFile("picture", ".json");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        AppServer other = AppServer.start(0, file.getPath());
        try {
            FirebaseDatabase.getInstance().getReference("servers").child("servers")
                    .setValue(Collections.singletonList("http://127.0.0.1:" + other.getPort() + "/"));
            // Resetting ServerFetchStatus makes signIn fetch the new server list first, so the
            // extra login_sub tap performs the real login. It fails on decoding the picture with
            // the "bad base-64" toast.
            MainActivity.ServerFetchStatus = false;
            signIn("11800003", "rohan999");
            String screen = phone.run("tap login_sub");
            assertTrue(screen, screen.contains("toast: Error : bad base-64"));
            assertSubmitUsable(screen);
        } finally {
            other.stop();
        }
    }

    @Test
    public void outdatedAppGetsTheUpdateDialogAfterTheServersAreFetched() throws Exception {
        // The regex sets min_version_code to 99 in a copy of the seed data, above the installed
        // version code.
        String data = new String(Files.readAllBytes(Paths.get(AppServer.DEFAULT_DATA)), "UTF-8")
                .replaceFirst("\"min_version_code\"\\s*:\\s*\\d+", "\"min_version_code\": 99");
        File file = File.createTempFile("outdated", ".json");
        Files.write(file.toPath(), data.getBytes("UTF-8"));
        AppServer newer = AppServer.start(0, file.getPath());
        try {
            FirebaseDatabase.getInstance().getReference("servers").child("servers")
                    .setValue(Collections.singletonList("http://127.0.0.1:" + newer.getPort() + "/"));
            MainActivity.ServerFetchStatus = false;
            // servers not fetched yet: fetched, the user is told to log in again, submit usable
            String screen = signIn("11800003", "rohan999");
            assertTrue(screen, screen.contains("toast: Server Fetched! Login Again"));
            assertSubmitUsable(screen);

            screen = phone.run("tap login_sub");
            assertTrue(screen, screen.contains("Version Outdated"));
            assertTrue(screen, screen.contains("https://downloads.example/app/latest.apk"));
            phone.run("tap button1");
            // button1 on the update dialog starts an external intent for the download URL; it is
            // the last entry in phone.external.
            Intent update = phone.external.get(phone.external.size() - 1);
            assertEquals("https://downloads.example/app/latest.apk", update.getDataString());
            // button2 closes the update dialog, and the submit button is usable again.
            phone.run("tap button2");
            assertSubmitUsable(phone.show());
        } finally {
            newer.stop();
        }
    }

    @Test
    public void bannedStudentGetsTheBanDialogWithTheAppealMail() throws Exception {
        // 11899999 is seeded as banned, so any password gets the ban dialog.
        String screen = signIn("11899999", "anything");
        assertTrue(screen, screen.contains("You have been banned"));
        assertTrue(screen, screen.contains("Your account is banned for misuse of the app."));
        phone.run("tap button1");
        // The intent started by button1 carries the appeal mail intent in EXTRA_INTENT, and its
        // subject ends with the registration number.
        Intent mail = phone.external.get(phone.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Appeal Against Ban : 11899999", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        phone.run("back");
        assertSubmitUsable(phone.show());
    }
}

/*
 * Tests the event-attendance QR scan against AppServer. openScanner signs in, points the user_det
 * "server" setting at AppServer, opens the scanner and grants its permission. qr builds a "qr"
 * command holding the encrypted yumseventatt JSON with eid, etime and wait. scan sends it and
 * polls the progress text until it no longer says "Marking Attendance". The tests cover a fresh
 * scan, a repeat scan, and expired or unreadable codes.
 */
package com.fenvevel.sktechums.EventReg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenvevel.sktechums.AppTestBase;
import com.fenvevel.sktechums.PayloadCipher;

import org.junit.Test;

public class EventAttendanceJobTest extends AppTestBase {

    void openScanner(String reg, String password) throws Exception {
        signIn(reg, password);
        // the attendance server setting, pointed at this test's app server
        context.getSharedPreferences("user_det", 0).edit().putString("server", "http://127.0.0.1:" + server.getPort() + "/").apply();
        phone.run("tap btn_eventatt");
        phone.run("allow");
    }

    /**
     * etime is written into the JSON as given, so a quoted string makes it a text value instead of
     * a number.
     */
    static String qr(String eid, Object etime, int wait) {
        return "qr " + PayloadCipher.encrypt("yumseventatt:{\"eid\":\"" + eid + "\",\"etime\":" + etime + ",\"wait\":" + wait + "}");
    }

    /** Scans the QR and waits for the text the screen ends on. */
    String scan(String qr) throws Exception {
        phone.run(qr);
        // 100 polls 100 ms apart give the server about ten seconds to answer before the test
        // fails.
        for (int i = 0; i < 100; i++) {
            String text = ((TextView) phone.find("progresstext", 0)).getText().toString();
            if (!text.startsWith("Marking Attendance")) return text;
            Thread.sleep(100);
            // settle lets callbacks that the server answer posted run, so the text can change.
            phone.settle();
        }
        throw new AssertionError("no answer from the server");
    }

    /**
     * Seconds since the epoch, the unit the QR's etime is built with here.
     */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void freshQrMarksTheAttendanceOnTheServerAndShowsItsMessage() throws Exception {
        openScanner("11800003", "rohan999");
        assertEquals("Attendance marked for Hackathon 2024.", scan(qr("ev101", now(), 60)));
    }

    @Test
    public void secondScanOfTheSameEventGetsTheServersAlreadyMarkedAnswer() throws Exception {
        openScanner("11800002", "diya5678");
        assertEquals("Attendance marked for Hackathon 2024.", scan(qr("ev101", now(), 60)));
        phone.run("back");
        // The eid differs only in case, yet the server still answers that this event is already
        // marked.
        assertEquals("Attendance already marked for Hackathon 2024.", scan(qr("EV101", now(), 60)));
    }

    @Test
    public void expiredOrUnreadableQrIsNotSent() throws Exception {
        openScanner("11800001", "pass1234");
        // An etime 100 seconds in the past with wait 10 counts as expired.
        assertTrue(scan(qr("ev102", now() - 100, 10)).startsWith("QR Expired, Try Another One."));
        phone.run("back");
        // Sent with run rather than scan, since an unreadable QR ends in a toast, not in new
        // progress text.
        String screen = phone.run(qr("ev102", "\"at ten\"", 10));
        assertTrue(screen, screen.contains("toast: Failed to read the QR, Try Again!"));
        // Closes the failed scan so the next QR is read by a fresh scanner.
        phone.run("back");
        // neither scan reached the server: the first valid one marks the attendance
        assertEquals("Attendance marked for Guest Lecture on Machine Learning.", scan(qr("ev102", now(), 60)));
    }
}

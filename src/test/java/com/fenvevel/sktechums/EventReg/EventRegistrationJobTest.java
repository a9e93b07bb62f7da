/*
 * Tests QR event registration end to end on the scripted phone from AppTestBase. Each test signs
 * in, opens the scanner, and hands it a payload encrypted with PayloadCipher. It then checks the
 * screen dump that phone.run returns and the values read back through stored. A payload must use
 * the yumsevent prefix and carry an "eid" key. Cases covered are a first registration that shows
 * up in My Events, a refused duplicate, rejected payloads and typed ids, and camera permission
 * granted in the app settings after a denial. The scanner must be open before any "qr" command is
 * run.
 */
package com.fenvevel.sktechums.EventReg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.fenvevel.sktechums.AppTestBase;
import com.fenvevel.sktechums.PayloadCipher;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;

public class EventRegistrationJobTest extends AppTestBase {


    /**
     * Signs in, taps the event registration button and answers the permission prompt with "allow",
     * so the scanner screen is ready to take "qr" commands.
     */
    void openScanner(String reg, String password) throws Exception {
        signIn(reg, password);
        phone.run("tap btn_eventreg");
        phone.run("allow");
    }

    @Test
    public void scannedEventQrRegistersTheStudentAndMyEventsListsIt() throws Exception {
        openScanner("11800002", "diya5678");
        // The payload names the event as "EV102", but the registration is stored under "ev102", so
        // upper-case ids in a QR end up under a lower-case database key.
        String screen = phone.run("qr " + PayloadCipher.encrypt("yumsevent:{\"eid\":\"EV102\"}"));
        assertTrue(screen, screen.startsWith("activity: com.fenvevel.sktechums.EventReg.registrationForm"));
        assertTrue(screen, screen.contains("event_name (MaterialTextView): Guest Lecture on Machine Learning"));
        assertTrue(screen, screen.contains("Location : Block 34, Seminar Hall"));
        screen = phone.run("tap register_button");
        assertTrue(screen, screen.contains("reg_status (MaterialTextView): Registered successfully. Order ID : ORD"));
        // The stored status is read straight from the database, so the test covers the write as
        // well as the success text on screen.
        assertEquals("Registered", stored("registeredEvents/11800002/ev102/status"));

        // Back closes the registration form before the My Events menu entry is chosen.
        phone.run("back");
        screen = phone.run("menu myevents");
        assertTrue(screen, screen.startsWith("activity: com.fenvevel.sktechums.EventReg.myevents"));
        // Each row field is checked on its own, so a failure names the missing field. The order id
        // is read back from the database, so the list must show the same id the registration
        // wrote.
        for (String shown : new String[]{"name (MaterialTextView): Guest Lecture on Machine Learning",
                "status (MaterialTextView): Registered", "date (MaterialTextView): 22 Sep 2024",
                "time (MaterialTextView): 02:00 PM", "fee (MaterialTextView): 0",
                "orderid (MaterialTextView): " + stored("registeredEvents/11800002/ev102/orderid"),
                "email (MaterialTextView): aisociety@mail.example", "location (MaterialTextView): Location : Block 34, Seminar Hall"})
            assertTrue(shown + "\n" + screen, screen.contains(shown));
    }

    @Test
    public void foreignQrAndTooShortIdAreRefusedATypedIdOpensTheEvent() throws Exception {
        openScanner("11800003", "rohan999");
        // A payload without the yumsevent prefix gets the unsupported-code toast.
        String screen = phone.run("qr " + PayloadCipher.encrypt("https://example.com/menu"));
        assertTrue(screen, screen.contains("toast: Invalid/Unsupported QR Code"));
        phone.run("back");
        // A payload that has the right prefix but a JSON body with "id" instead of "eid" gets the
        // read-failure toast, and the scanner stays open.
        screen = phone.run("qr " + PayloadCipher.encrypt("yumsevent:{\"id\":\"ev101\"}"));
        assertTrue(screen, screen.contains("toast: Failed to read the QR, Try Again!"));
        assertTrue(screen, screen.startsWith("activity: com.fenvevel.sktechums.EventReg.qrscan"));

        // A one-character typed id is refused and the scanner stays open. The mixed-case "Ev101"
        // then opens the Hackathon 2024 form.
        phone.run("type uid_edit e");
        screen = phone.run("tap uid_but");
        assertTrue(screen, screen.contains("toast: You are kidding, right? "));
        assertTrue(screen, screen.startsWith("activity: com.fenvevel.sktechums.EventReg.qrscan"));
        phone.run("type uid_edit Ev101");
        screen = phone.run("tap uid_but");
        assertTrue(screen, screen.contains("event_name (MaterialTextView): Hackathon 2024"));

        // This student only opened the form and never tapped register, so My Events shows its
        // empty-list message.
        phone.run("back");
        screen = phone.run("menu myevents");
        assertTrue(screen, screen.contains("progresstext (MaterialTextView): It looks like you haven't registered for any event"));
    }

    @Test
    public void secondRegistrationForTheSameEventIsRefused() throws Exception {
        // Student 11800001 is seeded as already registered for ev101. A second scan shows the
        // already-registered status and no register button.
        openScanner("11800001", "pass1234");
        String screen = phone.run("qr " + PayloadCipher.encrypt("yumsevent:{\"eid\":\"ev101\"}"));
        assertTrue(screen, screen.contains("reg_status (MaterialTextView): You have already registered for this event."));
        assertFalse(screen, screen.contains("register_button"));
        // The seeded order id is unchanged, so the refused attempt wrote nothing over the earlier
        // registration.
        assertEquals("ORD1722600000000", stored("registeredEvents/11800001/ev101/orderid"));
    }

    @Test
    public void cameraGrantedInTheAppSettingsAfterADenialStartsTheScanner() throws Exception {
        // Signs in without openScanner so the permission prompt can be denied; the denial leaves
        // the perm_but button on screen.
        signIn("11800003", "rohan999");
        phone.run("tap btn_eventreg");
        assertTrue(phone.run("deny").contains("perm_but"));
        phone.run("tap perm_but");
        // Tapping perm_but starts an external intent, which is recorded in phone.external. The
        // test grants the camera permission and then returns RESULT_CANCELED for the last external
        // intent, as a settings screen would when left. The scanner still starts, so the granted
        // permission decides the outcome, not the result code.
        shadowOf(phone.current().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(phone.current()).receiveResult(phone.external.get(phone.external.size() - 1), Activity.RESULT_CANCELED, null);
        // settle runs the pending main-thread work, so the result is handled before the next QR is
        // scanned.
        phone.settle();
        String screen = phone.run("qr " + PayloadCipher.encrypt("yumsevent:{\"eid\":\"ev102\"}"));
        assertTrue(screen, screen.contains("event_name (MaterialTextView): Guest Lecture on Machine Learning"));
    }
}

/*
 * Tests handling of push messages with the scripted phone's "push" command. Cases covered are the
 * notification a message posts and the screen its tap opens, which notification "open" acts on,
 * dropping messages by recipient list or version code, and sign-out. The push helper clears every
 * notification first, so the list it returns holds only those the message posted.
 */
package com.fenvevel.sktechums.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fenvevel.sktechums.AppTestBase;
import com.fenvevel.sktechums.calendar.AcademicCalendar;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushJobTest extends AppTestBase {

    /** The notifications a push message posts. */
    List<Notification> push(String json) throws Exception {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels earlier notifications so notifications from previous pushes are not counted.
        manager.cancelAll();
        phone.run("push " + json);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void messagePostsItsNotificationWhoseTapOpensItsScreen() throws Exception {
        signIn("11800001", "pass1234");
        // The holidays field lists dates as day, month and two-digit year. For example, "26 01 26"
        // shows on the calendar as "Mon, 26 Jan 2026 : Holiday".
        List<Notification> posted = push("{\"title\": \"Holidays\", \"body\": \"Two days off\", \"action\": \"calendar\","
                + " \"holidays\": \"26 01 26, 15 08 26\"}");
        assertEquals(1, posted.size());
        assertTrue(phone.show(), phone.show().contains("notification: Holidays | Two days off"));
        // Sending the content intent stands in for tapping the notification, and settle lets the
        // calendar activity start.
        posted.get(0).contentIntent.send();
        phone.settle();
        assertTrue(phone.current() instanceof AcademicCalendar);
        String screen = phone.show();
        assertTrue(screen, screen.contains("Mon, 26 Jan 2026 : Holiday"));
        assertTrue(screen, screen.contains("Sat, 15 Aug 2026 : Holiday"));
    }

    @Test
    public void eachNotificationOpensItsOwnMessagesScreen() throws Exception {
        signIn("11800001", "pass1234");
        push("{\"title\": \"About\", \"body\": \"Meet the team\", \"action\": \"aboutus\"}");
        // The second push keeps the first notification, because only the helper cancels
        // notifications. "open" then lands on the calendar screen of the second message, not the
        // about screen of the first.
        phone.run("push {\"title\": \"Holidays\", \"body\": \"Two days off\", \"action\": \"calendar\"}");
        String screen = phone.run("open");
        assertTrue(screen, phone.current() instanceof AcademicCalendar);
    }

    @Test
    public void messagesForOtherStudentsOrVersionsAreDropped() throws Exception {
        signIn("11800002", "diya5678");
        // For student 11800002: a "regs" list without this number drops the message, and an
        // "rregs" list containing it drops the message. Being listed in "regs" and absent from
        // "rregs" lets the message through.
        assertEquals(0, push("{\"title\": \"T\", \"body\": \"B\", \"regs\": \"11800001,11800003\"}").size());
        assertEquals(0, push("{\"title\": \"T\", \"body\": \"B\", \"rregs\": \"11800001,11800002\"}").size());
        assertEquals(1, push("{\"title\": \"T\", \"body\": \"B\", \"regs\": \"11800001,11800002\", \"rregs\": \"11800003\"}").size());
        // the installed version code is 47
        assertEquals(0, push("{\"title\": \"T\", \"body\": \"B\", \"vcode\": \"48\", \"type\": \"after\"}").size());
        assertEquals(0, push("{\"title\": \"T\", \"body\": \"B\", \"vcode\": \"46\", \"type\": \"before\"}").size());
        assertEquals(1, push("{\"title\": \"T\", \"body\": \"B\", \"vcode\": \"47\", \"type\": \"after\"}").size());
    }

    @Test
    public void signoutMessageSignsTheStudentOut() throws Exception {
        signIn("11800003", "rohan999");
        List<Notification> posted = push("{\"title\": \"Account\", \"body\": \"Please sign in again\", \"action\": \"signout\"}");
        // Sign-out clears the Firebase user and the stored registration number.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(context.getSharedPreferences("user_det", 0).getString("registration", null));
        // the sign-out's own notice, then the message
        Set<String> titles = new HashSet<>();
        // Titles are compared as a set, so the order in which the two notifications were posted
        // does not matter.
        for (Notification n : posted) titles.add(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(new HashSet<>(Arrays.asList("Signed Out", "Account")), titles);
    }
}

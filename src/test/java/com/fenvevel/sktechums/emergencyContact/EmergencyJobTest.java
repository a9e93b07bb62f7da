/*
 * Checks the emergency contacts screen: the seeded contacts and their numbers in priority order,
 * copying a number to the clipboard on tap, and the helpline mail chooser. A direct adapter test
 * binds one recycled ContactViewHolder to contacts with different counts of numbers and checks
 * that each bind resets both number rows.
 */
package com.fenvevel.sktechums.emergencyContact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvevel.sktechums.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** A tall screen, so that every contact is laid out. */
@Config(qualifiers = "h2000dp")
public class EmergencyJobTest extends AppTestBase {

    @Test
    public void theSeededContactsComeInPriorityOrderAndATapCopiesTheNumber() throws Exception {
        signIn("11800003", "rohan999");
        StringBuilder contacts = new StringBuilder();
        // Keeps only the name and number lines of the screen dump and joins their values, so one
        // string shows every contact with all its numbers in order.
        for (String line : phone.run("tap btn_emergency").split("\n"))
            if (line.startsWith("  name") || line.startsWith("  number")) contacts.append(line.substring(line.indexOf(": ") + 2)).append(' ');
        assertEquals("Ambulance 108 Campus Security 0181-000-1001 0181-000-1002 University Hospital 0181-000-2001 "
                + "0181-000-2002 Police 100 Fire Station 101 ", contacts.toString());
        // Tapping layout2 0 copies Campus Security's second number, which the clipboard check
        // below reads back.
        assertTrue(phone.run("tap layout2 0").contains("toast: Number copied to clipboard."));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0181-000-1002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        phone.run("tap helplinemail");
        // The last intent sent out is a chooser; the mail intent sits in its EXTRA_INTENT.
        Intent mail = phone.external.get(phone.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"helpline@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void aRecycledRowShowsOnlyTheNumbersOfTheContactNowBound() {
        ArrayList<ContactModel> contacts = new ArrayList<>();
        // Contacts with two, zero, one and three numbers cover rows with none, one and more than
        // one number.
        for (String[] numbers : new String[][]{{"100", "101"}, {}, {"102"}, {"103", "104", "105"}})
            contacts.add(new ContactModel("Desk " + contacts.size(), new ArrayList<>(Arrays.asList(numbers)), 0));
        ContactAdapter adapter = new ContactAdapter(phone.current(), contacts);
        ContactAdapter.ContactViewHolder row = adapter.onCreateViewHolder(new FrameLayout(phone.current()), 0);
        adapter.onBindViewHolder(row, 0);
        // The same holder is rebound from two numbers to none, so both rows must be hidden again.
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.layout1.getVisibility());
        assertEquals(View.GONE, row.layout2.getVisibility());
        adapter.onBindViewHolder(row, 2);
        adapter.onBindViewHolder(row, 3);
        assertEquals(View.VISIBLE, row.layout2.getVisibility());
        // With three numbers only the first two appear, in number1 and number2.
        assertEquals("103 104", row.number1.getText() + " " + row.number2.getText());
    }
}

package com.fenvevel.sktechums.emergencyContact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.fenvevel.sktechums.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A tall screen, so that every contact is laid out. */
@Config(qualifiers = "h2000dp")
public class EmergencyJobTest extends AppTestBase {

    @Test
    public void theSeededContactsComeInPriorityOrderAndATapCopiesTheNumber() throws Exception {
        signIn("11800003", "rohan999");
        StringBuilder contacts = new StringBuilder();
        for (String line : phone.run("tap btn_emergency").split("\n"))
            if (line.startsWith("  name") || line.startsWith("  number")) contacts.append(line.substring(line.indexOf(": ") + 2)).append(' ');
        assertEquals("Ambulance 108 Campus Security 0181-000-1001 0181-000-1002 University Hospital 0181-000-2001 "
                + "0181-000-2002 Police 100 Fire Station 101 ", contacts.toString());
        assertTrue(phone.run("tap layout2 0").contains("toast: Number copied to clipboard."));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0181-000-1002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        phone.run("tap helplinemail");
        Intent mail = phone.external.get(phone.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"helpline@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}

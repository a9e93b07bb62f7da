/*
 * Tests the About screen after sign-in. It checks the contact toast and each seeded team heading
 * with its members. Member names are compared as sets, so their order does not matter. It also
 * checks the fallback developer image.
 */
package com.fenvevel.sktechums.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.fenvevel.sktechums.AppTestBase;
import com.fenvevel.sktechums.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AboutJobTest extends AppTestBase {

    /**
     * Splits a comma-separated list and trims each name, so spacing and order in the shown text do
     * not affect the comparison.
     */
    static Set<String> names(CharSequence users) {
        Set<String> set = new HashSet<>();
        for (String name : users.toString().split(",")) set.add(name.trim());
        return set;
    }

    @Test
    public void aboutShowsTheSeededTeamWithAllItsUsers() throws Exception {
        signIn("11800002", "diya5678");
        String screen = phone.run("tap btn_aboutus");
        assertTrue(screen, screen.startsWith("activity: com.fenvevel.sktechums.about.AboutActivity"));
        assertTrue(screen, screen.contains("toast: Want to Contact Us or Report Any Bugs?"));
        String[][] team = {
                {"Design and user experience", "Ananya Gupta", "Kabir Singh", "Meera Nair"},
                {"App and server development", "Arjun Mehta", "Ishita Rao", "Vikram Joshi"},
                {"Student support and feedback", "Neha Kapoor", "Rahul Das"}};
        // The i-th description and users views belong to the same team. The heading at index 0 of
        // each row is skipped when building the expected member set.
        for (int i = 0; i < team.length; i++) {
            assertEquals(team[i][0], ((TextView) phone.find("description", i)).getText().toString());
            assertEquals(new HashSet<>(Arrays.asList(team[i]).subList(1, team[i].length)),
                    names(((TextView) phone.find("users", i)).getText()));
        }
        // the developer's picture cannot load here: the default image shows
        assertEquals(R.drawable.image, shadowOf(((ImageView) phone.find("developerUrl", 0)).getDrawable()).getCreatedFromResId());
    }
}

package com.fenvevel.sktechums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginJobTest extends AppTestBase {

    @Test
    public void seededStudentSignsInAndReachesTheDashboard() throws Exception {
        String screen = signIn("11800001", "pass1234");
        assertTrue(screen, screen.startsWith("activity: com.fenvevel.sktechums.MainActivity"));
        assertTrue(screen, screen.contains("username (MaterialTextView): Hi ,Aarav"));
        assertEquals("K19AB", context.getSharedPreferences("user_det", 0).getString("section", null));
    }
}

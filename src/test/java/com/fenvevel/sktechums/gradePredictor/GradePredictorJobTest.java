/*
 * Exercises the grade predictor: synced terms become pages with an actual and a predicted TGPA,
 * and picking an expected grade in a course's dialog recomputes that page's credit-weighted TGPA
 * and the CGPA as the mean of the pages' TGPAs. GradeSync.addToDatabase is fed raw JSON directly
 * to test an err CGPA and a term with no grades, with results read from the user_det preferences
 * and from views found by id and index. Two tests run under a German default locale, where the
 * comma is the decimal separator, and restore the old locale in finally so later tests are
 * unaffected.
 */
package com.fenvevel.sktechums.gradePredictor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenvevel.sktechums.AppTestBase;
import com.fenvevel.sktechums.PermissionResultListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Locale;

public class GradePredictorJobTest extends AppTestBase {

    private String text(String id, int n) {
        return ((TextView) phone.find(id, n)).getText().toString();
    }

    @Test
    public void choosingGradesGivesTheCreditWeightedTgpaAndTheCgpa() throws Exception {
        signIn("11800001", "pass1234");
        phone.run("tap btn_grade");
        phone.run("menu timetable_sync");
        // page "Semester 2" (term II): PHY103 B+ (3.5 credits), CSE104 O (4 credits)
        assertEquals("8.6", text("grade_tgpa_act", 0));
        assertEquals("8.59", text("grade_cgpa_act", 0));  // the server's CGPA
        phone.run("tap grade_card_view 0");
        phone.run("tap text1 2");  // PHY103 -> A: (8 x 3.5 + 10 x 4) / 7.5
        // 68 / 7.5 = 9.0667, shown to two places.
        assertEquals("9.07", text("grade_tgpa_pred", 0));
        // CGPA over the terms: the mean of the pages' TGPAs (term I stays 8.57)
        assertEquals("8.82", text("grade_cgpa_pred", 0));
        // (8.57 + 9.07) / 2 = 8.82, and the second page's predicted CGPA field shows the same
        // value.
        assertEquals("8.82", text("grade_cgpa_pred", 1));
        String dialog = phone.run("tap grade_card_view 1");
        assertTrue(dialog, dialog.contains("Select Your Expected Grade for CSE101 :"));
        phone.run("tap text1 6");  // CSE101 -> D: (4 x 4 + 8 x 3) / 7
        // 40 / 7 = 5.714, and the CGPA becomes (9.07 + 5.71) / 2 = 7.39.
        assertEquals("5.71", text("grade_tgpa_pred", 1));
        assertEquals("7.39", text("grade_cgpa_pred", 0));
        phone.run("back");
        assertEquals("8.59", text("cgpa", 0));  // the dashboard shows the synced CGPA
    }

    @Test
    public void choosingAGradeWhereTheDecimalSeparatorIsAComma() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is global to the JVM, hence the restore in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            signIn("11800001", "pass1234");
            phone.run("tap btn_grade");
            phone.run("menu timetable_sync");
            phone.run("tap grade_card_view 0");
            phone.run("tap text1 2");
            // Same values as under the default locale, and the results still use a dot.
            assertEquals("9.07", text("grade_tgpa_pred", 0));
            assertEquals("8.82", text("grade_cgpa_pred", 0));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void gradePointsOfEachLetter() {
        // Empty lists and null listeners are enough because only getGradePoints is called.
        GradeAdapter adapter = new GradeAdapter(context, new ArrayList<CourseModel>(), new ArrayList<String>(), "", "", null, null);
        // The grouped failing letters give 0, and a padded lower-case a+ still maps to 9.
        String[] letters = {"O", "A+", "A", "B+", "B", "C", "D", "E / F / G / I", " a+ "};
        int[] points = {10, 9, 8, 7, 6, 5, 4, 0, 9};
        for (int i = 0; i < letters.length; i++) assertEquals(letters[i], points[i], adapter.getGradePoints(letters[i]));
    }

    @Test
    public void serverErrCgpaFallsBackToTheMeanOfTheTerms() throws Exception {
        signIn("11800003", "rohan999");
        // A one-element array lets the anonymous listener hand the status code back to the test.
        final int[] code = {0};
        new GradeSync("11800003", "", "", context).addToDatabase("{\"response\":["
                + "{\"term\":\"I\",\"tgpa\":\"8\",\"cgpa\":\"err\",\"grades\":[{\"name\":\"CSE101 :: Programming in C\",\"grade\":\"A\",\"credits\":\"4\"}]},"
                + "{\"term\":\"II\",\"tgpa\":\"9\",\"cgpa\":\"err\",\"grades\":[{\"name\":\"MTH102 :: Discrete Mathematics\",\"grade\":\"A+\",\"credits\":\"3\"}]}]}",
                new PermissionResultListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int c) {
                        code[0] = c;
                    }
                });
        // onSuccess has already run with 200 by the time addToDatabase returns.
        assertEquals(200, code[0]);
        // An err CGPA from the server is not stored.
        assertFalse(context.getSharedPreferences("user_det", 0).contains("cgpa_server"));
        phone.run("tap btn_grade");
        // Falls back to the mean of the term TGPAs: (8 + 9) / 2 = 8.5.
        assertEquals("8.5", text("grade_cgpa_act", 0));
    }

    @Test
    public void aTermWithoutGradesYet() throws Exception {
        signIn("11800003", "rohan999");
        new GradeSync("11800003", "", "", context).addToDatabase("{\"response\":["
                + "{\"term\":\"I\",\"tgpa\":\"8\",\"grades\":[{\"name\":\"CSE101 :: Programming in C\",\"grade\":\"A\",\"credits\":\"4\"}]},"
                + "{\"term\":\"II\",\"tgpa\":\"NA\",\"grades\":[]},"
                + "{\"term\":\"III\",\"tgpa\":\"9\",\"grades\":[{\"name\":\"MTH102 :: Discrete Mathematics\",\"grade\":\"A+\",\"credits\":\"3\"}]},"
                + "{\"term\":\"IV\",\"tgpa\":\"7\",\"grades\":[{\"name\":\"PHY103 :: Physics\",\"grade\":\"B+\",\"credits\":\"3\"}]}]}",
                new PermissionResultListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int c) {
                    }
                });
        // the mean of the terms that have a TGPA: (8 + 9 + 7) / 3
        assertEquals("8.0", context.getSharedPreferences("user_det", 0).getString("calc_cgpa", null));
        phone.run("tap btn_grade");
        // The term with an NA TGPA and no grades still gets a labelled page.
        assertEquals("Term ID : II", text("grade_status_label", 2));
        // The actual-TGPA field at index 1 shows term III's 9.0.
        assertEquals("9.0", text("grade_tgpa_act", 1));
    }
}

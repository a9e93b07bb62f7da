/*
 * Walks through the study zone as the second seeded user. Opening a course lists its files and
 * folders from the storage stub, and opening a file asks for the storage permission. Granting it
 * opens pdfViewerActivity with a copy cached under Downloads, while refusing explains why and
 * leads back. Pinning and search on the course list are checked against the rendered dump, and a
 * file deleted after listing must fail to open. The last test clicks two course cards before
 * either read finishes and checks that the static ReadingFragment.data list keeps each course's
 * own location.
 */
package com.fenvevel.sktechums.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvevel.sktechums.AppTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class ReadingJobTest extends AppTestBase {

    private String studyZone() throws Exception {
        signIn("11800002", "diya5678");
        // Returns the dump of the course list screen.
        return phone.run("tap btn_reading");
    }

    @Test
    public void aSeededCourseFolderAndFileOpenInTheViewer() throws Exception {
        studyZone();
        String course = phone.run("tap reading_card 0");
        // In this course the two PDFs are listed before the Assignments folder, each file with an
        // empty footer.
        assertTrue(course, course.contains("card_head (MaterialTextView): Syllabus.pdf\n  card_foot (MaterialTextView): \n"
                + "  card (CardView)\n  card_head (MaterialTextView): Unit1-Introduction.pdf\n  card_foot (MaterialTextView): \n"
                + "  card (CardView)\n  card_head (MaterialTextView): Assignments\n"));
        assertTrue(course, course.contains("- (TextView): Start with the syllabus, then unit 1.\n"));
        // Card 2 is the Assignments folder, and its screen is titled with the course and the
        // folder.
        assertTrue(phone.run("tap card 2").contains("- (AppCompatTextView): CSE101 : Assignments\n"));
        phone.run("tap showFilesrecyclerlayout 0");
        // Granting the permission opens the viewer, which reports a one-page file.
        String viewer = phone.run("allow");
        assertTrue(viewer, viewer.startsWith("activity: com.fenvevel.sktechums.reading.pdfViewerActivity"));
        assertTrue(viewer, viewer.contains("- (TextView): Assignment1.pdf 1 page\n"));
        // The opened file is downloaded into the YUMS cache under Downloads, by course and folder.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "YUMS/cache/CSE101/Assignments/Assignment1.pdf").isFile());
    }

    @Test
    public void aDeniedStoragePermissionShowsWhyAndLeadsBack() throws Exception {
        studyZone();
        phone.run("tap reading_card 1");
        phone.run("tap card 1");
        phone.run("tap showFilesrecyclerlayout 0");
        // Denying brings up the permission dialog; Cancel there shows why the file can't load, and
        // Ok returns to the course list activity.
        assertTrue(phone.run("deny").contains("alertTitle (DialogTitle): Required Permissions\n"));
        String why = phone.run("tap Cancel");
        assertTrue(why, why.contains("- (TextView): Can't load the File\n  - (TextView): Permission required\n"));
        assertTrue(phone.run("tap Ok").startsWith("activity: com.fenvevel.sktechums.reading.ReadingActivityStart"));
    }

    @Test
    public void aPinnedCourseStaysPinnedUntilUnpinned() throws Exception {
        studyZone();
        assertTrue(phone.run("tap pinbutton 1").contains("toast: Successfully Pinned !"));
        // the pinned card comes first, then the three available ones
        assertTrue(phone.run("tap pinbutton 2").contains("toast: Already Pinned"));
        phone.run("back");
        // Reopening the list shows that the pin survived, with MTH102 carrying UNPIN.
        String again = phone.run("tap btn_reading");
        assertTrue(again, again.contains("reading_card_coursecode (MaterialTextView): MTH102\n"
                + "  reading_card_coursename (MaterialTextView): Discrete Mathematics\n  pinbutton (MaterialButton): UNPIN\n"));
        String unpinned = phone.run("tap pinbutton 0");
        assertTrue(unpinned, unpinned.contains("toast: Unpinned !"));
        // After unpinning, no card offers UNPIN.
        assertFalse(unpinned, unpinned.contains("UNPIN"));
    }

    @Test
    public void searchKeepsTheCoursesWhoseCodeOrNameHasTheText() throws Exception {
        studyZone();
        // Pins CSE101 first, so the search must also hide a pinned course that does not match.
        phone.run("tap pinbutton 0");
        phone.run("tap search");
        // Matching ignores case: discrete matches the course name and phy1 matches the code
        // PHY103.
        String byName = phone.run("type searchTextView discrete");
        assertTrue(byName, byName.contains("reading_card_coursecode (MaterialTextView): MTH102\n"));
        assertFalse(byName, byName.contains("CSE101"));
        String byCode = phone.run("type searchTextView phy1");
        assertTrue(byCode, byCode.contains("reading_card_coursecode (MaterialTextView): PHY103\n"));
        assertFalse(byCode, byCode.contains("MTH102") || byCode.contains("CSE101"));
        // closing the search brings back the pinned course and the whole list
        String closed = phone.run("back");
        assertTrue(closed, closed.contains("pinbutton (MaterialButton): UNPIN\n  reading_card (RelativeLayout)\n"
                + "  reading_card_coursecode (MaterialTextView): CSE101\n"));
        assertTrue(closed, closed.contains("MTH102"));
    }

    @Test
    public void aFileGoneFromStorageIsNotOpened() throws Exception {
        // Creates a PDF in the local storage stub so the folder listing finds it; the system
        // property can move the stub root.
        File gone = new File(System.getProperty("firebase.storage.root", "stubs/firebase/storage"), "reading/PHY103/Notes/Old-Notes.pdf");
        Files.write(gone.toPath(), "%PDF-1.4".getBytes());
        try {
            studyZone();
            phone.run("tap reading_card 2");
            assertTrue(phone.run("tap card 2").contains("name (MaterialTextView): Old-Notes.pdf\n"));
        } finally {
            // Deleted right after the listing and before the file is opened, so fetching its URL
            // fails.
            gone.delete();
        }
        String screen = phone.run("tap showFilesrecyclerlayout 0");
        assertTrue(screen, screen.startsWith("activity: com.fenvevel.sktechums.reading.ReadingActivityStart"));
        // The failure is reported with a toast and the app returns to the course list.
        assertTrue(screen, screen.contains("toast: Failed To getUrl\n"));
    }

    @Test
    public void twoCoursesOpenedBeforeEitherReadReturnsEachKeepTheirOwnFiles() throws Exception {
        studyZone();
        FragmentManager fm = ((AppCompatActivity) phone.current()).getSupportFragmentManager();
        View first = phone.find("reading_card", 0), third = phone.find("reading_card", 2);
        // The third card is clicked as soon as the first card's fragment is committed, without
        // waiting for its read.
        first.performClick();
        fm.executePendingTransactions();
        third.performClick();
        fm.executePendingTransactions();
        // Settling lets both pending reads complete before the checks.
        phone.settle();
        // ReadingFragment.data is static and indexed by card position, and each entry must hold
        // its own course's folder.
        assertEquals("reading/CSE101", ReadingFragment.data.get(0).filedata.location);
        assertEquals("reading/PHY103", ReadingFragment.data.get(2).filedata.location);
    }
}

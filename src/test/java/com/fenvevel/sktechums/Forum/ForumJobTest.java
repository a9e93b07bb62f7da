/*
 * Tests the student forum through the scripted phone: the terms dialog, posting, likes and
 * dislikes, admin-post rules, paging of the feed, avatar upload, comments, back navigation, and
 * row reuse in both adapters. openForum stores an avatar URL in user_det before the forum opens,
 * so the avatar sheet stays closed. row(n) turns a bound feed row into a compact string, and the
 * database is checked with stored. Tests add extra posts straight to the database before the forum
 * is opened, so the first feed load includes them.
 */
package com.fenvevel.sktechums.Forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvevel.sktechums.AppTestBase;
import com.fenvevel.sktechums.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

public class ForumJobTest extends AppTestBase {

    /**
     * Database path prefix of the seeded post shown at the top of the feed before any post is
     * added. The trailing slash lets child keys be appended directly.
     */
    static final String NEWEST = "posts/-O3IAEX-IBi28PkIVgiw/";


    /** Signs in (with an avatar uploaded before), opens the forum and accepts its terms. */
    void openForum(String reg, String password) throws Exception {
        signIn(reg, password);
        // With imageGot already set, the forum does not offer the avatar sheet. The following
        // button1 tap accepts the forum terms.
        context.getSharedPreferences("user_det", 0).edit().putString("imageGot", "https://img.example/" + reg + ".jpg").apply();
        phone.run("tap btn_forum");
        phone.run("tap button1");
    }

    RecyclerView feed() {
        // The feed is the first view with the shimmer_recycler_view id.
        return (RecyclerView) phone.find("shimmer_recycler_view", 0);
    }

    /** A feed row as "message|likes|dislikes|comments", a hidden count shown as "-". */
    String row(int n) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so n
        // must be a row currently bound on screen.
        View v = feed().findViewHolderForAdapterPosition(n).itemView;
        StringBuilder sb = new StringBuilder(((TextView) v.findViewById(R.id.msg)).getText());
        for (int id : new int[]{R.id.likeText, R.id.dislikeText, R.id.commentText}) {
            TextView t = v.findViewById(id);
            // Counts are hidden when they are zero, so a post nobody has reacted to reads
            // "msg|-|-|-".
            sb.append('|').append(t.getVisibility() == View.VISIBLE ? t.getText() : "-");
        }
        return sb.toString();
    }

    @Test
    public void studentWhoAcceptedTheTermsPostsAMessageThatIsStoredAndShownFirst() throws Exception {
        openForum("11800001", "pass1234");
        assertTrue(context.getSharedPreferences("policy_accept", 0).getBoolean("forum", false));
        phone.run("tap postLayout_edittext");
        phone.run("type mainPost_msg Anyone up for a study group?");
        String screen = phone.run("tap mainPost_postbut");

        assertTrue(screen, screen.contains("toast: Successfully Posted Your Post :)"));
        // The new post is at row 0 with no likes, dislikes or comments. The loop then finds it
        // among all stored posts by its text to check its author fields.
        assertEquals("Anyone up for a study group?|-|-|-", row(0));
        Map<?, ?> mine = null;
        for (Object post : ((Map<?, ?>) stored("posts")).values())
            if ("Anyone up for a study group?".equals(((Map<?, ?>) post).get("msg"))) mine = (Map<?, ?>) post;
        assertNotNull(mine);
        assertEquals("11800001", mine.get("reg"));
        assertEquals("https://img.example/11800001.jpg", mine.get("profileimageUrl"));
    }

    @Test
    public void likeAndDislikeExcludeEachOtherAndAdminPostsRefuseThem() throws Exception {
        openForum("11800002", "diya5678");
        // Reactions are stored under the signed-in user's uid, so this uid is the key checked
        // below.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        phone.run("tap likeLayout 0");
        assertNotNull(stored(NEWEST + "likes/" + uid));
        assertEquals("Thanks everyone for the help with the assignment!|1|-|-", row(0));

        // The dislike removes that user's like. The dislike stores a map whose name is "Diya
        // Patel:11800002", the display name and registration number joined by a colon.
        phone.run("tap dislikeLayout 0");
        assertNull(stored(NEWEST + "likes/" + uid));
        assertEquals("{name=Diya Patel:11800002}", String.valueOf(stored(NEWEST + "dislikes/" + uid)));
        phone.run("scroll postHomePageScrollView");
        // the next page rebinds the rows: the counts still hold the reaction
        assertEquals("Thanks everyone for the help with the assignment!|-|1|-", row(0));

        // Row 6 is the seeded admin welcome post. A like on it is refused with a toast, and no
        // likes node is created.
        assertTrue(row(6), row(6).startsWith("Welcome to the forum!"));
        String screen = phone.run("tap likeLayout 6");
        assertTrue(screen, screen.contains("toast: Reactions are not allowed on Admin's Post."));
        assertNull(stored("posts/-O3EJ2D-Iyp48cfgzu7A/likes"));
    }

    @Test
    public void feedShowsRecentAdminPostsFirstAndLoadsOlderPostsOnScrolling() throws Exception {
        // The admin post is dated two hours back and the student post one hour back. The admin
        // post still comes first in the feed, ahead of the newer student post.
        long hour = 3600000L;
        NewPost admin = new NewPost("admin-uid-0001", "Portal Team", "Everyone", "", "Exam schedule is out", "YUMS", "11111111", "d1", "ADMIN");
        admin.timestamp -= 2 * hour;
        NewPost student = new NewPost("someone", "Diya Patel", "Everyone", "", "Who has the lab manual?", "YUMS", "11800002", "d2", "K19AB");
        student.timestamp -= hour;
        FirebaseDatabase.getInstance().getReference("posts").child("-admin").setValue(admin);
        FirebaseDatabase.getInstance().getReference("posts").child("-student").setValue(student);
        openForum("11800003", "rohan999");

        // The first load shows 8 rows. One scroll brings the count to 12, and a second scroll adds
        // none and shows the caught-up text.
        assertEquals(8, feed().getAdapter().getItemCount());
        assertEquals("Exam schedule is out|-|-|-", row(0));
        assertEquals("Who has the lab manual?|-|-|-", row(1));
        assertEquals("Thanks everyone for the help with the assignment!|-|-|-", row(2));

        phone.run("scroll postHomePageScrollView");
        assertEquals(12, feed().getAdapter().getItemCount());
        // The last of the 12 rows is the oldest seeded post, which has 2 comments.
        assertEquals("Does anyone have the notes for Programming in C unit 2?|-|-|2", row(11));
        String screen = phone.run("scroll postHomePageScrollView");
        assertTrue(screen, screen.contains("belowRecylerText (MaterialTextView): You are all caught Up!"));
        assertEquals(12, feed().getAdapter().getItemCount());
    }

    @Test
    public void anAvatarPickedCroppedAndUploadedIsStoredAndItsSheetCloses() throws Exception {
        // No avatar URL is stored here, so the forum offers the avatar sheet on its own after the
        // terms are accepted with button1.
        signIn("11800003", "rohan999");
        phone.run("tap btn_forum");
        // without an avatar the forum offers its sheet by itself
        assertTrue(phone.run("tap button1").contains("- (MaterialTextView): Profile picture\n"));
        // a tap behind the sheet closes it; the composer then asks for the avatar first
        assertFalse(phone.run("tap postLayout_edittext").contains("dialog:"));
        assertTrue(phone.run("tap postLayout_edittext").contains("toast: Please uplaod your profile image.\n"));
        // A 300x200 PNG is written to a temp file, and the "image" command hands it to the app as
        // the picked image. "choose" and "upload" then crop it and upload it.
        File png = File.createTempFile("avatar", ".png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        phone.run("image " + png);
        phone.run("tap choose");
        String uploaded = phone.run("tap upload");
        assertTrue(uploaded, uploaded.contains("toast: Uploaded\n"));
        assertFalse(uploaded, uploaded.contains("dialog:"));
        // The URL stored in imageGot points to a local file. That file is deleted in the finally
        // block even when an assertion fails.
        String url = context.getSharedPreferences("user_det", 0).getString("imageGot", "null");
        File stored = new File(Uri.parse(url).getPath());
        try {
            assertEquals(url, stored("users/11800003/picture"));
            assertTrue(stored.getPath(), stored.getPath().contains("userImages/"));
            // Once the avatar exists, the composer opens with its Post button instead of the
            // upload toast.
            assertTrue(phone.run("tap postLayout_edittext").contains("mainPost_postbut (MaterialButton): Post\n"));
        } finally {
            stored.delete();
        }
    }

    @Test
    public void aCommentIsStoredListedAndCounted() throws Exception {
        openForum("11800003", "rohan999");
        phone.run("tap commentLayout 0");
        phone.run("type commentLayout_edittext See you at the library");
        String screen = phone.run("tap postbut");

        // The check reads only from the "dialog:" part of the dump onward, so the text must show
        // up in the comments dialog rather than elsewhere on screen.
        String dialog = screen.substring(screen.indexOf("dialog:"));
        assertTrue(dialog, dialog.contains("msg (MaterialTextView): See you at the library"));
        Map<?, ?> comments = (Map<?, ?>) stored(NEWEST + "comments");
        // Exactly one comment is stored under the top post, with the text and the commenter's
        // registration number.
        assertEquals(1, comments.size());
        Map<?, ?> comment = (Map<?, ?>) comments.values().iterator().next();
        assertEquals("See you at the library", comment.get("msg"));
        assertEquals("11800003", comment.get("reg"));
        phone.run("back");
        // After back closes the dialog, the comment count on row 0 shows 1.
        assertEquals("Thanks everyone for the help with the assignment!|-|-|1", row(0));
    }

    @Test
    public void backWithTheComposerOpenAsksBeforeDiscardingAndAnotherTabReturnsHome() throws Exception {
        openForum("11800002", "diya5678");
        phone.run("tap postLayout_edittext");
        // Back while the composer is open asks for confirmation, and tapping YES discards the
        // draft.
        String screen = phone.run("back");
        assertTrue(screen, screen.contains("button1 (Button): YES"));
        phone.run("tap button1");
        ViewPager pager = (ViewPager) phone.find("viewpager", 0);
        // From another tab of the pager, back returns to tab 0 and the forum landing activity
        // stays open.
        pager.setCurrentItem(2);
        phone.run("back");
        assertEquals(0, pager.getCurrentItem());
        assertTrue(phone.show().startsWith("activity: com.fenvevel.sktechums.Forum.forumLandingPage"));
    }

    @Test
    public void aRecycledRowShowsOnlyWhatItsNewPostOrCommentHas() throws Exception {
        // The pictured post is added before the forum opens. The like is then placed on row 0,
        // which is the liked, pictured post.
        NewPost pictured = new NewPost("someone", "Diya Patel", "Everyone", "https://img.example/diya.jpg", "Has a picture", "YUMS", "11800002", "d1", "K19AB");
        FirebaseDatabase.getInstance().getReference("posts").child("-pictured").setValue(pictured);
        openForum("11800003", "rohan999");
        phone.run("tap likeLayout 0");
        PostsAdapter posts = (PostsAdapter) feed().getAdapter();
        PostsAdapter.PostViewHolder row = (PostsAdapter.PostViewHolder) feed().findViewHolderForAdapterPosition(0);
        // the row of the liked, pictured post is bound to a post without a picture or a reaction
        posts.onBindViewHolder(row, 1);
        // After the row is rebound to position 1, the like icon has no tint left from the earlier
        // like, and the avatar view still holds a drawable.
        assertNull(row.likeImg.getBackgroundTintList());
        assertNotNull(row.userimg.getDrawable());

        // The CommentAdapter is built with null for its three middle arguments. Its second comment
        // has an empty picture URL, and after reuse the avatar view must still hold a drawable.
        CommentAdapter comments = new CommentAdapter(phone.current(), null, null, null, new ArrayList<>(Arrays.asList(
                new Comment("someone", "Diya Patel", "https://img.example/diya.jpg", "First", "11800002"),
                new Comment("other", "Rohan", "", "Second", "11800003"))));
        CommentAdapter.CommentViewHolder line = comments.onCreateViewHolder(new FrameLayout(phone.current()), 0);
        comments.onBindViewHolder(line, 0);
        comments.onBindViewHolder(line, 1);
        assertNotNull(line.userimg.getDrawable());
    }

    @Test
    public void aClosedCommentsDialogNoLongerTakesNewComments() throws Exception {
        openForum("11800003", "rohan999");
        phone.run("tap commentLayout 0");
        phone.run("type commentLayout_edittext See you at the library");
        phone.run("tap postbut");
        RecyclerView closed = (RecyclerView) phone.find("comment_recycler_view", 0);
        assertEquals(1, closed.getAdapter().getItemCount());
        // After closebut, a comment is pushed straight to the database, and idling the main looper
        // delivers any pending database events. The closed dialog's list stays at 1, so it must no
        // longer take in updates.
        phone.run("tap closebut");
        FirebaseDatabase.getInstance().getReference(NEWEST + "comments").push()
                .setValue(new Comment("someone", "Diya Patel", "", "Me too", "11800002"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closed.getAdapter().getItemCount());
    }
}

/*
 * Shows the forum feed and composer. Posts are read from the Realtime Database "posts" node in
 * pages of 8 ordered by timestamp and appended to posts, which PostsAdapter renders in a shimmer
 * RecyclerView; scrolling to the bottom of the outer NestedScrollView calls loadMore, which pages
 * backward from the timestamp of the last item in posts. The composer checks the user and message
 * with preCheck, writes through postMyMsg under a pushed key, and on success inserts a local copy
 * at the top of posts. The static uploadImage dialog, onActivityResult and cropImage form the
 * avatar flow: pick an image, crop it to a square file, upload it to Cloud Storage, then record
 * the download URL in the "user_det" preferences and the users node. The static backState (1, 2 or
 * 3) is shared between the composer, the scroll handler and onBackPressed.
 */
package com.fenvevel.sktechums.Forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.marcoscg.dialogsheet.DialogSheet;
import com.nguyenhoanglam.imagepicker.model.Config;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.snatik.storage.Storage;
import com.fenvevel.sktechums.LoginActivity;
import com.fenvevel.sktechums.MainActivity;
import com.fenvevel.sktechums.NetworkUtils;
import com.fenvevel.sktechums.PermissionResultListener;
import com.fenvevel.sktechums.R;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import net.skoumal.fragmentback.BackFragment;

import es.dmoral.toasty.Toasty;

/**
 * Implements BackFragment so the host can ask onBackPressed whether this fragment consumed the
 * back press; getBackPriority reports 0.
 */
public class ForumPostsFragment extends Fragment implements BackFragment {

    /**
     * The fragment framework re-creates fragments through a public no-argument constructor, so one
     * must stay even though it does nothing.
     */
    public ForumPostsFragment() {
    }

    /**
     * This one "posts" reference is used for the paged reads in loadPosts, the pushed writes in
     * postMyMsg, and is passed to PostsAdapter.
     */
    DatabaseReference postsRef = FirebaseDatabase.getInstance().getReference("posts");

    /**
     * Created at most once, either by loadPosts on the first non-empty page or by the post success
     * handler when no page had loaded; both create it over the same posts list.
     */
    RecyclerView.Adapter HomePageadapter;

    /**
     * Obtained by casting the inflated root view's context in onCreateView; the swipe-to-refresh
     * handler recreates it.
     */
    androidx.appcompat.app.AppCompatActivity activity;
    /**
     * The "user_det" preferences; this class reads the keys "imageGot", "device_id", "section",
     * "registration" and "name", and the upload flow writes "imageGot".
     */
    SharedPreferences user_det;
    /**
     * posts backs the adapter, newest first, with pinned admin posts at the start of each page. Its
     * last item is the paging cursor.
     */
    ArrayList<Post> posts, pinnedAdminPosts;
    View rootView;
    EditText mainPost_msg;
    TextView mainPost_username, mainPost_audience, nopoststext, belowRecylerText;
    Context context;
    Button mainPost_postbut, mainPost_cancelbut;
    LinearLayout Tags, lottieLoader, mainPostButtons, noPostLoader, postLoader, belowRecylerNoPosts, Postlayout;
    RelativeLayout mainPostLayout;
    /**
     * Static because the static uploadImage sets it and onActivityResult reads it; each new avatar
     * dialog replaces it, so the crop preview goes into the most recently opened dialog.
     */
    static CircleImageView chooseDialogImg;
    /**
     * 1 is the plain feed, 2 means the composer is open, and 3 means the feed is scrolled past 180
     * px or a post just succeeded; onBackPressed acts on 2 and 3 and resets to 1.
     */
    static int backState = 1;
    /**
     * Static so that the static upload success handler can refresh the avatar shown above the
     * composer through loadImageForTop.
     */
    @SuppressLint("StaticFieldLeak")
    static CircleImageView PostLayoutuserimg;
    /**
     * postErrMsg is filled by postMyMsg on failure, loadPostErrMsg by loadPosts on cancel, and
     * successPostKey holds the key pushed for the latest post; each is read by the listener that
     * receives the status.
     */
    static String postErrMsg, loadPostErrMsg = "", successPostKey = "";
    ProgressBar progressBar;
    LinearLayoutManager layoutManager;
    FirebaseUser curUser;
    ShimmerRecyclerView shimmerRecycler;
    /**
     * Holds the last completely visible adapter position, which handleScroll compares with
     * posts.size() - 1.
     */
    int lastItem;
    CircleImageView mainPost_userimg;
    EditText PostLayoutEditText;
    DialogSheet commentdialogSheet;
    /**
     * Public and static so code outside this fragment can read the URL of an avatar uploaded in
     * this process; it stays empty until an upload finishes.
     */
    public static String usersImageUrl = "";
    /**
     * Source for the next avatar upload. It is null until an image is picked; onActivityResult
     * first sets it to the picked path and then to the crop output, and uploadImage resets it each
     * time the dialog opens.
     */
    static Uri filePath;
    static Storage storage;
    static int commentOpened;
    SwipeRefreshLayout postHomePageWipeToRefresh;
    final int visibleThreshold = 8;
    /**
     * True from the moment handleScroll asks for a page until that page returns 200; it keeps a
     * second scroll event from starting a parallel load.
     */
    boolean loadingMore = false;
    NestedScrollView postHomePageScrollView;
    /**
     * Set once an older page comes back empty or fails; after that handleScroll never requests
     * another page in this fragment instance.
     */
    boolean allLoaded;

    /**
     * Static so it can run without this fragment's instance fields; it receives everything it
     * needs as parameters. With activity null the image picker is started from fragment, so the
     * pick result arrives in this fragment's onActivityResult. The whole body sits in a try whose
     * catch ignores any exception, so a failure while building or showing the dialog shows
     * nothing.
     */
    public static  void uploadImage(Context context, FirebaseUser curUser, Fragment fragment, Activity activity, CircleImageView imageView) {
        try {
            context.getApplicationContext();
            // This local Storage shadows the static field, and it is the instance the upload
            // success handler uses for the rename.
            final Storage storage = new Storage(context);
            final DialogSheet dialogSheet = new DialogSheet(context);
            dialogSheet.setView(R.layout.forumchooseimage);
            View dialogview  = dialogSheet.getInflatedView();

            // The dialog's image view is stored in both static fields, chooseDialogImg and
            // MainActivity.ChoosecircleImageView, so a later result callback can preview the
            // cropped image in it.
            MainActivity.ChoosecircleImageView =  chooseDialogImg = dialogview.findViewById(R.id.userimg);
            Button choose = dialogview.findViewById(R.id.choose);
            Button upload = dialogview.findViewById(R.id.upload);
            final LottieAnimationView animationView = (LottieAnimationView) dialogview.findViewById(R.id.animation_view);
            final TextView progressText = dialogview.findViewById(R.id.progressText);
            ImageView close = dialogview.findViewById(R.id.close);

            try {
                // The preview starts from the last saved avatar, profile.jpg in the app-private
                // "image" directory; only a missing file falls back to the default drawable.
                File f = new File(context.getDir("image", Context.MODE_PRIVATE), "profile.jpg");
                FileInputStream in = new FileInputStream(f);
                Bitmap b = BitmapFactory.decodeStream(in);
                chooseDialogImg.setImageBitmap(b);
                try { in.close(); } catch (IOException ignored) { }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                chooseDialogImg.setImageResource(R.drawable.default_userimg);
            }

            // Cleared on every opening, so pressing upload before choosing a new image reaches the
            // error toast instead of uploading an old file again.
            filePath = null;

            close.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View view) {
                    dialogSheet.dismiss();
                }
            });

            choose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Cleared before picking so that a pick that is cancelled leaves nothing to
                    // upload.
                    filePath = null;
                    (activity == null ? ImagePicker.with(fragment) : ImagePicker.with(activity))
                    // custom colors, titles and limits
                            .setToolbarColor("#212121").setStatusBarColor("#000000").setToolbarTextColor("#FFFFFF")
                            .setToolbarIconColor("#FFFFFF").setProgressBarColor("#4CAF50").setBackgroundColor("#212121")
                            .setCameraOnly(false).setMultipleMode(false).setFolderMode(true).setShowCamera(true)
                            .setFolderTitle("Albums").setImageTitle("Galleries").setDoneTitle("Done")
                            .setLimitMessage("You have reached selection limit").setMaxSize(10).setSavePath("ImagePicker")
                            .setAlwaysShowDoneButton(true).setRequestCode(Config.RC_PICK_IMAGES).setKeepScreenOn(true)
                            .start();
                }
            });
            upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Non-null only after an image was picked in this dialog and, normally,
                    // cropped by cropImage.
                    if (filePath != null) {
                        filePath.toString();

                        filePath.toString();
                        animationView.setVisibility(View.VISIBLE);
                        progressText.setVisibility(View.VISIBLE);
                        // The "users" node is keyed by the email's local part, the same key used
                        // for the storage object name below.
                        final DatabaseReference users = FirebaseDatabase.getInstance().getReference("users");

                        // The object name is "userImages/" + getUid() + the part of getEmail() before the
                        // first "@" + ".jpg". Uploading again with the same user overwrites the
                        // same object.
                        final StorageReference ref = FirebaseStorage.getInstance().getReference().child("userImages/" + curUser.getUid() + curUser.getEmail().split("@")[0] + ".jpg");
                        // putFile uploads the local file; the success, failure and progress
                        // listeners below are all attached to this one task.
                        UploadTask uploadTask = ref.putFile(filePath);
                        final OnSuccessListener<UploadTask.TaskSnapshot> onSuccessListener = new OnSuccessListener<UploadTask.TaskSnapshot>() {

                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                try{
                                    // The rename turns the crop output into the saved avatar: the
                                    // last 15 characters are exactly "profiletemp.jpg", the name
                                    // cropImage gives the crop file. For example
                                    // ".../app_image/profiletemp.jpg" becomes
                                    // ".../app_image/profile.jpg". It relies on filePath being
                                    // that crop output, and any exception from the rename is
                                    // ignored.
                                    storage.rename(filePath.getPath(),filePath.getPath().substring(0,filePath.getPath().length() - 15) + "profile.jpg");
                                }catch (Exception ignored){

                                }

                                // Reloads the top avatar from profile.jpg, which the rename above
                                // has just written.
                                loadImageForTop(PostLayoutuserimg);


                                // The download URL is fetched as a separate asynchronous call, so
                                // the dialog below is dismissed before the URL is saved anywhere.
                                ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        uri.toString();
                                        // Storing the URL under "imageGot" is what unblocks the
                                        // composer, which opens only when that key is neither
                                        // "null" nor "no".
                                        context.getSharedPreferences("user_det",Context.MODE_PRIVATE).edit()
                                                .putString("imageGot",uri.toString())
                                                .apply();
                                        // Only uploads made in this process set this value, and
                                        // posted items take the stored "imageGot" instead.
                                        usersImageUrl = uri.toString();
                                        //User imageUrl added in database
                                        users.child(curUser.getEmail().split("@")[0]).child("picture").setValue(uri.toString());
                                    }
                                });


                                // Shows the success text and hides the animation just before
                                // dismissing the dialog.
                                progressText.setText("Profile Picture Uploaded Successfully! ");
                                animationView.setVisibility(View.GONE);
                                Toasty.success(context, "Uploaded", Toast.LENGTH_SHORT, false).show();
                                dialogSheet.dismiss();
                            }
                        };
                        // Listeners are added after putFile returns; a Task still calls listeners
                        // that are added after it has already completed.
                        uploadTask.addOnSuccessListener(onSuccessListener);
                        OnFailureListener onFailureListener = new OnFailureListener() {

                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                animationView.setVisibility(View.GONE);
                                // On failure the dialog stays open with the error text, so the
                                // user can press upload again with the same filePath.
                                progressText.setText(exception.getMessage());
                                exception.getMessage();
                                Toasty.error(context, "Failed " + exception.getMessage(), Toast.LENGTH_SHORT, true).show();
                            }
                        };
                        uploadTask.addOnFailureListener(onFailureListener);
                        // Progress updates repeat while the upload runs and rewrite the same text
                        // view each time.
                        OnProgressListener<UploadTask.TaskSnapshot> onProgressListener = new OnProgressListener<UploadTask.TaskSnapshot>() {

                            @Override
                            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                // progress = 100 * bytesTransferred / totalByteCount; for example 250 of 1000 bytes gives
                                // 25.0 %. Since this is double arithmetic, a total of 0 shows Infinity or
                                // NaN rather than throwing.
                                double progress = 100.0 * taskSnapshot.getBytesTransferred();
                                progress /= taskSnapshot.getTotalByteCount();
                                progressText.setText(progress + " %");


                            }
                        };
                        // The progress listener is the last of the three listeners attached to the
                        // upload task.
                        uploadTask.addOnProgressListener(onProgressListener);
                    } else {

                        // Reached whenever filePath is null, which includes the case where no
                        // image was picked yet in this dialog.
                        Toasty.error(context, "This image is already uploaded .Please choose another.", Toast.LENGTH_SHORT, false).show();
                    }
                }

            });

            // A cancelable sheet can be dismissed by back or an outside touch as well as by the
            // close icon.
            dialogSheet.setCancelable(true);

            // show the dialog unless the hosting activity is finishing
            if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                dialogSheet.show();
            }



        } catch (Exception ignored) {


        }

    }

    /**
     * Appends one page of posts to posts, ending at timeStamp. The listener receives 200 when posts
     * were added, 204 when the page was empty, and 404 on cancel, with the message left in
     * loadPostErrMsg.
     */
    public void loadPosts(long timeStamp, final PermissionResultListener listener){
        // onStart runs synchronously before the query is even built, so callers can show their
        // loader right away.
        listener.onStart();

        // posts ordered by "timestamp", ending at timeStamp, limited to the last 8
        Query query = postsRef;
        // endAt takes a double, so the millisecond cursor is widened here. endAt is inclusive,
        // which is why loadMore passes the cursor minus 1 to leave out the post that is already at
        // the end of posts.
        double endValue = timeStamp;
        // The page size is 8, both for the first load and for each loadMore.
        // One read per page: pages are appended to posts, so a live listener would append again on every change.
        query.orderByChild("timestamp").endAt(endValue).limitToLast(8).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Stored in a static field because the listener receives only the numeric status
                // and reads the message from there.
                loadPostErrMsg = databaseError.getMessage();

                listener.onSuccess(404);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // pinnedAdminPosts is rebuilt for every page, so pinned posts never carry over from an
                // earlier page.
                pinnedAdminPosts = new ArrayList<>();
                int childIndex;
                ArrayList<Post> pagePosts = new ArrayList<>();
                childIndex = 0;
                for (DataSnapshot childRef : dataSnapshot.getChildren()) {
                    // Each child maps to a Post and takes its database key as msgId, which is the
                    // key a local post also uses as successPostKey.
                    Post mpost = childRef.getValue(Post.class);
                    mpost.msgId = childRef.getKey();
                    // recent admin posts (except the first child) are pinned on top
                    if (childIndex != 0 && MainActivity.adminUIDS != null && MainActivity.adminUIDS.contains(mpost.uid) && getTimestamp() - mpost.timestamp <= DateUtils.DAY_IN_MILLIS) {
                        pinnedAdminPosts.add(mpost);
                    } else {
                        pagePosts.add(mpost);
                    }
                    // The first child (childIndex == 0) always goes to pagePosts, so pagePosts is empty only when the
                    // snapshot has no children at all. A 204 therefore means an empty page, never
                    // a page made only of admin posts.
                    childIndex++;
                    if (mpost.likes != null) {
                        mpost.likes.size();
                    }
                    childRef.getKey();
                    Objects.toString(childRef.getValue());
                }
                if (pagePosts.size() > 0) {
                    // Reversing puts the page newest first. This keeps the oldest post of the page
                    // at the end of posts, which loadMore uses as its paging cursor.
                    Collections.reverse(pagePosts);
                    // Each pinned post is inserted at index 0, so pinnedAdminPosts's order is reversed on
                    // top: pinnedAdminPosts [A1, A2] gives [A2, A1, newest, ...]. Pinning applies only
                    // within this page, and the chunk is then appended to the end of posts.
                    for (Post pt : pinnedAdminPosts) {
                        // Pinned posts go in front of the page's own posts and never affect the
                        // cursor at its end.
                        pagePosts.add(0, pt);
                    }
                    for (Post pt : pagePosts) {
                        // Posts already in posts are left untouched; each page is only added after
                        // them.
                        posts.add(pt);
                    }
                    // The adapter is created once, on the first non-empty page, and it wraps posts
                    // itself. Later pages only grow posts, so the caller must call
                    // notifyDataSetChanged.
                    if (HomePageadapter == null) {
                        // The adapter keeps a reference to posts, so the later additions here and
                        // in the post success handler reach it through notifyDataSetChanged.
                        HomePageadapter = new PostsAdapter(context, curUser, postsRef, user_det, commentdialogSheet, posts);
                        shimmerRecycler.setAdapter(HomePageadapter);
                    }
                    listener.onSuccess(200);
                } else {
                    listener.onSuccess(204);
                }
            }
        });
    }

    /**
     * Receives the results of both the image picker and the crop activity, in that order for one
     * avatar choice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Step two of choosing an avatar: the crop result becomes the upload source and previews
        // in the dialog's static chooseDialogImg.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            filePath = resultUri;
            chooseDialogImg.setImageURI(resultUri);
            Objects.toString(filePath);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            Objects.toString(cropError);
        }
        // Step one of choosing an avatar: the first picked image's path becomes filePath and is
        // sent to cropImage, whose result comes back here under UCrop.REQUEST_CROP. An exception
        // while reading the picked list is only printed.
        if (requestCode == Config.RC_PICK_IMAGES && resultCode == Activity.RESULT_OK && data != null) {
            try {
                ArrayList<Image> tmpImageList = data.getParcelableArrayListExtra(Config.EXTRA_IMAGES);
                filePath = Uri.parse(tmpImageList.get(0).getPath());
                tmpImageList.size();
                Objects.toString(filePath);
                cropImage(filePath);
            } catch (Exception e) {
                e.printStackTrace();
                e.toString();
            }
        }
        // The super call runs after both branches, so the base fragment sees every result as well.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false, so the host handles the back press, when forumLandingPage.FragmentChanged is
     * set or backState is 1, and true otherwise.
     */
    @Override
    public boolean onBackPressed() {
        if(forumLandingPage.FragmentChanged){
            return false;
        }
        // Computed before backState changes, so a press in state 3 is consumed even though it
        // resets the state to 1.
        boolean returnValue = backState != 1;
        if(backState != 1){
            if(backState == 3){
                forumLandingPage.appBarLayout.setExpanded(true);
                // Scrolling by the negated current offsets lands on (0, 0); with scrollY at 900
                // the call scrolls by dy -900.
                postHomePageScrollView
                        .smoothScrollBy(0 - postHomePageScrollView.getScrollX(),
                                0 - postHomePageScrollView.getScrollY());
                backState = 1;
            }else if(backState == 2){
                try {
                    final DialogSheet dialogSheet = new DialogSheet(getContext());
                    dialogSheet.setTitle("Are You Sure?");
                    dialogSheet.setMessage("Your post will be discarded and you will have to start again.");
                    dialogSheet.setColoredNavigationBar(true);
                    dialogSheet.setCancelable(true);
                    // YES hides the composer but leaves the typed text in place, unlike the cancel
                    // button, which clears it.
                    dialogSheet.setPositiveButton("YES", new DialogSheet.OnPositiveClickListener() {
                        @Override
                        public void onClick(View v) {
                            backState = 1;
                            mainPostLayout.setVisibility(View.GONE);
                            Postlayout.setVisibility(View.VISIBLE);
                        }
                    });

                    dialogSheet.setNegativeButton("CANCEL", new DialogSheet.OnNegativeClickListener() {

                        @Override
                        public void onClick(View v) {
                            //Nothing to do
                        }
                    });

                    dialogSheet.show();

                }
                catch (Exception e) {
                    Toasty.error(context, "Error : " + e.getMessage(), Toast.LENGTH_SHORT, false).show();
                }
            }
        }
        return returnValue;
    }

    /**
     * With priority 0 this fragment declares no precedence over others when the host dispatches a
     * back press.
     */
    @Override
    public int getBackPriority() {
        return 0;
    }



    /**
     * Builds the feed and composer, wires their listeners, starts the first page load and
     * schedules the avatar reminder.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.forumhomepage, container, false);
        context = getContext();
        // The inflater's context is expected to be the hosting AppCompatActivity; the refresh
        // handler uses it to recreate that activity.
        activity = (androidx.appcompat.app.AppCompatActivity) rootView.getContext();
        Objects.requireNonNull(context).getApplicationContext();
        storage = new Storage(context);
       commentdialogSheet  = new DialogSheet(context);
        curUser = FirebaseAuth.getInstance().getCurrentUser();
        // keepSynced keeps the local cache of "posts" up to date, so the single-value reads in
        // loadPosts can be answered from it.
        postsRef.keepSynced(true);
        user_det = getContext().getSharedPreferences("user_det", Context.MODE_PRIVATE);
        postHomePageScrollView = ((NestedScrollView) rootView.findViewById(R.id.postHomePageScrollView));
        postHomePageWipeToRefresh = rootView.findViewById(R.id.postHomePageWipeToRefresh);
// Setup refresh listener which triggers new data loading
        postHomePageWipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ForumPostsFragment.this.activity.recreate();
                try{
                    forumLandingPage.appBarLayout.setExpanded(true);
                    postHomePageScrollView
                            .smoothScrollBy(0 - postHomePageScrollView.getScrollX(),
                                    0 - postHomePageScrollView.getScrollY());
                }catch (Exception ignored){

                }
                postHomePageWipeToRefresh.setRefreshing(false);
            }
        });
        mainPostLayout = rootView.findViewById(R.id.mainPostLayout);
        Postlayout = rootView.findViewById(R.id.postLayout);


        Tags = rootView.findViewById(R.id.tags);

        progressBar = rootView.findViewById(R.id.progressBar);
        shimmerRecycler = rootView.findViewById(R.id.shimmer_recycler_view);

        noPostLoader = rootView.findViewById(R.id.nopost_loader);

        postLoader = rootView.findViewById(R.id.posts_loader);
        nopoststext = rootView.findViewById(R.id.nopoststext);

        belowRecylerNoPosts = rootView.findViewById(R.id.belowRecylerNoPosts);
        belowRecylerText = rootView.findViewById(R.id.belowRecylerText);

        PostLayoutuserimg = rootView.findViewById(R.id.postLayout_userimg);
        PostLayoutEditText = rootView.findViewById(R.id.postLayout_edittext);

        // The small avatar next to the "write a post" field comes from the same saved profile.jpg
        // as the dialog preview.
        loadImageForTop(PostLayoutuserimg);
        PostLayoutuserimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadImage(context, curUser, ForumPostsFragment.this, null,null);
            }

        });
        // Opens the composer only when "imageGot" holds a URL: the default "null" (never set) or
        // the value "no" open the avatar dialog instead. Opening it sets backState to 2.
        PostLayoutEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(user_det.getString("imageGot", "null").equalsIgnoreCase("null")){
                    Toasty.warning(context, "Please uplaod your profile image.", Toast.LENGTH_SHORT, false).show();
                    uploadImage(context, curUser, ForumPostsFragment.this, null,null);
                }else {
                    if (!user_det.getString("imageGot", "null").equalsIgnoreCase("no")) {
                        backState = 2;
                        Postlayout.setVisibility(View.GONE);
                        showMainPostLayout();
                    } else {
                        Toasty.warning(context, "Upload your profile picture..", Toast.LENGTH_SHORT, false).show();
                        uploadImage(context, curUser, ForumPostsFragment.this, null,null);
                    }
                }
            }

        });

        lottieLoader = rootView.findViewById(R.id.lottie_loader);
        mainPostButtons = rootView.findViewById(R.id.mainPost_buttons);
        mainPost_userimg = rootView.findViewById(R.id.mainPost_userimg);
        mainPost_username = rootView.findViewById(R.id.mainPost_username);
        mainPost_audience = rootView.findViewById(R.id.mainPost_audience);
        mainPost_msg = rootView.findViewById(R.id.mainPost_msg);
        mainPost_postbut = rootView.findViewById(R.id.mainPost_postbut);
        mainPost_cancelbut = rootView.findViewById(R.id.mainPost_cancelbut);


        loadImageForTop(mainPost_userimg);
        mainPost_userimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadImage(context, curUser, ForumPostsFragment.this , null,null);
            }

        });

        // Unlike the back press in state 2, confirming here also clears the message and scrolls
        // the feed to the top.
        mainPost_cancelbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogSheet dialogSheet = new DialogSheet(getContext());
                    dialogSheet.setTitle("Are You Sure?");
                    dialogSheet.setMessage("Your post will be discarded and you will have to start again.");
                dialogSheet.setColoredNavigationBar(true);
                dialogSheet.setCancelable(true);
                dialogSheet.setPositiveButton("YES", new DialogSheet.OnPositiveClickListener() {
                    @Override
                    public void onClick(View v) {
                        backState = 1;
                        mainPost_msg.setText("");
                        mainPostLayout.setVisibility(View.GONE);
                        Postlayout.setVisibility(View.VISIBLE);
                        forumLandingPage.appBarLayout.setExpanded(true);
                        postHomePageScrollView
                                .smoothScrollBy(0 - postHomePageScrollView.getScrollX(),
                                        0 - postHomePageScrollView.getScrollY());
                    }
                });

                dialogSheet.setNegativeButton("CANCEL", new DialogSheet.OnNegativeClickListener() {

                    @Override
                    public void onClick(View v) {
                        //Nothing to do
                    }
                });

                dialogSheet.show();

            }
        });

        // posts is created before the first load, since loadPosts appends to it and the adapter is
        // later built around this same list.
        posts = new ArrayList<>();
        pinnedAdminPosts = new ArrayList<>();
        // Shows placeholder rows while the first page is loading.
        shimmerRecycler.showShimmerAdapter();
        layoutManager = new LinearLayoutManager(context);
        shimmerRecycler.setLayoutManager(layoutManager);
        shimmerRecycler.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is turned off so the list moves with the outer NestedScrollView, whose
        // scroll listener drives paging.
        shimmerRecycler.setNestedScrollingEnabled(false);


        mainPost_postbut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // preCheck returns 1 when the post may be sent, 2 for an empty message, and 0
                // after it has shown its own authentication or network dialog.
                int precheckResult = preCheck();
                if (precheckResult == 1) {
                    // Built from the composer's displayed name and audience, the stored "imageGot"
                    // URL, the trimmed message, the email's local part, and the stored "device_id"
                    // and "section".
                    final NewPost mymsg = new NewPost(curUser.getUid(), mainPost_username.getText().toString().trim(), mainPost_audience.getText().toString().trim(), user_det.getString("imageGot", "null"), mainPost_msg.getText().toString().trim(), "YUMS", curUser.getEmail().split("@")[0], user_det.getString("device_id", "null"),user_det.getString("section","null"));
                        postMyMsg(mymsg, new PermissionResultListener() {

                        @Override
                        public void onStart() {
                            // The message field and both buttons stay disabled while the write
                            // runs, so the same post can't be sent twice.
                            mainPost_msg.setEnabled(false);
                            mainPost_postbut.setEnabled(false);

                            mainPost_cancelbut.setEnabled(false);

                            lottieLoader.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(int status) {
                            // Both outcomes re-enable the controls and hide the loader; only
                            // status 200 changes the feed.
                            forumLandingPage.appBarLayout.setExpanded(true);
                            postHomePageScrollView
                                    .smoothScrollBy(0 - postHomePageScrollView.getScrollX(),
                                            0 - postHomePageScrollView.getScrollY());
                            mainPost_msg.setEnabled(true);
                            mainPost_postbut.setEnabled(true);

                            mainPost_cancelbut.setEnabled(true);

                            lottieLoader.setVisibility(View.GONE);
                            if(status == 200){
                                noPostLoader.setVisibility(View.GONE);
                                Toasty.success(getContext(), "Successfully Posted Your Post :)", Toast.LENGTH_SHORT, false).show();
                                // State 3 makes the next back press scroll to the top instead of
                                // leaving.
                                backState = 3;
                                mainPost_msg.setText("");
                                mainPostLayout.setVisibility(View.GONE);
                                Postlayout.setVisibility(View.VISIBLE);
                                // A local copy built from mymsg lets the new post show at once,
                                // without reading the database again; its msgId is the key
                                // postMyMsg pushed.
                                Post mpost = new Post();
                                mpost.msgId = successPostKey;
                                mpost.uid = mymsg.uid;
                                mpost.timestamp = mymsg.timestamp;
                                mpost.username = mymsg.username;
                                mpost.audience = mymsg.audience;
                                mpost.profileimageUrl = mymsg.profileimageUrl;
                                mpost.msg = mymsg.msg;
                                mpost.tags = mymsg.tags;
                                mpost.reg = mymsg.reg;
                                mpost.deviceid = mymsg.deviceid;
                                mpost.section = mymsg.section;
                                // Index 0 puts the new post first in the newest-first list; on an
                                // empty list the two branches do the same thing.
                                if (posts != null && posts.size() > 0) {
                                    posts.add(0, mpost);
                                }else{
                                    posts.add(mpost);
                                }

                                // The adapter may not exist yet when the first page was empty or
                                // failed, so it is created here over posts.
                                if (HomePageadapter == null) {
                                    HomePageadapter = new PostsAdapter(context, curUser, postsRef, user_det, commentdialogSheet, posts);
                                    shimmerRecycler.setAdapter(HomePageadapter);
                                }
                                HomePageadapter.notifyDataSetChanged();

                            }else{
                                new AlertDialog.Builder(getContext())
                                        .setMessage("Failed : " + postErrMsg)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick (DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                            }

                        }

                    });



                }else if(precheckResult == 2){
                    Toasty.warning(getContext(), "Please type something !", Toast.LENGTH_SHORT, true).show();
                }


            }

        });

        // The first page ends at the current time, so it holds the 8 newest posts plus any
        // pinning.
        loadPosts(getTimestamp(), new PermissionResultListener() {

            @Override
            public void onStart() {
                postLoader.setVisibility(View.VISIBLE);

            }

            @Override
            public void onSuccess(int status) {
                postLoader.setVisibility(View.GONE);

                // 200 hides the empty view, 204 shows "No Post To Show !", and 404 shows the
                // message loadPosts saved.
                if(status == 200){
                    noPostLoader.setVisibility(View.GONE);
                }else if(status == 204){
                    noPostLoader.setVisibility(View.VISIBLE);
                    nopoststext.setText("No Post To Show !");


                }else{
                    noPostLoader.setVisibility(View.VISIBLE);
                    nopoststext.setText(loadPostErrMsg);
                }

            }

        });

        // Two seconds after the view is created, the avatar dialog opens if "imageGot" is still
        // unset or "no". The Handler is bound to the looper of the creating thread.
        new Handler()
                .postDelayed(new Runnable() {

                    public void run() {
                        if(user_det.getString("imageGot", "null").equalsIgnoreCase("null") || user_det.getString("imageGot", "null").equalsIgnoreCase("no")){
                            Toasty.warning(context, "You need to upload your profile image first.", Toast.LENGTH_SHORT, false).show();
                            uploadImage(context, curUser, ForumPostsFragment.this, null,null);
                        }
                    }

                }, 2000);

         // The lambda only forwards to the static onScrollChange, which calls handleScroll on this
         // fragment.
         postHomePageScrollView
                 .setOnScrollChangeListener(
                         (NestedScrollView.OnScrollChangeListener) (view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                             ForumPostsFragment.onScrollChange(ForumPostsFragment.this,view,scrollX,scrollY,oldScrollX,oldScrollY);});
        return rootView;
    }

    /**
     * Forwards the scroll event to the given fragment's handleScroll with its arguments unchanged.
     */
    public static void onScrollChange(ForumPostsFragment fragment, NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY){
        fragment.handleScroll(view,scrollX,scrollY,oldScrollX,oldScrollY);
    }


    /**
     * Both branches return milliseconds since the epoch; the value serves as the first-page cursor
     * and as "now" in the pinning age check.
     */
    public static long getTimestamp(){
        long ts;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            ts = Instant.now().toEpochMilli();
        }else{
            ts = System.currentTimeMillis();
        }
        return ts;
    }


    /**
     * Marks backState 3 once scrolled past 180 px and starts paging when the bottom is reached
     * while scrolling down.
     */
    private void handleScroll(@NonNull NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The last child of the scroll view is its content; without one there is nothing to
        // measure.
        if(view.getChildAt(view.getChildCount() - 1) != null) {
            if (scrollY > 180){
                backState = 3;
            }
            // The bottom is reached when scrollY is at least content height minus viewport height:
            // with content 3000 px and viewport 1200 px, from scrollY 1800 on. scrollY >
            // oldScrollY limits this to downward scrolls.
            if ((scrollY >= (view.getChildAt(view.getChildCount() - 1).getMeasuredHeight() - view.getMeasuredHeight()))&&
                    (scrollY > oldScrollY)) {
                lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
                // A new page is requested only when none is in flight, more may exist, and the
                // last fully visible row is the last item of posts.
                if (allLoaded || loadingMore || lastItem != posts.size() - 1) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                loadMore();
                // Setting the flag after loadMore is fine because loadMore only schedules a
                // delayed task and returns before any request starts.
                loadingMore = true;
            }
        }
    }
    /**
     * Shows the saved avatar from the app-private "image" directory, the file the upload success
     * handler renames into place; only a missing file falls back to the default drawable.
     */
    public static void loadImageForTop(CircleImageView imageView){
        try {
            File f = new File(imageView.getContext().getDir("image", Context.MODE_PRIVATE), "profile.jpg");
            FileInputStream in = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(in);
            imageView.setImageBitmap(b);
            try { in.close(); } catch (IOException ignored) { }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            imageView.setImageResource(R.drawable.default_userimg);
        }
    }

    /**
     * Waits 500 ms on the main looper before reading the cursor and requesting the next older
     * page.
     */
    private void loadMore() {
        new Handler ()
                .postDelayed(new Runnable () {

                    public void run() {
                        long ts;
                        if(posts != null && posts.size()>0) {
                            // The cursor is the timestamp of the last item in posts, which is the
                            // oldest post loaded so far. With nothing loaded, paging starts from
                            // the current time.
                            ts = posts.get(posts.size() - 1).timestamp;
                        }else{
                            ts = getTimestamp();
                        }
                        // posts.size() before the new page is appended, which is the index of the
                        // page's first item.
                        int previouslen = 0;
                        if(posts != null && posts.size()>0 ){
                            previouslen = posts.size();
                        }
                        int finalPreviouslen = previouslen;
                        // Subtracting 1 moves the inclusive endAt past the cursor post: with a
                        // cursor of 1,700,000 the page ends at 1,699,999.
                        loadPosts(ts - 1L, new PermissionResultListener() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(int status) {

                                progressBar.setVisibility(View.GONE);
                                try{
                                    // finalPreviouslen is the index of the first post of the new
                                    // page. If posts held 8 posts, position 8 is the first newly
                                    // loaded one.
                                    shimmerRecycler.smoothScrollToPosition(finalPreviouslen);
                                }catch (Exception ignored){

                                }

                                // Only a 200 clears loadingMore, so handleScroll may ask for the
                                // next page.
                                if(status == 200){
                                    belowRecylerNoPosts.setVisibility(View.GONE);
                                    HomePageadapter.notifyDataSetChanged();
                                    loadingMore = false;
                                }else if(status == 204){
                                    // Once allLoaded is set, handleScroll stops paging for the
                                    // rest of this fragment's life. loadingMore stays true here,
                                    // but allLoaded alone is enough to block further loads.
                                    allLoaded = true;
                                    belowRecylerNoPosts.setVisibility(View.VISIBLE);
                                    belowRecylerText.setText("You are all caught Up!");

                                } else{
                                    allLoaded = true;
                                    belowRecylerNoPosts.setVisibility(View.VISIBLE);
                                    belowRecylerText.setText("Error : " + loadPostErrMsg);
                                }

                            }

                        });
                    }

                }, 500);
    }



    /**
     * Starts UCrop from the picked file to the fixed temporary file, with a 1:1 aspect ratio and
     * at most 200 by 200 px; the result is delivered to this fragment under UCrop.REQUEST_CROP,
     * and an exception from starting it is discarded.
     */
    public void cropImage(Uri filepath) {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getDir("image", Context.MODE_PRIVATE);

        // The file name "profiletemp.jpg" is tied to the 15-character cut in the upload success
        // handler. getDir("image") gives the app's private "app_image" folder, the same folder as
        // loadImageForTop and the avatar dialog read.
        Uri tempImgFileUri = Uri.fromFile(new File(directory, "profiletemp" + ".jpg"));
        // The picked value is a plain file path parsed into a Uri, so it is wrapped again as a
        // file Uri for UCrop.
        Uri fromUri = Uri.fromFile(new File(filepath.toString()));

        try {
            UCrop.of(fromUri, tempImgFileUri).withAspectRatio(1, 1).withMaxResultSize(200, 200).start(Objects.requireNonNull(getContext()), this, UCrop.REQUEST_CROP);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Status 200 is reported on write success, and 204 on failure with the message in postErrMsg.
     */
    public void postMyMsg(final NewPost post, final PermissionResultListener permissionResultListener) {

        // onStart runs before the push, so the caller disables its controls before any network
        // call.
        permissionResultListener.onStart();
            // Cleared first and then set to the pushed key; push creates the key on the device, so
            // it is known before the server confirms the write.
            successPostKey = "";
        DatabaseReference newRef = postsRef.push();
            successPostKey = newRef.getKey();


            // The listener gets 200 from the success callback or 204 from the failure callback,
            // one of the two for this write.
            newRef.setValue(post).addOnSuccessListener(new OnSuccessListener<Void>() {

                @Override
                public void onSuccess(Void aVoid) {
                    permissionResultListener.onSuccess(200);

                }
            }).addOnFailureListener(new OnFailureListener() {

                @Override
                public void onFailure(@NonNull Exception e) {
                    e.toString();
                    postErrMsg = ""+e.getMessage();
                    permissionResultListener.onSuccess(204);

                }
            });

    }

    /**
     * A post needs a signed-in user whose part of getEmail() before "@" equals the stored "registration"
     * (ignoring case), plus a network connection.
     */
    public int preCheck() {

        // The default "Error" is used when no registration is stored, so the comparison below then
        // fails unless the email's local part is that same text.
        String reg = user_det.getString("registration", "Error");
        // The null check runs first, so getEmail is read only for a signed-in user.
        if (curUser == null || !reg.equalsIgnoreCase(curUser.getEmail().split("@")[0])) {
            try {
                final DialogSheet dialogSheet = new DialogSheet(getContext());
                dialogSheet.setTitle("Authentication Error!");
                dialogSheet.setMessage("Please Login Again.");
                dialogSheet.setColoredNavigationBar(true);
                // This sheet can't be dismissed without pressing LOGIN, which starts
                // LoginActivity.
                dialogSheet.setCancelable(false);
                dialogSheet.setPositiveButton("LOGIN", new DialogSheet.OnPositiveClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                });

                dialogSheet.show();
            }catch (Exception e){
                e.toString();
            }
            return 0;
        }
        else {
            // NetworkUtils.isConnected is checked only after the user check has passed, so a
            // signed-out user sees the login sheet, not this one.
            if (!NetworkUtils.isConnected(context)) {
                try {
                    final DialogSheet dialogSheet = new DialogSheet(getContext());
                    dialogSheet.setTitle("No Internet Connection Found");
                    dialogSheet.setMessage("Please check your internet connection and then post again.");
                    dialogSheet.setColoredNavigationBar(true);
                    dialogSheet.setCancelable(true);
                    dialogSheet.setPositiveButton("OK", new DialogSheet.OnPositiveClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    dialogSheet.show();
                }catch (Exception e){
                    Toasty.error(context,"Internet Connection Not Found!",Toast.LENGTH_SHORT,false).show();
                    e.toString();
                }
                return 0;
            } if ((mainPost_msg.getText() != null) &&  !TextUtils.isEmpty(mainPost_msg.getText()) && (mainPost_msg.getText().toString().length() > 0)) {
                // A message of spaces only is empty too, as the post is saved trimmed.
                if (mainPost_msg.getText().toString().trim().isEmpty()) return 2;
                // For example "  hi  " returns 1 and is later posted as "hi".
                return 1;
            } else {
                return 2;
            }
        }


    }
    /**
     * Animates the composer into view, fills the name from the stored "name" (default "Error"),
     * and sets the audience to "Everyone", which the post button reads back from this TextView.
     */
    public void showMainPostLayout(){
        @SuppressLint("WrongConstant") String username = user_det.getString("name", "Error");
        TransitionManager.beginDelayedTransition(postHomePageScrollView);
        mainPostLayout.setVisibility(View.VISIBLE);
        mainPost_username.setText(username);
        mainPost_audience.setText("Everyone");
    }

}

/*
 * Shows forum posts from a list in RecyclerView rows and lets the signed-in user react to them,
 * comment on them, hide, ban or report them. onBindViewHolder fills each row from a Post and
 * rebuilds its counts and tints from the post's likes, dislikes and comments maps. It also sets
 * the row's click listeners, which call AddRemoveLike and AddRemoveDislike to write the user's
 * reaction under postsRef/<msgId> and copy it into the Post and the row. showComments opens a
 * bottom dialog that follows the post's comments node and sends new comments through precheck and
 * then postComment. showPostOptions offers hiding, which removes the post from the list given to
 * the constructor, and banning for admins and moderators. It also offers reporting, which writes
 * under the reportedPosts node.
 */
package com.fenvevel.sktechums.Forum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.github.javiersantos.bottomdialogs.BottomDialog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.marcoscg.dialogsheet.DialogSheet;
import com.fenvevel.sktechums.LoginActivity;
import com.fenvevel.sktechums.MainActivity;
import com.fenvevel.sktechums.NetworkUtils;
import com.fenvevel.sktechums.PermissionResultListener;
import com.fenvevel.sktechums.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import es.dmoral.toasty.Toasty;

/**
 * RecyclerView adapter over the posts list given to the constructor. It works directly on that
 * list and on the Post objects in it, so changes made here are seen by any other holder of the
 * same list.
 */
public final class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.PostViewHolder> {
    /**
     * Set by postComment's failure callback to the exception text, just before the failure is
     * reported. The failure dialog in showComments then reads it. Being static, it holds the
     * latest failure from any adapter instance.
     */
    static String commenterrorMsg = "";
    Context context;
    FirebaseUser currentuser;
    /**
     * postsRef comes from the constructor, and each post lives under its msgId child. reportref is
     * the "reportedPosts" node of the default database instance.
     */
    DatabaseReference postsRef, reportref = FirebaseDatabase.getInstance().getReference("reportedPosts");
    /**
     * Holds the adapter of whichever comments dialog last created one. Both the child listener and
     * the post callback in showComments create it lazily.
     */
    RecyclerView.Adapter commentsAdapter;
    SharedPreferences user_det;
    /**
     * Scratch values for the age label. onBindViewHolder overwrites them on every bind, so they
     * carry no state between rows.
     */
    long ageSec, now, receivedtime, ageMin, ageHours, ageDays;
    /**
     * Stored by the constructor. showPostOptions declares its own local sheet with the same name
     * each time it runs.
     */
    DialogSheet dialogSheet;
    ArrayList<Post> posts;
    int reactedByUser = 0;

    /**
     * action 0 removes the current user's dislike and action 1 adds it. With any other value only
     * the count label is refreshed. The write goes to postsRef/<msgId>/dislikes/<uid>, and
     * dislikeCount is moved by one locally instead of being read back from the server.
     */
    public void AddRemoveDislike(PostViewHolder holder, Post msgModel, int action) {
        if (action == 0) {
            // In the Realtime Database, setting a null value deletes that child, so the user's
            // dislike node is removed.
            this.postsRef.child(msgModel.msgId).child("dislikes").child(this.currentuser.getUid()).setValue(null);
            // the post's own map follows the stored reactions (no node when none is left), as the
            // counts are rebuilt from it on every bind
            if (msgModel.dislikes != null) msgModel.dislikes.remove(this.currentuser.getUid());
            if (msgModel.dislikes != null && msgModel.dislikes.isEmpty()) msgModel.dislikes = null;
            msgModel.disliked = false;
            (holder.dislikeImg).setBackgroundTintList((this.context.getResources()).getColorStateList(R.color.normalColor));
            msgModel.dislikeCount--;
        } else if (action == 1) {
            (holder.dislikeanimate).setVisibility(View.VISIBLE);
            (holder.handler).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    holder.dislikeanimate.setVisibility(View.GONE);
                }
            }, 1500L);
            HashMap<Object, Object> reaction = new HashMap();
            // The stored name is the "name" preference (default "Error"), then ':', then the part
            // of getEmail() before the first '@'.
            reaction.put("name", (this.user_det).getString("name", "Error") + ':' + ((this.currentuser.getEmail()).split("@"))[0]);
            this.postsRef.child(msgModel.msgId).child("dislikes").child(this.currentuser.getUid()).setValue(reaction);
            if (msgModel.dislikes == null) msgModel.dislikes = new HashMap<>();
            msgModel.dislikes.put(this.currentuser.getUid(), reaction);
            msgModel.disliked = true;
            (holder.dislikeImg).setBackgroundTintList((this.context.getResources()).getColorStateList(R.color.red_btn_bg_color));
            msgModel.dislikeCount++;
        }
        // The label is hidden when the count drops below 1, and the count is clamped. For example,
        // removing from a local count of 0 gives -1, which is reset to 0 here.
        long count = msgModel.dislikeCount;

        if (count >= 1L) {
            (holder.dislikeCount).setVisibility(View.VISIBLE);
            (holder.dislikeCount).setText(String.valueOf(msgModel.dislikeCount));
        } else {
            msgModel.dislikeCount = 0;
            (holder.dislikeCount).setVisibility(View.GONE);
        }
    }

    /**
     * Same as AddRemoveDislike, but for postsRef/<msgId>/likes/<uid>, the liked flag, likeCount
     * and the green tint.
     */
    public void AddRemoveLike(PostViewHolder holder, Post msgModel, int action) {
        if (action == 0) {
            this.postsRef.child(msgModel.msgId).child("likes").child(this.currentuser.getUid()).setValue(null);
            // the post's own map follows the stored reactions (no node when none is left), as the
            // counts are rebuilt from it on every bind
            if (msgModel.likes != null) msgModel.likes.remove(this.currentuser.getUid());
            if (msgModel.likes != null && msgModel.likes.isEmpty()) msgModel.likes = null;
            msgModel.liked = false;
            (holder.likeImg).setBackgroundTintList((this.context.getResources()).getColorStateList(R.color.normalColor));
            msgModel.likeCount--;
        } else if (action == 1) {
            (holder.likeanimate).setVisibility(View.VISIBLE);
            (holder.handler).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    holder.likeanimate.setVisibility(View.GONE);
                }
            }, 1500L);

            HashMap<Object, Object> reaction = new HashMap();
            // The stored name has the same format as for dislikes: the name preference, ':', then
            // the email's local part.
            reaction.put("name", (this.user_det).getString("name", "Error") + ':' + ((this.currentuser.getEmail()).split("@"))[0]);
            this.postsRef.child(msgModel.msgId).child("likes").child(this.currentuser.getUid()).setValue(reaction);
            if (msgModel.likes == null) msgModel.likes = new HashMap<>();
            msgModel.likes.put(this.currentuser.getUid(), reaction);
            msgModel.liked = true;
            (holder.likeImg).setBackgroundTintList((this.context.getResources()).getColorStateList(R.color.green_start));
            msgModel.likeCount++;
        }
        long count = msgModel.likeCount;

        if (count >= 1L) {
            (holder.likeCount).setVisibility(View.VISIBLE);
            (holder.likeCount).setText(String.valueOf(msgModel.likeCount));
        } else {
            msgModel.likeCount = 0;
            (holder.likeCount).setVisibility(View.GONE);
        }

    }

    /**
     * Fills one row from posts[position]: the picture, the staff badge, the name, the age label,
     * tags, the text or ban notice, and counts and tints rebuilt from the maps. It then replaces
     * every click listener, so each listener closes over this bind's Post and holder.
     */
    public void onBindViewHolder(PostViewHolder holder, int position) {
        Post msgModel = (this.posts).get(position);
        try {
            String imageUrl = msgModel.profileimageUrl;
            // Only a URL longer than two characters counts as present. Anything Picasso throws at
            // once lands in the catch block, which shows the default picture.
            if (imageUrl != null && imageUrl.length() > 2) {
                Picasso.get().load(msgModel.profileimageUrl).into(holder.userimg);
            } else {
                // a recycled row drops the last author's picture, and any load still running
                Picasso.get().cancelRequest(holder.userimg);
                (holder.userimg).setImageResource(R.drawable.default_userimg);
            }
        } catch (Exception e) {
            (holder.userimg).setImageResource(R.drawable.default_userimg);
        }

        // The admin check comes first, so a user in both lists gets the admin label. The moderator
        // badge needs specialModeratorText to be longer than three characters. Without it, a
        // moderator's post shows no badge at all.
        if (MainActivity.adminUIDS != null && (MainActivity.adminUIDS).contains(msgModel.uid)) {
            holder.specialImage.setVisibility(View.VISIBLE);
            holder.specialName.setVisibility(View.VISIBLE);
            holder.specialName.setText(MainActivity.specialAdminText);
        } else if (MainActivity.moderators != null && (MainActivity.moderators).indexOf(msgModel.uid) != -1 && MainActivity.specialModeratorText != null && MainActivity.specialModeratorText.length() > 3) {
            holder.specialImage.setVisibility(View.VISIBLE);
            holder.specialName.setVisibility(View.VISIBLE);
            holder.specialName.setText(MainActivity.specialModeratorText);
        } else {
            holder.specialImage.setVisibility(View.GONE);
            holder.specialName.setVisibility(View.GONE);
        }
        (holder.username).setText(msgModel.username);
        // Both times are truncated to whole seconds before the age label is built. For example,
        // 4000 s gives 66 min, then 1 hr, so the label reads "1 hr ago". 90000 s gives 1500 min,
        // then 25 hrs, then "1 day ago". A post time ahead of the local clock gives a negative
        // ageSec, which lands in the seconds branch.
        now = (ForumPostsFragment.getTimestamp()) / 1000L;
        receivedtime = msgModel.timestamp / 1000L;

        StringBuilder str = new StringBuilder();
        ageSec = now - receivedtime;
        if (ageSec < 60L) str.append(ageSec).append(" sec ago");
        else {
            ageMin = ageSec / 60L;
            // Only hours and days switch between singular and plural. Minutes and seconds use one
            // form for every value, as in "1 min ago" and "45 sec ago".
            if (ageMin < 60L) str.append(ageMin).append(" min ago");
            else {
                ageHours = ageMin / 60L;
                if (ageHours == 1L) str.append(ageHours).append(" hr ago");
                else if (ageHours < 24L) str.append(ageHours).append(" hrs ago");
                else {
                    ageDays = ageHours / 24L;
                    if (ageDays == 1L) str.append(ageDays).append(" day ago");
                    else str.append(ageDays).append(" days ago");
                }
            }
        }
        (holder.timestamp).setText(str.toString());
        // Tokens are split on commas and not trimmed. In "java, kotlin" the second token keeps its
        // leading space, so the space is the character that gets uppercased and the label is "Java
        // |  kotlin".
        String[] tagsarray = (msgModel.tags).split(",");
        String finaltags = "";
        int tagcount = 1;
        for (String tag : tagsarray) {
            if (tag.length() > 2) {
                tag = tag.substring(0, 1).toUpperCase() + tag.substring(1);
                if (tagcount > 1) {
                    finaltags = finaltags + " | " + tag;
                } else finaltags = tag;
                // tagcount counts the kept tokens, so the first kept one starts the text without a
                // separator: in "ai,java,kotlin", "ai" is dropped and the text is "Java | Kotlin".
                tagcount++;
            }
        }
        (holder.tags).setText(finaltags);

        (holder.postoptions).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showPostOptions(holder, holder.getAdapterPosition(), msgModel);
            }
        });

        // A post counts as banned only when ban is longer than 5 characters. The ban option stores
        // currentuser.getUid() there.
        if (msgModel.ban != null && msgModel.ban.length() > 5) {
            (holder.msg).setText("This post has been banned by admin/moderators.");
            (holder.msg).setAlpha(0.2f);
        } else {
            // Shorter posts get larger text: under 20 characters 18sp, under 80 characters 16sp,
            // otherwise 14sp.
            if (msgModel.msg.length() < 20) (holder.msg).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            else if (msgModel.msg.length() < 80) (holder.msg).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
            else (holder.msg).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            (holder.msg).setAlpha(1.0f);
            (holder.msg).setText(msgModel.msg);
        }


        // a recycled row starts without the reaction tints of the post it showed before
        (holder.likeImg).setBackgroundTintList(null);
        (holder.dislikeImg).setBackgroundTintList(null);
        (holder.commentImg).setBackgroundTintList(null);

        // Counts are recomputed from the map sizes on every bind, replacing any local increments
        // made by AddRemoveLike or AddRemoveDislike. Key matching against currentuser.getUid() ignores
        // case.
        if (msgModel.likes != null) {
            (holder.likeCount).setVisibility(View.VISIBLE);
            msgModel.likeCount = msgModel.likes.size();
            (holder.likeCount).setText(String.valueOf(msgModel.likeCount));
            // reactedByUser is one shared field reused by the likes, dislikes and comments scans, so it is
            // zeroed before each scan.
            this.reactedByUser = 0;

            // The scan stops at the first key that equals the current uid, ignoring case. Only
            // then are the liked flag and the green tint set.
            for (Map.Entry<String, Object> reaction : msgModel.likes.entrySet()) {
                if (reaction.getKey().equalsIgnoreCase((this.currentuser.getUid()))) {
                    msgModel.liked = true;
                    reactedByUser = 1;
                    break;
                }
            }
            if (reactedByUser == 1) {
                (holder.likeImg).setBackgroundTintList((this.context.getResources()).getColorStateList(R.color.green_start));
            }
        } else {
            msgModel.likeCount = 0;
            (holder.likeCount).setVisibility(View.GONE);
        }


        if (msgModel.dislikes != null) {
            (holder.dislikeCount).setVisibility(View.VISIBLE);
            msgModel.dislikeCount = msgModel.dislikes.size();

            (holder.dislikeCount).setText(String.valueOf(msgModel.dislikeCount));
            this.reactedByUser = 0;
            // The same scan as for likes, applied to the dislikes map and the red tint.
            for (Map.Entry<String, Object> reaction : msgModel.dislikes.entrySet()) {
                if ((reaction.getKey().equalsIgnoreCase(this.currentuser.getUid()))) {
                    msgModel.disliked = true;
                    reactedByUser = 1;
                    break;
                }
            }
            if (reactedByUser == 1) {
                (holder.dislikeImg).setBackgroundTintList((this.context.getResources()).getColorStateList(R.color.red_btn_bg_color));
            }
        } else {
            msgModel.dislikeCount = 0;
            (holder.dislikeCount).setVisibility(View.GONE);
        }


        if (msgModel.comments != null) {
            (holder.commentCount).setVisibility(View.VISIBLE);
            // The comment count is the map size. The map is also filled by the comments dialog's
            // listener while that dialog is open.
            msgModel.commentCount = msgModel.comments.size();
            (holder.commentCount).setText(String.valueOf(msgModel.commentCount));
            this.reactedByUser = 0;
            for (Map.Entry<String, Object> entry : msgModel.comments.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(this.currentuser.getUid())) {
                    msgModel.commented = true;
                    reactedByUser = 1;
                    break;
                }
            }
            if (reactedByUser == 1) {
                (holder.commentImg).setBackgroundTintList((this.context.getResources()).getColorStateList(R.color.blue_end));
            }
        } else {
            msgModel.commentCount = 0;
            (holder.commentCount).setVisibility(View.GONE);
        }


        (holder.likeLayout).setAlpha(1.0f);
        (holder.dislikeLayout).setAlpha(1.0f);
        // Reaction rows on admins' posts are dimmed to 0.2 alpha. The listeners below also refuse
        // reactions on those posts and show a warning.
        if (MainActivity.adminUIDS != null && (MainActivity.adminUIDS).contains(msgModel.uid)) {
            (holder.likeLayout).setAlpha(0.2f);
            (holder.dislikeLayout).setAlpha(0.2f);
        }


        (holder.likeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (MainActivity.adminUIDS != null && (MainActivity.adminUIDS).contains(msgModel.uid)) {
                    Toasty.warning(PostsAdapter.this.context, "Reactions are not allowed on Admin's Post.", Toast.LENGTH_SHORT, false).show();
                } else {
                    if (msgModel.liked) {
                        PostsAdapter.this.AddRemoveLike(holder, msgModel, 0);
                    } else {
                        PostsAdapter.this.AddRemoveLike(holder, msgModel, 1);
                        if (msgModel.disliked) {
                            PostsAdapter.this.AddRemoveDislike(holder, msgModel, 0);
                        }
                    }
                }
            }
        });

        (holder.dislikeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (MainActivity.adminUIDS != null && (MainActivity.adminUIDS).contains(msgModel.uid)) {
                    Toasty.warning(PostsAdapter.this.context, "Reactions are not allowed on Admin's Post.", Toast.LENGTH_SHORT, false).show();
                } else {
                    if (msgModel.disliked) {
                        PostsAdapter.this.AddRemoveDislike(holder, msgModel, 0);
                    } else {
                        PostsAdapter.this.AddRemoveDislike(holder, msgModel, 1);
                        if (msgModel.liked) {
                            PostsAdapter.this.AddRemoveLike(holder, msgModel, 0);
                        }
                    }
                }
            }
        });

        (holder.commentLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PostsAdapter.this.showComments(holder, msgModel, 1);
            }
        });


        (holder.likeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (MainActivity.adminUIDS != null && (MainActivity.adminUIDS).contains(msgModel.uid)) {
                    Toasty.warning(PostsAdapter.this.context, "Reactions are not allowed on Admin's Post.", Toast.LENGTH_SHORT, false).show();
                } else {
                    if (msgModel.liked) {
                        PostsAdapter.this.AddRemoveLike(holder, msgModel, 0);
                    } else {
                        PostsAdapter.this.AddRemoveLike(holder, msgModel, 1);
                        if (msgModel.disliked) {
                            PostsAdapter.this.AddRemoveDislike(holder, msgModel, 0);
                        }
                    }
                }
            }
        });

        (holder.dislikeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (MainActivity.adminUIDS != null && (MainActivity.adminUIDS).contains(msgModel.uid)) {
                    Toasty.warning(context, "Reactions are not allowed on Admin's Post.", Toast.LENGTH_SHORT, false).show();
                } else {
                    if (msgModel.disliked) {
                        AddRemoveDislike(holder, msgModel, 0);
                    } else {
                        AddRemoveDislike(holder, msgModel, 1);
                        if (msgModel.liked) {
                            AddRemoveLike(holder, msgModel, 0);
                        }
                    }
                }
            }
        });

        (holder.commentImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showComments(holder, msgModel, 1);
            }
        });
    }

    /**
     * Each call builds a new bottom dialog with its own comment list and child listener. The list
     * is filled only when fetch is 1, through onChildAdded. Comments the user posts here show up
     * by the same route after the write reaches the node.
     */
    public void showComments(PostViewHolder holder, Post msgModel, int fetch) {
        View commentsView = ((LayoutInflater) (this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.forumcomments, (ViewGroup) null);
        final BottomDialog.Builder dialogBuilder = new BottomDialog.Builder(this.context);
        dialogBuilder.setCustomView(commentsView);
        final BottomDialog commentsDialog = dialogBuilder.show();
        ((LinearLayout) commentsView.findViewById(R.id.closebut)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                commentsDialog.dismiss();

                // Only the close button resets ForumPostsFragment.commentOpened. Closing the
                // dialog in another way leaves the value unchanged.
                ForumPostsFragment.commentOpened = 0;
            }
        });

        final ImageButton postBut = (ImageButton) commentsView.findViewById(R.id.postbut);
        CircleImageView userimg = (CircleImageView) commentsView.findViewById(R.id.commentLayout_userimg);
        final EditText commentInput = (EditText) commentsView.findViewById(R.id.commentLayout_edittext);
        final LinearLayout lottie = (LinearLayout) commentsView.findViewById(R.id.lottie_loader);
        final LinearLayout nocommentsfound = (LinearLayout) commentsView.findViewById(R.id.nocommnents_found);
        final TextView nocommentstext = (TextView) commentsView.findViewById(R.id.nocommentstext);
        final ShimmerRecyclerView commentRecyclerView = (ShimmerRecyclerView) commentsView.findViewById(R.id.comment_recycler_view);
        // The shimmer placeholder stays until the first arriving comment replaces it through
        // setAdapter.
        commentRecyclerView.showShimmerAdapter();

        ForumPostsFragment.loadImageForTop(userimg);

        // Returning false lets every key go on to the EditText's default handling.
        commentInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View view, int keyCode, KeyEvent event) {
                return false;
            }
        });
        final ArrayList commentList = new ArrayList();
        commentRecyclerView.setLayoutManager((new LinearLayoutManager(this.context)));
        commentRecyclerView.setItemAnimator(new DefaultItemAnimator());
        commentRecyclerView.setNestedScrollingEnabled(true);
        this.commentsAdapter = null;
        lottie.setVisibility(View.VISIBLE);
        // The listener is attached to postsRef/<msgId>/comments.
        Query commentsRef = this.postsRef.child(msgModel.msgId).child("comments");
        ChildEventListener commentListner = new ChildEventListener() {
            // The Realtime Database calls this once for each existing comment when the listener is
            // registered, and again for each new comment after that. The first call hides the
            // loading animation.
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                snapshot.getKey();
                Objects.toString(snapshot.getValue());
                lottie.setVisibility(View.GONE);
                try {
                    // If a snapshot cannot be read as a Comment, or reading it yields null, the
                    // outer catch shows "Fatal Error" with the exception message in the dialog.
                    Comment comment = snapshot.getValue(Comment.class);
                    comment.commentid = snapshot.getKey();
                    commentList.add(comment);
                    try {
                        // This keeps the row's comment count in step with the dialog. Any failure
                        // here is ignored, so the dialog still shows the comment.
                        if (msgModel.comments == null) msgModel.comments = new HashMap<>();
                        (msgModel.comments).put(comment.commentid, comment);
                        msgModel.commentCount = msgModel.comments.size();
                        if (msgModel.commentCount > 0L) {
                            (holder.commentCount).setVisibility(View.VISIBLE);
                            (holder.commentCount).setText(String.valueOf(msgModel.commentCount));
                        }
                    } catch (Exception exception) {
                    }
                    // commentsAdapter is a field shared by every dialog and is reset to null on
                    // each showComments call. The first child to arrive then builds a
                    // CommentAdapter over this dialog's commentList.
                    if (PostsAdapter.this.commentsAdapter == null) {
                        commentsAdapter = new CommentAdapter(PostsAdapter.this.context, PostsAdapter.this.currentuser, PostsAdapter.this.postsRef, PostsAdapter.this.user_det, commentList);
                        commentRecyclerView.setAdapter(commentsAdapter);
                    }
                    if (commentList.size() > 0) {
                        commentsAdapter.notifyDataSetChanged();
                        // Each new comment redraws the whole list and scrolls to the last item, so
                        // the newest comment is in view.
                        commentRecyclerView.scrollToPosition(commentsAdapter.getItemCount() - 1);
                        nocommentsfound.setVisibility(View.GONE);
                    } else {
                        nocommentsfound.setVisibility(View.VISIBLE);
                        nocommentstext.setText("No comments yet.");
                    }
                } catch (Exception exception) {
                    nocommentsfound.setVisibility(View.VISIBLE);
                    nocommentstext.setText("Fatal Error : " + exception.getMessage());
                    exception.toString();
                }

            }

            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                snapshot.getKey();
                Objects.toString(snapshot.getValue());
            }

            public void onChildRemoved(DataSnapshot snapshot) {
                snapshot.getKey();
                Objects.toString(snapshot.getValue());
            }

            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            // A cancelled listener only hides the loader, and the list keeps what it already has.
            public void onCancelled(DatabaseError error) {
                lottie.setVisibility(View.GONE);
            }
        };
        if (fetch == 1) {
            // the comment list and count are reset between the two registrations of the listener
            commentsRef.removeEventListener(commentListner);
            commentList.clear();
            msgModel.commentCount = 0;
            commentsRef.addChildEventListener(commentListner);
            // The listener goes with the dialog (close button, back or a touch outside), so
            // closed dialogs are neither kept nor updated.
            commentsView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    commentsRef.removeEventListener(commentListner);
                }
            });
        }
        // precheck decides the outcome: 2 shows a warning toast, and 0 stops here because precheck
        // has already shown its own dialog. 1 goes on to check that the imageGot preference is
        // longer than five characters. If it is not, an error toast asks for a profile picture.
        postBut.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Toast toast;
                int precheckres = precheck(commentInput);
                if (precheckres == 2) {
                    toast = Toasty.warning(PostsAdapter.this.context, "Please type something !", Toast.LENGTH_SHORT, true);
                } else {
                    if (precheckres != 1) {
                        return;
                    }
                    if ((PostsAdapter.this.user_det).getString("imageGot", "null").length() > 5) {
                        // The comment is built from the trimmed uid, the stored name, the image
                        // value, the raw input text and the email's local part. Preferences that
                        // are missing fall back to "null".
                        Comment newcomment = new Comment(PostsAdapter.this.currentuser.getUid().trim(), (PostsAdapter.this.user_det).getString("name", "null"), (PostsAdapter.this.user_det).getString("imageGot", "null"), commentInput.getText().toString(), ((PostsAdapter.this.currentuser.getEmail()).split("@"))[0]);
                        // onStart locks the input and shows the loader until the write finishes. A
                        // status of 200 clears the input. Any other status shows commenterrorMsg
                        // in an alert. The new comment reaches commentList through the child
                        // listener, not through this callback.
                        PostsAdapter.this.postComment(newcomment, msgModel.msgId, new PermissionResultListener() {
                            public void onStart() {
                                nocommentsfound.setVisibility(View.GONE);
                                commentInput.setEnabled(false);
                                postBut.setEnabled(false);
                                lottie.setVisibility(View.VISIBLE);
                            }

                            public void onSuccess(int status) {
                                commentInput.setEnabled(true);
                                postBut.setEnabled(true);
                                lottie.setVisibility(View.GONE);
                                if (status == 200) {
                                    nocommentsfound.setVisibility(View.GONE);
                                    commentInput.setText("");
                                    if (commentsAdapter == null) {
                                        commentsAdapter = new CommentAdapter(PostsAdapter.this.context, PostsAdapter.this.currentuser, PostsAdapter.this.postsRef, PostsAdapter.this.user_det, commentList);
                                        commentRecyclerView.setAdapter(commentsAdapter);
                                    }
                                    commentRecyclerView.scrollToPosition(commentsAdapter.getItemCount() - 1);
                                } else {
                                    if (commentList.size() <= 0) {
                                        nocommentsfound.setVisibility(View.VISIBLE);
                                    }
                                    (new android.app.AlertDialog.Builder(PostsAdapter.this.context)).setMessage("Failed : " + PostsAdapter.commenterrorMsg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public final void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }
                                    ).create().show();
                                }
                            }
                        }
                        );
                        return;
                    }
                    toast = Toasty.error(context, "Please upload your profile picture!", Toast.LENGTH_LONG, false);
                }
                toast.show();
            }
        });
    }

    /**
     * Builds a new options sheet for one post. Hide works on the local list only, ban and unban
     * write the post's ban child, and report writes under reportedPosts.
     */
    public void showPostOptions(final PostViewHolder holder, final int position, final Post msgModel) {
        final DialogSheet dialogSheet = new DialogSheet(this.context);
        dialogSheet.setView(R.layout.forumpostoptionsdialog);
        View optionsView = dialogSheet.getInflatedView();
        LinearLayout hide = (LinearLayout) optionsView.findViewById(R.id.hide);
        final LinearLayout ban = (LinearLayout) optionsView.findViewById(R.id.ban);
        LinearLayout report = (LinearLayout) optionsView.findViewById(R.id.report);
        TextView banmsg = (TextView) optionsView.findViewById(R.id.banmsg);

        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialogSheet.dismiss();
                try {
                    (PostsAdapter.this.posts).remove(position);
                    PostsAdapter.this.notifyDataSetChanged();
                } catch (Exception exception) {
                }

            }
        });
        // The ban option is shown to admins (adminUIDS contains currentuser.getUid()) and to
        // moderators, and hidden for everyone else. Admins and moderators get the same toggle.
        if (MainActivity.adminUIDS == null || !(MainActivity.adminUIDS).contains(PostsAdapter.this.currentuser.getUid())) {
            if (MainActivity.moderators != null && (PostsAdapter.this.currentuser != null && (MainActivity.moderators).indexOf(PostsAdapter.this.currentuser.getUid()) != -1)) {
                ban.setVisibility(View.VISIBLE);
                // The label changes only for a banned post. Otherwise the layout's own text stays.
                if (msgModel.ban != null && msgModel.ban.length() > 5) banmsg.setText("Unban User's Msg");
                ban.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        dialogSheet.dismiss();

                        // The local ban field is updated together with the database write, so
                        // notifyItemChanged rebinds the row in its new state right away, before
                        // any server echo.
                        if (msgModel.ban != null && msgModel.ban.length() > 5) {
                            (Toasty.success(PostsAdapter.this.context, "User's msg will be unbanned soon!", Toast.LENGTH_SHORT, false)).show();
                            ((PostsAdapter.this.postsRef).child(msgModel.msgId).child("ban")).setValue(null);
                            msgModel.ban = null;
                        } else {
                            (Toasty.success(PostsAdapter.this.context, "User's msg will be banned soon!", Toast.LENGTH_SHORT, false)).show();
                            ((PostsAdapter.this.postsRef).child(msgModel.msgId).child("ban")).setValue(PostsAdapter.this.currentuser.getUid());
                            msgModel.ban = PostsAdapter.this.currentuser.getUid();
                        }
                        PostsAdapter.this.notifyItemChanged(position);
                    }
                });
            } else {
                ban.setVisibility(View.GONE);
            }
        } else {
            // The admin branch sets up the same ban and unban toggle as the moderator branch
            // above.
            ban.setVisibility(View.VISIBLE);

            if (msgModel.ban != null && msgModel.ban.length() > 5) banmsg.setText("Unban User's Msg");

            ban.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    dialogSheet.dismiss();
                    if (msgModel.ban != null && msgModel.ban.length() > 5) {
                        (Toasty.success(PostsAdapter.this.context, "User's msg will be unbanned soon!", Toast.LENGTH_SHORT, false)).show();
                        ((PostsAdapter.this.postsRef).child(msgModel.msgId).child("ban")).setValue(null);
                        msgModel.ban = null;
                    } else {
                        (Toasty.success(PostsAdapter.this.context, "User's msg will be banned soon!", Toast.LENGTH_SHORT, false)).show();
                        ((PostsAdapter.this.postsRef).child(msgModel.msgId).child("ban")).setValue(PostsAdapter.this.currentuser.getUid());
                        msgModel.ban = PostsAdapter.this.currentuser.getUid();
                    }
                    PostsAdapter.this.notifyItemChanged(position);
                }
            });

        }

        // The report stores getTimestamp() in milliseconds at reportedPosts/<email local
        // part>/<msgId>. Reporting the same post again overwrites the time instead of adding a
        // second entry.
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialogSheet.dismiss();
                Toasty.success(context, "Thank you for helping us to make YUMS Social a safe place!", Toast.LENGTH_SHORT, false).show();
                (PostsAdapter.this.reportref).child((PostsAdapter.this.currentuser.getEmail()).split("@")[0]).child(msgModel.msgId).setValue(PostsAdapter.this.getTimestamp());
            }
        });
        dialogSheet.setCancelable(true);
        dialogSheet.show();
    }

    /**
     * Only stores its arguments. Nothing is read or attached until the RecyclerView asks for rows.
     */
    public PostsAdapter(Context context, FirebaseUser currentuser, DatabaseReference postsRef, SharedPreferences user_det, DialogSheet dialogSheet, ArrayList<Post> posts) {
        this.context = context;
        this.currentuser = currentuser;
        this.postsRef = postsRef;
        this.user_det = user_det;
        this.dialogSheet = dialogSheet;
        this.posts = posts;
    }

    /**
     * A null list counts as empty, so a RecyclerView given this adapter before any posts exist
     * shows nothing.
     */
    public int getItemCount() {
        return (this.posts == null) ? 0 : this.posts.size();
    }

    /**
     * Both branches give milliseconds since the Unix epoch. Instant is used only on API 26 and
     * above, where it exists.
     */
    public long getTimestamp() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? (Instant.now()).toEpochMilli() : System.currentTimeMillis();
    }

    /**
     * Each row is inflated from forumpostlayout with attachToRoot false, as RecyclerView requires,
     * because RecyclerView adds the view itself.
     */
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.forumpostlayout, parent, false);
        return new PostViewHolder(view);
    }


    /**
     * push() makes a new time-ordered unique key under the post's comments, and the Comment is
     * written there. onStart runs before the write begins. The result comes back through onSuccess
     * in both cases: 200 when the write succeeds and 204 when it fails.
     */
    public void postComment(Comment comment, String msgId, PermissionResultListener listener) {
        listener.onStart();
        DatabaseReference ref = this.postsRef.child(msgId).child("comments").push();
        ref.setValue(comment).addOnSuccessListener(new OnSuccessListener<Void>() {
                    public void onSuccess(Void result) {
                        listener.onSuccess(200);
                    }
                }
        ).addOnFailureListener(new OnFailureListener() {
                    public final void onFailure(Exception it) {
                        // The error text is stored before the listener is called, because the
                        // failure dialog reads the static field and not an argument.
                        commenterrorMsg = "" + it;
                        listener.onSuccess(204);
                    }
                }
        );
    }


    /**
     * Returns 0, 1 or 2. Any mismatch between the stored registration and the part of getEmail() before
     * the first '@' (compared ignoring case) shows a login dialog and returns 0. The network check
     * comes before the text check.
     */
    public int precheck(EditText commentInput) {
        (this.user_det).getString("name", "Error");
        String registration = (this.user_det).getString("registration", "Error");
        (this.user_det).getString("device_id", "Error");
        // registration defaults to "Error", so a user with no stored registration fails this match
        // and gets the login dialog. A null currentuser also takes that path.
        if (this.currentuser != null && registration.equalsIgnoreCase((this.currentuser.getEmail().split("@"))[0])) {
            // The network check comes first, so with no network even an empty comment only shows
            // the connection dialog. If the dialog cannot be shown, a toast is used instead.
            if (!NetworkUtils.isConnected(context)) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                    builder.setTitle("No Internet Connection Found").setMessage("Please Check you Network Connection and try again .").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    ).create().show();
                } catch (Exception exception) {
                    Toasty.error(context, "Unable To COmment, No Interent Connection Found.", Toast.LENGTH_SHORT, false).show();
                }
                return 0;
            }
            // TextUtils.isEmpty covers null and "", and a whitespace-only comment is empty too.
            if (commentInput.getText() != null && !TextUtils.isEmpty(commentInput.getText()) && commentInput.getText().toString().length() >= 1) {
                if (commentInput.getText().toString().trim().isEmpty()) return 2;
                return 1;
            }

            return 2;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            // LOGIN starts LoginActivity from the adapter's context. CANCEL only closes the
            // dialog, and precheck still returns 0.
            builder.setTitle("Authentication Error!").setMessage("Please Login Again.").setPositiveButton("LOGIN", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(PostsAdapter.this.context, LoginActivity.class);
                            PostsAdapter.this.context.startActivity(intent);
                        }

                    }
            ).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    }
            ).create().show();
        } catch (Exception exception) {
            exception.toString();
        }

        return 0;
    }

    /**
     * Looks up the row's views once so that binds reuse them. The Handler uses the Looper of the
     * thread that builds the holder. onCreateViewHolder runs on the main thread, so the delayed
     * hiding of the animations also runs there.
     */
    public static final class PostViewHolder extends RecyclerView.ViewHolder {
        TextView username;
        TextView specialName;
        TextView timestamp;
        TextView tags;
        TextView msg;
        TextView likeCount;
        TextView dislikeCount;
        TextView commentCount;
        ImageButton likeImg;
        ImageButton dislikeImg;
        ImageButton commentImg;
        LottieAnimationView likeanimate;
        LottieAnimationView dislikeanimate;
        CircleImageView userimg;
        LinearLayout likeLayout;
        LinearLayout dislikeLayout;
        LinearLayout commentLayout;
        ImageView postoptions;
        ImageView specialImage;
        Handler handler = new Handler();

        public PostViewHolder(View itemView) {
            super(itemView);
            this.username = (TextView) itemView.findViewById(R.id.username);
            this.specialName = (TextView) itemView.findViewById(R.id.specialName);
            this.timestamp = (TextView) itemView.findViewById(R.id.timestamp);
            this.tags = (TextView) itemView.findViewById(R.id.tags);
            this.msg = (TextView) itemView.findViewById(R.id.msg);
            this.likeCount = (TextView) itemView.findViewById(R.id.likeText);
            this.dislikeCount = (TextView) itemView.findViewById(R.id.dislikeText);
            this.commentCount = (TextView) itemView.findViewById(R.id.commentText);
            this.likeImg = (ImageButton) itemView.findViewById(R.id.likeImg);
            this.dislikeImg = (ImageButton) itemView.findViewById(R.id.dislikeImg);
            this.commentImg = (ImageButton) itemView.findViewById(R.id.commentImg);
            this.likeanimate = (LottieAnimationView) itemView.findViewById(R.id.likeanimate);
            this.dislikeanimate = (LottieAnimationView) itemView.findViewById(R.id.dislikeanimate);
            this.userimg = (CircleImageView) itemView.findViewById(R.id.userimg);
            this.likeLayout = (LinearLayout) itemView.findViewById(R.id.likeLayout);
            this.dislikeLayout = (LinearLayout) itemView.findViewById(R.id.dislikeLayout);
            this.commentLayout = (LinearLayout) itemView.findViewById(R.id.commentLayout);
            this.postoptions = (ImageView) itemView.findViewById(R.id.postoptions);
            this.specialImage = (ImageView) itemView.findViewById(R.id.specialImage);
        }
    }
}

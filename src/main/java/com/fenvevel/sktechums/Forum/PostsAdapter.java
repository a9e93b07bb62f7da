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
import java.util.Set;

import toasts.ToastHelper;

public final class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.PostViewHolder> {
    /**
     * This field is static, so it is shared by every adapter; the last comment failure overwrites
     * it.
     */
    static String commenterrorMsg = "";
    Context context;
    FirebaseUser currentuser;
    DatabaseReference postsRef, reportref = FirebaseDatabase.getInstance().getReference("reportedPosts");
    RecyclerView.Adapter commentsApater;
    SharedPreferences user_det;
    long diff, now, receivedtime, diff1, diff2, diff3;
    Set<Map.Entry<String, Object>> entries;
    DialogSheet dialogSheet;
    ArrayList<Post> posts;
    int flag = 0;

    /**
     * action 0 removes the current user's dislike and 1 adds it. Any other value changes nothing
     * but still refreshes the count view.
     */
    public void AddRemoveDislike(PostViewHolder holder, Post msgModel, int action) {
        if (action == 0) {
            String eliminateWarning = msgModel.msg;
            this.postsRef.child(msgModel.msgId).child("dislikes").child(this.currentuser.getUid()).setValue(null);
            // the post's own map follows the stored reactions (no node when none is left), as the
            // counts are rebuilt from it on every bind
            if (msgModel.dislikes != null) msgModel.dislikes.remove(this.currentuser.getUid());
            if (msgModel.dislikes != null && msgModel.dislikes.isEmpty()) msgModel.dislikes = null;
            msgModel.disliked = false;
            (holder.dislikeImg).setBackgroundTintList((this.context.getResources()).getColorStateList(R.color.normalColor));
            msgModel.dislikeCount--;
        } else if (action == 1) {
            (holder.dislikeanimate).setVisibility(0);
            (holder.handler).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    holder.dislikeanimate.setVisibility(8);
                }
            }, 1500L);
            String eliminateWarning = msgModel.msg;
            HashMap<Object, Object> reaction = new HashMap();
            // The stored name is the "name" preference (default "Error"), then ':', then the part
            // of X0() before the first '@'.
            reaction.put("name", (this.user_det).getString("name", "Error") + ':' + ((this.currentuser.getEmail()).split("@"))[0]);
            this.postsRef.child(msgModel.msgId).child("dislikes").child(this.currentuser.getUid()).setValue(reaction);
            if (msgModel.dislikes == null) msgModel.dislikes = new HashMap<>();
            msgModel.dislikes.put(this.currentuser.getUid(), reaction);
            msgModel.disliked = true;
            (holder.dislikeImg).setBackgroundTintList((this.context.getResources()).getColorStateList(R.color.red_btn_bg_color));
            msgModel.dislikeCount++;
        }
        long count = msgModel.dislikeCount;

        // The local count can fall below 1 after a removal. It is clamped back to 0 and the label
        // is hidden.
        if (count >= 1L) {
            (holder.dislikeCount).setVisibility(0);
            (holder.dislikeCount).setText(String.valueOf(msgModel.dislikeCount));
        } else {
            msgModel.dislikeCount = 0;
            (holder.dislikeCount).setVisibility(8);
        }
    }

    /**
     * action 0 removes the current user's like and 1 adds it. Other values only refresh the count
     * view.
     */
    public void AddRemoveLike(PostViewHolder holder, Post msgModel, int action) {
        if (action == 0) {
            String eliminateWarning = msgModel.msg;
            this.postsRef.child(msgModel.msgId).child("likes").child(this.currentuser.getUid()).setValue(null);
            // the post's own map follows the stored reactions (no node when none is left), as the
            // counts are rebuilt from it on every bind
            if (msgModel.likes != null) msgModel.likes.remove(this.currentuser.getUid());
            if (msgModel.likes != null && msgModel.likes.isEmpty()) msgModel.likes = null;
            msgModel.liked = false;
            (holder.likeImg).setBackgroundTintList((this.context.getResources()).getColorStateList(R.color.normalColor));
            msgModel.likeCount--;
        } else if (action == 1) {
            (holder.likeanimate).setVisibility(0);
            (holder.handler).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    holder.likeanimate.setVisibility(8);
                }
            }, 1500L);

            String eliminateWarning = msgModel.msg;
            HashMap<Object, Object> reaction = new HashMap();
            reaction.put("name", (this.user_det).getString("name", "Error") + ':' + ((this.currentuser.getEmail()).split("@"))[0]);
            this.postsRef.child(msgModel.msgId).child("likes").child(this.currentuser.getUid()).setValue(reaction);
            if (msgModel.likes == null) msgModel.likes = new HashMap<>();
            msgModel.likes.put(this.currentuser.getUid(), reaction);
            msgModel.liked = true;
            (holder.likeImg).setBackgroundTintList((this.context.getResources()).getColorStateList(R.color.green_start));
            msgModel.likeCount++;
        }
        long count = msgModel.likeCount;

        // A count below 1 is reset to 0 and hides the label, keeping the local count from going
        // negative.
        if (count >= 1L) {
            (holder.likeCount).setVisibility(0);
            (holder.likeCount).setText(String.valueOf(msgModel.likeCount));
        } else {
            msgModel.likeCount = 0;
            (holder.likeCount).setVisibility(8);
        }

    }

    public void onBindViewHolder(PostViewHolder holder1, int position) {
        Post msgModel = (this.posts).get(position);
        try {
            String imageUrl = msgModel.profileimageUrl;
            // A picture is requested only for URLs longer than 2 characters. Any exception while
            // loading falls back to the default image.
            if (imageUrl != null && imageUrl.length() > 2) {
                Picasso.get().load(msgModel.profileimageUrl).into(holder1.userimg);
            } else {
                // a recycled row drops the last author's picture, and any load still running
                Picasso.get().cancelRequest(holder1.userimg);
                (holder1.userimg).setImageResource(R.drawable.default_userimg);
            }
        } catch (Exception e) {
            String err = e.getMessage();
            (holder1.userimg).setImageResource(R.drawable.default_userimg);
        }

        // Admin status wins over moderator status. The moderator badge also needs
        // specialModeratorText longer than 3 characters.
        if (MainActivity.adminUIDS != null && (MainActivity.adminUIDS).contains(msgModel.uid)) {
            holder1.specialIamge.setVisibility(View.VISIBLE);
            holder1.specialName.setVisibility(View.VISIBLE);
            holder1.specialName.setText(MainActivity.specialAdminText);
        } else if (MainActivity.moderators != null && (MainActivity.moderators).indexOf(msgModel.uid) != -1 && MainActivity.specialModeratorText != null && MainActivity.specialModeratorText.length() > 3) {
            holder1.specialIamge.setVisibility(View.VISIBLE);
            holder1.specialName.setVisibility(View.VISIBLE);
            holder1.specialName.setText(MainActivity.specialModeratorText);
        } else {
            holder1.specialIamge.setVisibility(View.GONE);
            holder1.specialName.setVisibility(View.GONE);
        }
        (holder1.username).setText(msgModel.username);
        // Both times are truncated to whole seconds before the age label is built. For example,
        // 4000 s gives 66 min, then 1 hr, so the label reads "1 hr ago". 90000 s gives 1500 min,
        // then 25 hrs, then "1 day ago". A post time ahead of the local clock gives a negative
        // diff, which lands in the seconds branch.
        now = (ForumPostsFragment.getTimestamp()) / 1000L;
        receivedtime = msgModel.timestamp / 1000L;

        StringBuilder str = new StringBuilder();
        diff = now - receivedtime;
        if (diff < 60L) str.append(diff).append(" sec ago");
        else {
            diff1 = diff / 60L;
            if (diff1 < 60L) str.append(diff1).append(" min ago");
            else {
                diff2 = diff1 / 60L;
                if (diff2 == 1L) str.append(diff2).append(" hr ago");
                else if (diff2 < 24L) str.append(diff2).append(" hrs ago");
                else {
                    diff3 = diff2 / 24L;
                    if (diff3 == 1L) str.append(diff3).append(" day ago");
                    else str.append(diff3).append(" days ago");
                }
            }
        }
        (holder1.timestamp).setText(str.toString());
        // tags must be non-null. Tokens of 2 characters or fewer are dropped, and the rest get an
        // upper-case first letter with the remainder left as typed.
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
        (holder1.tags).setText(finaltags);

        (holder1.postoptions).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showPostOptions(holder1, holder1.getAdapterPosition(), msgModel);
            }
        });

        // A post counts as banned only when ban is longer than 5 characters. The ban option stores
        // currentuser.b1() there.
        if (msgModel.ban != null && msgModel.ban.length() > 5) {
            (holder1.msg).setText("This post has been banned by admin/moderators.");
            (holder1.msg).setAlpha(0.2f);
        } else {
            // Shorter posts get larger text: under 20 characters 18sp, under 80 characters 16sp,
            // otherwise 14sp. Unit 2 is TypedValue.COMPLEX_UNIT_SP.
            if (msgModel.msg.length() < 20) (holder1.msg).setTextSize(2, 18.0f);
            else if (msgModel.msg.length() < 80) (holder1.msg).setTextSize(2, 16.0f);
            else (holder1.msg).setTextSize(2, 14.0f);
            (holder1.msg).setAlpha(1.0f);
            (holder1.msg).setText(msgModel.msg);
        }


        // a recycled row starts without the reaction tints of the post it showed before
        (holder1.likeImg).setBackgroundTintList(null);
        (holder1.dislikeImg).setBackgroundTintList(null);
        (holder1.commentImg).setBackgroundTintList(null);

        // Counts are recomputed from the map sizes on every bind, replacing any local increments
        // made by AddRemoveLike or AddRemoveDislike. Key matching against currentuser.b1() ignores
        // case.
        if (msgModel.likes != null) {
            (holder1.likeCount).setVisibility(0);
            msgModel.likeCount = msgModel.likes.size();
            (holder1.likeCount).setText(String.valueOf(msgModel.likeCount));
            // flag is one shared field reused by the likes, dislikes and comments scans, so it is
            // zeroed before each scan.
            this.flag = 0;

            for (Map.Entry reaction : (entries = (msgModel.likes).entrySet())) {
                if (((String) reaction.getKey()).equalsIgnoreCase((this.currentuser.getUid()))) {
                    msgModel.liked = true;
                    flag = 1;
                    break;
                }
            }
            if (flag == 1) {
                (holder1.likeImg).setBackgroundTintList((this.context.getResources()).getColorStateList(R.color.green_start));
            }
        } else {
            msgModel.likeCount = 0;
            (holder1.likeCount).setVisibility(8);
        }


        if (msgModel.dislikes != null) {
            (holder1.dislikeCount).setVisibility(0);
            msgModel.dislikeCount = msgModel.dislikes.size();

            (holder1.dislikeCount).setText(String.valueOf(msgModel.dislikeCount));
            this.flag = 0;
            for (Map.Entry reaction : (entries = (msgModel.dislikes).entrySet())) {
                if ((((String) reaction.getKey()).equalsIgnoreCase(this.currentuser.getUid()))) {
                    msgModel.disliked = true;
                    flag = 1;
                    break;
                }
            }
            if (flag == 1) {
                (holder1.dislikeImg).setBackgroundTintList((this.context.getResources()).getColorStateList(R.color.red_btn_bg_color));
            }
        } else {
            msgModel.dislikeCount = 0;
            (holder1.dislikeCount).setVisibility(8);
        }


        if (msgModel.comments != null) {
            (holder1.commentCount).setVisibility(0);
            msgModel.commentCount = msgModel.comments.size();
            (holder1.commentCount).setText(String.valueOf(msgModel.commentCount));
            this.flag = 0;
            for (Map.Entry reaction : (entries = (msgModel.comments).entrySet())) {
                if (((String) reaction.getKey()).equalsIgnoreCase(this.currentuser.getUid())) {
                    msgModel.commented = true;
                    flag = 1;
                    break;
                }
            }
            if (flag == 1) {
                (holder1.commentImg).setBackgroundTintList((this.context.getResources()).getColorStateList(R.color.blue_end));
            }
        } else {
            msgModel.commentCount = 0;
            (holder1.commentCount).setVisibility(8);
        }


        // Admin posts have their reaction controls dimmed, and every reaction click handler below
        // refuses them with a toast.
        (holder1.likeLayout).setAlpha(1.0f);
        (holder1.dislikeLayout).setAlpha(1.0f);
        if (MainActivity.adminUIDS != null && (MainActivity.adminUIDS).contains(msgModel.uid)) {
            (holder1.likeLayout).setAlpha(0.2f);
            (holder1.dislikeLayout).setAlpha(0.2f);
        }


        (holder1.likeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (MainActivity.adminUIDS != null && (MainActivity.adminUIDS).contains(msgModel.uid)) {
                    ToastHelper.warning(PostsAdapter.this.context, "Reactions are not allowed on Admin's Post.", Toast.LENGTH_SHORT, false).show();
                } else {
                    // Liking and disliking are mutually exclusive. Adding a like also removes an
                    // existing dislike, while removing a like leaves the dislike state unchanged.
                    // likeImg repeats this handler so both views behave the same.
                    if (msgModel.liked) {
                        PostsAdapter.this.AddRemoveLike(holder1, msgModel, 0);
                    } else {
                        PostsAdapter.this.AddRemoveLike(holder1, msgModel, 1);
                        if (msgModel.disliked) {
                            PostsAdapter.this.AddRemoveDislike(holder1, msgModel, 0);
                        }
                    }
                }
            }
        });

        (holder1.dislikeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (MainActivity.adminUIDS != null && (MainActivity.adminUIDS).contains(msgModel.uid)) {
                    ToastHelper.warning(PostsAdapter.this.context, "Reactions are not allowed on Admin's Post.", Toast.LENGTH_SHORT, false).show();
                } else {
                    // This mirrors the like handler: adding a dislike also removes an existing
                    // like.
                    if (msgModel.disliked) {
                        PostsAdapter.this.AddRemoveDislike(holder1, msgModel, 0);
                    } else {
                        PostsAdapter.this.AddRemoveDislike(holder1, msgModel, 1);
                        if (msgModel.liked) {
                            PostsAdapter.this.AddRemoveLike(holder1, msgModel, 0);
                        }
                    }
                }
            }
        });

        (holder1.commentLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PostsAdapter.this.showComments(holder1, msgModel, 1);
            }
        });


        (holder1.likeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (MainActivity.adminUIDS != null && (MainActivity.adminUIDS).contains(msgModel.uid)) {
                    ToastHelper.warning(PostsAdapter.this.context, "Reactions are not allowed on Admin's Post.", Toast.LENGTH_SHORT, false).show();
                } else {
                    if (msgModel.liked) {
                        PostsAdapter.this.AddRemoveLike(holder1, msgModel, 0);
                    } else {
                        PostsAdapter.this.AddRemoveLike(holder1, msgModel, 1);
                        if (msgModel.disliked) {
                            PostsAdapter.this.AddRemoveDislike(holder1, msgModel, 0);
                        }
                    }
                }
            }
        });

        (holder1.dislikeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (MainActivity.adminUIDS != null && (MainActivity.adminUIDS).contains(msgModel.uid)) {
                    ToastHelper.warning(context, "Reactions are not allowed on Admin's Post.", Toast.LENGTH_SHORT, false).show();
                } else {
                    if (msgModel.disliked) {
                        AddRemoveDislike(holder1, msgModel, 0);
                    } else {
                        AddRemoveDislike(holder1, msgModel, 1);
                        if (msgModel.liked) {
                            AddRemoveLike(holder1, msgModel, 0);
                        }
                    }
                }
            }
        });

        (holder1.commentImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showComments(holder1, msgModel, 1);
            }
        });
    }

    /**
     * Each call inflates and shows a new comments dialog. fetch must be 1 for comments to be
     * loaded into it.
     */
    public void showComments(PostViewHolder holder, Post msgModel, int fetch) {
        View commentsView = ((LayoutInflater) (this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.forumcomments, (ViewGroup) null);
        final BottomDialog.Builder commentsDialog = new BottomDialog.Builder(this.context);
        commentsDialog.setCustomView(commentsView);
        final BottomDialog control = commentsDialog.show();
        ((LinearLayout) commentsView.findViewById(R.id.closebut)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                control.dismiss();

                // Closing the dialog resets ForumPostsFragment.commentOpened to 0.
                ForumPostsFragment.commentOpened = 0;
            }
        });

        final ImageButton postBut = (ImageButton) commentsView.findViewById(R.id.postbut);
        CircleImageView userimg = (CircleImageView) commentsView.findViewById(R.id.commentLayout_userimg);
        final EditText comment = (EditText) commentsView.findViewById(R.id.commentLayout_edittext);
        final LinearLayout lottie = (LinearLayout) commentsView.findViewById(R.id.lottie_loader);
        final LinearLayout nocommentsfound = (LinearLayout) commentsView.findViewById(R.id.nocommnents_found);
        final TextView nocommentstext = (TextView) commentsView.findViewById(R.id.nocommentstext);
        final ShimmerRecyclerView commentRecyclerView = (ShimmerRecyclerView) commentsView.findViewById(R.id.comment_recycler_view);
        commentRecyclerView.showShimmerAdapter();

        ForumPostsFragment.loadImageForTop(userimg);

        comment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View view, int keyCode, KeyEvent event) {
                return false;
            }
        });
        final ArrayList commentList = new ArrayList();
        commentRecyclerView.setLayoutManager((new LinearLayoutManager(this.context)));
        commentRecyclerView.setItemAnimator((RecyclerView.ItemAnimator) (new DefaultItemAnimator()));
        commentRecyclerView.setNestedScrollingEnabled(true);
        final PostsAdapter.PostViewHolder holder1 = holder;
        this.commentsApater = null;
        lottie.setVisibility(View.VISIBLE);
        Query commentsRef = this.postsRef.child(msgModel.msgId).child("comments");
        ChildEventListener commentListner = new ChildEventListener() {
            public void onChildAdded(DataSnapshot map, String previousChildName) {
                map.getKey();
                Objects.toString(map.getValue());
                lottie.setVisibility(View.GONE);
                try {
                    new Comment();
                    // commentid keys msgModel.comments, so a child delivered again under the same
                    // id replaces its map entry instead of raising commentCount.
                    Comment comment = map.getValue(Comment.class);
                    comment.commentid = map.getKey();
                    commentList.add(comment);
                    // A failure while updating the post's own map or count is swallowed here, so
                    // the comment still reaches commentList and the list view.
                    try {
                        if (msgModel.comments == null) msgModel.comments = new HashMap<>();
                        (msgModel.comments).put(comment.commentid, comment);
                        msgModel.commentCount = msgModel.comments.size();
                        if (msgModel.commentCount > 0L) {
                            (holder1.commentCount).setVisibility(0);
                            (holder1.commentCount).setText(String.valueOf(msgModel.commentCount));
                        }
                    } catch (Exception exception) {
                    }
                    // commentsApater is a field shared by every dialog and is reset to null on
                    // each showComments call. The first child to arrive then builds a
                    // CommentAdapter over this dialog's commentList.
                    if (PostsAdapter.this.commentsApater == null) {
                        commentsApater = new CommentAdapter(PostsAdapter.this.context, PostsAdapter.this.currentuser, PostsAdapter.this.postsRef, PostsAdapter.this.user_det, commentList);
                        commentRecyclerView.setAdapter(commentsApater);
                    }
                    if (commentList.size() > 0) {
                        commentsApater.notifyDataSetChanged();
                        commentRecyclerView.scrollToPosition(commentsApater.getItemCount() - 1);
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

            public void onChildChanged(DataSnapshot map, String previousChildName) {
                map.getKey();
                Objects.toString(map.getValue());
            }

            public void onChildRemoved(DataSnapshot map) {
                map.getKey();
                Objects.toString(map.getValue());
            }

            public void onChildMoved(DataSnapshot map, String previousChildName) {
            }

            public void onCancelled(DatabaseError error) {
                lottie.setVisibility(View.GONE);
                String message = error.getMessage();
            }
        };
        // Both calls get the same commentListner and a spec built from the same path and params.
        // Everything between them rebuilds the comment state, so every child that onChildAdded
        // receives afterwards is counted once from an empty list.
        if (fetch == 1) {
            // the comment list and count are reset between the two registrations of the listener
            commentsRef.removeEventListener(commentListner);
            // commentList is filled only by onChildAdded. Without this clear, opening the dialog
            // again would append every existing comment a second time.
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
        postBut.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Toast toast;
                // precheck returns 0 when it has already shown its own dialog, 1 when posting may
                // go ahead, and 2 for an empty box.
                int precheckres = precheck(comment);
                if (precheckres == 2) {
                    toast = ToastHelper.warning(PostsAdapter.this.context, "Please type something !", Toast.LENGTH_SHORT, true);
                } else {
                    if (precheckres != 1) {
                        return;
                    }
                    // The default "null" is 4 characters long, so a missing imageGot preference
                    // fails this check and a toast asks for a profile picture.
                    if ((PostsAdapter.this.user_det).getString("imageGot", "null").length() > 5) {
                        Comment newcomment = new Comment(PostsAdapter.this.currentuser.getUid().trim(), (PostsAdapter.this.user_det).getString("name", "null"), (PostsAdapter.this.user_det).getString("imageGot", "null"), comment.getText().toString(), ((PostsAdapter.this.currentuser.getEmail()).split("@"))[0]);
                        PostsAdapter.this.postComment(newcomment, msgModel.msgId, new PermissionResultListener() {
                            public void onStart() {
                                nocommentsfound.setVisibility(View.GONE);
                                comment.setEnabled(false);
                                postBut.setEnabled(false);
                                lottie.setVisibility(View.VISIBLE);
                            }

                            // A posted comment is not added to commentList here; the list only
                            // grows through commentListner. On success this callback just
                            // re-enables input, clears the text box and scrolls.
                            public void onSuccess(int success) {
                                comment.setEnabled(true);
                                postBut.setEnabled(true);
                                lottie.setVisibility(View.GONE);
                                if (success == 200) {
                                    nocommentsfound.setVisibility(View.GONE);
                                    comment.setText("");
                                    if (commentsApater == null) {
                                        commentsApater = new CommentAdapter(PostsAdapter.this.context, PostsAdapter.this.currentuser, PostsAdapter.this.postsRef, PostsAdapter.this.user_det, commentList);
                                        commentRecyclerView.setAdapter(commentsApater);
                                    }
                                    commentRecyclerView.scrollToPosition(commentsApater.getItemCount() - 1);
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
                    toast = ToastHelper.error(context, "Please upload your profile picture!", Toast.LENGTH_LONG, false);
                }
                toast.show();
            }
        });
    }

    public void showPostOptions(final PostViewHolder holder, final int position, final Post msgModel) {
        final DialogSheet dialogSheet = new DialogSheet(this.context);
        dialogSheet.setView(R.layout.forumpostoptionsdialog);
        View viewOneDots = dialogSheet.getInflatedView();
        LinearLayout hide = (LinearLayout) viewOneDots.findViewById(R.id.hide);
        final LinearLayout ban = (LinearLayout) viewOneDots.findViewById(R.id.ban);
        LinearLayout report = (LinearLayout) viewOneDots.findViewById(R.id.report);
        TextView banmsg = (TextView) viewOneDots.findViewById(R.id.banmsg);
        LottieAnimationView animation_view = (LottieAnimationView) viewOneDots.findViewById(R.id.animation_view);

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
        // The ban option is shown to admins (adminUIDS contains currentuser.b1()) and to
        // moderators, and hidden for everyone else. Admins and moderators get the same toggle.
        if (MainActivity.adminUIDS == null || !(MainActivity.adminUIDS).contains(PostsAdapter.this.currentuser.getUid())) {
            if (MainActivity.moderators != null && (PostsAdapter.this.currentuser != null && (MainActivity.moderators).indexOf(PostsAdapter.this.currentuser.getUid()) != -1)) {
                ban.setVisibility(View.VISIBLE);
                if (msgModel.ban != null && msgModel.ban.length() > 5) banmsg.setText("Unban User's Msg");
                ban.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        dialogSheet.dismiss();

                        // The toggle uses the same rule as onBindViewHolder: a ban longer than 5
                        // characters means banned, so this branch unbans.
                        if (msgModel.ban != null && msgModel.ban.length() > 5) {
                            (ToastHelper.success(PostsAdapter.this.context, "User's msg will be unbanned soon!", Toast.LENGTH_SHORT, false)).show();
                            ((PostsAdapter.this.postsRef).child(msgModel.msgId).child("ban")).setValue(null);
                            msgModel.ban = null;
                        } else {
                            (ToastHelper.success(PostsAdapter.this.context, "User's msg will be banned soon!", Toast.LENGTH_SHORT, false)).show();
                            ((PostsAdapter.this.postsRef).child(msgModel.msgId).child("ban")).setValue(PostsAdapter.this.currentuser.getUid());
                            msgModel.ban = PostsAdapter.this.currentuser.getUid();
                        }
                        // Rebinding the row applies the banned text or restores the message.
                        PostsAdapter.this.notifyItemChanged(position);
                    }
                });
            } else {
                ban.setVisibility(View.GONE);
            }
        } else {
            ban.setVisibility(View.VISIBLE);

            if (msgModel.ban != null && msgModel.ban.length() > 5) banmsg.setText("Unban User's Msg");

            ban.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    dialogSheet.dismiss();
                    if (msgModel.ban != null && msgModel.ban.length() > 5) {
                        (ToastHelper.success(PostsAdapter.this.context, "User's msg will be unbanned soon!", Toast.LENGTH_SHORT, false)).show();
                        ((PostsAdapter.this.postsRef).child(msgModel.msgId).child("ban")).setValue(null);
                        msgModel.ban = null;
                    } else {
                        (ToastHelper.success(PostsAdapter.this.context, "User's msg will be banned soon!", Toast.LENGTH_SHORT, false)).show();
                        ((PostsAdapter.this.postsRef).child(msgModel.msgId).child("ban")).setValue(PostsAdapter.this.currentuser.getUid());
                        msgModel.ban = PostsAdapter.this.currentuser.getUid();
                    }
                    PostsAdapter.this.notifyItemChanged(position);
                }
            });

        }

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialogSheet.dismiss();
                ToastHelper.success(context, "Thank you for helping us to make YUMS Social a safe place!", Toast.LENGTH_SHORT, false).show();
                (PostsAdapter.this.reportref).child((PostsAdapter.this.currentuser.getEmail()).split("@")[0]).child(msgModel.msgId).setValue(PostsAdapter.this.getTimestamp());
            }
        });
        dialogSheet.setCancelable(true);
        dialogSheet.show();
    }

    /**
     * The adapter keeps the caller's list reference, so hiding a post changes that list too.
     */
    public PostsAdapter(Context context, FirebaseUser currentuser, DatabaseReference postsRef, SharedPreferences user_det, DialogSheet dialogSheet, ArrayList<Post> al) {
        this.context = context;
        this.currentuser = currentuser;
        this.postsRef = postsRef;
        this.user_det = user_det;
        this.dialogSheet = dialogSheet;
        this.posts = al;
    }

    public int getItemCount() {
        // A null list is treated as empty.
        return (this.posts == null) ? 0 : this.posts.size();
    }

    public long getTimestamp() {
        // Both branches give epoch milliseconds. java.time.Instant is only available from API 26.
        return (Build.VERSION.SDK_INT >= 26) ? (Instant.now()).toEpochMilli() : System.currentTimeMillis();
    }

    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.forumpostlayout, parent, false);
        return new PostViewHolder(view);
    }


    /**
     * Reports through listener: onStart first, then onSuccess(200) when the write succeeds, or
     * onSuccess(204) when it fails.
     */
    public void postComment(Comment comment, String msgId, PermissionResultListener listener) {
        listener.onStart();
        DatabaseReference ref = this.postsRef.child(msgId).child("comments").push();
        ref.getKey();
        ref.setValue(comment).addOnSuccessListener((OnSuccessListener) (new OnSuccessListener() {
                    public void onSuccess(Object result) {
                        listener.onSuccess(200);
                    }
                }
        )).addOnFailureListener((OnFailureListener) (new OnFailureListener() {
                    public final void onFailure(Exception it) {
                        Objects.toString(it);
                        // The failure text is kept in the static field before signalling 204,
                        // because the caller's dialog reads it from there.
                        commenterrorMsg = "" + it;
                        listener.onSuccess(204);
                    }
                }
        ));
    }


    /**
     * Returns 0, 1 or 2. Any mismatch between the stored registration and the part of X0() before
     * the first '@' (compared ignoring case) shows a login dialog and returns 0. The network check
     * comes before the text check.
     */
    public int precheck(EditText comment) {
        (this.user_det).getString("name", "Error");
        String registration = (this.user_det).getString("registration", "Error");
        (this.user_det).getString("device_id", "Error");
        if (this.currentuser != null && registration.equalsIgnoreCase((this.currentuser.getEmail().split("@"))[0])) {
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
                    // If the dialog cannot be built or shown, a toast is used instead, and 0 is
                    // still returned.
                    ToastHelper.error(context, "Unable To COmment, No Interent Connection Found.", Toast.LENGTH_SHORT, false).show();
                }
                return 0;
            }
            // TextUtils.isEmpty covers null and "", and a whitespace-only comment is empty too.
            if (comment.getText() != null && !TextUtils.isEmpty(comment.getText()) && comment.getText().toString().length() >= 1) {
                if (comment.getText().toString().trim().isEmpty()) return 2;
                return 1;
            }

            return 2;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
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
        ImageView specialIamge;
        /**
         * Handler() binds to the looper of the thread that builds the holder. That looper runs the
         * 1500 ms animation-hide callbacks.
         */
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
            this.specialIamge = (ImageView) itemView.findViewById(R.id.specialImage);
        }
    }
}

package com.fenvevel.sktechums.Forum;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvevel.sktechums.MainActivity;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.squareup.picasso.Picasso;
import com.fenvevel.sktechums.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Binds Comment items to forumcommentlayout rows. The list is held by reference, so a caller that
 * changes it must notify the adapter.
 */
public final class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    Context context;

    // firebase user info
    DatabaseReference postsRef;
    FirebaseUser currentuser;

    //comments array
    ArrayList<Comment> comments;

    // to make timestamp
    long now, receivedtime;

    // time diff
    long ageSec, ageMin, ageHours, ageDays;

    public CommentAdapter(Context context, FirebaseUser currentuser, DatabaseReference postsRef, SharedPreferences user_det, ArrayList<Comment> comments) {
        this.context = context;
        this.currentuser = currentuser;
        this.postsRef = postsRef;
        this.user_det = user_det;
        this.comments = comments;


    }

    SharedPreferences user_det;


    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewTypes) {

        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.forumcommentlayout, parent, false);
        return new CommentViewHolder(itemview);

    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {

        Comment comment = comments.get(position);



        try {
            // An absent URL, or one of two characters or fewer, skips loading. The default image
            // is set then, and when loading throws.
            if (comment.profileImageUrl != null && comment.profileImageUrl.length() > 2) {
                Picasso p = Picasso.get();
                p.load(comment.profileImageUrl)
                        .into(holder.userimg);
            } else {
                // a recycled row drops the last commenter's picture, and any load still running
                Picasso.get().cancelRequest(holder.userimg);
                holder.userimg.setImageResource(R.drawable.default_userimg);
            }
        }
        catch (Exception e) {

            holder.userimg.setImageResource(R.drawable.default_userimg);
        }

        holder.username.setText(comment.username);
        holder.msg.setText(comment.msg);


        // Both values are cut to whole seconds, so ageSec is in seconds.
        now = ForumPostsFragment.getTimestamp()  / 1000;
        receivedtime = comment.timestamp / 1000;

        ageSec = now - receivedtime;
        String time;

        // Each larger unit is computed only when the smaller one fails its check. Example: 90,000
        // s gives 1,500 min, then 25 hr, then "1 day ago". A timestamp ahead of the local clock
        // gives a negative ageSec and shows as negative seconds.
        if (ageSec < 60)
            time = ageSec + " sec ago";
        else if ((ageMin = ageSec / 60) < 60)
            time = ageMin + " min ago";
        else if ((ageHours = ageMin / 60) == 1)
            time = ageHours + " hr ago";
        else if  (ageHours < 24)
            time = ageHours + " hrs ago";
        else if ((ageDays = ageHours / 24) == 1)
            time = ageDays + " day ago";
        else
            time = ageDays + " days ago";

        // The admin marker is added only when both the uid and the admin list are present.
        if (comment.uid != null
                && MainActivity.adminUIDS != null && (MainActivity.adminUIDS.contains(comment.uid))) {
            time += " " + MainActivity.specialAdminText;
        }
        holder.time.setText(time);

    }

    /**
     * Caches the row's view lookups so binding does not repeat findViewById.
     */
    public static final class CommentViewHolder extends RecyclerView.ViewHolder {

        CircleImageView userimg;
        TextView username, time, msg;


        public CommentViewHolder(View itemView) {

            super(itemView);
            userimg = itemView.findViewById(R.id.userimg);
            username = itemView.findViewById(R.id.username);
            time = itemView.findViewById(R.id.time);
            msg = itemView.findViewById(R.id.msg);

        }
    }

}

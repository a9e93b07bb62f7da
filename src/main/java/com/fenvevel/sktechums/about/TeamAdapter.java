/*
 * Shows the team list in a RecyclerView, one row per TeamMember, with the comma-joined member
 * names and the description. The adapter keeps the caller's list rather than a copy, so a caller
 * that changes the list must notify the adapter. Rows are inflated from activity_about_recycler,
 * and each holder looks up its two text views once.
 */
package com.fenvevel.sktechums.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvevel.sktechums.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public final class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.TeamViewHolder> {

    Context context;

ArrayList<TeamMember> teamMembers;
    public TeamAdapter(Context context, ArrayList<TeamMember> teamMembers)
    {
        this.context=context; this.teamMembers=teamMembers;
    }
    @Override
    public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still applies the row's layout parameters.
        View v=LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.activity_about_recycler,parent,false);
        return new TeamViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TeamViewHolder holder, int position) {
      // Position must be in range of the list, which getItemCount reports.
      TeamMember member=teamMembers.get(position);
      holder.users.setText(member.users);
       holder.description.setText(member.description);

    }

    @Override
    public int getItemCount() {
        return teamMembers.size();
    }

    public static final class TeamViewHolder extends RecyclerView.ViewHolder {

        TextView users,description;

        ImageView linkedin;
        CircleImageView profileimg;
        LinearLayout sociallinks;
        public TeamViewHolder(View itemView) {
            super(itemView);

            users=(TextView) itemView.findViewById(R.id.users);
            description=(TextView)itemView.findViewById(R.id.description);
        }
    }
}

/*
 * Binds each ExamEntry in the given list to one row of the activity_examschedule_recycler layout.
 * ViewHolder looks up the nine TextViews once per inflated row, and onBindViewHolder fills them by
 * position, showing the detainee and defaulter notes only when they hold enough text.
 */
package com.fenvevel.sktechums.ExamSchedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvevel.sktechums.R;

import java.util.ArrayList;

public final class ExamScheduleAdapter extends RecyclerView.Adapter<ExamScheduleAdapter.ViewHolder> {
    /**
     * Kept by reference, so later changes to the list reach the screen only after the adapter is
     * notified.
     */
    ArrayList<ExamEntry> examItems;
    Context context;
    public ExamScheduleAdapter(Context c, ArrayList<ExamEntry> list){
        context=c;
        examItems=list;
    }
    @Override
    public int getItemCount() {
        return examItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExamEntry entry=examItems.get(position);
        holder.code.setText(entry.coursecode);
        holder.date.setText(entry.date);
        holder.name.setText(entry.coursename);
        holder.type.setText(entry.type);
        holder.rtime.setText(""+entry.rtime);
        holder.time.setText(""+entry.time);
        holder.room.setText(entry.room);
        // Both notes are hidden first because rows are recycled; without this, a row that once
        // showed a note would keep showing it for an entry that has none.
        holder.detainee.setVisibility(View.GONE);
        holder.defaulter.setVisibility(View.GONE);
        // The text must be longer than three characters to show, so a value like Yes (3
        // characters) stays hidden while any longer note appears.
        if(entry.detainee!=null&&entry.detainee.length()>3) {
            holder.detainee.setVisibility(View.VISIBLE);
            holder.detainee.setText(entry.detainee);
        }
        if(entry.defaulter!=null&&entry.defaulter.length()>3) {
            holder.defaulter.setVisibility(View.VISIBLE);
            holder.defaulter.setText(entry.defaulter);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the row itself while the
        // parent's layout params still apply.
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_examschedule_recycler, parent, false);
        return new ViewHolder(v);
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        TextView code;
        TextView name;
        TextView date;
        TextView type;
        TextView rtime;
        TextView time;
        TextView room;
        TextView detainee;
        TextView defaulter;
        public ViewHolder(View itemView) {
            super(itemView);
            code=itemView.findViewById(R.id.examcode);
            name=itemView.findViewById(R.id.examname);
            room=itemView.findViewById(R.id.examroom);
            rtime=itemView.findViewById(R.id.examrtime);
            time=itemView.findViewById(R.id.examtime);
            type=itemView.findViewById(R.id.examtype);
            date=itemView.findViewById(R.id.examdate);
            detainee=itemView.findViewById(R.id.detainee);
            defaulter=itemView.findViewById(R.id.defaulter);
        }
    }
}

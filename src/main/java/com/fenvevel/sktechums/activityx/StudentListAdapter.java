/*
 * Shows a list of student records in a RecyclerView, one card per StudentRecord, and lets the user
 * mark records through a flag stored on each record. Each bind fills the card's text views, sets a
 * radio icon from the flag, makes a tap on the icon toggle that one flag, and makes a tap on the
 * card copy the student's fcm string to the clipboard. A select-all ImageView, passed in by the
 * caller, is shown once any row binds. It flips every flag at once based on the parity of a tap
 * counter, then redraws all rows.
 */
package com.fenvevel.sktechums.activityx;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvevel.sktechums.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public final class StudentListAdapter extends RecyclerView.Adapter<StudentListAdapter.StudentViewHolder> {

    /**
     * The caller's list itself is held, not a copy, so flag changes made here are visible to the
     * caller.
     */
    ArrayList<StudentRecord> students;
    Context context;
    ImageView selectall;
    /**
     * Tap counter whose parity picks the next select-all action; it starts at the value given to
     * the constructor and only the select-all listener changes it.
     */
    int selectAllTaps;

    public StudentListAdapter(Context context,ArrayList<StudentRecord> students,ImageView selectall,int selectAllTaps){
        this.selectAllTaps = selectAllTaps;
        this.context = context;
        this.students = students;
        this.selectall = selectall;
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    @Override
    public void onBindViewHolder(final StudentViewHolder holder, final int position) {
        // Binding any row means the list is not empty, so the select-all control is made visible
        // here.
        selectall.setVisibility(View.VISIBLE);
        final StudentRecord student = students.get(position);
        holder.name.setText(student.name);
        holder.reg.setText(student.reg);
        holder.cgpa.setText(student.cgpa);
        holder.date.setText(student.date.toString());
        holder.section.setText(student.section);
        holder.fcm.setText(student.fcm);
        holder.dob.setText(student.dob);
        // A null or empty response leaves the resp view's text as it is.
        if(student.response!=null&&!student.response.isEmpty())
            holder.resp.setText(student.response);
        // Only flag values 0 and 1 change the icon: 1 means selected, 0 unselected.
        if(student.flag == 1)
            holder.img.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
        else if(student.flag == 0)
            holder.img.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);

        // The toggle writes to the StudentRecord, not to the holder, so the choice survives
        // scrolling and rebinding of this row.
        holder.imgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(student.flag == 0){
                    student.flag = 1;
                    holder.img.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
                }
                else if(student.flag == 1){
                    student.flag = 0;
                    holder.img.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
            }
        });
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // The fcm text goes on the clipboard under the label "fcm" even when it is
                    // empty; only the toast differs. If any step throws, the catch below drops the
                    // error and no toast appears.
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("fcm",student.fcm);
                    clipboard.setPrimaryClip(clip);
                    Toast toast;
                    if(student.fcm.length()>0)
                        toast = Toasty.info(context,"Copied FCM For : "+student.reg,Toast.LENGTH_SHORT,false);
                    else
                        toast = Toasty.error(context,"FCM Empty",Toast.LENGTH_SHORT,false);

                    toast.show();
                }
                catch (Exception e){
                }
            }
        });
        // This listener is set again on every bind. Every copy reads the same selectAllTaps field, so it
        // makes no difference which row set it last.
        selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggles between selecting and clearing every item
                if(selectAllTaps % 2 == 0) {
                    for(int i=0;i<students.size();i++)
                        students.get(i).flag = 1;
                    selectall.setImageResource(R.drawable.ic_radio_button_checked_white_24dp);
                }
                else if(selectAllTaps%2 == 1){
                    for(int i=0;i<students.size();i++)
                        students.get(i).flag = 0;
                    selectall.setImageResource(R.drawable.ic_radio_button_unchecked_white_24dp);
                }
                else return;
                // Incrementing selectAllTaps flips the parity so the next tap does the opposite.
                // notifyDataSetChanged rebinds the visible rows so their icons match the new
                // flags.
                selectAllTaps++;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's size parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_xcard,parent,false);
        return new StudentViewHolder(view);
    }


    /**
     * Looks up each row's views once, when the row is inflated, so onBindViewHolder can set them
     * without searching the view tree on every bind.
     */
    public final static class StudentViewHolder extends RecyclerView.ViewHolder{
        LinearLayout imgLayout;
        ImageView img;
        RelativeLayout card;
        TextView name,reg,section,date,cgpa,fcm,dob,resp;

        public StudentViewHolder(View view){
            super(view);
            imgLayout = view.findViewById(R.id.imglayout);
            img = view.findViewById(R.id.img);
            card = view.findViewById(R.id.xcardview);
            name = view.findViewById(R.id.name);
            reg = view.findViewById(R.id.reg);
            section = view.findViewById(R.id.section);
            date = view.findViewById(R.id.date);
            cgpa = view.findViewById(R.id.cgpa);
            fcm = view.findViewById(R.id.fcm);
            dob = view.findViewById(R.id.dob);
            resp = view.findViewById(R.id.resp);

        }
    }
}

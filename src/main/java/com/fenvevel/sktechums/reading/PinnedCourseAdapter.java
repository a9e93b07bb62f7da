/*
 * Shows the courses the user pinned as cards, each with an UNPIN button. An unpin deletes the
 * course from the local pinnedsub table and, when that reports success, from the shared list. A
 * card tap replaces the fragment in fragment_container with a CourseFilesFragment for that course
 * and puts the transaction on the back stack, so Back returns here. The course list is held in a
 * static field, and pinnedText2, owned by the host fragment, is toggled to reflect whether any
 * pinned course is left.
 */
package com.fenvevel.sktechums.reading;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.timetable.TimeTableDatabase;

import java.util.ArrayList;

import es.dmoral.toasty.Toasty;

/**
 * Adapter for pinned courses. It is given ReadingFragment.pinnedCourses, so the removal done on unpin also
 * shrinks this list.
 */
public final class PinnedCourseAdapter extends RecyclerView.Adapter<PinnedCourseAdapter.PinnedCourseViewHolder> {
    public Context context;
    /**
     * Static, so each new adapter replaces the list seen by every instance; both getItemCount and
     * binding read this field.
     */
    public static ArrayList<ReadingCourse> data;
    /**
     * Label owned by the host screen, shown when nothing is pinned.
     */
    TextView pinnedText2;


    public PinnedCourseAdapter(Context context, ArrayList<ReadingCourse> data, TextView pinnedText2) {
        this.context = context;
        PinnedCourseAdapter.data = data;
        this.pinnedText2=pinnedText2;

    }

    @Override
    public PinnedCourseAdapter.PinnedCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.activity_reading_course_card, parent, false);
        return new PinnedCourseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PinnedCourseAdapter.PinnedCourseViewHolder holder, final int position) {


        // Every bind hides pinnedText2; the unpin handler shows it again once the list is empty.
        if(data.size()>=0){
            pinnedText2.setVisibility(View.GONE);
        }
        final ReadingCourse course = data.get(position);
        holder.pinbutton.setText("UNPIN");
        // Each pinned card gets the UNPIN label and the credit_used_by_user background.
        holder.mainlayout.setBackgroundColor(context.getResources().getColor(R.color.credit_used_by_user));

        holder.coursename.setText(course.coursename);
        holder.coursecode.setText(course.coursecode);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = (FragmentActivity)v.getContext();
                // The bundle carries the position this row had when bound, plus fetched and
                // filedata; a course read from pinnedsub has fetched false and the empty
                // CourseData from its default constructor.
                Bundle bundle=new Bundle();
                bundle.putString("title",course.coursecode);
                bundle.putInt("position",position);
                bundle.putBoolean("fetched",course.fetched);
                bundle.putSerializable("filedata", course.filedata);

                Fragment myFragment =new CourseFilesFragment();
                myFragment.setArguments(bundle);

                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, myFragment);
                // addToBackStack lets Back undo the replace and bring the pinned list back.
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });

        holder.pinbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new database handle is opened on each tap and closed in finally, whatever the
                // outcome.
                TimeTableDatabase db=new TimeTableDatabase(context);
                db.open();

                try{
                    Toast toast;
                    // Escape quotes so the code cannot break out of the SQL literal
                    String code = course.coursecode == null ? null : course.coursecode.replace("'", "''");
                    // Rows are matched by code only, so one statement deletes every pinnedsub row
                    // with that code.
                    int result=db.execQuery("delete from pinnedsub where code='"+code+"';");
                    // Only a result of exactly 1 counts as success; any other value leaves the
                    // list untouched and shows a warning.
                    if( result== 1 ){

                        ReadingFragment.pinnedCourses.remove(course);
                        toast=Toasty.success(context,"Unpinned !", Toast.LENGTH_SHORT,false);
                    } else {
                        toast=Toasty.warning(context,"Failed To Unpin :(", Toast.LENGTH_SHORT,false);
                    }
                    toast.show();

                    // This check runs after either outcome, so the label also appears if the list
                    // was already empty.
                    if(ReadingFragment.pinnedCourses.size()==0){
                        pinnedText2.setVisibility(View.VISIBLE);
                    }

                    // Rebinds every row from the shared list, which also refreshes the positions
                    // that the click handlers captured.
                    notifyDataSetChanged();

                }catch(Exception e){
                }
                finally {
                    // Errors while closing are ignored so they do not escape the click handler.
                    try{ db.close(); }catch(Exception ex){}

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public final class PinnedCourseViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout card;
        LinearLayout mainlayout;
        TextView coursename, coursecode;
        Button pinbutton;

        public PinnedCourseViewHolder(View itemview) {


            super(itemview);

            mainlayout = itemview.findViewById(R.id.mainLayout);
            card = itemview.findViewById(R.id.reading_card);
            coursecode = itemview.findViewById(R.id.reading_card_coursecode);
            coursename = itemview.findViewById(R.id.reading_card_coursename);
            pinbutton = itemview.findViewById(R.id.pinbutton);
        }
    }
}

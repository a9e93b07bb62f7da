/*
 * Shows the reading courses as cards bound from a static list, each card with two actions. Tapping
 * a card swaps CourseFilesFragment into fragment_container and hands it the course code, row
 * position, fetched flag and cached file data as arguments. Tapping the pin button writes the
 * course to TimeTableDatabase and, unless the insert returns 0, appends it to
 * ReadingFragment.pinnedCourses and refreshes ReadingFragment.pinnedAdapter. A caller's empty-list
 * text view is shown or hidden as rows bind.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.timetable.TimeTableDatabase;

import java.util.ArrayList;

import es.dmoral.toasty.Toasty;

public final class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {
    public Context context;
    /**
     * Static, so every adapter instance reads the same list, and constructing a new adapter
     * replaces it for all of them.
     */
    public static ArrayList<ReadingCourse> data;
    /**
     * Empty-list text owned by the caller's layout.
     */
    TextView availabletext2;
    public CourseAdapter(Context context, ArrayList<ReadingCourse> data,TextView emptyText) {
        this.context = context;
        CourseAdapter.data = data;
        availabletext2 = emptyText;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, final int position) {
        if(data.size()==0){
            availabletext2.setVisibility(View.VISIBLE);
        }else {
            availabletext2.setVisibility(View.GONE);
        }
        // Both click listeners below capture position and course, so each bind of a recycled
        // holder replaces them with listeners for the new row.
        final ReadingCourse course = data.get(position);
        holder.coursename.setText(course.coursename);
        holder.coursecode.setText(course.coursecode);
        holder.card.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                // The cast requires the card's context to be an AppCompatActivity, or a
                // ClassCastException is thrown.
                AppCompatActivity activity = (AppCompatActivity) view.getContext();

                Bundle bundle = new Bundle();
                // These keys and types match what CourseFilesFragment.onCreateView reads: "title"
                // as the course code, "position" as an int, "fetched" as a boolean and "filedata"
                // cast to CourseData.
                bundle.putString("title",course.coursecode);
                bundle.putInt("position",position);
                bundle.putBoolean("fetched",course.fetched);
                bundle.putSerializable("filedata",course.filedata);
                Fragment fragment = new CourseFilesFragment();
                fragment.setArguments(bundle);
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.fragment_container, fragment);
                // Putting the transaction on the back stack lets Back return to the course list
                // instead of leaving the activity.
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });
        holder.pinbutton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast;

                // A new database handle is opened for each tap and closed in the finally block, so
                // it is released even when the insert throws.
                TimeTableDatabase db = new TimeTableDatabase(context);
                db.open();
                try {
                    db.createPinnedSub(1);
                    // A result of 0 is treated as already pinned. Any other value adds the course
                    // to ReadingFragment.pinnedCourses and refreshes pinnedAdapter.
                    if(db.insertPinnedsub(course.coursecode,course.coursename,course.note,course.location)==0){
                        toast = Toasty.info(context, "Already Pinned", Toast.LENGTH_SHORT,false);
                    }else {
                        ReadingFragment.pinnedCourses.add(course);
                        ReadingFragment.pinnedAdapter.notifyDataSetChanged();
                        toast = Toasty.success(context, "Successfully Pinned !", Toast.LENGTH_SHORT,false);
                    }
                    toast.show();
                } catch (Exception ex) {
                } finally {
                    try {
                        db.close();
                    } catch (Exception ex) {
                        // do nothing
                    }
                }
            }
        }));
    }

    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the card's layout params apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_reading_course_card, parent, false);
        return new CourseViewHolder(view);
    }

    /**
     * Looks up the card's views once per holder, so binding only sets text and listeners.
     */
    public final class CourseViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout card;
        TextView coursecode;
        TextView coursename;
        LinearLayout mainlayout;
        Button pinbutton;
        public CourseViewHolder(View item) {
            super(item);
            mainlayout = (LinearLayout) item.findViewById(R.id.mainLayout);
            card = (RelativeLayout) item.findViewById(R.id.reading_card);
            coursecode = (TextView) item.findViewById(R.id.reading_card_coursecode);
            coursename = (TextView) item.findViewById(R.id.reading_card_coursename);
            pinbutton = (Button) item.findViewById(R.id.pinbutton);
        }
    }
}

/*
 * Shows one term's courses as cards and lets the user pick an expected grade for each, turning the
 * picks into a predicted TGPA and CGPA. Tapping a card opens a grade list, and the choice is
 * written into that course's model. calculate() then weighs every course in the list by credits
 * through getGradePoints(), and the rounded TGPA goes into this term's label. The CGPA is the mean
 * of all labels in gradePredictor's static pred_tgpa set; it is written to every label in
 * pred_cgpa and saved under predicted_cgpa in the user_det preferences.
 */
package com.fenvevel.sktechums.gradePredictor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvevel.sktechums.R;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class GradeAdapter extends RecyclerView.Adapter<GradeAdapter.GradeViewHolder>{
    /**
     * Course rows of one term; the grade dialog changes pred_grade on these objects in place, so
     * the list itself holds the current prediction.
     */
    ArrayList<CourseModel> gradeModels;
    public Context context;
    /**
     * Labels outside the list: predicted_tgpa shows this term's result, predicted_cgpa the
     * combined one.
     */
    TextView predicted_tgpa,predicted_cgpa;
    String actual_tgpa,actual_cgpa;
    SharedPreferences user_det;
    ArrayList<String> sems;

    /**
     * Credit-weighted mean of grade points: for A (8) with 4 credits and B+ (7) with 2, sum is
     * 32+14=46 and credits are 6, giving 7.666…. Any exception thrown while summing shows an error
     * toast and returns -1, the value the caller checks for.
     */
    public double calculate(ArrayList<CourseModel> gradeModels) {
        double sum = 0;
        double tgpa = 0;
        double credit_sum = 0;
        try {
            for (int i = 0; i < gradeModels.size(); i++) {
                sum += (getGradePoints(gradeModels.get(i).pred_grade) * gradeModels.get(i).credits);
                credit_sum += gradeModels.get(i).credits;
            }
            tgpa = sum / credit_sum;
        }catch(Exception e){
            Toasty.error( context,"Error while calculating TGPA",Toast.LENGTH_SHORT,true).show();
            tgpa=-1;
        }
        return tgpa;
    }

    public GradeAdapter(Context context, ArrayList<CourseModel> gradeModels, ArrayList<String> sems, String actual_tgpa, String actual_cgpa, TextView predicted_tgpa, TextView predicted_cgpa) {
        this.context = context;
        this.gradeModels = gradeModels;
        this.sems = sems;
        this.predicted_tgpa = predicted_tgpa;
        this.predicted_cgpa = predicted_cgpa;
        this.actual_tgpa = actual_tgpa;
        this.actual_cgpa = actual_cgpa;
        // Same preferences file that the activity and GradeSync use; this class writes only the
        // predicted_cgpa key.
        user_det=context.getSharedPreferences("user_det", Context.MODE_PRIVATE);
    }

    /**
     * Maps a grade to points after trimming and ignoring case: O 10, A+ 9, A 8, B+ 7, B 6, C 5, D
     * 4; anything else, including the dialog's "E / F / G / I" entry, gives 0.
     */
    public int getGradePoints(String grade) {

        if(grade!=null) {
            grade = grade.trim();
        }
        return grade.equalsIgnoreCase("O") ?10 : grade.equalsIgnoreCase("A+") ? 9
                :grade.equalsIgnoreCase("A")? 8
                :grade.equalsIgnoreCase("B+")?7
                :grade.equalsIgnoreCase("B")?6
                :grade.equalsIgnoreCase("C")?5
                :grade.equalsIgnoreCase("D")?4
                : 0;
    }

    @Override
    public int getItemCount() {
        return gradeModels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final GradeViewHolder holder, final int position) {
        // The click handler below captures this final position, so the dialog edits the course
        // this card was last bound to.
        CourseModel gm = gradeModels.get(position);
        holder.courseName.setText(gm.courseName);
        holder.courseCode.setText(gm.courseCode);
        // actual shows the grade from the synced result; chosen starts as whatever pred_grade
        // holds and then shows the user's pick.
        holder.actual.setText(gm.cur_grade);
        holder.chosen.setText(gm.pred_grade);
        holder.courseCredit.setText(""+gm.credits);
        holder.grade_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Array which stores all the grades
                final CharSequence[] items={"O","A+","A","B+","B","C","D","E / F / G / I"};
                AlertDialog.Builder gradebuilder= new AlertDialog.Builder(context);
                //Setting Title of the alertdialog
                gradebuilder.setTitle("Select Your Expected Grade for "+ gradeModels.get(position).courseCode+" :")
                        .setCancelable(true);
                //Setting the items for the grade
                gradebuilder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        //Set the chosen Grade
                        holder.chosen.setText(items[which].toString());
                        // The accent colour marks values the user has changed.
                        holder.chosen.setTextColor(context.getResources().getColor(R.color.colorAccent));
                        gradeModels.get(position).pred_grade=items[which].toString();
                        //Calculate the new tgpa
                        double tgpa = calculate(gradeModels);
                        if(tgpa!=-1) {
                            // Rounds to at most two decimals with US symbols, so the text uses '.'
                            // and parses back; 7.666… becomes 7.67.
                            NumberFormat formatter = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                             tgpa = Double.parseDouble(formatter.format(tgpa));
                            double cgpa = 0;
                            double sum = 0;
                            predicted_tgpa.setText("" + tgpa);
                            predicted_tgpa.setTextColor(context.getResources().getColor(R.color.colorAccent));
                            try {
                                // Each term label counts once. A text that does not parse adds
                                // nothing to the sum, but the divisor below is still the set's
                                // size. With labels 8.0 and 7.5 the sum is 15.5 and the CGPA is
                                // 7.75.
                                for (TextView tv : gradePredictor.pred_tgpa) {
                                    try {
                                        sum += Double.parseDouble(tv.getText().toString());
                                    } catch (Exception e2) {
                                    }
                                }
                            } catch (Exception e) {
                            }
                            try {
                                cgpa = Double.parseDouble(formatter.format(sum / gradePredictor.pred_tgpa.size()));
                            }catch(Exception e){
                                // A failed parse of the averaged value shows a toast and leaves
                                // the CGPA at 0.
                                Toasty.error( context,"Error while calculating CGPA",Toast.LENGTH_SHORT,true).show();
                                cgpa=0;
                            }
                            predicted_cgpa.setText("" + cgpa);
                            predicted_cgpa.setTextColor(context.getResources().getColor(R.color.colorAccent));
                            // The activity removes this key each time it is created, so it only
                            // holds a prediction made on the current screen.
                            user_det.edit().putString("predicted_cgpa",""+cgpa).apply();
                            try {
                                // Every page's CGPA label gets the same value, so all terms show
                                // one shared prediction.
                                for (TextView tv : gradePredictor.pred_cgpa) {
                                    try {
                                        tv.setText("" + cgpa);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        tv.setTextColor(context.getResources().getColor(R.color.colorAccent));
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                    }
                });
                gradebuilder.show();
            }
        });

    }

    @NonNull
    @Override
    public GradeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.grade_card_layout,parent,false);
        return new GradeViewHolder(view);
    }

    /**
     * Looks up the card's views once per inflated item, so binding does not have to find them
     * again.
     */
    public static final class GradeViewHolder extends RecyclerView.ViewHolder{
        TextView courseName, courseCode, courseCredit;
        TextView actual, chosen;
        RelativeLayout grade_card;
        public GradeViewHolder(View v){
            super(v);
            grade_card=v.findViewById(R.id.grade_card_view);
            this.courseName=v.findViewById(R.id.grade_course_name);
            this.courseCode=v.findViewById(R.id.grade_course_code);
            this.courseCredit=v.findViewById(R.id.grade_credits);
            this.actual=v.findViewById(R.id.grade_actual);
            this.chosen=v.findViewById(R.id.grade_chosen);
        }
    }
}

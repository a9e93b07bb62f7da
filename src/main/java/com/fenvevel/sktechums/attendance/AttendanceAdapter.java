/*
 * Shows one card per course with its attendance counts and a projection of how many remaining
 * classes may be missed while still reaching a target percentage. calculations does the arithmetic
 * and returns the projected percentage, the remaining count and the may-miss count. showDetails
 * turns those into text and colours on a card and reports whether the target can be reached. Each
 * bind fills the card from its CourseAttendance and makes a card tap open a dialog for editing
 * target and remaining. A valid submit writes them to the attendanceChoice table, the
 * CourseAttendance and the card, then flashes the card.
 */
package com.fenvevel.sktechums.attendance;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.timetable.TimeTableDatabase;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.util.ArrayList;

public final class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> {

    Context context ;
    ArrayList<CourseAttendance> att_model = new ArrayList<>();
    Activity activity;
    boolean showTooltip;

    public static final class AttendanceViewHolder extends RecyclerView.ViewHolder{
        public CardView att_card;
        public TextView att_coursecode,att_coursename,att_current ;
        public TextView att_delivered,att_attended,att_dutyleave ;
        public TextView att_target,att_remaining,att_toattend,att_maybunk,att_topbunk;
        public TextView att_can_att_val;


        public AttendanceViewHolder(View v) {
            super(v);

            att_card = v.findViewById(R.id.att_card_view);

            att_coursecode = v.findViewById(R.id.att_course_code);
            att_coursename = v.findViewById(R.id.att_course_name);

            att_current = v.findViewById(R.id.att_left_currentVal);
            att_delivered = v.findViewById(R.id.att_left_delVal);
            att_attended = v.findViewById(R.id.att_left_attendedVal);
            att_dutyleave = v.findViewById(R.id.att_left_dlVal);

            att_target = v.findViewById(R.id.att_right_targetVal);
            att_remaining = v.findViewById(R.id.att_right_remVal);
            att_toattend = v.findViewById(R.id.att_right_toattendVal);
            att_maybunk = v.findViewById(R.id.att_right_maybunkVal);
            att_topbunk = v.findViewById(R.id.att_bunks);

            att_can_att_val=v.findViewById(R.id.att_can_att_val);
        }
    }

    public AttendanceAdapter(Context context, Activity activity, ArrayList<CourseAttendance> attendancesModel, boolean showTooltip){
        this.context = context;
        this.att_model = attendancesModel;
        this.activity = activity;
        this.showTooltip = showTooltip;
    }

    /**
     * Returns 1 when the target can be reached and -1 when it cannot, which the submit handler
     * uses to pick the flash colour. popupNotice only controls the error toast: binding passes
     * false so scrolling stays quiet, while a submit passes true.
     */
    public int showDetails(final AttendanceViewHolder holder, final String course, final int del, final int att , final int dl, final double target, final int remaining, boolean popupNotice ){

        ArrayList<Double> list_new = calculations(course,del,att,dl,target,remaining);

        // Doubles become text by concatenation, so whole numbers keep a trailing ".0", for example
        // 20.0 for remaining.
        String present_new = list_new.get(0)+"";
        String remaining_new = list_new.get(1)+"";
        String maybunk_new = list_new.get(2)+"";
        // To-attend is remaining minus may-bunk, rounded to two places. For example, 20 remaining
        // and 7 may-bunk give 13.0. When the target is unreachable (may-bunk -1), all remaining.
        String toattend_new = Double.parseDouble(new DecimalFormat("#.##").format(list_new.get(1) - Math.max(0, list_new.get(2))))+"";

        if(list_new.get(2) < 0) {
            if(popupNotice)
                Toasty.error(context, "Target Unachievable :( Check the Can Attain Field.", Toast.LENGTH_SHORT, true).show();

            maybunk_new = "NA";
        }

        // The colour follows the projected percentage, not the target: above 90 is green, above 75
        // yellow, and anything else, including exactly 75, red.
        if (list_new.get(0) > 90) {
            holder.att_can_att_val.setTextColor(Color.GREEN);
        } else if (list_new.get(0) > 75) {
            holder.att_can_att_val.setTextColor(Color.YELLOW);
        } else {
            holder.att_can_att_val.setTextColor(Color.RED);
        }
        holder.att_can_att_val.setText(present_new);
        holder.att_target .setText(target+"");
        holder.att_remaining.setText(remaining_new);
        holder.att_toattend .setText(toattend_new);
        holder.att_maybunk   .setText(maybunk_new);
        // The may-miss field and the bunk field show the same value, including "NA" when the
        // target cannot be reached.
        holder.att_topbunk.setText(maybunk_new);

        if(list_new.get(2) < 0)
            return -1;
        else return 1;
    }

    // Returns the projected attendance percentage, the remaining classes and the classes that may be missed.
    public ArrayList<Double> calculations(String course, int delivered, int attended, int dutyLeaves, double target, int remaining){
        DecimalFormat format = new DecimalFormat("#.##");
        double present = 0.0;
        double maybunk= 0.0;
        double del=delivered;
        double att = attended;
        double dl = dutyLeaves;
        double remaining_new = remaining;

        // Assumes every remaining class is attended and counts duty leaves as attended. For 40
        // delivered, 30 attended, 2 duty leaves and 20 remaining: total is 60, sum is 52, and the
        // projection is 86.67%. A 75% target needs 45 classes overall, so 13 more are required and
        // 20 − 13 = 7 may be missed. With total 0, present becomes NaN, which fails both
        // comparisons below, so may-miss becomes -1.
        double total = del + remaining_new;
        double sum = (att+dl+remaining_new);
        present = (sum) / total * 100;
        // Duty leaves can push the sum past the total, so the percentage is capped at 100.
        if(present > 100.0)
            present = 100.0;

        if (present >= target) {
            // When attended plus duty leaves already cover the target, required goes negative and
            // is taken as 0, so every remaining class may be missed.
            double required = (target*total/100) - (att+dl);
            maybunk = remaining_new - (required < 0 ? 0 : required);
        }
        else maybunk = -1; // -1 marks the target as unreachable

        // Rounds both values to two decimal places through a text round trip; if formatting or
        // parsing throws, the unrounded values are kept.
        try{
            present = Double.parseDouble(format.format(present));
            maybunk = Double.parseDouble(format.format(maybunk));

        }
        catch (Exception e){
        }

        // The order is fixed because showDetails reads by index: 0 is the percentage, 1 the
        // remaining count, 2 the may-miss count.
        ArrayList<Double> list = new ArrayList<>();
        list.add(present);
        list.add(remaining_new);
        list.add(maybunk);
        return list;
    }

    @Override
    public int getItemCount() {
        return att_model.size();
    }

    @Override
    public void onBindViewHolder(final AttendanceViewHolder holder, int position) {
        final CourseAttendance course = att_model.get(position);
        holder.att_coursename.setText(course.coursename);
        holder.att_coursecode.setText(course.coursecode);
        holder.att_current.setText(course.current+"");
        holder.att_delivered.setText(course.delivered+"");
        holder.att_attended.setText(course.attended+"");
        holder.att_dutyleave.setText(course.dutyleaves+"");

        // Binding computes from the stored target and remaining with popupNotice false, so an
        // unreachable target shows "NA" without a toast.
        showDetails(holder,course.coursecode,course.delivered,course.attended,course.dutyleaves,course.target,course.remaining,false);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One dialog view is inflated per bind and reused by every tap on this card.
        final View dialogView = li.inflate(R.layout.get_taget, null);

        holder.att_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A view can have only one parent, and an earlier dialog may still hold this one,
                // so it is detached before being given to the new builder.
                if (dialogView.getParent() != null)
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(dialogView);

                final AlertDialog alert = builder.create();
                alert.dismiss();
                alert.show();

                // The window is sized after show, to 85% of the screen width (918 pixels on a
                // 1080-pixel display) with its height kept, and its default background is replaced
                // with a transparent one.
                final int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
                alert.getWindow().setLayout(width,alert.getWindow().getAttributes().height);
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                final EditText targetVal = dialogView.findViewById(R.id.target_target);
                final EditText remainingVal = dialogView.findViewById(R.id.rem_target);

                TextView submit = dialogView.findViewById(R.id.target_sub);
                TextView cancel = dialogView.findViewById(R.id.target_cancel);

                // The fields are refilled from the CourseAttendance on each tap, so they show the
                // last saved values rather than unsaved typing.
                remainingVal.setText(course.remaining+"");
                targetVal.setText(course.target+"");

                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });


                submit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Resets the hint colour that an earlier failed submit may have changed.
                        targetVal.setHintTextColor(context.getResources().getColor(R.color.text_color));

                        // An unparseable target falls to the outer catch, which shows an error,
                        // changes the hint colour and keeps the dialog open.
                        try {
                            double target = Double.parseDouble(targetVal.getText().toString());
                            int remaining;
                            try{
                                // A remaining value that is not an integer, or is negative, is
                                // replaced by the course's current remaining count rather than
                                // rejected.
                                remaining = Integer.parseInt(remainingVal.getText().toString());
                                if(remaining<0){
                                    remaining = course.remaining;
                                }
                            }
                            catch (Exception e){
                                remaining = course.remaining;
                            }

                            // An out-of-range target such as 120 keeps the dialog open with an
                            // error toast; only 0 to 100 inclusive is saved.
                            if (target >= 0 && target <= 100) {
                                alert.dismiss();
                                TimeTableDatabase db = new TimeTableDatabase(context);
                                try {
                                    db.open();
                                    // Single quotes in the course code are doubled so they stay
                                    // inside the quoted SQL literal.
                                    db.execQuery("update attendanceChoice set target=" + target +" ,remaining="+remaining+" where course='" + String.valueOf(course.coursecode).replace("'", "''") + "';");

                                    ObjectAnimator colorAnim;
                                    int animationDuration = 1500;
                                    // The database row, this card's text and the
                                    // CourseAttendance get the new target and remaining, so a
                                    // later bind or dialog redraws from those.
                                    course.target = target;
                                    course.remaining = remaining;
                                    // popupNotice is true here, so an unreachable new target
                                    // raises the toast.
                                    int result = showDetails(holder,course.coursecode,course.delivered,course.attended,course.dutyleaves,target,remaining,true);
                                    // showDetails already set these; resetting remaining writes
                                    // the integer form, for example 20 instead of 20.0.
                                    holder.att_target.setText(target+"");
                                    holder.att_remaining.setText(remaining+"");
                                    try {
                                        // ArgbEvaluator blends channel by channel between the two
                                        // colours instead of counting through raw integers. The
                                        // card fades from green (reachable) or red (unreachable)
                                        // back to newactionbar over 1.5 seconds.
                                        if(result>0)
                                            colorAnim = ObjectAnimator.ofInt(holder.att_card, "cardBackgroundColor", Color.GREEN,
                                                    context.getResources().getColor(R.color.newactionbar));
                                        else colorAnim = ObjectAnimator.ofInt(holder.att_card, "cardBackgroundColor", Color.RED,
                                                context.getResources().getColor(R.color.newactionbar));
                                        colorAnim.setDuration(animationDuration);
                                        colorAnim.setEvaluator(new ArgbEvaluator());
                                        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
                                        colorAnim.start();
                                    } catch (Exception e) {
                                    }
                                } catch (Exception e) {
                                }
                                // Runs whether or not the update succeeded, because the catch
                                // above drops any error from open, the query or the redraw.
                                db.close();

                            } else {
                                Toasty.error(context,"Inavlid Target ! Must be in range 0-100 .",Toast.LENGTH_SHORT,true).show();
                            }

                        } catch (Exception e) {
                            Toasty.error(context,"Invalid Target :( Enter Again or Dismiss.",Toast.LENGTH_SHORT,true).show();
                            targetVal.setHintTextColor(context.getResources().getColor(R.color.red_btn_bg_pressed_color));
                            return;
                        }
                    }
                });
            }
        });
    }

    @Override
    public AttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendance_card_layout,parent,false);
        return new AttendanceViewHolder(view);
    }


}

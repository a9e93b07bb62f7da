/*
 * Shows one result card per CourseRecord in a RecyclerView, with the course name, its credits and
 * up to seven mark sections. onCreateViewHolder inflates course_marks_layout, and
 * CourseMarksHolder looks up every child view once per card. onBindViewHolder fills a card from
 * the record at that position. It hides sections that are not applicable and tints awaited
 * sections and low ratios. Tapping a card opens a credits picker that saves the choice through
 * TimeTableDatabase, updates the record in place, rebinds all rows and then recreates the hosting
 * activity.
 */
package com.fenvevel.sktechums.result;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.timetable.TimeTableDatabase;

import java.util.ArrayList;

/**
 * Each of the seven mark sections is bound by the same steps on its own CourseRecord field. To
 * change how a section looks, change every block in onBindViewHolder alike.
 */
public final class CourseMarksAdapter extends RecyclerView.Adapter<CourseMarksAdapter.CourseMarksHolder> {


    /**
     * Supplies the colour resources, builds the credits AlertDialog and opens TimeTableDatabase in
     * the tap handler.
     */
    Context context;
    /**
     * Kept by reference, not copied. getItemCount and onBindViewHolder read it on every call, and
     * the tap handler writes credits and creditsSource back into its CourseRecord objects.
     */
    ArrayList<CourseRecord> marksModels;
    boolean showTooltip;

    public CourseMarksAdapter(Context context, ArrayList<CourseRecord> marksModels) {
        this.context = context;
        this.marksModels = marksModels;
    }

    @Override
    public CourseMarksAdapter.CourseMarksHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate your layout and pass it to view holder
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the root layout params from the XML apply.
        View v = layoutInflater.inflate(R.layout.course_marks_layout, parent, false);
        CourseMarksAdapter.CourseMarksHolder holder = new CourseMarksAdapter.CourseMarksHolder(v);
        return holder;
    }


    @Override
    public int getItemCount() {
        // The card count always follows the list's current size, so the list must be changed
        // before any notify call.
        return marksModels.size();
    }

    /**
     * Paints the given view in the result_lessper colour. The cast means callers must pass a
     * TextView; every call here passes a marks or weightage label.
     */
    public void lessPercent(View v)
    {
        ((TextView) v).setTextColor(context.getResources().getColor(R.color.result_lessper));
    }

    @Override
    public void onBindViewHolder(final CourseMarksHolder myViewHolder, final int position) {
        // The record is captured as final so the click listeners below change this same object
        // when credits are picked.
        final CourseRecord marksModel = marksModels.get(position);

        myViewHolder.coursename.setText(marksModel.course);

        // creditsSource 0 means no credits are known yet, so the card asks for a tap. creditsSource 5 marks credits
        // entered through the dialog below, shown in the accent colour. Any other creditsSource shows the
        // stored credits as they are.
        myViewHolder.coursename.setTextColor(context.getResources().getColor(R.color.text));
        // Both colours are reset before the branch because holders are recycled. Otherwise a card
        // that once showed the red prompt or the accent colour would keep it after being rebound
        // to another course.
        myViewHolder.marks_cred.setTextColor(context.getResources().getColor(R.color.text));
        if (marksModel.creditsSource == 0) {
            myViewHolder.coursename.setTextColor(context.getResources().getColor(R.color.red_btn_bg_color));
            myViewHolder.marks_cred.setTextColor(context.getResources().getColor(R.color.red_btn_bg_color));
            myViewHolder.marks_cred.setText("Tap to enter Credits");
        } else if (marksModel.creditsSource == 5) {
            myViewHolder.marks_cred.setTextColor(context.getResources().getColor(R.color.colorAccent));
            myViewHolder.marks_cred.setText("" + marksModel.credits);
        } else {
            myViewHolder.marks_cred.setText("" + marksModel.credits);
        }

        myViewHolder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker offers whole credits from 1 to 12. The tapped index maps straight to
                // its label, so which = 2 gives "3".
                final CharSequence[] items = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Select Credits for " + marksModel.course).setCancelable(true);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // The label changes at once, before the database write, so the card shows
                        // the choice even if the save below throws.
                        myViewHolder.marks_cred.setText(items[which].toString());
                        // A fresh database helper is opened on each pick and closed in the finally
                        // block. No connection is kept between taps.
                        TimeTableDatabase myDb = new TimeTableDatabase(context);
                        myDb.open();
                        try {
                            if (marksModel.creditsSource == 5) {
                                // The course key is the text before the first ':' in course, so
                                // "CSE101: Networks" is stored under "CSE101". With no ':' the
                                // substring throws, the outer catch skips the save, and the close
                                // and recreate still run.
                                myDb.insertTempcredits(5, "tempcredits", marksModel.course.substring(0,marksModel.course.indexOf(":")), items[which].toString());
                                try {
                                    // Every item is a digit string, so parsing gives a whole
                                    // number as a double, for example "3" becomes 3.0.
                                    marksModel.credits = Double.parseDouble(items[which].toString());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // This rebinds every row, so the new credits and creditsSource 5 colour
                                // show on this card.
                                notifyDataSetChanged();
                            } else if (marksModel.creditsSource == 0 || marksModel.creditsSource == 1) {
                                // Records whose creditsSource is 0 or 1 are both saved with 1 as
                                // the first argument, while already edited records use 5. Any
                                // other creditsSource matches neither branch. Then nothing is
                                // saved and only the label text changes before the recreate.
                                myDb.insertTempcredits(1, "tempcredits",marksModel.course.substring(0,marksModel.course.indexOf(":")), items[which].toString());
                                // The creditsSource is switched to 5 before the rebind, so the row turns
                                // accent-coloured and later taps take the creditsSource 5 branch above.
                                marksModel.creditsSource = 5;
                                try {
                                    // The value is parsed the same way as in the creditsSource 5
                                    // branch, so the record holds the picked credits before the
                                    // rows are redrawn.
                                    marksModel.credits = Double.parseDouble(items[which].toString());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                notifyDataSetChanged();
                            }
                        } catch (Exception ex) {
                        } finally {
                            // The finally block closes the database whether or not an insert
                            // threw. After it the activity is recreated in every case, and the
                            // card's own context must be an AppCompatActivity for that cast to
                            // work.
                            myDb.close();
                        }

                        ((androidx.appcompat.app.AppCompatActivity) v.getContext()).recreate();
                    }


                });

                // The dialog is cancelable, so backing out leaves the credits, the database and
                // the activity untouched.
                builder.show();
            }
        });


        // for75 is hidden first. It becomes visible only if one of the applicable sections below
        // is awaited, so one awaited section is enough to show it.
        myViewHolder.for75.setVisibility(View.GONE);
        // A section that is not applicable is hidden completely rather than shown with empty
        // values.
        if (marksModel.attendance.applicable) {
            myViewHolder.marks_att.setVisibility(View.VISIBLE);
            // The background and both text colours are reset first because a recycled holder may
            // carry the awaited tint or the lessPercent colour from the course it showed before.
            myViewHolder.marks_att.setBackground(null);
            myViewHolder.marks_att_marks.setTextColor(context.getResources().getColor(R.color.text));
            myViewHolder.marks_att_weightage.setTextColor(context.getResources().getColor(R.color.text_color));
            if(marksModel.attendance.awaited) {
                myViewHolder.for75.setVisibility(View.VISIBLE);
                // Awaited sections keep their marks visible but get the result_awaited background,
                // and they also reveal for75.
                myViewHolder.marks_att.setBackgroundColor(context.getResources().getColor(R.color.result_awaited));
            }
            // The raw ratio obtMarks/maxMarks is checked against ResultPredictor.lessper, and only
            // the raw marks label is recoloured when it falls below.
            if(marksModel.attendance.obtMarks/marksModel.attendance.maxMarks<ResultPredictor.lessper)
                lessPercent(myViewHolder.marks_att_marks);

            // The weighted ratio is checked on its own, so a section can show one label recoloured
            // and not the other.
            if(marksModel.attendance.weightedMarksObtained/marksModel.attendance.weightedMaxMarks< ResultPredictor.lessper)
                lessPercent(myViewHolder.marks_att_weightage);
            // Both labels show the plain "obtained / maximum" form, with the weighted pair on the
            // second label.
            myViewHolder.marks_att_marks.setText(marksModel.attendance.obtMarks + " / " +marksModel.attendance.maxMarks);
            myViewHolder.marks_att_weightage.setText(marksModel.attendance.weightedMarksObtained + " / " + marksModel.attendance.weightedMaxMarks);

        }
        else

        {
            myViewHolder.marks_att.setVisibility(View.GONE);
        }

        // The objective mid-term block repeats the attendance steps: reset, awaited tint, two
        // threshold checks, then the text.
        if (marksModel.obj_mte.applicable) {

            myViewHolder.marks_omte.setBackground(null);
            myViewHolder.marks_omte_marks.setTextColor(context.getResources().getColor(R.color.text));
            myViewHolder.marks_omte_weightage.setTextColor(context.getResources().getColor(R.color.text_color));
            if(marksModel.obj_mte.awaited) {
                myViewHolder.for75.setVisibility(View.VISIBLE);
                myViewHolder.marks_omte.setBackgroundColor(context.getResources().getColor(R.color.result_awaited));
            }

            // The section is shown after the awaited check. Order does not matter here because the
            // tint and the visibility act on different properties.
            myViewHolder.marks_omte.setVisibility(View.VISIBLE);
            if(marksModel.obj_mte.obtMarks/marksModel.obj_mte.maxMarks< ResultPredictor.lessper)
                lessPercent(myViewHolder.marks_omte_marks);

            if(marksModel.obj_mte.weightedMarksObtained/marksModel.obj_mte.weightedMaxMarks< ResultPredictor.lessper)
                lessPercent(myViewHolder.marks_omte_weightage);
            myViewHolder.marks_omte_marks.setText(marksModel.obj_mte.obtMarks + " / " + marksModel.obj_mte.maxMarks);
            myViewHolder.marks_omte_weightage.setText(marksModel.obj_mte.weightedMarksObtained + " / " + marksModel.obj_mte.weightedMaxMarks);

        }

        else

        {
            myViewHolder.marks_omte.setVisibility(View.GONE);
        }

        // The theory mid-term block follows the same reset, tint, threshold and text order on
        // theory_mte.
        if (marksModel.theory_mte.applicable) {
            myViewHolder.marks_tmte.setBackground(null);
            myViewHolder.marks_tmte_marks.setTextColor(context.getResources().getColor(R.color.text));
            myViewHolder.marks_tmte_weightage.setTextColor(context.getResources().getColor(R.color.text_color));
            if(marksModel.theory_mte.awaited) {
                myViewHolder.for75.setVisibility(View.VISIBLE);
                myViewHolder.marks_tmte.setBackgroundColor(context.getResources().getColor(R.color.result_awaited));
            }

            // The section is made visible only in the applicable branch, so a recycled hidden row
            // is revealed again here.
            myViewHolder.marks_tmte.setVisibility(View.VISIBLE);
            if(marksModel.theory_mte.obtMarks/marksModel.theory_mte.maxMarks< ResultPredictor.lessper)
                lessPercent(myViewHolder.marks_tmte_marks);

            if(marksModel.theory_mte.weightedMarksObtained/marksModel.theory_mte.weightedMaxMarks< ResultPredictor.lessper)
                lessPercent(myViewHolder.marks_tmte_weightage);
            myViewHolder.marks_tmte_marks.setText(marksModel.theory_mte.obtMarks + " / " + marksModel.theory_mte.maxMarks);
            myViewHolder.marks_tmte_weightage.setText(marksModel.theory_mte.weightedMarksObtained + " / " + marksModel.theory_mte.weightedMaxMarks);

        }

        else

        {
            myViewHolder.marks_tmte.setVisibility(View.GONE);

        }

        // The objective end-term block uses obj_ete in the same way as the blocks above.
        if (marksModel.obj_ete.applicable) {
            myViewHolder.marks_oete.setBackground(null);
            myViewHolder.marks_oete_marks.setTextColor(context.getResources().getColor(R.color.text));
            myViewHolder.marks_oete_weightage.setTextColor(context.getResources().getColor(R.color.text_color));
            if(marksModel.obj_ete.awaited) {
                myViewHolder.for75.setVisibility(View.VISIBLE);
                myViewHolder.marks_oete.setBackgroundColor(context.getResources().getColor(R.color.result_awaited));
            }

            // Made visible here because a recycled holder may have had this section hidden for an
            // earlier course.
            myViewHolder.marks_oete.setVisibility(View.VISIBLE);
            if(marksModel.obj_ete.obtMarks/marksModel.obj_ete.maxMarks< ResultPredictor.lessper)
                lessPercent(myViewHolder.marks_oete_marks);

            if(marksModel.obj_ete.weightedMarksObtained/marksModel.obj_ete.weightedMaxMarks< ResultPredictor.lessper)
                lessPercent(myViewHolder.marks_oete_weightage);
            myViewHolder.marks_oete_marks.setText(marksModel.obj_ete.obtMarks + " / " + marksModel.obj_ete.maxMarks);
            myViewHolder.marks_oete_weightage.setText(marksModel.obj_ete.weightedMarksObtained + " / " + marksModel.obj_ete.weightedMaxMarks);

        }

        else

        {
            myViewHolder.marks_oete.setVisibility(View.GONE);

        }


        // The theory end-term block repeats the pattern on theory_ete.
        if (marksModel.theory_ete.applicable) {

            myViewHolder.marks_tete.setBackground(null);
            myViewHolder.marks_tete_marks.setTextColor(context.getResources().getColor(R.color.text));
            myViewHolder.marks_tete_weightage.setTextColor(context.getResources().getColor(R.color.text_color));
            if(marksModel.theory_ete.awaited) {
                myViewHolder.for75.setVisibility(View.VISIBLE);
                myViewHolder.marks_tete.setBackgroundColor(context.getResources().getColor(R.color.result_awaited));
            }

            // Shown again in the applicable case, for the same reason as the other sections.
            myViewHolder.marks_tete.setVisibility(View.VISIBLE);
            if(marksModel.theory_ete.obtMarks/marksModel.theory_ete.maxMarks< ResultPredictor.lessper)
                lessPercent(myViewHolder.marks_tete_marks);

            if(marksModel.theory_ete.weightedMarksObtained/marksModel.theory_ete.weightedMaxMarks< ResultPredictor.lessper)
                lessPercent(myViewHolder.marks_tete_weightage);
            myViewHolder.marks_tete_marks.setText(marksModel.theory_ete.obtMarks + " / " + marksModel.theory_ete.maxMarks);
            myViewHolder.marks_tete_weightage.setText(marksModel.theory_ete.weightedMarksObtained + " / " + marksModel.theory_ete.weightedMaxMarks);

        }

        else

        {
            myViewHolder.marks_tete.setVisibility(View.GONE);
        }


        // The practical end-term block repeats the pattern on prac_ete.
        if (marksModel.prac_ete.applicable) {
            myViewHolder.marks_pete.setBackground(null);
            myViewHolder.marks_pete_marks.setTextColor(context.getResources().getColor(R.color.text));
            myViewHolder.marks_pete_weightage.setTextColor(context.getResources().getColor(R.color.text_color));
            if(marksModel.prac_ete.awaited) {
                myViewHolder.for75.setVisibility(View.VISIBLE);
                myViewHolder.marks_pete.setBackgroundColor(context.getResources().getColor(R.color.result_awaited));
            }

            myViewHolder.marks_pete.setVisibility(View.VISIBLE);

            // The same raw and weighted threshold checks apply to the practical marks.
            if(marksModel.prac_ete.obtMarks/marksModel.prac_ete.maxMarks< ResultPredictor.lessper)
                lessPercent(myViewHolder.marks_pete_marks);

            if(marksModel.prac_ete.weightedMarksObtained/marksModel.prac_ete.weightedMaxMarks< ResultPredictor.lessper)
                lessPercent(myViewHolder.marks_pete_weightage);
            myViewHolder.marks_pete_marks.setText(marksModel.prac_ete.obtMarks + " / " + marksModel.prac_ete.maxMarks);
            myViewHolder.marks_pete_weightage.setText(marksModel.prac_ete.weightedMarksObtained + " / " + marksModel.prac_ete.weightedMaxMarks);

        }

        else

        {
            myViewHolder.marks_pete.setVisibility(View.GONE);
        }


        // The last section, ca, is bound the same way.
        if (marksModel.ca.applicable) {
            myViewHolder.marks_ca.setBackground(null);
            myViewHolder.marks_ca_marks.setTextColor(context.getResources().getColor(R.color.text));
            myViewHolder.marks_ca_weightage.setTextColor(context.getResources().getColor(R.color.text_color));
            if(marksModel.ca.awaited) {
                myViewHolder.for75.setVisibility(View.VISIBLE);
                myViewHolder.marks_ca.setBackgroundColor(context.getResources().getColor(R.color.result_awaited));
            }
            myViewHolder.marks_ca.setVisibility(View.VISIBLE);

            // The threshold checks run before setText, but this order has no effect because colour
            // and text are separate properties.
            if(marksModel.ca.obtMarks/marksModel.ca.maxMarks< ResultPredictor.lessper)
                lessPercent(myViewHolder.marks_ca_marks);

            if(marksModel.ca.weightedMarksObtained/marksModel.ca.weightedMaxMarks< ResultPredictor.lessper)
                lessPercent(myViewHolder.marks_ca_weightage);
            myViewHolder.marks_ca_marks.setText(marksModel.ca.obtMarks + " / " + marksModel.ca.maxMarks);
            myViewHolder.marks_ca_weightage.setText(marksModel.ca.weightedMarksObtained + " / " + marksModel.ca.weightedMaxMarks);

        } else {

            // Hiding the section in the else branch matters because a recycled holder may have
            // shown it for an earlier course.
            myViewHolder.marks_ca.setVisibility(View.GONE);
        }

    }

    /**
     * Caches every child view of one card so binding does not repeat findViewById. Each of the
     * seven sections has a container, a type label, a marks label and a weightage label.
     */
    public final class CourseMarksHolder extends RecyclerView.ViewHolder {
        public TextView coursecode;
        public TextView coursename;
        public TextView marks_cred,marks_att_marks, marks_omte_marks, marks_tmte_marks, marks_tete_marks, marks_oete_marks, marks_ca_marks, marks_pete_marks;
        public TextView marks_att_type, marks_omte_type, marks_tmte_type, marks_tete_type, marks_oete_type, marks_ca_type, marks_pete_type;
        public TextView marks_att_weightage, marks_omte_weightage, marks_tmte_weightage, marks_tete_weightage, marks_oete_weightage, marks_ca_weightage, marks_pete_weightage;

        /**
         * These containers are what onBindViewHolder hides, shows and tints with the awaited
         * background.
         */
        public LinearLayout marks_att,marks_omte, marks_tmte, marks_tete, marks_oete, marks_ca, marks_pete;

        public TextView for75;
        public CardView cv;

        public CourseMarksHolder(View itemView) {
            super(itemView);

            // The card view gets the click listener that opens the credits dialog, so taps
            // anywhere on the card open it.
            cv = (CardView) itemView.findViewById(R.id.marks_card_view);
            coursename = (TextView) itemView.findViewById(R.id.marks_course_name);
            marks_cred = (TextView) itemView.findViewById(R.id.marks_cred);
            // for75 is one label per card, shared by all seven sections.
            for75 = (TextView) itemView.findViewById(R.id.for75);

            // Each section container is cast to LinearLayout. That cast relies on these ids being
            // LinearLayouts in course_marks_layout.
            marks_att = (LinearLayout) itemView.findViewById(R.id.marks_att);
            marks_omte = (LinearLayout) itemView.findViewById(R.id.marks_omte);
            marks_tmte = (LinearLayout) itemView.findViewById(R.id.marks_tmte);
            marks_oete = (LinearLayout) itemView.findViewById(R.id.marks_oete);
            marks_tete = (LinearLayout) itemView.findViewById(R.id.marks_tete);
            marks_ca = (LinearLayout) itemView.findViewById(R.id.marks_ca);
            marks_pete = (LinearLayout) itemView.findViewById(R.id.marks_pete);

            // The type labels are looked up here, but onBindViewHolder never sets their text.
            // Whatever the layout holds stays as it is.
            marks_att_type = (TextView) itemView.findViewById(R.id.marks_att_type);
            marks_att_marks = (TextView) itemView.findViewById(R.id.marks_att_marks);
            marks_att_weightage = (TextView) itemView.findViewById(R.id.marks_att_weightage);

            marks_omte_type = (TextView) itemView.findViewById(R.id.marks_omte_type);
            marks_omte_marks = (TextView) itemView.findViewById(R.id.marks_omte_marks);
            marks_omte_weightage = (TextView) itemView.findViewById(R.id.marks_omte_weightage);

            marks_tmte_type = (TextView) itemView.findViewById(R.id.marks_tmte_type);
            marks_tmte_marks = (TextView) itemView.findViewById(R.id.marks_tmte_marks);
            marks_tmte_weightage = (TextView) itemView.findViewById(R.id.marks_tmte_weightage);

            marks_oete_type = (TextView) itemView.findViewById(R.id.marks_oete_type);
            marks_oete_marks = (TextView) itemView.findViewById(R.id.marks_oete_marks);
            marks_oete_weightage = (TextView) itemView.findViewById(R.id.marks_oete_weightage);

            marks_tete_type = (TextView) itemView.findViewById(R.id.marks_tete_type);
            marks_tete_marks = (TextView) itemView.findViewById(R.id.marks_tete_marks);
            marks_tete_weightage = (TextView) itemView.findViewById(R.id.marks_tete_weightage);

            marks_ca_type = (TextView) itemView.findViewById(R.id.marks_ca_type);
            marks_ca_marks = (TextView) itemView.findViewById(R.id.marks_ca_marks);
            marks_ca_weightage = (TextView) itemView.findViewById(R.id.marks_ca_weightage);

            marks_pete_type = (TextView) itemView.findViewById(R.id.marks_pete_type);
            marks_pete_marks = (TextView) itemView.findViewById(R.id.marks_pete_marks);
            marks_pete_weightage = (TextView) itemView.findViewById(R.id.marks_pete_weightage);
        }
    }

}

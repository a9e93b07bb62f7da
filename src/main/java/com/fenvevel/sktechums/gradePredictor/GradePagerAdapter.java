/*
 * Pages through terms, one page per term id in sems, each showing that term's courses with actual
 * and predicted TGPA and CGPA. For each page, instantiateItem reads the courses through
 * getEachCardDet from a database table named by the term id. It fills the summary labels from the
 * first row and from the "user_det" preferences, then gives the rows and the two predicted labels
 * to a GradeAdapter. Those labels are also appended to lists on gradePredictor. The page view
 * itself is the key object, so isViewFromObject compares identity and destroyItem just removes the
 * view.
 */
package com.fenvevel.sktechums.gradePredictor;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.timetable.TimeTableDatabase;

import java.util.ArrayList;

public final class GradePagerAdapter extends PagerAdapter {

    public Context context;
    private ArrayList<String> sems = new ArrayList<>();

    public GradePagerAdapter(Context context, ArrayList<String> sems) {
        this.context = context;
        this.sems = sems;

        for (int i = 0; i < sems.size(); i++)
            System.out.println("TermIds : " + sems.get(i));
    }

    @Override
    public int getCount() {
        return sems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        SharedPreferences prefs = context.getSharedPreferences("user_det", Context.MODE_PRIVATE);
        String calcCgpa = prefs.getString("calc_cgpa", "NA");
        // CGPA falls back in two steps: the stored server value, else the locally calculated one,
        // else "NA".
        String my_cgpa = prefs.getString("cgpa_server", calcCgpa);


        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = mLayoutInflater.inflate(R.layout.activity_grade_calculator, container, false);

        CardView cardView = (CardView) itemView.findViewById(R.id.cv_gradecard);
        TextView taptext = (TextView) itemView.findViewById(R.id.taptext);
        LinearLayout footer = (LinearLayout) itemView.findViewById(R.id.footer);
        cardView.setVisibility(View.VISIBLE);
        taptext.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
        RecyclerView recyclerView;

        TextView status_lbl, tgpa_act, tgpa_pred, cgpa_act, cgpa_pred;
        status_lbl = (TextView) itemView.findViewById(R.id.grade_status_label);

        tgpa_act = (TextView) itemView.findViewById(R.id.grade_tgpa_act);
        tgpa_pred = (TextView) itemView.findViewById(R.id.grade_tgpa_pred);
        cgpa_act = (TextView) itemView.findViewById(R.id.grade_cgpa_act);
        cgpa_pred = (TextView) itemView.findViewById(R.id.grade_cgpa_pred);

        // When no rows come back, getEachCardDet has already shown its error dialog and the page
        // keeps only the term label.
        ArrayList<CourseModel> card_det = getEachCardDet(position);


        status_lbl.setText("Term ID : "+sems.get(position));
        if (card_det.isEmpty()) {
            container.addView(itemView);
            return itemView;
        }

        // TGPA comes from the first course row, and the actual and predicted values start out
        // equal.
        tgpa_act.setText("" + card_det.get(0).tgpa);
        tgpa_pred.setText("" + card_det.get(0).tgpa);
        cgpa_act.setText(my_cgpa);
        // When no prediction is stored, the predicted CGPA shows the same value as the actual
        // CGPA.
        cgpa_pred.setText(prefs.getString("predicted_cgpa", my_cgpa));

        recyclerView = (RecyclerView) itemView.findViewById(R.id.grade_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter gets the raw server CGPA, defaulting to "NA" without the calculated fallback
        // used for the labels.
        GradeAdapter mAdapter = new GradeAdapter(context, card_det, sems, "" + card_det.get(0).tgpa, prefs.getString("cgpa_server", "NA"), tgpa_pred, cgpa_pred);
        // Every instantiated page appends its labels here, and destroyItem does not remove them.
        gradePredictor.pred_cgpa.add(cgpa_pred);
        gradePredictor.pred_tgpa.add(tgpa_pred);

        recyclerView.setAdapter(mAdapter);


        container.addView(itemView);

        return itemView;

    }

    /*
        Termwise
    */

    public ArrayList<CourseModel> getEachCardDet(int cardno) {

        ArrayList<CourseModel> cardModels = new ArrayList<>();

        TimeTableDatabase helper = new TimeTableDatabase(context);

        helper.open();

        // The term id is the table name, and the backticks let ids that are not plain identifiers
        // still parse.
        String query = "select * from `" + sems.get(cardno) + "` ;";

        Cursor cur = null;
        int rows = 0, cols = 0;

        // A missing table throws SQLiteException and a null cursor throws NullPointerException.
        // Both leave rows at 0 and lead to the error dialog.
        try {
            cur = helper.fetch(query);

            cur.moveToFirst();
            rows = cur.getCount();
            cols = cur.getColumnCount();
        } catch (SQLiteException | NullPointerException e) {
        }

        if (rows > 0 && cols > 0) {
            cur.moveToFirst();

            for (int i = 0; i < cur.getCount(); i++) {
                CourseModel cardDetails = new CourseModel();
                // Columns are read by position: 0 code, 1 name, 2 grade (copied into both current
                // and predicted), 3 term GPA, 4 credits stored as text and parsed to a double.
                cardDetails.courseCode = cur.getString(0);
                cardDetails.courseName = cur.getString(1);
                cardDetails.cur_grade = cur.getString(2);
                cardDetails.pred_grade = cur.getString(2);
                cardDetails.tgpa = cur.getDouble(3);
                cardDetails.credits = Double.parseDouble(cur.getString(4));
                cur.moveToNext();
                cardModels.add(cardDetails);
            }
        } else {
            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Critical Error")
                    .setContentText("CustomGradePageAdapter Error . No Data Available.\nContact Developer")
                    .setConfirmText("OK")
                    .show();
        }


        // The cursor and the database are closed on both the data path and the error path.
        if (cur != null) cur.close();
        helper.close();
        return cardModels;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles count down: with 3 terms, position 0 is "Semester 3" and position 2 is "Semester
        // 1".
        return "Semester " + (sems.size() - position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}

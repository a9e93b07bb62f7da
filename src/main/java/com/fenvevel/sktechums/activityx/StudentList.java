/*
 * Admin-only list of every student under the database node users. A missing or non-admin user gets
 * a toast and the screen closes before any layout or read. For an admin, one single read of users
 * builds a StudentRecord for each child that has BasicDetails, fills the shared students list,
 * shows the count and passes the list and the select-all icon to StudentListAdapter.
 */
package com.fenvevel.sktechums.activityx;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvevel.sktechums.MainActivity;
import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.StudentDetails;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import es.dmoral.toasty.Toasty;

/**
 * Written for the app's missing admin screen that owns StudentListAdapter: the students under the
 * database node users (users/<reg>/BasicDetails, and users/<reg>/gpa as the CGPA), one card each.
 * Only a signed-in admin (a uid in MainActivity.adminUIDS) may see it.
 */
public class StudentList extends AppCompatActivity {
    /**
     * Filled only inside the read callback. The same list object is given to the adapter.
     */
    ArrayList<StudentRecord> students = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The return is needed because finish() alone does not stop onCreate, so the layout and
        // the database read would still run for a non-admin.
        if (user == null || !MainActivity.adminUIDS.contains(user.getUid())) {
            Toasty.error(this, "Admins only", Toast.LENGTH_SHORT, true).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_student_list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Students");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final ImageView selectall = findViewById(R.id.select_all);
        // The select-all icon always starts unchecked. The adapter receives this view and takes
        // over its state.
        selectall.setImageResource(R.drawable.ic_radio_button_unchecked_white_24dp);
        final TextView countText = findViewById(R.id.student_count);
        final ProgressBar progress = findViewById(R.id.students_progress);
        final RecyclerView recyclerView = findViewById(R.id.student_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Reads once and does not listen further, so students added later appear only when the
        // screen is opened again.
        FirebaseDatabase.getInstance().getReference("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                progress.setVisibility(View.GONE);
                // the format LoginActivity writes BasicDetails.date in
                SimpleDateFormat dateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");
                for (DataSnapshot child : snapshot.getChildren()) {
                    // A child with no BasicDetails maps to null and is skipped, so it is neither
                    // listed nor counted.
                    StudentDetails details = child.child("BasicDetails").getValue(StudentDetails.class);
                    if (details == null)
                        continue;
                    StudentRecord record = new StudentRecord();
                    record.name = orEmpty(details.name);
                    // Without a stored regno, the node key is used instead, e.g. users/11800002
                    // gives "11800002".
                    record.reg = details.regno != null ? details.regno : child.getKey();
                    record.section = orEmpty(details.section);
                    record.fcm = orEmpty(details.fcmToken);
                    record.dob = orEmpty(details.dob);
                    Object gpa = child.child("gpa").getValue();
                    // gpa may be stored as a number or as text. String.valueOf turns 8.4 into
                    // "8.4", and a missing value becomes "".
                    record.cgpa = gpa == null ? "" : String.valueOf(gpa);
                    try {
                        // A null date makes parse throw, just like unreadable text. Both are
                        // caught, and the record keeps its own default date.
                        record.date = dateFormat.parse(details.date);
                    } catch (Exception ignored) {
                        // no readable date: the record keeps its own
                    }
                    students.add(record);
                }
                countText.setText(students.isEmpty() ? "No students found." : students.size() + " student(s)");
                // The list is handed over only after the loop, so the adapter sees every record at
                // once.
                recyclerView.setAdapter(new StudentListAdapter(StudentList.this, students, selectall, 0));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // The progress bar is hidden on failure as well, so the screen never stays in its
                // loading state.
                progress.setVisibility(View.GONE);
                countText.setText("Could not load the students.");
                Toasty.error(StudentList.this, "Failed : " + error.getMessage(), Toast.LENGTH_SHORT, true).show();
            }
        });
    }

    /**
     * Keeps nulls out of the records, so the adapter can set the strings on views directly.
     */
    static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Builds the reading screen from two lists. Pinned courses are read from the local pinnedsub
 * table, and available courses are fetched once from the Firebase Realtime Database node
 * "reading". Both lists live in static fields shared with the adapters and with
 * PinnedCourseAdapter's unpin handler, and onCreateView replaces them before reloading.
 * fetchCourses reports its result to the caller's listener as a status code, which chooses between
 * showing the list, a toast or an error dialog that leads back to MainActivity. A
 * MaterialSearchView filters the available courses by code or name and hides the pinned section
 * while a query is typed.
 */
package com.fenvevel.sktechums.reading;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.fenvevel.sktechums.MainActivity;
import com.fenvevel.sktechums.PermissionResultListener;
import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.timetable.TimeTableDatabase;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Iterator;

import fonts.FontHelper;
import es.dmoral.toasty.Toasty;

public class ReadingFragment extends Fragment {
    static int pos = -1;
    /**
     * Static, so every handler reaches the RecyclerView of the most recently created view.
     */
    static RecyclerView recyclerView;
    static RecyclerView pinnedrecyclerView;
    static RecyclerView.Adapter adapter;

    static RecyclerView.Adapter pinnedAdapter;

    /**
     * Holds the fetched courses and is filled by fetchCourses. It is static so search and close
     * handlers always see the current list.
     */
    static ArrayList<ReadingCourse> data = new ArrayList<ReadingCourse>();
    /**
     * PinnedCourseAdapter removes from this list directly when a course is unpinned.
     */
    static ArrayList<ReadingCourse> pinnedCourses = new ArrayList<ReadingCourse>();
    AVLoadingIndicatorView avi;
    TextView loadper;
    TextView pinnedtext2;
    TextView availabletext2;
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that created the
     * fragment.
     */
    public Handler ReadingHandler=new Handler();
    View rootView;
    LinearLayout pinned_layout;

    public static MaterialSearchView searchView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.activity_reading, container, false);
        Context context=getContext();
        // The root view's context must be an AppCompatActivity for this cast to succeed.
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        // Apply the reading font to the whole window
        AssetManager assets = context.getAssets();
        // The path is relative to the app's assets folder.
        Typeface typeface = Typeface.createFromAsset(assets, "font/singlet_regular.ttf");
        FontHelper.applyTypeface(activity.getWindow().getDecorView(), typeface);

        SwipeRefreshLayout pullToRefresh = rootView.findViewById(R.id.pullToRefreshReading);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh recreates the whole activity, which rebuilds this fragment and
                // repeats both loads.
                activity.recreate();
            }
        });

        avi = (AVLoadingIndicatorView) rootView.findViewById(R.id.avl);
        loadper = (TextView) rootView.findViewById(R.id.loadper);


        pinnedtext2 = (TextView) rootView.findViewById(R.id.pinnedtext2);
        availabletext2 = (TextView) rootView.findViewById(R.id.availabletext2);

        pinnedrecyclerView = (RecyclerView) rootView.findViewById(R.id.reading_pinned_recycler_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.reading_recycler_view);

        pinned_layout = (LinearLayout) rootView.findViewById(R.id.pinned_layout);
        pinned_layout.setVisibility(View.VISIBLE);

        searchView = (MaterialSearchView) rootView.findViewById(R.id.search_view);
        // Arguments must have been set, even empty, because clear() is called on them
        // unconditionally.
        getArguments().clear();
        // The lists are replaced on every creation. fetchCourses appends to data, so reusing the
        // old list would duplicate every course.
        data = new ArrayList<ReadingCourse>();
        pinnedCourses = new ArrayList<ReadingCourse>();

        TimeTableDatabase db = new TimeTableDatabase(context);

        db.open();
        // a fresh install has no pinned table yet
        db.createPinnedSub(1);
        try {

            Cursor c = db.fetch("select * from pinnedsub;");
            // moveToFirst positions the cursor at row 0 and the loop advances once per row, so
            // getCount rows are read; an empty table adds nothing.
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                ReadingCourse course = new ReadingCourse();
                // Columns are read by index (0 code, 1 name, 2 note, 3 location); these pinned
                // courses keep fetched false and an empty CourseData.
                course.coursecode = c.getString(0);
                course.coursename = c.getString(1);
                course.note=c.getString(2);
                course.location=c.getString(3);
                pinnedCourses.add(course);
                c.moveToNext();
            }
            c.close();
            // When nothing is pinned, pinnedtext2 keeps its layout visibility.
            if(pinnedCourses.size()>0) {
                pinnedtext2.setVisibility(View.GONE);
            }
            pinnedrecyclerView.setHasFixedSize(true);
            pinnedAdapter = new PinnedCourseAdapter(context, pinnedCourses,pinnedtext2);

            pinnedrecyclerView.setAdapter(pinnedAdapter);
        } catch (Exception e) {
        }

        finally {
            // Close runs whatever the read did, and its own errors are ignored.
            try{ db.close(); } catch(Exception ex) {}

        }


        // The listener gets onStart at once and a status code later, from the database callback.
        fetchCourses(new PermissionResultListener() {
            @Override
            public void onStart() {
                avi.show();
                loadper.setVisibility(View.VISIBLE);
                loadper.setText("Fetching Available Resources");
            }

            @Override
            public void onSuccess(int statusCode) {
                avi.hide();
                loadper.setVisibility(View.GONE);

                // Status 200 means the "reading" node exists; a node that holds no children still
                // gives 200 with empty data and takes the No Subjects Found path.
                if(statusCode==200){
                    if(data.size()>0){
                        recyclerView.setHasFixedSize(true);
                        // The adapter is given data itself, so clearing a search later shows the
                        // same list.
                        adapter = new CourseAdapter(context,data, availabletext2);
                        recyclerView.setAdapter(adapter);
                    } else {
                        // The dialog is posted rather than shown inline; its button opens
                        // MainActivity with FLAG_ACTIVITY_CLEAR_TOP, clearing activities above it.
                        ReadingHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("No Subjects Found")
                                        .setContentText("Nothing found. \nCome back later")
                                        .setConfirmText("GO Back")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                Intent in = new Intent(activity, MainActivity.class);
                                                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(in);
                                            }
                                        })
                                        .show();
                            }
                        });
                    }

                } else if(statusCode==204 ){
                    // Status 204 means the node does not exist; only a toast is shown and the list
                    // stays empty.
                    ReadingHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toasty.error(context, "Error while loading resources..", Toast.LENGTH_SHORT, false).show();
                        }
                    });
                } else {

                    // Any other status, such as the 404 from a cancelled read, shows the same
                    // go-back dialog with an error message.
                    ReadingHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Error")
                                    .setContentText("Error while fetching Files. \nCome back later")
                                    .setConfirmText("GO Back")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            Intent in = new Intent(activity, MainActivity.class);
                                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(in);
                                        }
                                    })
                                    .show();
                        }
                    });
                }


            }
        });


        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Any text change hides the pinned section; only an empty query or closing the
                // search brings it back.
                pinned_layout.setVisibility(View.GONE);
                if (newText != null && !newText.isEmpty()) {
                    ArrayList<ReadingCourse> lstFound = new ArrayList<ReadingCourse>();

                    for (ReadingCourse course: data) {

                        // Matching is a case-insensitive substring test on code or name, so typing
                        // "cs" finds a course coded "CSE101" and one named "Physics"; every course
                        // needs a non-null code and name.
                        if (course.coursecode.toLowerCase().contains(newText.toLowerCase())||course.coursename.toLowerCase().contains(newText.toLowerCase())) {
                            lstFound.add(course);
                        }
                    }

                    // With no match the method returns early and the previous list stays on screen
                    // instead of an empty one.
                    if (lstFound.size()>0) {

                        recyclerView.setHasFixedSize(true);
                        adapter = new CourseAdapter(context, lstFound, availabletext2);

                    } else {

                        return false;
                    }


                } else {

                    // An empty or null query restores the full list.
                    pinned_layout.setVisibility(View.VISIBLE);
                    recyclerView.setHasFixedSize(true);
                    adapter = new CourseAdapter(context, data, availabletext2);

                }

                // A new CourseAdapter is built for each change and swapped in here.
                recyclerView.setAdapter(adapter);
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {
                // Closing the search undoes any filter in the same way as clearing the text.
                pinned_layout.setVisibility(View.VISIBLE);
                recyclerView.setHasFixedSize(true);
                adapter = new CourseAdapter(context, data, availabletext2);

                recyclerView.setAdapter(adapter);
            }
        });

        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Calls onStart synchronously, then reports through onSuccess: 200 when the node exists, 204
     * when it does not and 404 when the read is cancelled.
     */
    public void fetchCourses(final PermissionResultListener listener){
        listener.onStart();

        Query dataRoot = FirebaseDatabase.getInstance().getReference("reading");

        // keepSynced asks the client to keep this location synced locally even without an active
        // listener.
        dataRoot.keepSynced(true);

        // The listener fires once, on the main thread, after onCreateView has returned.
        dataRoot.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    // Wrap each child node as its own snapshot
                    for (DataSnapshot courseNode : dataSnapshot.getChildren()) {
                        ReadingCourse course =new ReadingCourse();
                        // The child key becomes the course code, and each node needs location,
                        // note and name children holding values, since getValue().toString() is
                        // called on all three.
                        course.coursecode=courseNode.getKey();
                        course.location=courseNode.child("location").getValue().toString();
                        course.note=courseNode.child("note").getValue().toString();
                        course.coursename=courseNode.child("name").getValue().toString();
                        data.add(course);
                    }

                    listener.onSuccess(200);
                } else {
                    listener.onSuccess(204);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onSuccess(404);
            }
        });

    }



    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
        menuInflater.inflate(R.menu.search_menu,menu);
        MenuItem item=menu.findItem(R.id.search);
        // searchView is the static field set in onCreateView, so the menu must be created after
        // the view exists; the search item then opens and closes it.
        searchView.setMenuItem(item);

        super.onCreateOptionsMenu(menu, menuInflater);
    }
}

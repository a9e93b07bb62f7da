/*
 * Shows the signed-in user's registered events. onCreate wires up the views and starts
 * LoadEventsTask, whose background step posts a loading message to the UI thread and attaches a
 * lasting Firebase listener to registeredEvents/<user id>. The user id is the part of the account
 * email before the first "@". On each data change the progress views are hidden, and then either a
 * new RegisteredEventsAdapter is built over the mapped child records or an exclamation image and a
 * "not registered" message are shown. A cancelled query shows the notfound image with the database
 * error text. The menu leads to AboutActivity, either directly or through a host-your-event
 * dialog.
 */
package com.fenvevel.sktechums.EventReg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.about.AboutActivity;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class myevents extends androidx.appcompat.app.AppCompatActivity {
    Handler handler;
    RecyclerView recyclerView;
    /**
     * Replaced by a new RegisteredEventsAdapter on every non-empty data change rather than updated
     * in place.
     */
    RecyclerView.Adapter adapter;
    /**
     * topText is looked up only once at least one event has been mapped, so it stays null until
     * the first non-empty result.
     */
    TextView progressText, topText;
    ProgressBar progressBar;
    GifImageView gif;
    ImageView notfound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Event");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The null check keeps an existing Handler instead of creating a second one.
        if (handler == null) handler = new Handler();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        notfound = (ImageView) findViewById(R.id.notfound);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressText = findViewById(R.id.progresstext);
        gif = (GifImageView) findViewById(R.id.gif);
        // The empty string argument is never read by doInBackground. The list is filled later, by
        // the listener this task attaches.
        new LoadEventsTask().execute("");


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.myevents_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * The contact item opens AboutActivity; the host item first shows a dialog whose CONTACT US
     * button opens it. Both pass the same "msg" extra. CLEAR_TOP removes any activities
     * above an existing AboutActivity. The result of super is returned in every case.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.host:
                // The dialog is built and shown inside runOnUiThread, and the catch drops any
                // exception from building or showing it, so a failure leaves the screen unchanged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(myevents.this);
                            // A cancelable dialog can also be dismissed with back or an outside
                            // touch, without either button.
                            builder.setCancelable(true);


                            builder.setTitle("Host Your Event With Us");
                            builder.setMessage("Want to make your event available on our platform , and enable easy registration and attendance.");
                            builder.setPositiveButton("CONTACT US",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            Intent intent = new Intent(myevents.this, AboutActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("msg", "Contact us on any platform from the list.");
                                            startActivity(intent);


                                        }
                                    });


                            builder.setNegativeButton("NAH", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();

                                }
                            });
                            builder.show();
                        } catch (Exception e) {

                        }
                    }
                });
                break;

            case R.id.contact:
                // Opens the same AboutActivity screen and message as the dialog's CONTACT US
                // button, without the dialog step.
                Intent i = new Intent(this, AboutActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("msg", "Contact us on any platform from the list.");
                startActivity(i);
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The background thread is used only to set up the query. Loading happens through Firebase
     * callbacks, and every view change in doInBackground is posted back through runOnUiThread.
     */
    public final class LoadEventsTask extends AsyncTask<String, Void, Void> {

        @Override
        public Void doInBackground(String... strings) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressBar.setVisibility(View.VISIBLE);
                        progressText.setVisibility(View.VISIBLE);
                        progressText.setText("Pee Pop ..Pop Pee...");
                    } catch (Exception e) {

                    }
                }
            });
            // A signed-in user with an email is required here. For example, an account email of
            // user@domain gives the id "user", and without a current user this line throws inside
            // the background task.
            String userid = FirebaseAuth.getInstance().getCurrentUser().getEmail().split("@")[0];

            // For the id "user" this reads the node registeredEvents/user, whose children are the
            // individual registrations.
            Query eref = FirebaseDatabase.getInstance().getReference("registeredEvents/" + userid);
            // keepSynced keeps a local copy of this path synced, so results can be served from the
            // local cache when the network is slow.
            eref.keepSynced(true);
            // addValueEventListener fires once with the current data and again on every later
            // change, so the list and adapter are rebuilt each time the node changes, not just on
            // the first load.
            eref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The progress views are hidden first on every data change, before
                                // the outcome branches below decide what replaces them.
                                progressBar.setVisibility(View.GONE);
                                progressText.setVisibility(View.GONE);
                            } catch (Exception e) {

                            }
                        }
                    });


                    // exists() is false when the user's node holds no data, which leads to the
                    // same "not registered" screen as an empty list.
                    if (snapshot.exists()) {

                        // create an ArrayList object
                        ArrayList<registeredEventsModel> events = new ArrayList<>();

                        // A child that fails to map, or maps to null so that setId throws, ends
                        // the loop at that child. Models added before it are kept and later ones
                        // are dropped, so with three children and a failing second one, only the
                        // first is shown.
                        try {

                            // Walk the snapshot's children and map each one to a registeredEventsModel
                            for (DataSnapshot eventSnapshot : snapshot.getChildren()) {
                                registeredEventsModel model = eventSnapshot.getValue(registeredEventsModel.class);
                                // getValue fills the model from the child's value only, so the
                                // child's key is copied in separately as the record id.
                                model.setId(eventSnapshot.getKey());
                                events.add(model);
                            }

                        } catch (Exception e) {

                        }
                        // A non-empty list is required before the adapter is built. Otherwise the
                        // "not registered" message is shown.
                        if(events.size() > 0) {
                            topText = (TextView) findViewById(R.id.toptext);
                            // The layout manager and animator are set again on every rebuild,
                            // together with the new adapter.
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(myevents.this);
                            recyclerView.setLayoutManager(linearLayoutManager);

                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setNestedScrollingEnabled(true);


                            // Passing topText lets the adapter reveal the header when it binds its
                            // first row.
                            adapter = new RegisteredEventsAdapter(myevents.this, events, topText);
                            recyclerView.setAdapter(adapter);
                        }else {
                            // An empty list ends on the same screen as the exists() false branch below:
                            // the exclamation image plus a "not registered" message.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        gif.setVisibility(View.VISIBLE);
                                        gif.setImageResource(R.drawable.exclamation);
                                        progressBar.setVisibility(View.GONE);
                                        progressText.setVisibility(View.VISIBLE);
                                        progressText.setText("It looks like you haven't registered for any event using YUMS :(.\n\nIf you have and can't find the details contact us and we will definitely sort things out for you. ");
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    gif.setVisibility(View.VISIBLE);
                                    gif.setImageResource(R.drawable.exclamation);
                                    progressBar.setVisibility(View.GONE);
                                    progressText.setVisibility(View.VISIBLE);
                                    progressText.setText("It looks like you haven't registered for any event using YUMS :(.\n\nIf you have and can't find the details contact us and we will definitely sort things out. ");
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // The error path uses the notfound image rather than gif, and appends
                    // databaseError.getMessage() to the message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                notfound.setVisibility(View.VISIBLE);
                                notfound.setImageResource(R.drawable.close);
                                // progressText is not made visible here. The error text shows only
                                // if the view is still visible from the loading step.
                                progressBar.setVisibility(View.GONE);

                                progressText.setText("Oops!! Operation Cancelled ." + databaseError.getMessage());

                            } catch (Exception e) {

                            }

                        }
                    });

                }
            });
            // This returns at once. Results arrive later through the ValueEventListener callbacks, not through
            // onPostExecute.
            return null;
        }
    }
}

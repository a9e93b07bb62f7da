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

import ea.i_2;
import ea.m_2;

import java.util.ArrayList;
import java.util.Iterator;

import pl.droidsonroids.gif.GifImageView;

import r9.b_2;
import r9.c_2;
import r9.d_2;
import r9.h_2;
import r9.j_2;
import r9.n_2;
import r9.q_2;

/**
 * Lists the signed-in user's entries under registeredEvents/<userid>, or a message when none can
 * be shown.
 */
public class myevents extends f.d_2 {
    Handler myeve;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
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
        getSupportActionBar().u("My Event");
        getSupportActionBar().o(true);
        getSupportActionBar().p();

        if (myeve == null) myeve = new Handler();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        notfound = (ImageView) findViewById(R.id.notfound);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressText = findViewById(R.id.progresstext);
        gif = (GifImageView) findViewById(R.id.gif);
        // LoadEventsTask never reads the empty string argument.
        new LoadEventsTask().execute("");


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.myevents_menu, menu);
        return true;
    }

    /**
     * Both items open AboutActivity with the same "msg" extra. CLEAR_TOP removes any activities
     * above an existing AboutActivity. The result of super is returned in every case.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.host:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(myevents.this);
                            builder.setCancelable(true);


                            builder.setTitle("Host Your Event With Us");
                            builder.setMessage("Want to make your event available on our platform , and enable easy registration and attendance.");
                            builder.setPositiveButton("CONTACT US",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            Intent qr = new Intent(myevents.this, AboutActivity.class);
                                            qr.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            qr.putExtra("msg", "Contact us on any platform from the list.");
                                            startActivity(qr);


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
     * doInBackground runs off the main thread, so every view change here is posted with
     * runOnUiThread.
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
            // Only the text before the first "@" is kept as the key, so "ab12@host" reads
            // "registeredEvents/ab12". With no "@", the whole string is used.
            String userid = FirebaseAuth.getInstance().f.X0().split("@")[0];

            n_2 eref = j_2.a().b("registeredEvents/" + userid);
            eref.c();
            eref.b(new q_2() {
                @Override
                public void onDataChange(c_2 snapshot1) {
                    // The progress views are hidden on every data result, before choosing between
                    // the list and the empty message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressBar.setVisibility(View.GONE);
                                progressText.setVisibility(View.GONE);
                            } catch (Exception e) {

                            }
                        }
                    });


                    if (snapshot1.b()) {

                        // create an ArrayList object
                        ArrayList<registeredEventsModel> events = new ArrayList<>();

                        // An exception from any child ends the loop but keeps the models already
                        // added. The size check below then decides between showing the list and
                        // showing the message.
                        try {
                            snapshot1.e();
                            snapshot1.d();
                            registeredEventsModel event = new registeredEventsModel();

                            // Walk the snapshot's children and map each one to a registeredEventsModel
                            final b_2 node = snapshot1.c();
                            Iterator children = node.a;
                            while (children.hasNext()) {
                                final m_2 entry = (m_2) children.next();
                                final h_2 eventsPath = node.b.b.e(entry.a.a);
                                final i_2 parser = i_2.b(entry.b);
                                registeredEventsModel plr = new registeredEventsModel();
                                eventsPath.f();
                                plr.setId(eventsPath.f());
                                registeredEventsModel model = aa.a_2.b(parser.a.getValue(), registeredEventsModel.class);
                                events.add(model);
                            }

                        } catch (Exception e) {
                            e.toString();

                        }
                        // The adapter is only created for a non-empty list. Because topText is
                        // passed to it, the header stays hidden until the first row binds.
                        if(events.size() > 0) {
                            // topText is looked up only on the non-empty path, just before it is
                            // handed to the adapter.
                            topText = (TextView) findViewById(R.id.toptext);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(myevents.this);
                            recyclerView.setLayoutManager(linearLayoutManager);

                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setNestedScrollingEnabled(true);


                            adapter = new RegisteredEventsAdapter(myevents.this, events, topText);
                            recyclerView.setAdapter(adapter);
                        }else {
                            // An empty list ends on the same screen as the b() false branch below:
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
                        // This message is the same as the empty-list one apart from its closing
                        // words.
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
                public void onCancelled(d_2 databaseError) {
                    // The error path uses the notfound image rather than gif, and appends
                    // databaseError.b to the message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                notfound.setVisibility(View.VISIBLE);
                                notfound.setImageResource(R.drawable.close);
                                progressBar.setVisibility(View.GONE);

                                progressText.setText("Oops!! Operation Cancelled ." + databaseError.b);

                            } catch (Exception e) {

                            }

                        }
                    });

                }
            });
            // This returns at once. Results arrive later through the q_2 callbacks, not through
            // onPostExecute.
            return null;
        }
    }
}

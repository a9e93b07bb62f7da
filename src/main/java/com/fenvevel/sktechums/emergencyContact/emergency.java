/*
 * Lists emergency contacts read from the Firebase Realtime Database node "emergencycontacts", plus
 * a helpline number and e-mail that react to taps. onCreate wires the views and then attaches a
 * value listener to the node. Each time the node changes, onDataChange rebuilds the whole list
 * from the snapshot, sorts it by priority and hands it to a new ContactAdapter, or shows the
 * no-data panel instead. The loading indicator is hidden on the first result or on a failure. The
 * listener stays attached until onDestroy removes it, which needs the query and listener fields
 * set in onCreate.
 */
package com.fenvevel.sktechums.emergencyContact;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.fenvevel.sktechums.AppUtils;
import com.fenvevel.sktechums.R;
import com.wang.avi.AVLoadingIndicatorView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class emergency extends AppCompatActivity
{

    AVLoadingIndicatorView avi;
    LinearLayout nodata;
    TextView nodatatext, helplineemail,helplinenum;
    RecyclerView recyclerView;
    /**
     * Kept as fields so onDestroy can detach the same listener from the same query.
     */
    Query query;
    ValueEventListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.emergency1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Emergency Contacts");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        avi = (AVLoadingIndicatorView) this.findViewById(R.id.avl);
        nodata = (LinearLayout) this.findViewById(R.id.noexam);
        nodatatext = (TextView) this.findViewById(R.id.noexam_text);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        helplineemail = (TextView) findViewById(R.id.helplinemail);
        helplinenum = (TextView) findViewById(R.id.helplinenum);

        helplinenum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // Copies a number taken from string resources; if copying throws, no toast is
                    // shown.
                    ClipData clip = ClipData.newPlainText("LPUHelpline",getString(R.string.helplinelandlinenum));
                    clipboard.setPrimaryClip(clip);

                   Toasty.success(emergency.this,"Number copied to clipboard." , Toast.LENGTH_SHORT, false).show();

                } catch (Exception e) {
                }

            }
        });

        helplineemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.sendMail(emergency.this, "", "", getString(R.string.helplinemail));

            }
        });

        // keepSynced asks Firebase to keep this node synced even while no listener is attached.
        query = FirebaseDatabase.getInstance().getReference("emergencycontacts");
        query.keepSynced(true);

        listener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A fresh list per event, so a removed or changed contact never lingers from an
                // earlier snapshot.
                ArrayList<ContactModel> contactModelArrayList = new ArrayList<>();

                try {

                    // Walk the child nodes: each child is a contact, its own children are numbers or "priority"
                    for (DataSnapshot ds : snapshot.getChildren()){

                        ContactModel contactModel = new ContactModel();
                        // The child's key is the contact name, so no two contacts can share a
                        // name.
                        contactModel.name = ds.getKey();

                        for (DataSnapshot entry : ds.getChildren()){

                            // The match ignores case. Every other child counts as a number, in
                            // snapshot order: children 1:"111", 2:"222", priority:3 give numbers
                            // ["111","222"] and priority 3. A contact with no priority child keeps
                            // 0 and sorts first.
                            if(entry.getKey().equalsIgnoreCase("priority")){
                                // The value is turned into a string before parsing, so a number or
                                // a numeric string both work. A non-numeric value throws and ends
                                // the walk.
                                contactModel.priority = Integer.parseInt(""+entry.getValue());
                            }
                            else
                                contactModel.number.add(""+entry.getValue());
                        }

                        contactModelArrayList.add(contactModel);
                    }


                }catch (Exception e){
                    // The walk stops at the failure. Contacts already added are still shown below,
                    // but the contact being built is dropped.
                    Toasty.error(emergency.this,"Error while fetching Emergency Contacts:"+e.getMessage(),Toast.LENGTH_LONG, false).show();
                }

                avi.hide();

                if (contactModelArrayList.size() > 0) {
                    nodata.setVisibility(View.GONE);

                    // Ascending priority puts a contact with priority 1 before one with 5, and
                    // equal priorities keep snapshot order because Collections.sort is stable.
                    Collections.sort(contactModelArrayList, new Comparator<ContactModel>() {
                        @Override
                        public int compare(ContactModel lhs, ContactModel rhs) {
                            return Integer.compare(lhs.priority, rhs.priority);
                        }
                    });

                    // The layout manager and adapter are set again on every data change, replacing
                    // the previous adapter.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(emergency.this);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());

                    ContactAdapter contactAdapter = new ContactAdapter(emergency.this,contactModelArrayList);

                    recyclerView.setAdapter(contactAdapter);

                } else { // tell them no data was found
                    nodata.setVisibility(View.VISIBLE);
                    nodatatext.setVisibility(View.VISIBLE);
                    nodatatext.setText("No Contacts Found !\n\nIf you are accessing this the first time please make sure internet connection is turned on!");

                }

            }

            @Override
            public void onCancelled(DatabaseError error) {
                avi.hide();
                nodata.setVisibility(View.VISIBLE);
                nodatatext.setVisibility(View.VISIBLE);
                // Shows the DatabaseError's string form as the message.
                nodatatext.setText(error+"\n\nIf you are accessing this the first time please make sure internet connection is turned on!");

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the listener would keep firing after the activity is gone and would update
        // its views.
        query.removeEventListener(listener);
    }
}

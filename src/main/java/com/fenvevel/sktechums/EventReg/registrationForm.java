/*
 * Shows one event read from events/<eid> and lets the signed-in user register for it under
 * registeredEvents/<reg>/<eid>. onCreate loads the event once, details copies its children into an
 * EventDetails, showEvent fills the text, and checkThen(false) decides whether to offer the
 * button. Pressing the button calls checkThen(true), which reads the registration again and only
 * then calls write. Every path that leaves nothing more to do ends in conclude, which hides the
 * progress bar and the button. regRef and event are set in onCreate before the button can appear,
 * and checkThen and write rely on that order.
 */
package com.fenvevel.sktechums.EventReg;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvevel.sktechums.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import es.dmoral.toasty.Toasty;

/**
 * Written for the app's missing event registration screen, started by qrscan with the extra "eid".
 * It shows events/<eid> and registers the signed-in user under registeredEvents/<reg>/<eid>, in the
 * form myevents and RegisteredEventsAdapter read. An unknown event registers nothing; a second
 * registration is refused.
 */
public class registrationForm extends AppCompatActivity {
    TextView nameText, infoText, statusText;
    Button registerButton;
    ProgressBar progress;
    /**
     * Null until the events/<eid> read returns; showEvent and write are only reached after it has
     * been set.
     */
    EventDetails event;
    String eid;
    /**
     * The user's registration node for this event; it stays null when no one is signed in, but
     * then the button never appears, so checkThen is not reached.
     */
    DatabaseReference regRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_form);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Event Registration");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        nameText = findViewById(R.id.event_name);
        infoText = findViewById(R.id.event_info);
        statusText = findViewById(R.id.reg_status);
        registerButton = findViewById(R.id.register_button);
        progress = findViewById(R.id.reg_progress);
        // Hidden until checkThen(false) finds no registration, so it cannot be pressed before
        // event and regRef are set.
        registerButton.setVisibility(View.GONE);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        eid = getIntent().getStringExtra("eid");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null || user.getEmail() == null) {
            conclude("Please sign in to register for events.");
            return;
        }
        // Registrations are keyed by the part of the email before "@"; for an email whose local
        // part is 12345, reg is "12345".
        String reg = user.getEmail().split("@")[0];
        try {
            regRef = FirebaseDatabase.getInstance().getReference("registeredEvents").child(reg).child(eid);
            FirebaseDatabase.getInstance().getReference("events").child(eid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // A missing node gives null, which ends the screen with the "No event found"
                    // message.
                    event = snapshot.exists() ? details(snapshot) : null;
                    if (event == null) {
                        conclude("No event found with ID \"" + eid + "\".");
                        return;
                    }
                    showEvent();
                    // false only checks for an existing registration; nothing is written until the
                    // user presses the button.
                    checkThen(false);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    conclude("Could not load the event: " + error.getMessage());
                }
            });
        } catch (Exception e) {
            // an id the database cannot use as a key names no event
            conclude("No event found with ID \"" + eid + "\".");
        }
    }

    /**
     * EventDetails keeps its fields package-private, which the database's mapper does not fill, so
     * the event's children are copied here.
     */
    static EventDetails details(DataSnapshot snapshot) {
        EventDetails e = new EventDetails();
        for (DataSnapshot c : snapshot.getChildren()) {
            // String.valueOf keeps every child value as text, so a fee stored as the number 100
            // becomes "100".
            String v = String.valueOf(c.getValue());
            switch (c.getKey()) {
                case "name": e.name = v; break;
                case "date": e.date = v; break;
                case "time": e.time = v; break;
                case "location": e.location = v; break;
                case "fee": e.fee = v; break;
                case "club": e.club = v; break;
                case "email": e.email = v; break;
                case "whatsapp": e.whatsapp = v; break;
                case "details": e.details = v; break;
                // Unknown children are ignored; children that are missing leave their fields null,
                // and showEvent then prints them as "null".
                default: break;
            }
        }
        return e;
    }

    void showEvent() {
        nameText.setText(event.name);
        infoText.setText("Date : " + event.date + "\nTime : " + event.time + "\nLocation : " + event.location
                + "\nFee : " + event.fee + "\nClub : " + event.club + "\nEmail : " + event.email
                + "\nWhatsApp : " + event.whatsapp + "\n\n" + event.details);
    }

    /**
     * Reads the user's registration for the event: an existing one ends the screen's work,
     * otherwise the button is offered or, when register is true, the registration is written.
     */
    void checkThen(final boolean register) {
        progress.setVisibility(View.VISIBLE);
        // Disabling the button while the read runs keeps a second tap from starting a second check
        // and write.
        registerButton.setEnabled(false);
        regRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // An existing registration ends the screen in both modes, so a second registration
                // is never written.
                if (snapshot.exists()) {
                    conclude("You have already registered for this event.");
                    // The toast is shown only after a press; on first load the status message
                    // alone is enough.
                    if (register)
                        Toasty.warning(registrationForm.this, "Already registered", Toast.LENGTH_SHORT, true).show();
                } else if (register) {
                    // The registration is read again just before writing, so one made since the
                    // screen opened is found first.
                    write();
                } else {
                    progress.setVisibility(View.GONE);
                    statusText.setText("");
                    registerButton.setVisibility(View.VISIBLE);
                    registerButton.setEnabled(true);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // After a failed read the button is enabled again so the user can retry.
                progress.setVisibility(View.GONE);
                registerButton.setEnabled(true);
                Toasty.error(registrationForm.this, "Failed : " + error.getMessage(), Toast.LENGTH_SHORT, true).show();
            }
        });
    }

    void register() {
        checkThen(true);
    }

    void write() {
        // One Date feeds both orderid and rdate, so they carry the same millis; if getTime() were
        // 42, orderid would be "ORD42" and rdate would begin "42&&".
        Date now = new Date();
        registeredEventsModel model = new registeredEventsModel();
        model.setId(eid);
        model.name = event.name;
        model.status = "Registered";
        // Stored in the "date&&time" form; a date D and a time T give "D&&T".
        model.datetime = event.date + "&&" + event.time;
        model.fee = event.fee;
        model.orderid = "ORD" + now.getTime();
        // Locale.US keeps month names and AM/PM in English whatever the device language is.
        model.rdate = now.getTime() + "&&" + new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(now);
        model.clubemail = event.email;
        model.clubwhatsapp = event.whatsapp;
        model.location = event.location;
        // setValue replaces whatever is stored at the user's node for this event.
        regRef.setValue(model).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                // conclude hides the button, so the same screen cannot register twice.
                conclude("Registered successfully. Order ID : " + model.orderid);
                Toasty.success(registrationForm.this, "Registered", Toast.LENGTH_SHORT, true).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure the button stays visible and is enabled again so the user can retry.
                progress.setVisibility(View.GONE);
                registerButton.setEnabled(true);
                Toasty.error(registrationForm.this, "Registration failed : " + e.getMessage(), Toast.LENGTH_SHORT, true).show();
            }
        });
    }

    /**
     * Shows the final message and leaves nothing to press.
     */
    void conclude(String message) {
        progress.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);
        statusText.setText(message);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

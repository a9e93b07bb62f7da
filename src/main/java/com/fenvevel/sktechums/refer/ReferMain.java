/*
 * Shows the refer-and-earn page in a WebView and passes it the signed-in user's referral data. On
 * create it reads the user's node under refers/ in Firebase Realtime Database once. It counts the
 * child keys that are not claim bookkeeping and loads the page URL with the count, claim flag,
 * status and referred keys as query parameters. The page calls back through ReferJsBridge, and its
 * claim call opens a dialog that writes the claim fields to the same node before offering a mail
 * step. The WebView, handler and claim state are static, so the dialog can run from a static
 * method, and coming back from the mail step recreates the activity to read fresh data.
 */
package com.fenvevel.sktechums.refer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.fenvevel.sktechums.AppUtils;
import com.fenvevel.sktechums.LoginActivity;
import com.fenvevel.sktechums.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifImageView;

import es.dmoral.toasty.Toasty;

public class ReferMain extends AppCompatActivity {
    /**
     * Static so showClaimDialog and the Firebase callbacks can reach it; onCreate sets it again
     * for each new instance.
     */
    static WebView myWebView;
     AVLoadingIndicatorView avi;
    Context context;
    LinearLayout filenotfound;
    TextView filenotfoundtext;
     /**
      * Claim flag, status text and comma-joined referred keys read from the database; they go to
      * the page as empty strings when the node has none of them.
      */
     static String claimed, claimstatus, refusers;
    /**
     * Set when the user taps the mail button of the claim dialog; onResume consumes it and
     * recreates the activity so the page shows the updated claim state.
     */
    static boolean mailclicked;
    /**
     * Created on the main thread in onCreate; showClaimDialog posts through it because bridge
     * calls arrive off the UI thread.
     */
    static Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("YUMS Refer");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        handler = new Handler();
        // The statics outlive the activity, so they are cleared on each create; without this,
        // refusers would keep growing with each recreate, since onDataChange appends to it.
        claimstatus = claimed = refusers = "";
        context = this;
        /* Init Layout */
        avi = findViewById(R.id.avl);
        filenotfound = findViewById(R.id.filenotfound);
        filenotfoundtext = findViewById(R.id.filenotfoundtext);
        /* Init webview  */
        myWebView = findViewById(R.id.webview);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        // The page reaches the bridge as the JavaScript object Android, for example
        // Android.claim().
        myWebView.addJavascriptInterface(new ReferJsBridge(this,avi), "Android");
        myWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // Shows and hides the loading indicator as pages load, and swaps in the error panel when
        // the main page fails.
        WebViewClient webViewClient = new ReferWebViewClient(this,avi,filenotfound,filenotfoundtext);
        myWebView.setWebViewClient(webViewClient);

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            /*User Registered*/
            Query ref = FirebaseDatabase.getInstance().getReference("refers/" + currentUser.getEmail().split("@")[0]);
            // keepSynced keeps a local copy of this node up to date, so the one-time read can be
            // served from that copy.
            ref.keepSynced(true);
            // Reads the node once; no listener stays attached after the first result.
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    /* Load the page without referral data */
                    SharedPreferences settings = context.getSharedPreferences("notifications", MODE_PRIVATE);
                    // A server address saved in the notifications preferences overrides the
                    // built-in default from the string resource.
                    String serverUrl = settings.getString("referserver", context.getString(R.string.referserver));
                    String postData = null;
                    try {
                        // refusers is left out here because no child keys were read.
                        postData = "referred=" + URLEncoder.encode("0", "UTF-8") + "&claimed="
                                + URLEncoder.encode(claimed, "UTF-8") + "&status=" + URLEncoder.encode(claimstatus, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    myWebView.loadUrl(serverUrl + "?" + postData);
                    Toasty.warning(context, "Critical Error : " + databaseError.getMessage(), Toast.LENGTH_LONG, false).show();
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        int refcount = 0;
                        /* Count referred users and read the claim state */
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            // Keys are compared ignoring case, and values are turned into strings,
                            // so a stored boolean true reaches the page as "true".
                            if (child.getKey().equalsIgnoreCase("claimed")) {
                                claimed = child.getValue().toString();
                            }
                            if (child.getKey().equalsIgnoreCase("status")) {
                                claimstatus = child.getValue().toString();
                            }
                            // Every key except the four bookkeeping keys claimed, status,
                            // claimdate and mode counts as one referred user. Example: children
                            // u1, u2, claimed and status give refcount 2 and refusers "u1,u2,"
                            // with a trailing comma.
                            if (!child.getKey().equalsIgnoreCase("claimed") && !child.getKey().equalsIgnoreCase("status") && !child.getKey().equalsIgnoreCase("claimdate") && !child.getKey().equalsIgnoreCase("mode")) {
                                refcount++;
                                refusers = refusers + child.getKey() + ",";
                            }
                        }
                        /* Load the refer page with the collected values */
                        SharedPreferences settings = context.getSharedPreferences("notifications", MODE_PRIVATE);
                        String serverUrl = settings.getString("referserver", context.getString(R.string.referserver));
                        String postData = null;
                        try {
                            // URLEncoder produces form encoding. For example, refcount 2, claimed
                            // "true" and refusers "u1,u2," become
                            // referred=2&claimed=true&refusers=u1%2Cu2%2C, and spaces in the
                            // status become +.
                            postData = "referred=" + URLEncoder.encode("" + refcount, "UTF-8") + "&claimed="
                                    + URLEncoder.encode(claimed, "UTF-8") + "&status=" + URLEncoder.encode(claimstatus, "UTF-8") + "&refusers=" + URLEncoder.encode(refusers, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        myWebView.loadUrl(serverUrl + "?" + postData);
                    } catch (Exception e) {
                        filenotfound.setVisibility(View.VISIBLE);
                        filenotfoundtext.setText(e.getMessage());
                        Toasty.error(ReferMain.this, "Error :" + e.getMessage(), Toast.LENGTH_SHORT, true).show();
                    }
                }
            });
        } else {
            /*User Not Registered*/
            SharedPreferences settings = context.getSharedPreferences("notifications", MODE_PRIVATE);
            String serverUrl = settings.getString("referserver", context.getString(R.string.referserver));
            String postData = null;
            try {
                // Without a signed-in user there is no node to read, so the page gets zero
                // referrals and the empty claim values.
                postData = "referred=" + URLEncoder.encode("0", "UTF-8") + "&claimed="
                        + URLEncoder.encode(claimed, "UTF-8") + "&status=" + URLEncoder.encode(claimstatus, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            myWebView.loadUrl(serverUrl + "?" + postData);
            Toasty.warning(context, "You won't receive any reward as you are not logged in!", Toast.LENGTH_LONG, true).show();
        }
    }

    /**
     * Builds and shows a two-step claim dialog on the UI thread, so it can be called from any
     * thread, but handler must already exist from onCreate. Step one writes the claim to the
     * database; the mail button for step two appears only after that write succeeds.
     */
    public static void showClaimDialog(Context context, String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The context must be an activity context for the AlertDialog to show; the
                    // bridge passes the ReferMain instance.
                    LayoutInflater factory = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View dialogView = factory.inflate(R.layout.overlay_layout, null);
                    if (dialogView.getParent() != null) {
                        ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                    }
                    final AlertDialog alert = new AlertDialog.Builder(context)
                            .setView(dialogView)
                            .create();
                    // A transparent window background lets the overlay layout's own shape show
                    // instead of the default dialog frame.
                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView title = dialogView.findViewById(R.id.overlay_title);
                    TextView text = dialogView.findViewById(R.id.overlay_body);
                    ImageView close = dialogView.findViewById(R.id.overlay_close);
                    GifImageView img = dialogView.findViewById(R.id.overlay_img);
                    Button yes = dialogView.findViewById(R.id.overlay_yes);
                    Button no = dialogView.findViewById(R.id.overlay_no);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    img.setImageResource(R.drawable.claim1);
                    title.setVisibility(View.VISIBLE);
                    title.setText("Hurray!!!");
                    text.setText(msg);
                    // The mail button stays hidden until the claim write succeeds, so the user has
                    // to claim before mailing.
                    no.setVisibility(View.GONE);
                    yes.setText("1. CLAIM");
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String mailsubject, mailbody;
                            String username = "";
                            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                            if (currentUser != null) {
                                // The mail subject carries the e-mail's part before the first @
                                // when signed in, and nothing after the label otherwise.
                                username = ",Reg : " + currentUser.getEmail().split("@")[0];
                            }
                            mailsubject = "Reward Claim : " + username;
                            mailbody = "Hi , I have referred the said number of people and would now like to claim my reward.";
                            AppUtils.sendMail(context, mailsubject, mailbody, "");
                            // Lets onResume recreate the activity when the user comes back from
                            // the mail app.
                            mailclicked = true;
                        }
                    });
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabled while the write is pending so repeated taps cannot send
                            // several updates; it is enabled again only on failure.
                            yes.setEnabled(false);
                            Toasty.warning(context, "Hold On.. Confirming..", Toast.LENGTH_SHORT, false).show();
                            // The current user is not checked at this point, so this step needs a
                            // signed-in user.
                            DatabaseReference ref = FirebaseDatabase.getInstance().getReference("refers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail().split("@")[0]);

                            Date now = Calendar.getInstance().getTime();
                            // Formats the weekday name, then day:month:two-digit year, then
                            // 24-hour time, using the device's default locale.
                            SimpleDateFormat df = new SimpleDateFormat("EEEE dd:MM:yy HH:mm:ss");
                            String formattedDate = df.format(now);
                            // The stored claim date is LoginActivity.android_id, a colon and the
                            // formatted time.
                            formattedDate = LoginActivity.android_id + " : " + formattedDate;
                            Map map = new HashMap<String, String>();
                            map.put("status", "Claim In Progress ,You will get notification and your reward here soon!\nDon't Forget to  send us a mail regarding your claim.");
                            map.put("claimed", "true");
                            map.put("claimdate", formattedDate);
                            // updateChildren writes only these three keys and leaves the
                            // referred-user keys in the node as they are; all three are among the
                            // keys the count in onDataChange skips.
                            final Task<Void> writeTask = ref.updateChildren(map);
                //Added Success and Failure Listeners
                writeTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            // Swaps the buttons, so step two becomes available and step one cannot
                            // be repeated in this dialog.
                            no.setVisibility(View.VISIBLE);
                            no.setText("2. NOW MAIL US YOUR DETAILS(EMAIL ID)");
                            yes.setVisibility(View.GONE);
                            AppUtils.showPushNotification(context, "Referral Claim", "Don't foregt to send us an email statign your claim details like emialid, registration number and contact number.", null, true, false);
                            Toasty.success(context, "Success : Kindly send us a mail to claim your reward", Toast.LENGTH_SHORT, false).show();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            yes.setEnabled(true);
                            Toasty.error(context, "Failed to confirm : " + e.getMessage(), Toast.LENGTH_SHORT, false).show();
                        }
                    });
                        }
                    });

                    // Posting show to the same handler runs it after the current runnable has
                    // finished setting up the dialog; an exception from show ends in a toast.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                alert.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toasty.error(context, "Error :" + e.getMessage() + "\nContact Admin!", Toast.LENGTH_SHORT, true).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any setup failure, such as a view missing from the layout, ends in an error
                    // toast instead of a crash.
                    e.printStackTrace();
                    Toasty.error(context, "Error :" + e.getMessage() + "\nContact Admin!", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refer_menu, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and leaves the activity only when there is no
        // earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Reuses the overlay layout as a help dialog: the title and first button are hidden,
            // and the single contact button closes the dialog and opens a mail draft.
            case R.id.help:
                try {
                    LayoutInflater factory = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View dialogView = factory.inflate(R.layout.overlay_layout, null);
                    if (dialogView.getParent() != null) {
                        ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                    }
                    final AlertDialog alert = new AlertDialog.Builder(this)
                            .setView(dialogView)
                            .create();
                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView title = dialogView.findViewById(R.id.overlay_title);
                    TextView text = dialogView.findViewById(R.id.overlay_body);
                    ImageView close = dialogView.findViewById(R.id.overlay_close);
                    GifImageView img = dialogView.findViewById(R.id.overlay_img);
                    Button yes = dialogView.findViewById(R.id.overlay_yes);
                    Button no = dialogView.findViewById(R.id.overlay_no);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    img.setImageResource(R.drawable.contactusgif);
                    title.setVisibility(View.GONE);
                    text.setText("Refer and Earn is brought to you by DevStudio and it can be stopped as and when required without any prior notice.\nFor any missing claims or issue do contact us.");
                    no.setText("CONTACT US");
                    yes.setVisibility(View.GONE);
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            String mailsubject, mailbody;
                            String username = "";
                            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                            if (currentUser != null) {
                                username = ",Reg : " + currentUser.getEmail().split("@")[0];
                            }
                            mailsubject = "YUMS " + username;
                            mailbody = "";
                            AppUtils.sendMail(context, mailsubject, mailbody, "");
                        }
                    });
                    alert.show();
                } catch (Exception e) {
                    Toasty.error(this, "Error :" + e.getMessage() + "\nContact Admin!", Toast.LENGTH_SHORT, true).show();
                }
                break;
            case  R.id.sync:
                // Runs onCreate again, which clears the claim fields and reads the database
                // afresh.
                recreate();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before recreate, so the new instance's onResume does not recreate
        // again.
        if (mailclicked) {
            mailclicked = false;
            recreate();
        }
        // Keeps showClaimDialog's handler non-null.
        if (handler == null)
            handler = new Handler();
    }
}

package com.fenvevel.sktechums.refer;

import a9.k_2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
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

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.fenvevel.sktechums.AppUtils;
import com.fenvevel.sktechums.LoginActivity;
import com.fenvevel.sktechums.R;
import com.wang.avi.AVLoadingIndicatorView;

import ea.i_2;
import ea.m_2;
import ea.o_2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifImageView;

import r9.g_2;
import r9.h_2;
import r9.j_2;
import r9.n_2;
import r9.q_2;

import y7.q0_2;
import y7.u0_2;

import z9.l_2;

public class ReferMain extends f.d_2 {
    static WebView myWebView;
     AVLoadingIndicatorView avi;
    Context context;
    LinearLayout filenotfound;
    TextView filenotfoundtext;
     static String claimed, claimstatus, refusers;
    static boolean mailclicked;
    static Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().u("YUMS Refer");
        getSupportActionBar().o(true);
        getSupportActionBar().p();
        handler = new Handler();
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
        myWebView.addJavascriptInterface(new ReferJsBridge(this,avi), "Android");
        myWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        WebViewClient webViewClient = new ReferWebViewClient(this,avi,filenotfound,filenotfoundtext);
        myWebView.setWebViewClient(webViewClient);

        k_2 currentUser = FirebaseAuth.getInstance().f;
        if (currentUser != null) {
            /*User Registered*/
            n_2 ref = j_2.a().b("refers/" + currentUser.X0().split("@")[0]);
            ref.c();
            ref.b(new q_2() {
                @Override
                public void onCancelled(r9.d_2 databaseError) {
                    /* Load the page without referral data */
                    SharedPreferences settings = context.getSharedPreferences("user_det", MODE_PRIVATE);
                    String serverUrl = settings.getString("referserver", context.getString(R.string.referserver));
                    String postData = null;
                    try {
                        postData = "referred=" + URLEncoder.encode("" + 0, "UTF-8") + "&claimed="
                                + URLEncoder.encode("" + claimed, "UTF-8") + "&status=" + URLEncoder.encode("" + claimstatus, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    myWebView.loadUrl(serverUrl + "?" + postData);
                    hf.e_2.d(context, "Critical Error : " + databaseError.b, Toast.LENGTH_LONG, false).show();
                }

                @Override
                public void onDataChange(r9.c_2 dataSnapshot) {
                    try {
                        dataSnapshot.e();
                        dataSnapshot.d();
                        r9.b_2 rootNode = dataSnapshot.c();
                        int refcount = 0;
                        Iterator i = rootNode.a;
                        /* Count referred users and read the claim state */
                        while (i.hasNext()) {
                            m_2 childKey = (m_2) i.next();
                            h_2 ref1 = rootNode.b.b.e(childKey.a.a);
                            i_2 value = i_2.b(childKey.b);
                            ea.n_2 data = value.a;
                            ref1.f();
                            Objects.toString(data.getValue());
                            if (ref1.f().equalsIgnoreCase("claimed")) {
                                claimed = data.getValue().toString();
                            }
                            if (ref1.f().equalsIgnoreCase("status")) {
                                claimstatus = data.getValue().toString();
                            }
                            if (!ref1.f().equalsIgnoreCase("claimed") && !ref1.f().equalsIgnoreCase("status") && !ref1.f().equalsIgnoreCase("claimdate") && !ref1.f().equalsIgnoreCase("mode")) {
                                refcount++;
                                refusers = refusers + ref1.f() + ",";
                            }
                        }
                        /* Load the refer page with the collected values */
                        SharedPreferences settings = context.getSharedPreferences("user_det", MODE_PRIVATE);
                        String serverUrl = settings.getString("referserver", context.getString(R.string.referserver));
                        String postData = null;
                        try {
                            postData = "referred=" + URLEncoder.encode("" + refcount, "UTF-8") + "&claimed="
                                    + URLEncoder.encode("" + claimed, "UTF-8") + "&status=" + URLEncoder.encode("" + claimstatus, "UTF-8") + "&refusers=" + URLEncoder.encode("" + refusers, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        myWebView.loadUrl(serverUrl + "?" + postData);
                    } catch (Exception e) {
                        filenotfound.setVisibility(View.VISIBLE);
                        filenotfoundtext.setText(e.getMessage());
                        hf.e_2.b(ReferMain.this, "Error :" + e.getMessage(), Toast.LENGTH_SHORT, true).show();
                    }
                }
            });
        } else {
            /*User Not Registered*/
            SharedPreferences settings = context.getSharedPreferences("user_det", MODE_PRIVATE);
            String serverUrl = settings.getString("referserver", context.getString(R.string.referserver));
            String postData = null;
            try {
                postData = "referred=" + URLEncoder.encode("" + 0, "UTF-8") + "&claimed="
                        + URLEncoder.encode("" + claimed, "UTF-8") + "&status=" + URLEncoder.encode("" + claimstatus, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            myWebView.loadUrl(serverUrl + "?" + postData);
            hf.e_2.d(context, "You won't receive any reward as you are not logged in!", Toast.LENGTH_LONG, true).show();
        }
    }

    public static void getEmail(Context context, String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LayoutInflater factory = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View alerttest = factory.inflate(R.layout.overlay_layout, null);
                    if (alerttest.getParent() != null) {
                        ((ViewGroup) alerttest.getParent()).removeView(alerttest);
                    }
                    final AlertDialog alert = new AlertDialog.Builder(context)
                            .setView(alerttest)
                            .create();
                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    TextView title = alerttest.findViewById(R.id.overlay_title);
                    TextView text = alerttest.findViewById(R.id.overlay_body);
                    ImageView close = alerttest.findViewById(R.id.overlay_close);
                    GifImageView img = alerttest.findViewById(R.id.overlay_img);
                    Button yes = alerttest.findViewById(R.id.overlay_yes);
                    Button no = alerttest.findViewById(R.id.overlay_no);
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
                    no.setVisibility(View.GONE);
                    yes.setText("1. CLAIM");
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String mailsubject, mailbody;
                            String username = "";
                            k_2 currentUser = FirebaseAuth.getInstance().f;
                            if (currentUser != null) {
                                username = ",Reg : " + currentUser.X0().split("@")[0];
                            }
                            mailsubject = "Reward Claim : " + username;
                            mailbody = "Hi , I have referred the said number of people and would now like to claim my reward.";
                            AppUtils.sendMail(context, mailsubject, mailbody, "");
                            mailclicked = true;
                        }
                    });
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            yes.setEnabled(false);
                            hf.e_2.d(context, "Hold On.. Confirming..", Toast.LENGTH_SHORT, false).show();
                            h_2 ref = j_2.a().b("refers/" + FirebaseAuth.getInstance().f.X0().split("@")[0]);

                            Date c = Calendar.getInstance().getTime();
                            SimpleDateFormat df = new SimpleDateFormat("EEEE dd:MM:yy HH:mm:ss");
                            String formattedDate = df.format(c);
                            formattedDate = LoginActivity.android_id + " : " + formattedDate;
                            Map map = new HashMap<String, String>();
                            map.put("status", "Claim In Progress ,You will get notification and your reward here soon!\nDon't Forget to  send us a mail regarding your claim.");
                            map.put("claimed", "true");
                            map.put("claimdate", formattedDate);
                            Object converted = aa.a_2.f(map);
                            boolean isMap = converted instanceof Map;
                            char[] charTable = l_2.a;
                            Map value = (Map) converted;
                            Pattern pathPattern = z9.m_2.a;
                            TreeMap<w9.k_2, ea.n_2> children = new TreeMap<w9.k_2, ea.n_2>();

                            /* Validate each child path and value and build the update nodes */
                            for (Map.Entry entry : (Set<Map.Entry>) value.entrySet()) {
                                w9.k_2 childPath = new w9.k_2((String) entry.getKey());
                                Object childValue = entry.getValue();
                                w9.k_2 absoluteChildPath = ref.b.q(childPath);
                                (new q0_2(absoluteChildPath)).e(childValue);
                                String priority = !childPath.isEmpty() ? childPath.u().a : "";
                                if (priority.equals(".sv") || priority.equals(".value")) {
                                    throw new r9.e_2("Path '" + childPath + "' contains disallowed child name: " + priority);
                                }
                                ea.n_2 childNode = priority.equals(".priority") ? u0_2.Y(childPath, childValue) : o_2.a(childValue);
                                z9.m_2.c(childValue);
                                children.put(childPath, childNode);
                            }

                            /* No path may be an ancestor of another path in the same update */
                            w9.k_2 previousPath = null;
                            for (w9.k_2 keyPath : children.keySet()) {
                                if (previousPath != null) {
                                    previousPath.compareTo(keyPath);
                                }
                                char[] loopCharTable = l_2.a;
                                if (previousPath != null && previousPath.t(keyPath)) {
                                    throw new r9.e_2("Path '" + previousPath + "' is an ancestor of '" + keyPath + "' in an update.");
                                }
                                previousPath = keyPath;
                            }

                            w9.d_2 updatesTree = w9.d_2.k(children);
                            z9.e_2 writeTaskSource = l_2.f();
                            g_2 writeOp = new g_2(ref, updatesTree, writeTaskSource, value);
                            ref.a.m(writeOp);
                            final Task<Void> writeTask = (Task) writeTaskSource.a;
                //Added Success and Failure Listeners
                writeTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            no.setVisibility(View.VISIBLE);
                            no.setText("2. NOW MAIL US YOUR DETAILS(EMAIL ID)");
                            yes.setVisibility(View.GONE);
                            AppUtils.showPushNotification(context, "Referral Claim", "Don't foregt to send us an email statign your claim details like emialid, registration number and contact number.", null, true, false);
                            hf.e_2.c(context, "Success : Kindly send us a mail to claim your reward", Toast.LENGTH_SHORT, false).show();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            yes.setEnabled(true);
                            hf.e_2.b(context, "Failed to confirm : " + e.getMessage(), Toast.LENGTH_SHORT, false).show();
                        }
                    });
                        }
                    });

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                alert.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                hf.e_2.b(context, "Error :" + e.getMessage() + "\nContact Admin!", Toast.LENGTH_SHORT, true).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    hf.e_2.b(context, "Error :" + e.getMessage() + "\nContact Admin!", Toast.LENGTH_SHORT, true).show();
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
            case R.id.help:
                try {
                    LayoutInflater factory = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View alerttest = factory.inflate(R.layout.overlay_layout, null);
                    if (alerttest.getParent() != null) {
                        ((ViewGroup) alerttest.getParent()).removeView(alerttest);
                    }
                    final AlertDialog alert = new AlertDialog.Builder(this)
                            .setView(alerttest)
                            .create();
                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    TextView title = alerttest.findViewById(R.id.overlay_title);
                    TextView text = alerttest.findViewById(R.id.overlay_body);
                    ImageView close = alerttest.findViewById(R.id.overlay_close);
                    GifImageView img = alerttest.findViewById(R.id.overlay_img);
                    Button yes = alerttest.findViewById(R.id.overlay_yes);
                    Button no = alerttest.findViewById(R.id.overlay_no);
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
                            k_2 currentUser = FirebaseAuth.getInstance().f;
                            if (currentUser != null) {
                                username = ",Reg : " + currentUser.X0().split("@")[0];
                            }
                            mailsubject = "YUMS " + username;
                            mailbody = "";
                            AppUtils.sendMail(context, mailsubject, mailbody, "");
                        }
                    });
                    alert.show();
                } catch (Exception e) {
                    hf.e_2.b(this, "Error :" + e.getMessage() + "\nContact Admin!", Toast.LENGTH_SHORT, true).show();
                }
                break;
            case  R.id.sync:
                recreate();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mailclicked) {
            mailclicked = false;
            recreate();
        }
        if (handler == null)
            handler = new Handler();
    }
}

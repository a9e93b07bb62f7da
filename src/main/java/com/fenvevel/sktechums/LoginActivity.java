/*
 * Runs the student sign-in screen. It checks the typed registration number and password, runs a
 * server precheck, and posts the encrypted credentials to a login endpoint. When the server
 * returns a success status, it stores the profile, roll numbers and profile picture on the device,
 * signs into Firebase and opens MainActivity. Most state sits in static fields, so startLogin,
 * makeRequest, firebaseauth and updateUI pass data through reg, password, sd, loginResponse,
 * servermsg, okhttpMsg, dialog and intent rather than through arguments. onCreate and onStart must
 * run first, because they set mcontext, mactivity, mAuth and intent, which the later steps read.
 */
package com.fenvevel.sktechums;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.wang.avi.AVLoadingIndicatorView;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.FirebaseDatabase;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import es.dmoral.toasty.Toasty;
import com.fenvevel.sktechums.timetable.TimeTableDatabase;

@SuppressLint("SetTextI18n")
public class LoginActivity extends AppCompatActivity{

    /**
     * Created with the no-argument constructor during class initialization, so it posts to the
     * looper of the thread that first loads this class. Login results come back on OkHttp worker
     * threads, so UI updates are posted through this handler.
     */
    public static Handler LoginHandler = new Handler();
    static Bitmap profilePicture;
    /**
     * status and msg are filled from the login JSON in startLogin. msg becomes the title of the
     * failure dialog, or the JSON parse error text when parsing fails.
     */
    static String msg = "" ,status="",access_token="",rolls="";
    static Date currentDate = Calendar.getInstance().getTime();
    final static SimpleDateFormat dateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");
    static String ip_add = "0.0.0.0";
    static EditText userid, passw;
    private static AlertDialog dialog;
    private static Intent intent;
    static Context mcontext;
    private static FirebaseAuth mAuth;
    /**
     * Filled by startLogin and read again later by firebaseauth. They must still hold the
     * credentials of the current attempt when Firebase sign-in runs.
     */
    static String reg = "", password = "";
    public static Uri deepLink = null;
    public static String android_id;
    /**
     * okhttpMsg holds a transport error or HTTP reason phrase, and servermsg holds the server's
     * "msg" field. loginResponse holds the decrypted response body that startLogin parses after
     * makeRequest reports back.
     */
    private static String okhttpMsg = "", servermsg = "",loginResponse = "";
    static Activity mactivity;
    boolean doubleBackToExitPressedOnce = false;
    public static LinearLayout referLayout;
    public static TextView referText;
    /**
     * Parsed from the launching deep link in onCreate. It stays null when there is no deep link,
     * and firebaseauth reads it to choose the referral extras for MainActivity.
     */
    private static String refercode;
    public static Button submit;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @SuppressLint("HardwareIds")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAuth = FirebaseAuth.getInstance();
        mactivity = this;
        mcontext = this;
        intent = null;
        // Settings.Secure.ANDROID_ID is sent as the device field of the login request and stored
        // in prefs and StudentDetails.
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        try{
            // If AppUtils.checkpackage reports false, the error dialog appears and the task is
            // removed 2000 ms later. Any exception from the check is swallowed, and the screen
            // carries on normally.
            boolean genuinePackage = AppUtils.checkpackage(this);
            if(!genuinePackage) {
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Policy Violation")
                        .setContentText("Clones are not allowed.It's against our privacy policy.")
                        .setConfirmText("EXIT")
                        .show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        finishAndRemoveTask();
                    }
                }, 2000);
            }
        } catch (Exception ignored){}
        userid = findViewById(R.id.login_userid);
        passw = findViewById(R.id.login_pass);
        submit = findViewById(R.id.login_sub);
        submit.setOnClickListener(submitClickListener);
        TextView tc = findViewById(R.id.login_privacy);
        tc.setOnClickListener(view -> new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Terms And Conditions")
                .setContentText(getString(R.string.termsandcond))
                .setConfirmText("OK")
                .show());

        ImageView help = findViewById(R.id.login_help);
        help.setOnClickListener(view -> new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("General Info")
                .setContentText(getString(R.string.login_help))
                .setConfirmText("OK")
                .show());

        referLayout = findViewById(R.id.log_refer);
        referText = findViewById(R.id.referText);
        // The referral code arrives inside a "deeplink" extra as an ampersand-separated query
        // string.
        Bundle b = getIntent().getExtras();
        String referer = null;
        refercode = null;
        if(b != null)
            referer = b.getString("deeplink");
        if(referer != null){
            // For example, "a=1&referer=ABC12" splits into "a=1" and "referer=ABC12". The second
            // token matches, indexOf("=") is 7, and substring(8) gives "ABC12". A matching token
            // without "=" gives indexOf -1, so the whole token is kept.
            String[] q = referer.split("&");
            referer = null;
            for (String p : q) {
                if(p.startsWith("referer")) {
                    int j = p.indexOf("=") ;
                    referer = p.substring(j+1);
                    break;
                }
            }
            refercode = referer;
            // A code counts as valid only if it has 3 to 15 characters, so "ABC12" (5) is shown. A
            // missing or out-of-range code still shows the layout, marked invalid, and refercode
            // keeps that value.
            if (refercode==null || refercode.length() <=2 || refercode.length() > 15) {
                referLayout.setVisibility(View.VISIBLE);
                referText.setText("Referer : Invalid Code");
                Toasty.error(this, "Invalid Referral Code!", Toast.LENGTH_SHORT, true).show();
            } else {
                referLayout.setVisibility(View.VISIBLE);
                referText.setText("Referer : " + refercode);
            }

        }

    }

    /**
     * Each tap hides the keyboard and disables the button before it calls startLogin. Every
     * failure path in startLogin restores the button to enabled and full opacity.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                assert imm != null;
                // getCurrentFocus() can be null when no view has focus. requireNonNull then
                // throws, and the catch below ignores it, so the tap still proceeds.
                imm.hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(), 0);
            } catch (Exception ignored) {
            }
            try {
                // Disabling and dimming the button blocks repeat taps while the 40–50 second
                // validation is running.
                submit.setEnabled(false);
                submit.setAlpha(0.5f);
            } catch (Exception ignored) {
            }

            startLogin(view, LoginActivity.this, "login","","",null);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The target intent is rebuilt on every start. firebaseauth adds referral extras to this
        // same instance before updateUI launches it.
        intent = new Intent(mactivity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If a Firebase user is already signed in, this skips the form and goes straight to
        // MainActivity.
        updateUI(mAuth.getCurrentUser());

    }

    static LinearLayout aviLayout;
    static AVLoadingIndicatorView avi;
    static TextView aviText;
    /**
     * Filled from the login response in startLogin and consumed later by firebaseauth through
     * addToRealtimeDatabase, so it links those two steps.
     */
    static StudentDetails sd;

    /**
     * The "login" request type reads the credentials from the form, wipes local state and ends in
     * Firebase sign-in. Any other type uses the regNo and pwd arguments, keeps local data and
     * skips firebaseauth. Success is reached only when the precheck returns 200, makeRequest
     * reports 200, and the response JSON itself has status "200".
     */
    public static void startLogin(View v, Context context, String request_type, String regNo, String pwd, final PermissionResultListener permissionResultListener) {
        SplashActivity.setVersion(context);
        if (request_type.equalsIgnoreCase("login")) {
            try {
                // A fresh login clears the previous user's session, toggles, profile, roll numbers
                // and stored notification ids. The timetable database is dropped as well, so no
                // data from another account survives.
                context.getSharedPreferences("logged", Context.MODE_PRIVATE).edit().clear().apply();
                context.getSharedPreferences("toggle_switch", Context.MODE_PRIVATE).edit().clear().apply();
                context.getSharedPreferences("user_det", Context.MODE_PRIVATE).edit().clear().apply();
                context.getSharedPreferences("rollnos", Context.MODE_PRIVATE).edit().clear().apply();
                context.getSharedPreferences("notifications", Context.MODE_PRIVATE).edit().remove("qids").apply();

                TimeTableDatabase timetableDb = new TimeTableDatabase(context);
                timetableDb.open();
                timetableDb.DropDatabase("TIME_TABLE.DB");
                timetableDb.close();

            } catch (Exception ignored) {
            }

            // The form fields are static and are set in onCreate, so this branch needs the
            // activity to have been created.
            reg = userid.getText().toString();
            password = passw.getText().toString();
        } else {
            reg = regNo;
            password = pwd;
        }

        // Both values need at least 3 characters. The minimum on reg also keeps reg.substring(0,
        // 3) later in this method within range.
        if (reg.length() >= 3 && password.length() >= 3) {

            // This dialog is kept in the static field, so callbacks and updateUI can dismiss it
            // later. A new dialog replaces the reference on each attempt.
            dialog = new SpotsDialog.Builder()
                    .setContext(context)
                    .setMessage("Validating... May Take 40-50sec")
                    .setCancelable(false)
                    .build();
            dialog.show();

            // With no connection, no request is sent. The dialog is closed, the button restored,
            // and an error is shown.
            boolean isInternet = NetworkUtils.isConnected(context);
            if (isInternet) {
                // Math.random() is in [0, 1), so the expression lies in [1, 3) and the cast gives
                // 1 or 2. The value is passed on to makeRequest.
                int random = (int) (Math.random() * 2.0 + 1.0);

                // Only a 200 from ServerPrecheck leads to the real login request. Any other code
                // just dismisses the dialog and re-enables the button.
                ServerPrecheck.prior_checkReq(context, false, "login", "", reg, LoginHandler, new PermissionResultListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int resultCode) {
                        // makeRequest is posted to LoginHandler and not called directly from
                        // inside the precheck callback.
                        if(resultCode == 200){
                            LoginHandler.post(new Runnable() {
                                public void run() {
                                        // makeRequest reports 200 only when the decrypted response
                                        // JSON has status 200. It reports 404 for network failures
                                        // or an unreadable body, and 204 for HTTP errors or after
                                        // a server fetch.
                                        makeRequest(reg , password ,random, context, new PermissionResultListener() {
                                            @Override
                                            public void onStart() {

                                            }

                                            @Override
                                            public void onSuccess(int responseCode) {
                                                try {


                                                    // The validation dialog is closed before any outcome
                                                    // is shown, whether success, server refusal or
                                                    // error.
                                                    dialog.dismiss();
                                                    if (responseCode == 200) {
                                                        sd = new StudentDetails();
                                                        // The time is taken again here, so the stored
                                                        // att_date and sd.date reflect this response and not
                                                        // class-load time.
                                                        currentDate = Calendar.getInstance().getTime();
                                                        String studentText, att_date;
                                                        JSONObject jo = null;
                                                        att_date = dateFormat.format(currentDate);
                                                        try {
                                                            // stu_det and address are JSON objects encoded as
                                                            // strings, so each one is parsed a second time. A
                                                            // missing key throws JSONException, which sets
                                                            // status to "" and sends control to the failure
                                                            // dialog with the parser message.
                                                            jo = new JSONObject(loginResponse);
                                                            status = jo.getString("status");
                                                            msg = jo.getString("msg");
                                                            rolls = jo.getString("rolls");
                                                            studentText = jo.getString("stu_det");
                                                            JSONObject studentJson = new JSONObject(studentText);
                                                            JSONObject address = new JSONObject(studentJson.getString("address"));
                                                            sd.name = studentJson.getString("name");
                                                            sd.section = studentJson.getString("section");
                                                            sd.regno = studentJson.getString("regno");
                                                            sd.fname = studentJson.getString("fname");
                                                            sd.mname = studentJson.getString("mname");
                                                            sd.gender = studentJson.getString("gender");
                                                            sd.mobile = studentJson.getString("mobile");
                                                            sd.fmobile = studentJson.getString("fmobile");
                                                            sd.emergency = studentJson.getString("emergency");
                                                            sd.dob = studentJson.getString("dob");
                                                            sd.email = studentJson.getString("email");
                                                            sd.picture = studentJson.getString("picture");
                                                            sd.stuAdd.line1 = address.getString("line1");
                                                            sd.stuAdd.town = address.getString("town");
                                                            sd.stuAdd.state = address.getString("state");
                                                            sd.stuAdd.pin = address.getString("pin");
                                                            // data1 keeps the password encrypted with
                                                            // MainActivity.key. If encryption fails, data1 is
                                                            // just left unset and the login continues.
                                                            try {
                                                                sd.data1 = new CipherHelper().encryptPlainTextWithRandomIV(password, MainActivity.key);
                                                            } catch (Exception ignored) {
                                                            }
                                                            sd.date = dateFormat.format(currentDate);
                                                            sd.androidid = android_id;
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            status = "";
                                                            msg = e.getMessage();
                                                        }

                                                        // When status is "200", jo was parsed successfully,
                                                        // because a JSONException always resets status to
                                                        // "". That makes jo.getString below non-null.
                                                        if (status.equals("200")) {
                                                            SharedPreferences sharedPrefroll = context.getSharedPreferences("rollnos", Context.MODE_PRIVATE);
                                                            try {
                                                                // "rolls" is a JSON array string of objects with
                                                                // "name" and "roll". Each one is saved under its
                                                                // name, so a repeated name keeps the last roll seen.
                                                                // A malformed array stops the loop and is ignored.
                                                                JSONArray jsonarr = new JSONArray(jo.getString("rolls"));
                                                                for (int i = 0; i < jsonarr.length(); i++) {
                                                                    JSONObject json = jsonarr.getJSONObject(i);
                                                                    sharedPrefroll.edit().putString(json.getString("name"), json.getString("roll")).apply();
                                                                }
                                                            }catch (Exception ignored){}


                                                            // "null" as a string is the default when no
                                                            // messaging token has been saved yet. It is then
                                                            // stored in Crashlytics, user_det and
                                                            // StudentDetails.
                                                            String token = context.getSharedPreferences("notifications", Context.MODE_PRIVATE).getString("fcmToken", "null");
                                                            try {
                                                                FirebaseCrashlytics.getInstance().setCustomKey("fcmToken", token);
                                                                FirebaseCrashlytics.getInstance().setCustomKey("uid", reg);
                                                            } catch (Exception ignored) {
                                                            }


                                                            try {
                                                                // The password and access token are encrypted with
                                                                // MainActivity.key before storage. If encryption
                                                                // throws, none of these keys is written and the
                                                                // topic subscriptions are skipped, but the login
                                                                // continues.
                                                                context.getSharedPreferences("user_det", Context.MODE_PRIVATE).edit().putString("name", sd.name)
                                                                        .putString("registration", reg)
                                                                        .putString("password", (new CipherHelper().encryptPlainTextWithRandomIV(password, MainActivity.key)))
                                                                        .putString("att_date", att_date)
                                                                        .putString("section", sd.section)
                                                                        .putString("fcmToken", token)
                                                                        .putString("version", SplashActivity.cur_versionName)
                                                                        .putString("token", (new CipherHelper().encryptPlainTextWithRandomIV(access_token, MainActivity.key)))
                                                                        .putString("device_id", android_id)
                                                                        .putString("dob", sd.dob)
                                                                        .putString("gender", sd.gender)
                                                                        .apply();
                                                                // The user is subscribed to two topics: the first
                                                                // three characters of the registration number, which
                                                                // the length check guarantees exist, and the section
                                                                // name.
                                                                FirebaseMessaging.getInstance().subscribeToTopic(reg.substring(0, 3));
                                                                FirebaseMessaging.getInstance().subscribeToTopic(sd.section);

                                                            } catch (Exception e) {
                                                            }
                                                            // An empty picture field falls back to the bundled
                                                            // default image. Otherwise the Base64 text is
                                                            // decoded into a Bitmap.
                                                            if (sd.picture.length() != 0) {
                                                                byte[] decodedString = Base64.decode(sd.picture, Base64.DEFAULT);
                                                                profilePicture = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                                            } else {
                                                                profilePicture = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_userimg);
                                                            }
                                                            // The image is written to private storage on every
                                                            // successful login, including non-"login" refreshes.
                                                            saveImage(profilePicture, context);
                                                            // Only interactive logins go on to Firebase auth and
                                                            // the screen change. Other request types stop after
                                                            // refreshing the stored data.
                                                            if (request_type.equalsIgnoreCase("login")) {
                                                                firebaseauth(context);
                                                            }
                                                        } else {
                                                            // The server answered 200 over HTTP, but its JSON
                                                            // status was not "200". The server or parse message
                                                            // is shown as the dialog title on the main thread.
                                                            LoginHandler.post(new Runnable() {
                                                                public void run() {
                                                                    try {
                                                                        submit.setEnabled(true);
                                                                        submit.setAlpha(1f);
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                    new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                                                            .setTitleText(msg)
                                                                            .setContentText("Contact " + context.getString(R.string.email))
                                                                            .setConfirmText("OK")
                                                                            .show();
                                                                }
                                                            });
                                                        }

                                                    } else {
                                                       // This branch runs for makeRequest codes other than
                                                       // 200. servermsg replaces the generic transport
                                                       // message only when it is longer than 2 characters.
                                                       new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                           public void run() {
                                                               String mess = okhttpMsg+"\n\nContact support@mail.example or Try Again Later.";
                                                               try {
                                                                   if(servermsg.length() > 2)
                                                                       mess = servermsg;
                                                               }catch (Exception ignored){}
                                                               try {
                                                                   submit.setEnabled(true);
                                                                   submit.setAlpha(1f);
                                                               }catch (Exception ignored){}

                                                               AppUtils.showdialog(mess,servermsg,context);
                                                           }
                                                       });
                                                    }
                                                } catch (Exception e) {
                                                    // Any exception while handling the response lands
                                                    // here, and the button is restored so the user can
                                                    // retry.
                                                    LoginHandler.post(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                submit.setEnabled(true);
                                                                submit.setAlpha(1f);
                                                            } catch (Exception ignored) {
                                                            }
                                                            Toasty.error(context, "Error : " + e.getMessage(), Toast.LENGTH_SHORT, false).show();
                                                        }
                                                    });
                                                }                                            }
                                        });
                                }
                            });
                        }
                        else{
                            // The precheck failed. Only the dialog and button are reset, and no
                            // message is shown from here.
                            LoginHandler.post(new Runnable() {
                                public void run() {
                                    try {
                                        dialog.dismiss();
                                        submit.setEnabled(true);
                                    } catch (Exception ignored) {
                                    }
                                    try {
                                        submit.setAlpha(1f);
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }
                    }
                });


            } else {
                // The dialog was shown just above, so dismissing it here closes it before the
                // offline alert appears.
                try {
                    dialog.dismiss();
                    submit.setEnabled(true);
                    submit.setAlpha(1f);
                } catch (Exception ignored) {
                }
                Toast.makeText(context, "Failure", Toast.LENGTH_SHORT).show();
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("No Internet Connection")
                        .setContentText("The Process requires Internet Connection so will you be kind enough to provide it?")
                        .setConfirmText("Oops!!")
                        .show();
            }
        } else {
            // Too-short input skips every network step and returns focus to the registration
            // field.
            try {
                submit.setEnabled(true);
                submit.setAlpha(1f);
            } catch (Exception ignored) {
            }
            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("\'To err is Human.\'")
                    .setContentText("Invalid inputs given ,\n Check the details and try again.")
                    .setConfirmText("OK")
                    .show();
            userid.requestFocus();

        }
    }


    /**
     * A null user does nothing, so callers can pass a failed result without a check. Otherwise it
     * launches the shared intent, animates, and finishes the activity held in mcontext, which must
     * be the login activity.
     */
    public static void updateUI(FirebaseUser currentUser) {
        if (currentUser != null) {
            // The dismiss is posted, not direct, so it runs on the handler thread whatever thread
            // delivered the Firebase result.
            LoginHandler.post(new Runnable() {
                public void run() {
                    try {
                        dialog.dismiss();
                    }
                    catch (Exception ignored){ }
                }
            });
            // intent is built in onStart, so this needs onStart to have run. It carries whatever
            // referral extras firebaseauth added.
            mcontext.startActivity(intent);
            Animatoo.animateSlideLeft(mcontext);
            ((AppCompatActivity) mcontext).finish();
        }
    }

    /**
     * Uses the static reg, sd and refercode left by startLogin. It does nothing if a Firebase user
     * already exists, apart from showing the setup dialog.
     */
    public static void firebaseauth(final Context context) {
            FirebaseUser currentUser = mAuth.getCurrentUser();

            // The setup dialog replaces the static dialog reference, so the dismiss posted by
            // updateUI closes this one.
            LoginHandler.post(new Runnable() {
                public void run() {
                    try {
                        dialog = new SpotsDialog
                                .Builder()
                                .setContext(context)
                                .setMessage("Setting Up The App")
                                .setCancelable(false)
                                .build();
                        dialog.show();
                    } catch (Exception e) {
                    }
                }
            });

            // the Firebase account is derived from the registration number; sign in first, create it if that fails
            if (currentUser == null) {
                // The Firebase email and password are both built from reg, so the same
                // registration number always maps to the same Firebase account.
                mAuth
                        .signInWithEmailAndPassword(reg + "@accounts.example", reg + "YOUR_PASSWORD_SUFFIX")
                        .addOnCompleteListener(mactivity, new OnCompleteListener<AuthResult>() {
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    // An existing account with a referral code is flagged
                                    // "already_exist", and no referer extra is added.
                                    if(refercode !=null && refercode.length() >0)
                                        intent.putExtra("referstatus", "already_exist");
                                    FirebaseUser user = mAuth.getCurrentUser();
                                    addToRealtimeDatabase(sd, context,false);
                                    updateUI(user);
                                    Toast.makeText(context, "Successfully Logged In!",Toast.LENGTH_SHORT).show();

                                } else {
                                    // A failed sign-in falls back to creating the account. A new
                                    // account gets referstatus "continue" plus the referer code,
                                    // which may be null.
                                    mAuth
                                            .createUserWithEmailAndPassword(reg + "@accounts.example", reg + "YOUR_PASSWORD_SUFFIX")
                                            .addOnCompleteListener(mactivity, new OnCompleteListener<AuthResult>() {
                                                public void onComplete(@NonNull Task<AuthResult> task) {
                                                    if (task.isSuccessful()) {
                                                        intent.putExtra("referstatus", "continue");
                                                        intent.putExtra("referer", refercode);
                                                        FirebaseUser user = mAuth.getCurrentUser();
                                                        addToRealtimeDatabase(sd, context,true);
                                                        updateUI(user);
                                                        Toast.makeText(context, "Successfully Logged In!",Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        // A user-collision error means the account exists
                                                        // but sign-in failed. The toast is suppressed for
                                                        // that case, and updateUI(null) leaves the user on
                                                        // the login screen.
                                                        if(!(task.getException() instanceof FirebaseAuthUserCollisionException)) {
                                                            Toasty.error(context, "Authentication failed : "+task.getException(), Toast.LENGTH_SHORT, true).show();
                                                        }

                                                        updateUI(null);
                                                    }
                                                }
                                            });

                                }
                            }
                        })
                        .addOnFailureListener(mactivity, new OnFailureListener() {
                            // The failure listener fires alongside the completion listener, which
                            // then tries account creation, so a failed sign-in can show this toast
                            // first.
                            public void onFailure(@NonNull Exception e) {
                                Toasty.error(context, "Failure : "+e.getMessage(), Toast.LENGTH_SHORT, true).show();
                            }
                        });
            }

    }

    /**
     * Does nothing when there are no details, for example when firebaseauth runs before any
     * successful parse.
     */
    public static void addToRealtimeDatabase(StudentDetails studentDetails,Context context,boolean is_register) {
        if (studentDetails == null) return;
        // Attaches the current messaging token, or "null", to the record before it is uploaded.
        String token = context.getSharedPreferences("notifications", Context.MODE_PRIVATE).getString("fcmToken", "null");
        studentDetails.fcmToken = token;

        // The whole StudentDetails object is written under users/<regno>/BasicDetails, replacing
        // any earlier record.
        FirebaseDatabase.getInstance().getReference("users").child(studentDetails.regno).child("BasicDetails").setValue(studentDetails);

        // The date of birth is also kept in a separate dobs/<regno> node. The guard skips this
        // write when either value is null.
        if(studentDetails.dob!=null && studentDetails.regno!=null)
            FirebaseDatabase.getInstance().getReference("dobs").child(studentDetails.regno).setValue(studentDetails.dob);


    }



    /**
     * Reports through listener.onSuccess only, with no separate failure callback. The code is the
     * server's JSON status, or 404 (transport failure or unreadable body), or 204 (HTTP error, or
     * after refetching servers).
     */
    public static void makeRequest(String rollno, String pwd, int rand, Context context, final PermissionResultListener listener) {
        listener.onStart();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Generous one-minute limits on connect, read and write match the 40–50 second wait shown
        // in the dialog.
        clientBuilder.connectTimeout(1, TimeUnit.MINUTES);
        clientBuilder.readTimeout(1, TimeUnit.MINUTES);
        clientBuilder.writeTimeout(1, TimeUnit.MINUTES);
        OkHttpClient okHttpClient = clientBuilder.build();


        // This local dialog is used only for the server-fetch path and is separate from the static
        // validation dialog.
        AlertDialog dialog = new SpotsDialog
                .Builder()
                .setContext(context)
                .build();
        // The login is sent only once server URLs are known. Otherwise servers are fetched first,
        // and the user must submit again.
        if(MainActivity.ServerFetchStatus){
            String URL = AppUtils.getServerUrl(context, rollno);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(URL + "/login");
            FormBody.Builder formBuilder = new FormBody.Builder();
            // Each field is encrypted on its own with encode. Field4 carries the action name, and
            // an empty value is replaced before encryption.
            formBuilder.add("field1", encode(rollno, rand));
            formBuilder.add("field2", encode(pwd, rand));
            formBuilder.add("field3", encode(LoginActivity.android_id, rand));
            formBuilder.add("field4", encode("fetch_basic_details", rand));
            requestBuilder.method("POST", formBuilder.build());

            // enqueue runs asynchronously, and both callbacks run on an OkHttp worker thread, not
            // the UI thread.
            okHttpClient.newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    e.printStackTrace();
                    // The exception text is kept so startLogin's failure dialog can show it.
                    okhttpMsg = e.getMessage();
                    listener.onSuccess(404);
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String MyResponse = "";
                        try {
                            // The body is decrypted with MainActivity.key. If reading or
                            // decryption fails, MyResponse stays "", the JSON parse below fails,
                            // and the status defaults to 404.
                            MyResponse = new CipherHelper().decryptCipherTextWithRandomIV(Objects.requireNonNull(response.body()).string(), MainActivity.key);
                        } catch (Exception ignored) {
                        }
                        loginResponse = MyResponse;
                        // "404" is the fallback when the response has no parsable status.
                        // servermsg keeps its old value unless "msg" is present.
                        String statusCode = "404";
                        try {
                            JSONObject jo = new JSONObject(MyResponse);
                            statusCode = jo.getString("status");
                            servermsg = jo.getString("msg");
                        } catch (Exception ignored) {
                        }
                        // loginResponse is stored before this call, because startLogin parses it
                        // again once the 200 arrives.
                        listener.onSuccess(Integer.parseInt(statusCode));
                    } else {
                        // The error body is read out in full, and only the HTTP reason phrase is
                        // kept for the message.
                        Objects.requireNonNull(response.body()).string();
                        okhttpMsg = response.message();
                        listener.onSuccess(204);
                        // Handling Unsuccessful Callbacks.
                    }
                }
            });
        }
        else{
            // After the fetch, a toast tells the user to retry. The listener gets 204 whatever the
            // fetch result, so the caller treats it as a failed attempt and re-enables the button.
            AppUtils.fetch_servers(context,new PermissionResultListener() {
                @Override
                public void onStart() {
                    // Dialog calls are posted to LoginHandler, since this callback's thread is not
                    // guaranteed to be the UI thread.
                    LoginHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setMessage("Fetching Servers.");
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    });

                }
                @Override
                public void onSuccess(int statusCode) {
                    LoginHandler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                        }
                    });                Toast toast;
                    if (statusCode == 200) {
                        toast = Toasty.success(context, "Server Fetched! Login Again", Toast.LENGTH_SHORT, true);
                    } else {
                        toast = Toasty.error(context, "Error Try Again", Toast.LENGTH_SHORT, true);
                    }
                    toast.show();
                    // 204 sends the caller into its non-200 branch, which restores the submit
                    // button.
                    listener.onSuccess(204);
                }
            });
        }



    }

    /**
     * Encrypts one form value with MainActivity.key and a random IV, so the same input gives a
     * different string on each call.
     */
    public static String encode(String plainText, int rnd) {
        // Null or empty input becomes "temp", so the server never receives an empty field.
        if (plainText == null || TextUtils.isEmpty(plainText))
            plainText = "temp";
        try {
            plainText = new CipherHelper().encryptPlainTextWithRandomIV(plainText,MainActivity.key);
        } catch (Exception e) {
        }
        return plainText;
    }

    /**
     * Overwrites profile.jpg in the app-private "image" directory on each call. Failures are
     * logged, not thrown, so the login flow continues.
     */
    public static void saveImage(Bitmap bitmapImage, Context c) {
        ContextWrapper cw = new ContextWrapper(c.getApplicationContext());
        // getDir creates the directory if it is absent and returns it under the app's private data
        // folder.
        File directory = cw.getDir("image", Context.MODE_PRIVATE);
        File mypath = new File(directory, "profile.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // The bitmap is written in PNG format despite the .jpg name. PNG is lossless, so the
            // quality value 100 has no effect.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the stream is closed again if it was opened, so the file handle is not
            // left open.
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
        }

    }

}

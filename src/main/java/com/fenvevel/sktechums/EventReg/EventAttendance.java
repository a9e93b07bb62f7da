/*
 * Scans an attendance QR code with the camera and reports the signed-in user's attendance to a
 * server. onCreate resets the shared static state and asks for camera permission through
 * checkPermission. Once permission is granted, it builds a CodeScanner whose decode callback
 * validates the code with checkqrdata, checks its time window and calls markAttendance.
 * markAttendance sends an encrypted form over OkHttp and passes an integer result code back
 * through a PermissionResultListener, which the caller turns into an icon and a message on screen.
 * Static fields carry the scan state and the last server reply between these callbacks, and
 * onBackPressed and onActivityResult recreate the activity to start over.
 */
package com.fenvevel.sktechums.EventReg;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.zxing.Result;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.fenvevel.sktechums.LoginActivity;
import com.fenvevel.sktechums.NetworkUtils;
import com.fenvevel.sktechums.PayloadCipher;
import com.fenvevel.sktechums.PermissionResultListener;
import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.SplashActivity;
import com.fenvevel.sktechums.about.AboutActivity;

import java.io.IOException;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import es.dmoral.toasty.Toasty;

public class EventAttendance extends AppCompatActivity {

    CodeScannerView scannerView;
    private CodeScanner mCodeScanner;
    LinearLayout qr_layout;
    LinearLayout perm_req,progresslayout;
    Button perm_but;
    TextView perm_text;
    TextView progressText;
    ImageView notfoundimg;
    ProgressBar progressBar;
    GifImageView gif;
    /**
     * These flags are static, so they outlive a single activity instance, which is why onCreate
     * resets them. scanned is set after any decode, and correctscanned only after checkqrdata
     * returned 200. onBackPressed reads both to choose between recreating, resuming the preview or
     * leaving.
     */
    static boolean requestGranted=false,scanned=false,correctscanned=false;
    /**
     * event_id, event_time and all_text_data come from the last scanned QR. status, msg and resp
     * are filled from the server reply inside markAttendance, and msg is later shown as the
     * on-screen result text.
     */
    static String event_id="",event_time="",status="404",msg="",resp="",all_text_data="";
    /**
     * Allowed age of a QR in seconds, compared against the difference between now and the code's
     * creation time. Each accepted code overwrites it with its own "wait" value, so 10 is only the
     * value before the first scan.
     */
    static long qr_wait= 10;


    /**
     * Posts the attendance form asynchronously and reports through listener.onSuccess. It reports
     * 500 when the call fails and 408 when the HTTP status is not successful. Otherwise it reports
     * the integer "status" from the decrypted JSON reply, or 404 when that status cannot be
     * parsed. onStart is called synchronously before anything else. Results arrive on an OkHttp
     * thread, so callers must post to the UI thread before touching views.
     */
    public void markAttendance(Context context, String sin, String event_id,String qr_data,PermissionResultListener listener)
    {
        listener.onStart();
        OkHttpClient.Builder clientBuilder =new  OkHttpClient.Builder();
        // Call, read and write limits are all one minute, so a stalled server ends in onFailure
        // and code 500 after at most that long.
        clientBuilder.callTimeout(1, TimeUnit.MINUTES);
        clientBuilder.readTimeout(1, TimeUnit.MINUTES);
        clientBuilder.writeTimeout(1, TimeUnit.MINUTES);
        OkHttpClient client = clientBuilder.build();
        String url = "https://www.eventhub.example/yums/eventreg/yums_markattendance.php";
        try{
            // The base address is read from the "user_det" preferences, with R.string.server1 as
            // the default. If reading it throws, the hard-coded URL above is used unchanged.
            String servername= context.getSharedPreferences("user_det",MODE_PRIVATE).getString("server",context.getString(R.string.server1));
            // A server name containing the same host as the default URL takes the script path
            // without the "yums/" prefix, and any other server gets it. The name is concatenated
            // directly, so it must end with a slash to form a valid path.
            if (servername.contains("eventhub.example"))
                url = servername+"eventreg/yums_markattendance.php";
        else
        {
            url = servername+"yums/eventreg/yums_markattendance.php";
        }
        }catch (Exception e)
        {
        }

        // Both branches yield epoch milliseconds, which are divided by 1000 below to get whole
        // seconds. For example, 5123 ms becomes 5, the same unit as the QR's "etime".
        long currTime = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? Instant.now().toEpochMilli() : System.currentTimeMillis();
        currTime = currTime/1000;
        FormBody.Builder formBuilder= new FormBody.Builder();

        // Every value passes through encode, so a null or empty value is sent as the encrypted
        // placeholder text rather than being left out of the form.
        formBuilder.add("field1", encode(sin,1));

        formBuilder.add("field2", encode(String.valueOf(currTime),2));

        formBuilder.add("field3", encode(event_id.toLowerCase(),1));


        // device and version fields; placeholder fields are sent instead when they cannot be added
        try {
            try {
                // If adding the cached id throws, the id is read again from
                // Settings.Secure.ANDROID_ID into the shared LoginActivity field and the add is
                // tried once more.
                formBuilder.add( "androidId", encode(LoginActivity.android_id,2));
            } catch (Exception e) {
                try {
                    LoginActivity.android_id = Settings.Secure.getString(EventAttendance.this.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }catch (Exception e1){}
                formBuilder.add(  "androidId", encode(LoginActivity.android_id,2));
            }

            try {
                // Same retry pattern: on failure, the version name and code are reloaded from
                // PackageManager for this package and stored back into the SplashActivity fields
                // before they are added again.
                formBuilder.add(  "vName", encode( SplashActivity.cur_versionName,2));
                formBuilder.add( "vCode", encode(SplashActivity.cur_versionCode+"",2));
            }catch (Exception e){
                try{
                    PackageManager manager = context.getPackageManager();
                    PackageInfo info = manager.getPackageInfo(
                            context.getPackageName(), 0);
                    String version = info.versionName;
                    int codeV= info.versionCode;
                    SplashActivity.cur_versionName=version;
                    SplashActivity.cur_versionCode=codeV;
                }
                catch (PackageManager.NameNotFoundException ee)
                {
                }
                formBuilder.add(  "vName", encode( SplashActivity.cur_versionName,2));
                formBuilder.add( "vCode", encode(SplashActivity.cur_versionCode+"",2));
            }
        } catch (Exception f)
        {
            // Reached only when a retry above also throws. Fields added before that failure remain
            // in the form next to these.
            formBuilder.add("field5", encode("a",2));
            formBuilder.add("field6",encode("a",2));
            formBuilder.add("field7",encode("a",2));
        }
        // Sends the whole re-serialised QR JSON from checkqrdata, so the server receives the
        // scanned event id, time and wait values together.
        formBuilder.add("field8",encode(qr_data,2));

        Request.Builder requestBuilder= new  Request.Builder();
        requestBuilder.url(url);

        // The Host header is the same fixed value whichever server URL was chosen above.
        requestBuilder.header("Host","eventhub.example");
        requestBuilder.method("POST",formBuilder.build());
        Call attendanceCall = client.newCall(requestBuilder.build());
        attendanceCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellation all end here and are reported as
                // 500.
                e.printStackTrace();
                listener.onSuccess(500);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {


                if (response.isSuccessful())
                {
                    // The body is read once as text and decrypted before any JSON parsing.
                    String str = PayloadCipher.decrypt(response.body().string());
                    // Defaults are reset before parsing. If the reply is missing "status", status
                    // stays "404" and the parseInt below reports 404.
                    status = "404";
                    msg = "null";
                    resp = "null";
                    try
                    {
                        JSONObject mainObject = new JSONObject(str);
                        status = mainObject.getString("status");
                        msg = mainObject.getString("msg");
                        resp = mainObject.getString("response");
                    }
                    catch (JSONException e)
                    {
                        listener.onSuccess(404);
                    }
                    try {
                        // For example, a reply with status "208" reports 208, which the caller
                        // shows with the server's msg. A non-numeric status such as "ok" throws
                        // here and falls back to 404.
                        listener.onSuccess(Integer.parseInt(status));
                    }catch (Exception e){
                        listener.onSuccess(404);
                    }

                }
                else
                {
                    // Reading the body consumes and closes it before the non-success status is
                    // reported as 408.
                    response.body().string();
                    listener.onSuccess(408);
                }



            }
        });
    }


    /**
     * Replaces a null or empty text with "temp" and then encrypts it with PayloadCipher. For
     * example, encode("", 1) returns the encryption of "temp". If encryption throws, the
     * unencrypted text is returned as it stands.
     */
    public static String encode(String text,int x)
    {
        if (text == null || TextUtils.isEmpty(text))
            text = "temp";
        try{
            text= PayloadCipher.encrypt(text);
        }catch (Exception e){
        }
        return text;
    }


    @Override
    public void onPause() {
        try {
           mCodeScanner.releaseResources();
        }catch (Exception e){}
        super.onPause();
    }

    /**
     * Swaps the scanner view for the panel whose button opens this app's system settings page.
     */
    private void showPermissionPanel(Activity activity, Context context)
    {
        scannerView.setVisibility(View.GONE);
        perm_req.setVisibility(View.VISIBLE);
        perm_text.setText("Permission Required\n\nYou are trying to scan a QR Code without giving the app permission to do so!\nReally?\n\nGrant them in app settings.");

    }


    /**
     * Requests CAMERA through Dexter and maps the outcome to listener codes. A grant sets
     * requestGranted and reports 200, while a denial or a Dexter error reports 204. When a
     * rationale would be shown, the request simply continues, so the system dialog appears without
     * an explanation.
     */
    public void checkPermission(Context context,PermissionResultListener listener)
    {
        listener.onStart();
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response)
                    {
                        requestGranted = true;
                        listener.onSuccess(200);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response)
                    {
                        listener.onSuccess(204);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token)
                    {
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener()
                {
                    @Override
                    public void onError(DexterError error) {
                        listener.onSuccess(204);
                    }
                })
                .check();

    }

    /**
     * Decrypts the scanned text and validates it. It returns 404 when the "yumseventatt:" prefix
     * is missing, and 204 when the rest is not JSON with a string "eid", a numeric "etime" and a
     * numeric "wait". Otherwise it returns 200. all_text_data is cleared first and only set on
     * success, so a rejected scan never keeps the previous code's JSON. Fields assigned before a
     * failing key keep their new values.
     */
    public int checkqrdata(String text)
    {
        text =  PayloadCipher.decrypt(text);
        all_text_data = "";
        if(!text.startsWith("yumseventatt:"))
        {
            return 404;
        }
        // 13 is the length of the prefix, so only the JSON part remains.
        text = text.substring(13);
        try {
            JSONObject mainObject = new JSONObject(text);
            event_id=(mainObject.getString("eid"));
            event_time=(mainObject.getString("etime"));
            event_time = String.valueOf(mainObject.getLong("etime")); // a time that is not a number fails like broken JSON
            qr_wait=(mainObject.getLong("wait"));
            all_text_data = mainObject.toString();
        }catch (JSONException e)
        {
            return 204;
        }

        return 200;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                this.recreate();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        if(correctscanned)
        {
            correctscanned = false;
            scanned = false;
            recreate();
        }
        else
        {
            if(!scanned)
                super.onBackPressed();
            else
            {
                scanned=false;
                mCodeScanner.startPreview();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr3);
         Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Mark Attendance");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Statics survive recreate() and relaunches, so each instance starts from these values.
        // all_text_data is not reset here, but checkqrdata clears it on every scan.
        requestGranted=false;
        scanned=false;
        correctscanned=false;
        event_id="";
        event_time="";
        status="404";
        msg="";
        resp="";
        qr_wait= 10;

        scannerView =findViewById(R.id.scanner_view);
        qr_layout = findViewById(R.id.qr_layout);
        perm_req = findViewById(R.id.permi_req);
        perm_but = findViewById(R.id.perm_but);
        perm_text = findViewById(R.id.perm_text);
        progresslayout = findViewById(R.id.progresslayout);
        progressText= findViewById(R.id.progresstext);
        notfoundimg = findViewById(R.id.notfound);
        progressBar = findViewById(R.id.progressbar);
        gif=findViewById(R.id.gif);

        perm_but.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // The result comes back to onActivityResult under code 102, which recreates the
                // activity.
                startActivityForResult(intent,102);
            }
        });

        checkPermission(EventAttendance.this, new PermissionResultListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int permissionResult) {
                // Proceeds only when the code is not 204 and requestGranted is set, and the inner
                // check then requires exactly 200. Denial and error both take the else branch to
                // the permission panel.
                if (permissionResult != 204 && requestGranted) {
                    if (permissionResult == 200 && requestGranted) {

                        try {
                            Toasty.warning(EventAttendance.this, "If you face any issue using this module , do not hesitate to contact us.", Toast.LENGTH_LONG, true).show();
                        }catch (Exception e){}
                        try
                        {
                            // This is the only place the scanner is created, so onResume and
                            // onPause must tolerate it being absent.
                            mCodeScanner = new CodeScanner(EventAttendance.this,scannerView);
                            DecodeCallback decodeCallback = new DecodeCallback() {
                                @Override
                                public void onDecoded(final Result result) {
                                    // The decode result is handled on the UI thread because every
                                    // branch below changes views.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String str = result.getText();
                                            // scanned is set before validation, so a back press
                                            // after any decoded code resumes the preview instead
                                            // of leaving the screen.
                                            scanned = true;
                                            // 204 means the prefix matched but the JSON was
                                            // unusable. Any other non-200 code, that is 404, is
                                            // reported as an unsupported QR.
                                            switch (checkqrdata(str)) {
                                                case 204: {

                                                    Toasty.error(EventAttendance.this,"Failed to read the QR, Try Again!",Toast.LENGTH_SHORT,false).show();
                                                    break;
                                                }
                                                default:
                                                {

                                                    Toasty.error(EventAttendance.this,"Invalid/Unsupported QR Code",Toast.LENGTH_SHORT,false).show();
                                                    break;
                                                }
                                                case 200:
                                                {
                                                    // From here on, a back press recreates the activity
                                                    // instead of only resuming the preview.
                                                    correctscanned = true;
                                                    try{
                                                        // A single 300 ms vibration. VibrationEffect needs
                                                        // API 26, so older releases use the millisecond
                                                        // overload. Any failure is ignored.
                                                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                            vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
                                                        }
                                                        else {
                                                            vibrator.vibrate(300);
                                                        }
                                                    }catch (Exception e){}
                                                    scannerView.setVisibility(View.GONE);
                                                    perm_req.setVisibility(View.GONE);
                                                    progressBar.setVisibility(View.VISIBLE);
                                                    progressText.setText("Pee Pop... Pop Pee...\n" +
                                                            "Marking Attendance.");


                                                    // the QR is valid only within qr_wait seconds after its creation time
                                                    long currTime = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? Instant.now().toEpochMilli() : System.currentTimeMillis();
                                                    currTime = currTime/1000;
                                                    // Age of the code in seconds relative to its
                                                    // "etime". With etime 1000 and wait 10, now 1005
                                                    // gives 5 and is accepted, while now 1012 gives 12
                                                    // and is expired. Now 998 gives -2 and is rejected
                                                    // too, so a device clock behind the code creator's
                                                    // clock also fails.
                                                    long qrLife = currTime - Long.parseLong(event_time);

                                                    if(qrLife<0|| (qrLife>qr_wait)) {
                                                        progressBar.setVisibility(View.GONE);
                                                        notfoundimg.setVisibility(View.VISIBLE);
                                                        notfoundimg.setImageResource(R.drawable.close);
                                                        progressText.setVisibility(View.VISIBLE);
                                                        progressText.setText("QR Expired, Try Another One.\n\nOr, either you are trying to mark the attendance earlier or too late.\n\nMake sure the system time is in IST and correct.");
                                                    }
                                                    else
                                                    {
                                                        // Connectivity is checked before building the
                                                        // request; when offline, no request is sent and the
                                                        // else branch explains why.
                                                        if(NetworkUtils.isConnected(EventAttendance.this))
                                                        {
                                                            progressBar.setVisibility(View.VISIBLE);
                                                            notfoundimg.setVisibility(View.GONE);
                                                            progressText.setVisibility(View.VISIBLE);
                                                            progressText.setText("Marking Attendance...\n\nKeep Patience.");

                                                            String sin = FirebaseAuth.getInstance().getCurrentUser().getEmail().split("@")[0];
                                                            if(sin.length()<3)
                                                            {
                                                                progressBar.setVisibility(View.GONE);
                                                                notfoundimg.setVisibility(View.VISIBLE);
                                                                notfoundimg.setImageResource(R.drawable.close);
                                                                progressText.setVisibility(View.VISIBLE);
                                                                progressText.setText("Unable to mark you present.No user id found.\n\nContact the event organizer.");
                                                            }
                                                            else {
                                                                // markAttendance sets msg before calling onSuccess,
                                                                // so the UI runnables below read the current server
                                                                // message.
                                                                markAttendance(EventAttendance.this, sin, event_id, all_text_data, new PermissionResultListener() {
                                                                    @Override
                                                                    public void onStart() {

                                                                    }

                                                                    @Override
                                                                    public void onSuccess(int resultCode) {

                                                                        // 200 shows the success image with the server's msg.
                                                                        // 208, 206, 404 and unknown codes show the
                                                                        // exclamation image with msg. 500 and 408 show fixed
                                                                        // explanations, since no server message exists for
                                                                        // them.
                                                                        switch (resultCode) {
                                                                            case 200: {
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        progressBar.setVisibility(View.GONE);
                                                                                        notfoundimg.setVisibility(View.GONE);
                                                                                        gif.setVisibility(View.VISIBLE);
                                                                                        gif.setImageResource(R.drawable.correct);
                                                                                        progressText.setVisibility(View.VISIBLE);
                                                                                        progressText.setText(msg);
                                                                                    }
                                                                                });
                                                                                break;
                                                                            }


                                                                            case 208:
                                                                            case 206:
                                                                            case 404: {
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        progressBar.setVisibility(View.GONE);
                                                                                        notfoundimg.setVisibility(View.GONE);
                                                                                        gif.setVisibility(View.VISIBLE);
                                                                                        gif.setImageResource(R.drawable.exclamation);
                                                                                        progressText.setVisibility(View.VISIBLE);
                                                                                        progressText.setText(msg);


                                                                                    }
                                                                                });
                                                                                break;
                                                                            }

                                                                            case 500: {
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        progressBar.setVisibility(View.GONE);
                                                                                        notfoundimg.setVisibility(View.GONE);
                                                                                        gif.setVisibility(View.VISIBLE);
                                                                                        gif.setImageResource(R.drawable.exclamation);
                                                                                        progressText.setVisibility(View.VISIBLE);
                                                                                        progressText.setText("Server Call Failed.\n" +
                                                                                                "Possible Causes:\n" +
                                                                                                "1.Internet Connection\n" +
                                                                                                "2.Too much traffic\n" +
                                                                                                "3.Server Maintenance\n" +
                                                                                                "Try Again or Contact the event organizer.");


                                                                                    }
                                                                                });
                                                                                break;
                                                                            }

                                                                            case 408: {
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        progressBar.setVisibility(View.GONE);
                                                                                        notfoundimg.setVisibility(View.GONE);
                                                                                        gif.setVisibility(View.VISIBLE);
                                                                                        gif.setImageResource(R.drawable.exclamation);
                                                                                        progressText.setVisibility(View.VISIBLE);
                                                                                        progressText.setText("Failed Response.\n" +
                                                                                                "Possible Causes:\n" +
                                                                                                "1.Internet Connection\n" +
                                                                                                "2.Too much traffic.\n" +
                                                                                                "3.Modified response.\n" +
                                                                                                "Try Again or Contact the event organizer.");


                                                                                    }
                                                                                });
                                                                                break;
                                                                            }
                                                                            case 209:
                                                                            case 204:
                                                                            default: {
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        progressBar.setVisibility(View.GONE);
                                                                                        notfoundimg.setVisibility(View.GONE);
                                                                                        gif.setVisibility(View.VISIBLE);
                                                                                        gif.setImageResource(R.drawable.exclamation);
                                                                                        progressText.setVisibility(View.VISIBLE);
                                                                                        progressText.setText(msg);


                                                                                    }
                                                                                });
                                                                                break;
                                                                            }


                                                                        }

                                                                    }
                                                                });
                                                            }
                                                        }
                                                        else
                                                        {
                                                            // No request is made while offline, and because
                                                            // correctscanned is set, a back press recreates the
                                                            // activity for another try.
                                                            progressBar.setVisibility(View.GONE);
                                                            notfoundimg.setVisibility(View.VISIBLE);
                                                            notfoundimg.setImageResource(R.drawable.close);
                                                            progressText.setVisibility(View.VISIBLE);
                                                            progressText.setText("Without internet connection this app cannot mark you present.\n\nSo please provide it.");
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    });
                                }
                            };
                            // installs the decode callback, also on a decoder that is already running
                            mCodeScanner.setDecodeCallback(decodeCallback);
                            // Tapping the scanner view restarts the preview, for example after a
                            // rejected code.
                            scannerView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mCodeScanner.startPreview();
                                }
                            });

                        }catch (Exception e)
                        {

                        }

                    }
                }
                else
                    {
                        // Reached on a denial or error (204), or when any other code arrives
                        // without requestGranted set.
                        showPermissionPanel(EventAttendance.this, EventAttendance.this);

                }


            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.event_attendance_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The contact item opens AboutActivity with CLEAR_TOP and a "msg" extra. Every item,
        // including this one, is then passed to the superclass.
        if (item.getItemId()== R.id.contact)
        {
            Intent intent = new Intent(EventAttendance.this, AboutActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("msg","Contact us on any platform from the list.");
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume()
    {
        // Restarts the camera preview on return. The error is ignored when mCodeScanner does not
        // exist yet, as on the first resume before Dexter has answered.
        super.onResume();
        try
        {
            mCodeScanner.startPreview();
        }catch (Exception e){}

    }
}

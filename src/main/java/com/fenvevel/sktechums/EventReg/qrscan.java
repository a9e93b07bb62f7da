/*
 * Lets the user choose an event to register for, either by scanning a QR code with the camera or
 * by typing an event id, and in both cases opens registrationForm with the lowercased id in the
 * "eid" extra. onCreate asks for the camera permission through Dexter. On a grant it builds a
 * CodeScanner whose decode callback checks each payload with checkqrdata. On a denial it swaps the
 * scanner for a panel that links to the app settings. Static fields carry the grant flag, the
 * scanned flag and the last event id between the permission callback, the decode callback, back
 * handling and the lifecycle methods, and onCreate and onResume reset them. A layout listener
 * stops the camera preview while the soft keyboard is up and restarts it when the keyboard goes
 * away.
 */
package com.fenvevel.sktechums.EventReg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.zxing.Result;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.about.AboutActivity;
import com.fenvevel.sktechums.PayloadCipher;
import com.fenvevel.sktechums.PermissionResultListener;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;
import org.json.JSONObject;

public class qrscan extends androidx.appcompat.app.AppCompatActivity {
    LinearLayout perm_req;
    Button perm_but;
    /**
     * Tracks the keyboard state so the layout listener acts only when the keyboard appears or
     * disappears, not on every layout pass.
     */
    boolean isKeyboardShowing = false;
    TextView perm_text;
    LinearLayout activity_qr_layout;
    Button uid_but;
    EditText uid_edit;
    CodeScannerView scannerView;
    /**
     * Being static, this flag is shared by all instances of the activity. It is set to true only
     * by the grant callback in checkPermission.
     */
    static boolean requestGranted = false;
    private CodeScanner mCodeScanner;
    /**
     * Set to true when a code is decoded. It is cleared by back presses, keyboard changes,
     * onCreate and onResume, and decides whether back leaves the screen or restarts the preview.
     */
    static boolean scanned = false;
    /**
     * Created once when the class loads and shared by every instance. onCreate marks it
     * keepSynced.
     */
    static DatabaseReference eventsRef = FirebaseDatabase.getInstance().getReference("events");
    /**
     * Holds the eid from the last payload that checkqrdata accepted. The decode callback reads it
     * right after a 200 result.
     */
    static String event_id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Register For");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        eventsRef.keepSynced(true);
        // Resetting the static fields keeps values left by an earlier instance of the screen from
        // carrying into this one.
        requestGranted = false;
        scanned = false;
        event_id = "";
        this.scannerView = (CodeScannerView) findViewById(R.id.scanner_view);
        uid_edit = (EditText) findViewById(R.id.uid_edit);
        uid_but = (Button) findViewById(R.id.uid_but);
        activity_qr_layout = findViewById(R.id.activity_qr_layout);
        perm_req = findViewById(R.id.permi_req);
        perm_but = findViewById(R.id.perm_but);
        perm_text = (TextView) findViewById(R.id.perm_text);
        perm_but.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", qrscan.this.getPackageName(), null));
                // Opens this app's details page in system settings so the camera permission can be
                // granted by hand. Back with request code 102, onActivityResult rebuilds the screen.
                qrscan.this.startActivityForResult(intent, 102);
            }
        });
        String uid = FirebaseAuth.getInstance().getCurrentUser().getEmail().split("@")[0];
        uid_but.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String value = "y";
                try {
                    // If reading the text throws, value stays "y". That is one character long, so
                    // the length check below rejects it like any one-character entry.
                    value = uid_edit.getText().toString();
                } catch (Exception e) {
                }
                // Entries shorter than two characters are refused, so "a" shows an error toast and
                // refocuses the field, while "ab" opens the form.
                if (value.length() < 2) {
                    Toasty.error(qrscan.this, "You are kidding, right? ", Toast.LENGTH_LONG, false).show();
                    uid_edit.requestFocus();
                    return;
                }
                Intent intent = new Intent(qrscan.this, registrationForm.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The id is lowercased, like a scanned id, so registrationForm gets the same case
                // from both paths.
                intent.putExtra("eid", value.toLowerCase());
                qrscan.this.startActivity(intent);
            }
        });
        activity_qr_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                activity_qr_layout.getWindowVisibleDisplayFrame(r);
                int screenHeight = activity_qr_layout.getRootView().getHeight();
                // keypadHeight is the part of the root view below the visible frame. With a root
                // height of 2000 px and a frame bottom of 1400 px it is 600, which is above the
                // 15% threshold of 300, so the keyboard counts as shown. A frame bottom of 1900
                // gives 100 and counts as hidden.
                int keypadHeight = screenHeight - r.bottom;
                if (keypadHeight > screenHeight * 0.15d) {
                    if (!isKeyboardShowing) {
                        // Clearing scanned here means the next back press leaves the screen
                        // instead of restarting the preview.
                        scanned = false;
                        try {
                            // mCodeScanner is null until the camera permission is granted. The
                            // catch ignores the resulting exception, as it does for startPreview
                            // below.
                            mCodeScanner.stopPreview();
                        } catch (Exception e) {
                        }
                        isKeyboardShowing = true;
                        onKeyboardVisibilityChanged(true);
                    }
                } else if (isKeyboardShowing) {
                    scanned = false;
                    try {
                        mCodeScanner.startPreview();
                    } catch (Exception e2) {
                    }
                    isKeyboardShowing = false;
                    onKeyboardVisibilityChanged(false);
                }
            }
        });
        // The listener's result decides the UI. A 204, or any result without a grant, shows the
        // permission panel, and a 200 with a grant builds the scanner.
        checkPermission(this, new PermissionResultListener() {
            public void onStart() {
            }

            public void onSuccess(int permissionResult) {
                // checkPermission sets requestGranted to true just before calling onSuccess(200),
                // so a grant goes to the else branch, while both 204 paths go to the panel.
                if (permissionResult == 204 || !qrscan.requestGranted) {
                    showPermissionPanel(qrscan.this, qrscan.this);
                } else if (permissionResult == 200 && qrscan.requestGranted) {
                    try {
                        // mCodeScanner is assigned only here. Its other uses are inside try/catch,
                        // or depend on scanned, which a decode sets only after the scanner exists.
                        mCodeScanner = new CodeScanner(qrscan.this, scannerView);
                        DecodeCallback decodeCallback = new DecodeCallback() {
                            @Override
                            public void onDecoded(final Result result) {
                                // The result is handled on the UI thread because the handler shows
                                // toasts, vibrates and starts an activity.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String resultText = result.getText();
                                        // This is set for every decoded result, valid or not, so
                                        // the next back press calls startPreview() instead of leaving.
                                        scanned = true;
                                        // 200 means a valid event payload, 204 means the prefix
                                        // matched but the JSON or its "eid" could not be read, and
                                        // anything else is treated as not an event code.
                                        int qrStatus = checkqrdata(resultText);
                                        if (qrStatus == 200) {
                                            try {
                                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                                // Vibrate for 300 milliseconds
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
                                                } else {
                                                    //deprecated in API 26
                                                    vibrator.vibrate(300);
                                                }
                                            } catch (Exception e) {

                                            }
                                            Toasty.success(qrscan.this, "Event ID : " + qrscan.event_id, Toast.LENGTH_SHORT, false).show();
                                            Intent intent = new Intent(qrscan.this, registrationForm.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            // Reads the static event_id that checkqrdata set a
                                            // moment earlier for this same result.
                                            intent.putExtra("eid", event_id.toLowerCase());
                                            startActivity(intent);
                                        } else if (qrStatus == 204) {
                                            Toasty.error(qrscan.this, "Failed to read the QR, Try Again!", Toast.LENGTH_SHORT, false).show();
                                        } else {
                                            Toasty.error(qrscan.this, "Invalid/Unsupported QR Code", Toast.LENGTH_SHORT, false).show();
                                        }

                                    }
                                });
                            }
                        };
                        // Install the decode callback on the scanner and on its running decoder, if any
                        mCodeScanner.setDecodeCallback(decodeCallback);

                        // Tapping the scanner view restarts the preview, for example after a
                        // decode.
                        scannerView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                mCodeScanner.startPreview();
                            }
                        });
                    } catch (Exception e) {

                    }

                }
            }
        });


    }

    private void showPermissionPanel(Activity context, final Context applicationContext) {
        // The scanner view is hidden and the panel is shown in its place. The panel's perm_but
        // opens the app settings page set up in onCreate.
        scannerView.setVisibility(View.GONE);
        perm_req.setVisibility(View.VISIBLE);
        perm_text.setText("Permission Required\n\nYou are trying to scan a QR Code without giving the app permission to do so!\nReally?\n\nGrant them in app settings.");
    }

    public void onPause() {
        super.onPause();

        try {
            // Frees the camera while the screen is in the background. Before a grant the scanner
            // is null and the catch ignores the exception.
            this.mCodeScanner.releaseResources();
        } catch (Exception e) {

        }

    }

    /**
     * Called on each keyboard show or hide transition from the layout listener, and does nothing
     * here.
     */
    public void onKeyboardVisibilityChanged(boolean visible) {
    }

    public void checkPermission(Context context, PermissionResultListener permissionResultListener) {
        // onStart is called before the request is made, ahead of any result callback.
        permissionResultListener.onStart();
        Dexter.withActivity(this).withPermission(Manifest.permission.CAMERA).withListener(new PermissionListener() {
            public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                // Denials and Dexter errors both report 204 and so end in the permission panel.
                permissionResultListener.onSuccess(204);
            }

            public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                // The flag must be set before onSuccess, because the listener checks it alongside
                // the 200 code.
                requestGranted = true;
                permissionResultListener.onSuccess(200);
            }

            public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                // Continuing the request lets the system permission dialog appear without a custom
                // rationale screen first.
                permissionToken.continuePermissionRequest();
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            public void onError(DexterError dexterError) {
                permissionResultListener.onSuccess(204);
            }
        }).check();
    }

    public int checkqrdata(String scanData) {

        // The raw scan text is decrypted first, and only the decrypted form is checked for the
        // event prefix.
        String decryptedScanData = PayloadCipher.decrypt(scanData);
        if (decryptedScanData.startsWith("yumsevent:")) {
            try {
                // substring(10) skips the 10-character "yumsevent:" prefix. For example,
                // yumsevent:{"eid":"AB12"} yields the JSON object whose "eid" is "AB12".
                JSONObject payload = new JSONObject(decryptedScanData.substring(10));
                // getString throws JSONException when "eid" is absent, and that case, like
                // malformed JSON, returns 204.
                event_id = payload.getString("eid");
                return 200;
            } catch (JSONException e) {
                return 204;
            }
        }
        // Text without the prefix returns 404, which the decode handler shows as
        // "Invalid/Unsupported QR Code".
        return 404;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from app settings with the camera granted there: onCreate checks it again and builds the scanner.
        if (requestCode == 102 && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            recreate();
    }

    public void onBackPressed() {
        // The first back press after a scan clears scanned, calls startPreview() and stays on the screen. The
        // next back press leaves.
        if (!scanned) {
            // With no decoded result pending, back behaves normally and leaves the activity.
            super.onBackPressed();
            return;
        }
        scanned = false;
        this.mCodeScanner.startPreview();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.qrscan_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.host:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Builds the same host dialog as the events list screen, with its
                            // CONTACT US button opening AboutActivity.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(qrscan.this);
                            builder.setCancelable(true);

                            builder.setTitle("Host Your Event With Us");
                            builder.setMessage("Want to make your event available on our platform , and enable easy registration and attendance.");
                            builder.setPositiveButton("CONTACT US",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            Intent intent = new Intent(qrscan.this, AboutActivity.class);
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
            case R.id.myevents:
                // Opens the user's registered events list. CLEAR_TOP removes any activities above
                // an existing instance of that screen.
                Intent intent = new Intent(this, myevents.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onResume() {
        super.onResume();
        try {
            // Each return to the foreground clears the shared flags and then restarts the preview.
            // The resets come before startPreview, so they still happen when startPreview throws
            // on a scanner that has not been built yet.
            requestGranted = false;
            scanned = false;
            event_id = "";
            this.mCodeScanner.startPreview();
        } catch (Exception e) {
        }
    }

}

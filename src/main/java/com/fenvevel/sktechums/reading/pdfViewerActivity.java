/*
 * Shows a PDF that it first downloads into the public Downloads directory. The intent extras
 * "link", "filename", "coursecode" and "foldername" give the URL, the title and the subfolder.
 * onCreate asks for storage read/write permission through checkPermission, which answers with
 * status 200 or 204. On 200 the loader saves the link under
 * Downloads/<app_name>/cache/<coursecode>[/<foldername>] and its completion callback calls
 * viewPdfFile. The share item and viewPdfFile rebuild the file path from the shared folder field
 * and the file name. Returning from the settings screen recreates the activity, which runs the
 * whole permission and download sequence again.
 */
package com.fenvevel.sktechums.reading;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import com.github.barteksc.pdfviewer.PDFView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.sarproj.mobile.loader.callbacks.lifecycle.OnCompleted;
import com.sarproj.mobile.loader.callbacks.lifecycle.OnError;
import com.sarproj.mobile.loader.callbacks.lifecycle.OnProgress;
import com.sarproj.mobile.loader.callbacks.lifecycle.OnStart;
import com.sarproj.mobile.loader.callbacks.receiving.ReceivedFile;
import com.sarproj.mobile.loader.core.Loader;
import com.fenvevel.sktechums.PermissionResultListener;
import com.fenvevel.sktechums.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

import es.dmoral.toasty.Toasty;

public class pdfViewerActivity extends AppCompatActivity {
    /**
     * Static; onCreate sets it back to true, as each new viewer starts with its bars shown.
     */
    static boolean showActionBar = true;
    /**
     * Filled by onCreate and configured by viewPdfFile; onOptionsItemSelected switches its night
     * mode and uses it to toggle the bars.
     */
    PDFView pdfView;
    /**
     * Null until the download is queued in onCreate, so the back and destroy paths must handle it
     * being unset.
     */
    Loader fileLoader;
    AVLoadingIndicatorView avi;
    TextView loadper;
    /**
     * Set in onCreateOptionsMenu; onOptionsItemSelected shows one of them while hiding the other.
     */
    MenuItem day, night;
    /**
     * Copy of the "filename" extra, used to rebuild the file path when sharing.
     */
    String menu_filename;
    /**
     * Static flag set to true only by checkPermission just before it reports 200; onCreate resets
     * it before each check.
     */
    static boolean requestGranted;
    /**
     * Path relative to the Downloads directory, e.g. "<app_name>/cache/CS101/notes"; it is shared
     * by the download, viewPdfFile and the share item.
     */
    String folder;


    @Override
    public void onBackPressed() {

        // stop a running download and release the loader
        try {
            fileLoader.cancel();
        } catch (Exception e) {

        }

        try {
            // Wrapped in a try because this is also called from dialogs and callbacks after the
            // activity may already be finishing.
            finish();
            super.onBackPressed();
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_pdfviewer);


        // An empty builder yields a VM policy with no checks enabled, replacing any process-wide
        // VM policy set earlier.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        RelativeLayout pdfRelativeLayout = (RelativeLayout) findViewById(R.id.pdfrelLayout);

        pdfView = (PDFView) findViewById(R.id.pdfView);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avl);
        loadper = (TextView) findViewById(R.id.loadper);



        showActionBar = true;
        // Each tap flips between immersive fullscreen and the normal bars; showActionBar records
        // which state the next tap leaves.
        pdfView.setOnClickListener(v -> {

            if (showActionBar) {
                // The IMMERSIVE flag keeps the bars hidden until the user swipes from a screen
                // edge; the LAYOUT flags are set in both branches so the content does not shift
                // when the bars come and go.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
                getSupportActionBar().hide();
                showActionBar = false;

            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getSupportActionBar().show();
                showActionBar = true;
            }


        });

        //get link from bundle string

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String link = bundle.getString("link");

            String filename = bundle.getString("filename");
            String coursecode = bundle.getString("coursecode");
            String folderName = bundle.getString("foldername");


            // Any non-null folder name takes the first branch, e.g. coursecode "CS101" and
            // foldername "notes" give "<app_name>/cache/CS101/notes"; a null folder name gives
            // "<app_name>/cache/CS101".
            if (folderName != null || !TextUtils.isEmpty(folderName)) {
                folder = (getString(R.string.app_name) + "/cache/") + coursecode + File.separator + folderName;
            } else {

                folder = (getString(R.string.app_name) + "/cache/") + coursecode;

            }

            // As with the folder name, this holds for any non-null filename; when it is null,
            // menu_filename stays unset and sharing reports "Unable to Share."
            if (filename != null || !TextUtils.isEmpty(filename)) {

                getSupportActionBar().setTitle(filename);
                menu_filename = filename;
            }


            // Cleared before the check so a grant from an earlier viewer, kept in the static
            // field, cannot let this one pass.
            requestGranted = false;
            checkPermission(this, new PermissionResultListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode) {

                    // A 204 from the listener, or a call without a prior grant, shows an error
                    // dialog whose button leaves the viewer, followed by the settings dialog.
                    if (statusCode == 204 || !requestGranted) {

                        SweetAlertDialog pDialog = new SweetAlertDialog(pdfViewerActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("Can't load the File");
                        pDialog.setContentText("Permission required");
                        pDialog.setConfirmText("Ok");
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                onBackPressed();

                            }
                        });
                        pDialog.show();
                        openSettingsDialog(pdfViewerActivity.this, pdfViewerActivity.this);

                        return;

                    }


                    // Both checks are needed: the status from the listener and the static flag
                    // that checkPermission sets on success.
                    if (statusCode == 200 && requestGranted) {


                        if (link != null && !TextUtils.isEmpty(link)) {
                            //link is valid
                            Toasty.success(pdfViewerActivity.this, "All files are stored in YUMS/cache folder in your External Storage", Toast.LENGTH_LONG, false).show();


                            // Created on demand; the mkdirs result is not checked, so a failed
                            // creation surfaces later as a loader error.
                            File downloadDir = new File(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS), folder);

                            if (!downloadDir.exists()) {
                                downloadDir.mkdirs();
                            }

                            // The chain saves into downloadDir and skips the transfer when the
                            // file is already there. The start, progress and completion callbacks
                            // drive the spinner and percent label, and completion opens the file.
                            Loader loader = Loader.with(pdfViewerActivity.this);
                            loader.addInQueue(link).to(downloadDir.toString())
                                    .skipIfFileExist()
                                    .downloadReceiver()
                                    .onStart(new OnStart() {
                                @Override
                                public void apply() {

                                    loadper.setVisibility(View.VISIBLE);
                                    avi.show();


                                }
                            }).onCompleted(new OnCompleted() {
                                @Override
                                public void apply() {


                                    loadper.setVisibility(View.GONE);
                                    avi.hide();

                                    // Opens folder plus the "filename" extra, not the File given
                                    // to receivedFile, so the two names must match for the viewer
                                    // to find the download.
                                    viewPdfFile(folder, filename, pdfViewerActivity.this);


                                }
                            }).onError(new OnError() {
                                @Override
                                public void apply(String fileName, Throwable error) {

                                    // A failed download shows the error text and leaves the
                                    // viewer, which also cancels the loader.
                                    Toasty.error(pdfViewerActivity.this, error.getMessage(), Toast.LENGTH_SHORT, true).show();
                                    onBackPressed();

                                }
                            }).onProgress(new OnProgress() {
                                @Override
                                public void apply(int current) {

                                    // The progress value is shown directly, e.g. 42 becomes "42%".
                                    loadper.setText(current + "%");
                                }
                            }).receivedFile(new ReceivedFile() {
                                @Override
                                public void set(File file) {

                                }
                            }).load();
                            // Stored only after load() returns; until then the back and destroy
                            // handlers see no loader.
                            fileLoader = loader;
                        } else {
                            SweetAlertDialog pDialog = new SweetAlertDialog(pdfViewerActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("Woo HOo!!!");
                            pDialog.setContentText("No File URL associated with this file. Contact Admin or Load other file.");
                            pDialog.setConfirmText("OK");
                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {

                                    sDialog.dismiss();
                                    onBackPressed();

                                }
                            });
                            pDialog.show();
                        }


                    }

                }
            });



        }

    }


    /**
     * The day and night items replace each other in the menu, so only one mode switch is visible
     * at a time.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == R.id.daymode) {
            pdfView.setNightMode(false);
            // performClick runs the tap listener set in onCreate, so each mode change also flips
            // between fullscreen and the bars.
            pdfView.performClick();
            Toasty.success(pdfViewerActivity.this, "Night Mode Off", Toast.LENGTH_SHORT, true).show();
            item.setVisible(false);
            night.setVisible(true);
            return true;
        }


        if (id == R.id.nightmode) {

            pdfView.setNightMode(true);
            pdfView.performClick();
            Toasty.success(pdfViewerActivity.this, "Night Mode On", Toast.LENGTH_SHORT, true).show();
            item.setVisible(false);
            day.setVisible(true);
            return true;
        }


        if (id == R.id.share) {


            if (menu_filename != null && !TextUtils.isEmpty(menu_filename)) {
                try {

                    // Same path that viewPdfFile opens: Downloads/<folder>/<menu_filename>.
                    File requestFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + folder + "/" + menu_filename);


                    // The authority must match a FileProvider declared for this app. If the file
                    // lies outside that provider's configured paths, getUriForFile throws and the
                    // catch below shows a toast.
                    Uri fileUri = FileProvider.getUriForFile(pdfViewerActivity.this,
                            "com.fenvevel.sktechums.provider",
                    requestFile);

                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("application/pdf");
                    share.putExtra(Intent.EXTRA_STREAM, fileUri);
                    // No chooser is used, so the system picks or asks for the receiving app; a
                    // missing handler throws and is caught below.
                    startActivity(share);


                } catch (Exception e) {
                    Toasty.error(pdfViewerActivity.this, "Failed To Share File.", Toast.LENGTH_SHORT, true).show();
                }

            } else {
                Toasty.error(pdfViewerActivity.this, "Unable to Share.", Toast.LENGTH_SHORT, true).show();
            }
        }


        // The share branch does not return early, so it falls through to the default handling like
        // unknown items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The folder parameter shadows the field. The configurator loads the file on page 0 with
     * vertical swiping, double-tap zoom and pages fitted to width, plus a scroll handle.
     */
    public void viewPdfFile(String folder, String filename, Context context) {
        File requestFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + folder + "/" + filename);

        try {


            PDFView.Configurator configurator = pdfView.fromFile(requestFile);
            configurator.password(null);
            configurator.defaultPage(0);
            configurator.enableSwipe(true);
            configurator.swipeHorizontal(false);
            configurator.enableDoubletap(true);
            configurator.enableAntialiasing(true);
            configurator.pageFitPolicy(FitPolicy.WIDTH);
            configurator.fitEachPage(false);
            configurator.scrollHandle(new DefaultScrollHandle(pdfViewerActivity.this));
            configurator.onError(new OnErrorListener() {
                @Override
                public void onError(Throwable t) {
                    Toasty.error(context, "Error : " + t.getMessage() + " \nTry Again.", Toast.LENGTH_SHORT, true).show();
                    // Deleting a file that failed to read makes the skip-if-exists download in
                    // onCreate fetch it again next time instead of reopening the same file.
                    if (t instanceof IOException) {
                        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + folder + "/" + filename).delete();
                    }
                    pdfViewerActivity.this.onBackPressed();
                }
            });
            configurator.load();

        } catch (Exception e) {
            Toasty.error(pdfViewerActivity.this, "PDF Viewer Closed Unexpectedly.", Toast.LENGTH_SHORT, true).show();

        }

    }


    /**
     * The dialog cannot be dismissed by tapping outside; the user must choose Settings or Cancel.
     * Cancel closes only this dialog, leaving the error dialog from onCreate to close the viewer.
     */
    private void openSettingsDialog(Activity activity, Context c) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle("Required Permissions");
        builder.setMessage("This app requires external storage read/write permission to get the pdf file. Grant them in app settings.");

        builder.setPositiveButton("Take Me To SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
                // Opens this app's details page in system settings via a "package:<name>" URI; the
                // result comes back to onActivityResult with request code 101.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", c.getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 101);

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }


    /**
     * Calls onStart first and then reports exactly one status through onSuccess: 200 when both
     * storage permissions are granted, 204 on denial or on a Dexter error.
     */
    public void checkPermission(Context c, PermissionResultListener permissionResultListener) {
        permissionResultListener.onStart();
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {


                        // A permanent denial or any permission not granted yields 204 without
                        // touching requestGranted.
                        if (report.isAnyPermissionPermanentlyDenied() || !report.areAllPermissionsGranted()) {

                            permissionResultListener.onSuccess(204);


                        } else {
                            requestGranted = true;
                            permissionResultListener.onSuccess(200);
                        }


                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing straight away shows the system prompt again without a custom
                        // rationale.
                        token.continuePermissionRequest();
                    }
                }).
                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        permissionResultListener.onSuccess(204);

                    }
                })
                .onSameThread()
                .check();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request code; recreating re-enters onCreate, which resets requestGranted
        // and checks the permissions again after a visit to settings.
        recreate();

    }

    @Override
    public void onDestroy() {
        // A download still running stops with the viewer that started it (recreate, finish).
        if (fileLoader != null) fileLoader.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Caches the two mode items so onOptionsItemSelected can swap their visibility; they stay
        // null until the menu is created.
        getMenuInflater().inflate(R.menu.pdfviewermenu, menu);
        day = menu.findItem(R.id.daymode);
        night = menu.findItem(R.id.nightmode);
        return true;
    }


}

/*
 * Runs a pre-login check against the app's backend and reports the outcome to a
 * PermissionResultListener as the code 200, 204 or 404. If the server list has not been fetched
 * yet, only that fetch runs, with a progress dialog and a toast. Otherwise the app version,
 * package name, version code and registration number are encrypted and POSTed to "/precheck" on
 * the chosen server. The encrypted JSON reply is decrypted, and on status 200 the returned ip is
 * stored in LoginActivity or SplashActivity; other statuses raise an update, ban or error dialog.
 * Dialogs are posted through the caller's Handler, while the client, status, msg and update_url
 * are static and shared by every call.
 */
package com.fenvevel.sktechums;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import es.dmoral.toasty.Toasty;

public final class ServerPrecheck {

    /**
     * One-minute connect, read and write timeouts. Each precheck replaces this client, so
     * callcancelReq acts on the most recently built one.
     */
    static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .build();
    /**
     * Written by the network callback and read later by the Handler runnable, so each response
     * overwrites the values left by the previous call.
     */
    static String status = "404", msg = "", update_url = "";

    /**
     * Cancels every queued and running call on the current shared client.
     */
    public static void callcancelReq(String tag) {
        client.dispatcher().cancelAll();
    }

    /**
     * If servers are not fetched yet, fetches them, shows a toast and reports 204 (log in again).
     * Otherwise it POSTs to server/precheck and reports 200 (status "200"), 204 (any other parsed
     * status) or 404 (HTTP failure, or network failure when not check_only).
     */
    public static void prior_checkReq(Context context, boolean check_only, String which_activity, String passed, final String regno, final Handler handler, final PermissionResultListener listener) {
        // Resets the link to the bundled download URL, which a server reply may then replace.
        update_url = context.getString(R.string.download_url);
        // Only the server-fetch branch shows this dialog.
        android.app.AlertDialog pDialog = new SpotsDialog.Builder().setContext(context).build();
        if (!MainActivity.ServerFetchStatus) {
            // Fetch branch: whatever the result, it reports 204 so the caller has to start the
            // check again after the servers are loaded.
            AppUtils.fetch_servers(context, new PermissionResultListener() {
                @Override
                public void onStart() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.setMessage("Fetching Servers.");
                            pDialog.setCancelable(false);
                            pDialog.show();
                        }
                    });
                }

                @Override
                public void onSuccess(int msg_code) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                        }
                    });
                    if (msg_code == 200) {
                        Toasty.success(context, "Server Fetched! Login Again", Toast.LENGTH_SHORT, true).show();
                    } else {
                        Toasty.error(context, "Error Try Again", Toast.LENGTH_SHORT, true).show();
                    }
                    listener.onSuccess(204);

                }
            });
        } else {
            // The target server is picked from the registration number by AppUtils.
            String server = AppUtils.getServerUrl(context, regno);
            final String FULL_ADDRESS = server + "/precheck";
            // onStart fires before the request is built, so the caller can show progress while the
            // call is pending.
            listener.onStart();//called before executing precheck
            // A fresh client replaces the static one, which is what callcancelReq will cancel.
            client = new OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(1, TimeUnit.MINUTES)
                    .build();
            // Each field is encrypted with MainActivity.key through encode, so null or empty
            // values are sent as encrypted "temp".
            final FormBody postBody = new FormBody.Builder()
                    .add("app_version", encode(SplashActivity.cur_versionName, 2))
                    .add("package_name", encode(context.getPackageName(), 2))
                    .add("app_code", encode("" + SplashActivity.cur_versionCode, 2))
                    .add("misc", encode(regno, 1))
                    .build();

            Request request = new Request.Builder()
                    .url(FULL_ADDRESS)
                    .post(postBody)
                    .build();

            // enqueue runs the callbacks on an OkHttp background thread, which is why any UI work
            // goes through the handler.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // In check_only mode a network failure shows nothing and never notifies the
                    // listener.
                    if (!check_only) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Error")
                                        .setContentText("Network Connection Failure\n" + e.getMessage())
                                        .setConfirmText("Try Again")
                                        .show();
                                listener.onSuccess(404);
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String out = "";
                        String resp = "";
                        try {
                            resp = response.body().string();
                            // If reading or decrypting fails, out stays "", so the JSON parse
                            // below throws and the error path handles the response.
                            out = new CipherHelper().decryptCipherTextWithRandomIV(resp, MainActivity.key);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Clearing status stops a value left by an earlier call from driving the
                        // dialogs when parsing fails early.
                        status = "";
                        try {
                            JSONObject resp_obj = new JSONObject(out);
                            // getString throws on a missing key, so fields after the first missing
                            // one keep their earlier values. For example, a missing "status"
                            // leaves status as "".
                            update_url = resp_obj.getString("update_url");
                            status = resp_obj.getString("status");
                            msg = resp_obj.getString("resp");
                            if (status.equals("200")) {
                                // Any other which_activity stores the ip nowhere but still reports
                                // 200.
                                if (which_activity.equalsIgnoreCase("login")) {
                                    LoginActivity.ip_add = resp_obj.getString("ip");
                                } else if (which_activity.equalsIgnoreCase("main")) {
                                    SplashActivity.ip_add = resp_obj.getString("ip");
                                }
                                resp_obj.getString("ip");
                                listener.onSuccess(200);
                                // Returning here skips the dialog and the 204 report.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The runnable reads the static status, msg and update_url only when it
                        // runs on the handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (status.equals("403") && !check_only) {
                                    // A missing or very short update_url (under 5 characters)
                                    // falls back to the bundled download URL.
                                    if (update_url == null || update_url.length() < 5) {
                                        update_url = context.getString(R.string.download_url);
                                    }
                                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("Version Outdated")
                                            .setContentText("You are using outdated version.A newer version is available. Download from \n" + update_url)
                                            .setConfirmText("UPDATE")
                                            .setCancelText("DISMISS")
                                            .showCancelButton(true)
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.cancel();
                                                }
                                            })
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    // UPDATE opens the update link in whatever app
                                                    // handles ACTION_VIEW.
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(update_url));
                                                    context.startActivity(intent);
                                                }
                                            })
                                            .show();
                                } else if (status.equalsIgnoreCase("405") && !check_only) {
                                    // A ban shows the server's message. "Contact Us!" starts a
                                    // mail whose subject carries the registration number.
                                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("You have been banned")
                                            .setContentText(msg)
                                            .setConfirmText("Contact Us!")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(final SweetAlertDialog sDialog) {
                                                    String mssg = "Do write your msg. below this line:\n----------------------------------\n";
                                                    AppUtils.sendMail(context, "Appeal Against Ban : " + regno,
                                                            mssg, "");
                                                }
                                            })
                                            .show();
                                } else if (status.equals("200") || check_only) {
                                    // nothing to show
                                } else {
                                    // Any other status, including the empty one left by a failed
                                    // decrypt or parse, shows a critical error with the server's
                                    // message.
                                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("Critical Error")
                                            .setContentText(msg)
                                            .setConfirmText("Try Later!").show();
                                }
                            }
                        });
                        // 204 is reported right after posting, possibly before the dialog actually
                        // appears.
                        listener.onSuccess(204);
                    } else {
                        // An HTTP error status closes the response and reports 404 without showing
                        // any dialog.
                        response.close();
                        listener.onSuccess(404);
                    }
                }
            });
        }
    }

    /**
     * Null or empty text becomes "temp" before encryption. If encryption throws, the plain text is
     * returned unchanged.
     */
    public static String encode(String text, int type) {
        if (text == null || TextUtils.isEmpty(text))
            text = "temp";
        String out = text;
        try {
            out = new CipherHelper().encryptPlainTextWithRandomIV(text, MainActivity.key);
        } catch (Exception e) {
        }
        return out;
    }

}

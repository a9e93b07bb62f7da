/*
 * Downloads a student's seating plan from the app's server and stores it in the local seatingplan
 * table, reporting each outcome as an integer code through PermissionResultListener.
 * getExamSeatingPlan checks the network and credentials, then makeRequest POSTs encoded fields and
 * decrypts the reply into the static resp. On status 200, addToDatabase parses resp and inserts
 * one row per exam. The caller sees 500 for no network, 208 for missing credentials or a
 * non-success HTTP reply, 404 on transport failure or an unreadable reply, and 800 when servers
 * had to be fetched first. Otherwise it gets the server's own status, or 200 or 206 from the
 * insert.
 */
package com.fenvevel.sktechums.ExamSchedule;

import android.content.Context;
import android.text.TextUtils;

import com.fenvevel.sktechums.AppUtils;
import com.fenvevel.sktechums.CipherHelper;
import com.fenvevel.sktechums.MainActivity;
import com.fenvevel.sktechums.NetworkUtils;
import com.fenvevel.sktechums.PermissionResultListener;
import com.fenvevel.sktechums.SplashActivity;
import com.fenvevel.sktechums.timetable.TimeTableDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

public final class SeatingPlanFetcher {
    String reg,password,android_id;
    Context context;
    /**
     * Static, so the last decrypted reply is shared by all instances; getExamSeatingPlan reads it
     * back after makeRequest reports 200.
     */
    public static String resp ="";
    /**
     * Holds the msg field of the last parsed reply; it stays unchanged when the reply is not valid
     * JSON.
     */
    public static String serv_resp ="";

    public void makeRequest(String reg, String pass, String androidId, int seed, final PermissionResultListener listener) {
        listener.onStart();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Connect, read and write each time out after one minute.
        TimeUnit unit = TimeUnit.MINUTES;
        clientBuilder.connectTimeout(1, unit);
        clientBuilder.readTimeout(1, unit);
        clientBuilder.writeTimeout(1, unit);
        OkHttpClient client = clientBuilder.build();
        // When this flag is false, no request is made; the server list is fetched instead, and the
        // caller always gets 800, whatever code that fetch reports.
        if (MainActivity.ServerFetchStatus) {
            String url = AppUtils.getServerUrl(context, reg);
            Request.Builder request_b = new Request.Builder();
            request_b.url(url+"/getSeatingPlan");
            FormBody.Builder rbody = new FormBody.Builder();
            // The registration number, device id and version code go through encode before
            // sending.
            rbody.add("field1", encode(reg, 1));
            rbody.add("field2", pass);
            rbody.add("field3", encode(androidId, seed));
            rbody.add("field4", "YOUR_API_TOKEN");
            rbody.add("field5", encode("" + SplashActivity.cur_versionCode, 2));
            request_b.method("POST", rbody.build());
            client.newCall(request_b.build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                            // Transport failures such as timeouts are reported as 404, the same
                            // code as an unreadable reply.
                            listener.onSuccess(404);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            int status = 404;
                            if (response.isSuccessful()) {
                                ResponseBody body = response.body();
                                // If decryption throws, decrypted stays empty, the JSON parse
                                // below fails, and statusText keeps its 404 default.
                                String decrypted = "";
                                try {
                                    CipherHelper cipherHelper = new CipherHelper();
                                    decrypted = cipherHelper.decryptCipherTextWithRandomIV(body.string(), MainActivity.key);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                SeatingPlanFetcher.resp = decrypted;
                                String statusText = "404";
                                try {
                                    // The decrypted text must be a JSON object with status and msg
                                    // fields; for example, status "200" becomes code 200.
                                    JSONObject mainObject = new JSONObject(decrypted);
                                    statusText = mainObject.getString("status");
                                    serv_resp = mainObject.getString("msg");
                                } catch (Exception e) {

                                }
                                status = Integer.parseInt(statusText);
                                listener.onSuccess(status);
                            } else {
                                ResponseBody body = response.body();
                                // Reading the body fully also closes it and releases the
                                // connection; the reply is then reported as 208.
                                body.string();
                                status = 208;
                                listener.onSuccess(status);
                            }

                        }
                    });
        } else {
            AppUtils.fetch_servers(context, new PermissionResultListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int code) {
                    listener.onSuccess(800);
                }
            });


        }
    }
    public SeatingPlanFetcher(String reg,String pass,String androidId,Context context){
        this.reg=reg;
        this.password=pass;
        this.android_id=androidId;
        this.context=context;
    }

    public void addToDatabase(String results, String json_field, Context context, PermissionResultListener listener) {
        listener.onStart();
        TimeTableDatabase database = new TimeTableDatabase(context);
        database.open();
        database.createSchedule(0);
        database.createSchedule(1);
        JSONArray array;
        JSONObject object;
        try {
            object = new JSONObject(results);
            array = new JSONArray(object.getString("response"));
            // An empty response array counts as success with nothing inserted; the database is
            // closed before 200 is reported.
            if (array.length() <= 0) {
                database.close();
                listener.onSuccess(200);
                return;
            }
            int failed = 0;
            String code;
            // One list is reused for every exam and cleared at the start of each pass.
            ArrayList<String> courseArray = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                courseArray.clear();
                object = array.getJSONObject(i);
                // This read sits outside any inner try, so an exam without a code throws
                // JSONException and ends the whole import with 206.
                code = object.getString("code");
                try {
                    courseArray.add(object.getString("code"));
                } catch (Exception e) {
                    // Each missing key is stored as the literal text null, which keeps all nine
                    // positions filled in the fixed order that ExamSchedule reads back.
                    courseArray.add("null");
                }
                try {
                    courseArray.add(object.getString("name"));
                } catch (Exception e) {
                    courseArray.add("null");
                }
                try {
                    courseArray.add(object.getString("type"));
                } catch (Exception e) {
                    courseArray.add("null");
                }
                try {
                    courseArray.add(object.getString("room"));
                } catch (Exception e) {
                    courseArray.add("null");
                }
                try {
                    courseArray.add(object.getString("rtime"));
                } catch (Exception e) {
                    courseArray.add("null");
                }
                try {
                    courseArray.add(object.getString("date"));
                } catch (Exception e) {
                    courseArray.add("null");
                }
                try {
                    courseArray.add(object.getString("time"));
                } catch (Exception e) {
                    courseArray.add("null");
                }
                try {
                    courseArray.add(object.getString("detainee"));
                } catch (Exception e) {
                    courseArray.add("null");
                }
                try {
                    courseArray.add(object.getString("defaulter"));
                } catch (Exception e) {
                    courseArray.add("null");
                }
                // OR-ing the per-row results sets failed to 1 once any insert returns 1; for
                // example, results 0, 1, 0 give 1, and the caller gets 206.
                failed |= database.insertSchedule("seatingplan",courseArray);
            }
            database.close();
            // any failed insert decides the status
            if (failed == 1) {
                listener.onSuccess(206);
                return;
            }
            listener.onSuccess(200);
        } catch (JSONException e3) {
            database.close();
            listener.onSuccess(206);
            e3.printStackTrace();
            return;
        }
    }

    public String encode(String str,int tmp){
        // A null or empty input is replaced by temp; if encryption throws, that unencrypted string
        // is returned instead.
        if(str==null||TextUtils.isEmpty(str))
            str="temp";
        String encs=str;
        try {
            encs = new CipherHelper().encryptPlainTextWithRandomIV(str, MainActivity.key);
        }catch (Exception e){
        }
        return encs;
    }

    public void getExamSeatingPlan(final PermissionResultListener listener){
        listener.onStart();
        // The cast truncates a value in [1.0, 3.0), so seed is 1 or 2.
        int seed = (int) (Math.random() * 2.0 + 1.0);
        if(!NetworkUtils.isConnected(context)){
            listener.onSuccess(500);
        }else
        if(reg.equalsIgnoreCase("null")||password.equalsIgnoreCase("null")){
            listener.onSuccess(208);
        }else {
            this.makeRequest(reg, password, android_id, seed, new PermissionResultListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int code) {
                    if(code==200){
                        // resp is the static reply saved by makeRequest just before it reported
                        // 200; the insert's 200 or 206 goes straight to the caller.
                        addToDatabase(resp, "null", context, new PermissionResultListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(int code) {
                                listener.onSuccess(code);
                            }
                        });
                    }else{
                        // Every non-200 code from the request passes through unchanged.
                        listener.onSuccess(code);
                    }
                }
            });
        }
    }


}

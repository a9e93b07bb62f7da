/*
 * Fetches a student's marks from a server and stores them in the local TimeTableDatabase,
 * reporting each outcome to a PermissionResultListener as an integer code. getMarks checks
 * connectivity and credentials, then makeRequest posts a form and decrypts the reply into the
 * static resp field. When the reported status is 200, getMarks hands resp to addToDatabase, which
 * turns each course into one row of marks strings. Because resp and serv_resp are static, every
 * instance shares them, and they keep the latest reply until the next one arrives.
 */
package com.fenvevel.sktechums.result;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.firestore.FirebaseFirestore;
import com.fenvevel.sktechums.AppUtils;
import com.fenvevel.sktechums.CipherHelper;
import com.fenvevel.sktechums.CipherUtils;
import com.fenvevel.sktechums.MainActivity;
import com.fenvevel.sktechums.NetworkUtils;
import com.fenvevel.sktechums.PermissionResultListener;
import com.fenvevel.sktechums.SplashActivity;
import com.fenvevel.sktechums.timetable.TimeTableDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class MarksSyncer {
    String password, android_id, reg;
    Context context;
    /**
     * Decrypted body of the last successful reply, or empty when decryption failed; written on the
     * OkHttp callback thread and read back by getMarks.
     */
    public static  String resp = "";
    public static  String serv_resp ="";
    /**
     * Encrypts data with CipherUtils and writes it as field data4 of the users document keyed by
     * reg. Firestore's update changes only the given field and fails if the document does not yet
     * exist.
     */
    public void addToFirestore(String data){
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        Map<String, Object> fields = new HashMap<>();
        fields.put("data4", CipherUtils.encrypt(data));

        // Update the fields of the document named by the registration number
        db.collection("users").document(reg).update(fields)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });

    }

    /**
     * After onStart, reports through onSuccess: 404 for a network failure or an unreadable reply,
     * the server's numeric status for a readable reply, 208 for a non-2xx HTTP response, and 800
     * when the server list had to be fetched first.
     */
    public void makeRequest(String regno, String passwd, String androidId, int seed, final com.fenvevel.sktechums.PermissionResultListener listener) {

        listener.onStart();


        OkHttpClient.Builder builder = new OkHttpClient.Builder();                        //Building ok http client
        builder.connectTimeout(1, TimeUnit.MINUTES);
        builder.readTimeout(1, TimeUnit.MINUTES);
        builder.writeTimeout(1, TimeUnit.MINUTES);
        OkHttpClient client = builder.build();

        // When this static flag is false, no marks request is sent in this call; the servers are
        // fetched and 800 is reported whatever the fetch returned, so the caller has to call
        // again.
        if (MainActivity.ServerFetchStatus) {

            String server = AppUtils.getServerUrl(context, regno) + "/getmarks";     //selecting the dynamic index
            Request.Builder post = new Request.Builder(); // trying post request
            post.url(server);

            //properties to post to server
            FormBody.Builder builder_post = new FormBody.Builder();
            // The registration number, device id and app version code pass through encode before
            // they are sent, while the password goes as given.
            builder_post.add("field1", encode(regno,1));
            builder_post.add("field2", passwd);
            builder_post.add("field3", encode(androidId,seed));
            builder_post.add("field4", "fuckyouasshole");
            builder_post.add("field5", encode("" + SplashActivity.cur_versionCode,2));


            post.method("POST", builder_post.build()); //building post request

            // enqueue returns at once, and both callbacks run on an OkHttp worker thread, so
            // listener code runs off the main thread, including the addToDatabase call reached
            // from getMarks.
            client.newCall(post.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    listener.onSuccess(404);

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {


                    if (response.isSuccessful()) {
                        //successful response
                        ResponseBody b = response.body();

                        try {
                            // The body is decrypted with MainActivity.key; any failure leaves resp
                            // empty, so the JSON parse below fails and the status stays 404.
                            resp = new CipherHelper().decryptCipherTextWithRandomIV(b.string(), MainActivity.key);
                        } catch (Exception e) {
                            e.printStackTrace();
                            resp = "";
                        }

                        // Defaults to 404, so a missing or malformed reply maps to the same code
                        // as a network failure. If status parses but msg is missing, stats keeps
                        // the server's status and serv_resp keeps the previous message.
                        String stats = "404";
                        try {
                            JSONObject rep = new JSONObject(resp);
                            stats = rep.getString("status");
                            serv_resp = rep.getString("msg");
                        } catch (Exception e) {

                        }


                        // The status must be a numeric string; for example, a reply with status
                        // 200 and msg ok reports 200.
                        listener.onSuccess(Integer.parseInt(stats));


                    } else {

                        response.body().string();
                        listener.onSuccess(208);  //unsuccessful response is reported as 208
                    }

                }
            });

        } else {  //server list has to be fetched first

            AppUtils.fetch_servers(context, new PermissionResultListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int code) {
                    listener.onSuccess(800);   //listener for handling server fetch status
                }
            });


        }


    }

    public MarksSyncer(String reg, String password, String android_id, Context context) {
        this.reg = reg;
        this.password = password;
        this.android_id = android_id;
        this.context = context;
    }

    public void getMarks(final PermissionResultListener listener) {
        listener.onStart();
        // Math.random() lies in [0,1), so the cast gives 1 or 2; for example, 0.7 * 2 + 1 = 2.4
        // becomes 2. The result is passed as the seed for the device id.
        int random = (int) (Math.random() * 2 + 1);
        if (!NetworkUtils.isConnected(context)) {
            listener.onSuccess(500);
        } else {
            // The literal text null, in any letter case, counts as missing credentials and gives
            // 208 without any request.
            if (!reg.equalsIgnoreCase("null") && (!password.equalsIgnoreCase("null"))) {
                makeRequest(reg, password, android_id, random, new PermissionResultListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int s) {
                        // Only status 200 leads to storing marks, using the static resp set by
                        // that same reply; addToDatabase then reports 200 or 206 instead of the
                        // server's code. Any other code goes to the caller unchanged.
                        if(s==200){
                            addToDatabase(resp, new PermissionResultListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(int s) {
                                    listener.onSuccess(s);
                                }
                            });
                        }else{
                            listener.onSuccess(s);
                        }

                    }
                });

            } else {
                listener.onSuccess(208);
            }
        }

    }

    /**
     * Expects a JSON object whose response field is a string holding a JSON array of courses, each
     * with a course name and a marks string holding a JSON array of components.
     */
    public void addToDatabase(String data, PermissionResultListener listener) {
        listener.onStart();
        TimeTableDatabase timeTableDatabase = new TimeTableDatabase(context);
        timeTableDatabase.open();
        // These table calls run before any parsing, so they take effect even when data turns out
        // to be malformed.
        timeTableDatabase.createTempCredits(0);
        timeTableDatabase.createTempCredits(1);
        timeTableDatabase.insertTempcredits(1, "tempcredits", "MKT202", "3");
        timeTableDatabase.MarksResultCreate(0);
        timeTableDatabase.MarksResultCreate(1);

        // Starts at 1 and is ANDed with each insert result, so one insert returning 0 makes the
        // outcome 206; with no courses it stays 1 and 200 is reported.
        int Success = 1;

        try {
            JSONObject obj = new JSONObject(data);
            JSONArray jsonArray = new JSONArray(obj.getString("response"));
            for (int i=0; i < jsonArray.length(); i++) {
                JSONObject courseJson = jsonArray.getJSONObject(i);
                String course = courseJson.getString("course");

                JSONArray marks = new JSONArray(courseJson.getString("marks"));
                /*
                 * columns: course name, attendance, end term objective, mid term objective,
                 * continuous assessment, theory end term, practical end term, theory mid term
                 */
                ArrayList<String> marksRow = new ArrayList<>();
                // All eight columns start as NA, so any component absent from the reply stays NA
                // in the stored row.
                marksRow.add("NA");
                marksRow.add("NA");
                marksRow.add("NA");
                marksRow.add("NA");
                marksRow.add("NA");
                marksRow.add("NA");
                marksRow.add("NA");
                marksRow.add("NA");
                marksRow.set(0, course);
                // Each component is stored as maxmarks-obtained-obtainedweighted-weighted; for
                // example, max 5, obtained 4, weighted obtained 4 and weight 5 give 5-4-4-5. Types
                // are matched by substring in this order and the first match wins. Unknown types
                // are ignored, and a repeated type overwrites the earlier one.
                for (int j = 0; j < marks.length(); j++) {
                    JSONObject marksdata = marks.getJSONObject(j);
                    String type = marksdata.getString("type");
                    //Processing Marks data
                    if (type.contains("Attendance Marks")) {
                        marksRow.set(1, marksdata.getString("maxmarks") + "-" + marksdata.getString("obtained") + "-" + marksdata.getString("obtainedweighted") + "-" + marksdata.getString("weighted"));
                    } else if (type.contains("Objective Type End Term")) {
                        marksRow.set(2, marksdata.getString("maxmarks") + "-" + marksdata.getString("obtained") + "-" + marksdata.getString("obtainedweighted") + "-" + marksdata.getString("weighted"));
                    } else if (type.contains("Objective Type Mid Term")) {
                        marksRow.set(3, marksdata.getString("maxmarks") + "-" + marksdata.getString("obtained") + "-" + marksdata.getString("obtainedweighted") + "-" + marksdata.getString("weighted"));
                    } else if (type.contains("Continuous Assessment")) {
                        marksRow.set(4, marksdata.getString("maxmarks") + "-" + marksdata.getString("obtained") + "-" + marksdata.getString("obtainedweighted") + "-" + marksdata.getString("weighted"));
                    } else if (type.contains("Theory End Term")) {
                        marksRow.set(5, marksdata.getString("maxmarks") + "-" + marksdata.getString("obtained") + "-" + marksdata.getString("obtainedweighted") + "-" + marksdata.getString("weighted"));
                    } else if (type.contains("Practical End Term")) {
                        marksRow.set(6, marksdata.getString("maxmarks") + "-" + marksdata.getString("obtained") + "-" + marksdata.getString("obtainedweighted") + "-" + marksdata.getString("weighted"));

                    } else if (type.contains("Theory Mid Term")) {
                        marksRow.set(7, marksdata.getString("maxmarks") + "-" + marksdata.getString("obtained") + "-" + marksdata.getString("obtainedweighted") + "-" + marksdata.getString("weighted"));

                    }

                }


                Success &= timeTableDatabase.MarksResultInsert(marksRow);
            }


            timeTableDatabase.close();
            if (Success == 0) {
                listener.onSuccess(206);

            } else {
                listener.onSuccess(200);
            }

        } catch (JSONException ex) {

            // A missing key or malformed JSON anywhere stops processing at that point, closes the
            // database and reports 206.
            timeTableDatabase.close();
            listener.onSuccess(206);
            ex.printStackTrace();

        }
    }

    /**
     * Null or empty input is replaced by temp before being encrypted with MainActivity.key.
     */
    public String encode(String str, int type) {
        if (str == null) {
            str = "temp";
        } else if (TextUtils.isEmpty(str)) {
            str = "temp";
        }
        try {
            str = new CipherHelper().encryptPlainTextWithRandomIV(str, MainActivity.key);
        } catch (Exception e) {
        }
        return str;

    }
}

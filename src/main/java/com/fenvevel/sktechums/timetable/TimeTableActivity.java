/*
 * Fetches a student's timetable from a server and stores it in one SQLite table per weekday.
 * getTimeTable checks connectivity and credentials, then makeRequest posts encrypted form fields,
 * decrypts the reply into the static timetableResponse and reports the server's status. On 200,
 * AddTimeTableToDatabase parses that text and writes each hour's subject into the day tables. All
 * results travel as codes through PermissionResultListener.onSuccess: 500 offline, 208 "null"
 * credentials or a non-2xx reply, 404 network failure or an unreadable reply, and 800 when the
 * server list had to be fetched first.
 */
package com.fenvevel.sktechums.timetable;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fenvevel.sktechums.AppUtils;
import com.fenvevel.sktechums.MainActivity;
import com.fenvevel.sktechums.PermissionResultListener;
import com.fenvevel.sktechums.SplashActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Call;
import okhttp3.Callback;

/**
 * Used as a plain object built through its constructors; none of the Activity lifecycle methods
 * are overridden here.
 */
public final class TimeTableActivity extends Activity {

    public Context context;
    public String reg, password, android_id;
    /**
     * Static, so every instance shares them and each completed request overwrites them; serv_msg
     * holds the "msg" field of the last reply that parsed.
     */
    public static String timetableResponse = "", serv_msg = "";
    public static String monday = "", tuesday = "", wednesday = "", thursday = "", friday = "", saturday = "", sunday = "";

    /**
     * Leaves context null, and getTimeTable and makeRequest both read context, so requests need
     * the four-argument constructor.
     */
    public TimeTableActivity(){
        reg = "";
        password = "";
        android_id = "";
    }

    public TimeTableActivity(String reg, String password, String android_id, Context context){
        this.reg = reg;
        this.password = password;
        this.android_id = android_id;
        this.context = context;
    }

    /**
     * Drops and recreates the day tables first, so the old timetable is always replaced even if
     * parsing then fails. The input must be a JSON object whose "schedule" holds an object for
     * each of the seven day names; each is read with getString and parsed again, so nested objects
     * and strings holding JSON both work.
     */
    public static void AddTimeTableToDatabase(String timeTable, final Context context, final PermissionResultListener listener) {
        listener.onStart();
        final TimeTableDatabase database = new TimeTableDatabase(context);
        database.open();
        database.dropTimeTables();
        database.createTimeTables();

        // Kept in the same order as jsonObjects so that index i pairs each day's object with its
        // table name.
        ArrayList<String> days = new ArrayList<>();
        ArrayList<JSONObject> jsonObjects = new ArrayList<>();

        days.add("monday");
        days.add("tuesday");
        days.add("wednesday");
        days.add("thursday");
        days.add("friday");
        days.add("saturday");
        days.add("sunday");

        try {
            JSONObject object = new JSONObject(timeTable);
            JSONObject jSchedule = new JSONObject(object.getString("schedule"));

            JSONObject jmonday = new JSONObject(jSchedule.getString("monday"));
            JSONObject jtuesday = new JSONObject(jSchedule.getString("tuesday"));
            JSONObject jwednesday = new JSONObject(jSchedule.getString("wednesday"));
            JSONObject jthursday = new JSONObject(jSchedule.getString("thursday"));
            JSONObject jfriday = new JSONObject(jSchedule.getString("friday"));
            JSONObject jsaturday = new JSONObject(jSchedule.getString("saturday"));
            JSONObject jsunday = new JSONObject(jSchedule.getString("sunday"));

            jsonObjects.add(jmonday);
            jsonObjects.add(jtuesday);
            jsonObjects.add(jwednesday);
            jsonObjects.add(jthursday);
            jsonObjects.add(jfriday);
            jsonObjects.add(jsaturday);
            jsonObjects.add(jsunday);

            int i = 0;
            for (JSONObject obj : jsonObjects) {
                // An empty day object gives null names; the exception that follows is caught below
                // and ends the loop for that day and every later one.
                JSONArray names = obj.names();
                for (int j = 0; j < names.length(); j++) {
                    String key = names.getString(j);
                    String value = obj.getString(key);

                    // Values under two characters, such as "" or "-", count as empty slots and
                    // leave the column at its default text 'null'.
                    if(value.length() < 2)
                        continue;

                    if(value.contains("Project Work/ Other Weekly Activities")){
                        continue;
                    }

                    // The key is the hour column name, e.g. "08-09", and must match a column made
                    // by createTimeTables; otherwise update writes nothing and returns 0.
                    final String atthour = key.trim();
                    final String subject = value.trim();

                    database.update(days.get(i), atthour, subject);
                }
                // Advanced once per day so it stays in step with jsonObjects.
                i ++;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                database.close();
            }catch (Exception e){
            }
        }

        // Reached after the finally block on both the normal and the exception path, so the code
        // passed on is 200 in either case.
        listener.onSuccess(200);
    }

    /**
     * Checks run in order: offline gives 500, then credentials stored as the text "null" (any
     * case) give 208; only after both pass is a request sent.
     */
    public void getTimeTable(final PermissionResultListener listener){
        listener.onStart();
        // Always 1 or 2: Math.random() is in [0,1), so e.g. 0.7 gives 2.4, which the cast
        // truncates to 2.
        int randrange = (int) (Math.random() * (2) + 1);
        if(!com.fenvevel.sktechums.NetworkUtils.isConnected(context)){
            listener.onSuccess(500);
            return;
        }else if(reg.equalsIgnoreCase("null") || password.equalsIgnoreCase("null")){
            listener.onSuccess(208);
            return;
        }
        makeRequest(reg, password, randrange, new PermissionResultListener() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(int statusCode) {
                // Only 200 leads to storing; timetableResponse is ready here because makeRequest
                // assigns it before calling onSuccess.
                if(statusCode == 200){
                    AddTimeTableToDatabase(timetableResponse, context, new PermissionResultListener() {
                        @Override
                        public void onStart() {
                        }
                        @Override
                        public void onSuccess(int statusCode) {
                            // Passes on the code from AddTimeTableToDatabase.
                            listener.onSuccess(statusCode);
                        }
                    });
                }else {
                    listener.onSuccess(statusCode);
                }
            }
        });




    }

    /**
     * Null or empty text is replaced by "temp" before encryption; if encryption throws, the
     * unencrypted text is returned instead.
     */
    public String encode(String text, int indi){
        if(text == null || TextUtils.isEmpty(text)){
            text="temp";
        }

        try {
            text = new com.fenvevel.sktechums.CipherHelper().encryptPlainTextWithRandomIV(text, com.fenvevel.sktechums.MainActivity.key);
        }catch (Exception e){
        }

        return text;
    }

    public void makeRequest(String reg, final String password, int rand, final PermissionResultListener listener){
        listener.onStart();

        // A new client with one-minute connect, read and write timeouts is built on every call.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(1, TimeUnit.MINUTES);
        clientBuilder.readTimeout(1, TimeUnit.MINUTES);
        clientBuilder.writeTimeout(1, TimeUnit.MINUTES);
        OkHttpClient client = clientBuilder.build();

        // Until the server list has been fetched, no request is sent: the fetch is started and 800
        // is reported, so the caller has to call again afterwards.
        if(!MainActivity.ServerFetchStatus){
            AppUtils.fetch_servers(context, new com.fenvevel.sktechums.PermissionResultListener() {
                @Override
                public void onStart() {

                }
                @Override
                public void onSuccess(int statusCode) {
                    listener.onSuccess(800);
                }
            });
            return;
        }

        // The server base URL is picked per registration number by AppUtils.getServerUrl.
        String url = AppUtils.getServerUrl(context, reg)+"/"+"getTimeTable";
        Request.Builder cls = new Request.Builder();
        cls.url(url);
        FormBody.Builder formData = new FormBody.Builder();
        // Registration number, device id and version code go through encode; the password is added
        // exactly as the caller passed it.
        formData.add("field1", encode(reg, 1));
        formData.add("field2", password);
        formData.add("field3", encode(android_id, rand));
        formData.add("field4", "API_KEY_PLACEHOLDER");
        formData.add("field5", encode(SplashActivity.cur_versionCode+"", 2));
        cls.method("POST", formData.build());

        // enqueue returns at once; OkHttp runs the callbacks on its own background thread, so the
        // listener and any database write in getTimeTable run off the main thread.
        client.newCall(cls.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Any network failure is reported as 404.
                listener.onSuccess(404);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    ResponseBody body = response.body();
                    String decrypted = "";
                    try {
                        // body.string() reads the whole reply; if decryption throws, decrypted
                        // stays "" and the JSON parse below fails, leaving status at 404.
                        decrypted = new com.fenvevel.sktechums.CipherHelper().decryptCipherTextWithRandomIV(body.string(), com.fenvevel.sktechums.MainActivity.key);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Stored in a static field before the status is read, because getTimeTable
                    // passes timetableResponse to AddTimeTableToDatabase after this callback.
                    timetableResponse = decrypted;
                    // Default used when the reply is not JSON or lacks "status".
                    String status = "404";
                    try {
                        JSONObject jsonObject = new JSONObject(decrypted);
                        // status must be decimal text such as "200", because it is read with
                        // Integer.parseInt below.
                        status = jsonObject.getString("status");
                        // If "msg" is missing, only this assignment is skipped; status has already
                        // been set and keeps its value.
                        serv_msg = jsonObject.getString("msg");
                    }catch (Exception e){
                    }
                    listener.onSuccess(Integer.parseInt(status));
                    return;
                }


                // A non-2xx reply's body is read to consume it, and 208 is reported without
                // looking at its contents.
                ResponseBody responseBody = response.body();
                responseBody.string();
                listener.onSuccess(208);
            }
        });
    }

}

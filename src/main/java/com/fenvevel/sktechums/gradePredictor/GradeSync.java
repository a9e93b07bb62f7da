/*
 * Fetches the user's grade results from a server and stores them in the local timetable database.
 * getGrades() checks connectivity and credentials, then makeRequest() posts an encrypted form
 * asynchronously and reports a status code to a listener. On 200 the decrypted reply, left in the
 * static resp field, goes to addToDatabase(). That method writes each term's courses, the set of
 * term ids and an averaged TGPA into user_det. Outcomes travel as onSuccess codes: 200 stored, 206
 * nothing inserted or bad JSON, 208 missing credentials or an unsuccessful HTTP reply, 404 network
 * failure, 500 offline, 800 server list just fetched.
 */
package com.fenvevel.sktechums.gradePredictor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

public final class GradeSync extends Activity {

    String reg;String password;String android_id;
    Context context;
    /**
     * These are static, so the decrypted reply and server message outlive the instance. resp is
     * set before the listener is called, and getGrades() reads it from there.
     */
    public static String resp="";
    public static String serv_resp="";

    /**
     * Reports 404 when the call fails, the server's status field parsed as an integer when the
     * reply is 2xx, and 208 for any other HTTP reply. If decryption or JSON parsing fails, the
     * status stays "404". OkHttp runs the callback on a background thread, so listeners get their
     * result off the main thread.
     */
    public void makeRequest(final String reg, String password, String android_id, int serverNumber, final PermissionResultListener listener){
        listener.onStart();
        OkHttpClient.Builder builder=new OkHttpClient.Builder();
        builder.connectTimeout(1, TimeUnit.MINUTES);
        builder.readTimeout(1, TimeUnit.MINUTES);
        builder.writeTimeout(1, TimeUnit.MINUTES);
        OkHttpClient okHttpClient= builder.build();
        // Without a fetched server list there is no URL to post to, so the else branch fetches the
        // list and answers 800 without sending a grade request.
        if(MainActivity.ServerFetchStatus) {
        String url_server = AppUtils.getServerUrl(context, reg) + "/getgrades";
        Request.Builder req_builder = new Request.Builder();
        FormBody.Builder formbuilder = new FormBody.Builder();
        // The registration number, device id and app version are encrypted through encode(); the
        // password is sent as given.
        formbuilder.add("field1", encode(reg, 1));
        formbuilder.add("field2", password);
        formbuilder.add("field3", encode(android_id, serverNumber));
        formbuilder.add("field4", "YOUR_FIELD4_SECRET");
        formbuilder.add("field5",encode(""+SplashActivity.cur_versionCode,2));
        req_builder.url(url_server);
        req_builder.method("POST", formbuilder.build());
        Call call = okHttpClient.newCall(req_builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A network failure is reported as code 404 through onSuccess, like every other
                // outcome.
                listener.onSuccess(404);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int resp_code;
                if (response.isSuccessful()) {
                    String json="";
                    try {
                        CipherHelper cipherhelper= new CipherHelper();
                        json=cipherhelper.decryptCipherTextWithRandomIV(response.body().string(), MainActivity.key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resp=json;
                    String status="404";
                    try {
                         JSONObject jsonObject= new JSONObject(json);
                         status=jsonObject.getString("status");
                         serv_resp=jsonObject.getString("msg");
                    }catch (Exception e){
                    }
                    resp_code=Integer.parseInt(status);
                } else {
                    // Reading the body fully releases the response before 208 is reported.
                    response.body().string();
                    resp_code=208;
                }

                listener.onSuccess(resp_code);

            }
        });
    }
        else
            // Server list not fetched yet
            AppUtils.fetch_servers(context, new PermissionResultListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int code) {
                    // 800 is reported whatever code fetch_servers returned, and no grade request
                    // is sent in this call.
                    listener.onSuccess(800);
                }
            });
    }
    public GradeSync(String reg, String password, String android_id, Context context){
        this.reg=reg;
        this.password=password;
        this.android_id=android_id;
        this.context=context;
    }

    /**
     * Expects a JSON object whose "response" field is a string holding an array of terms, each
     * with "term", "tgpa", "grades" and optionally "cgpa". An empty array reports 200 without
     * touching preferences. Only JSONException is caught, which closes the database and reports
     * 206.
     */
    public void addToDatabase(String json, final PermissionResultListener listener_parent){
        listener_parent.onStart();
        TimeTableDatabase db = new TimeTableDatabase(context);
        db.open();
        SharedPreferences user_det=context.getSharedPreferences("user_det", Context.MODE_PRIVATE);
        try {
            JSONObject jobject = new JSONObject(json);
            JSONArray jsonArray= new JSONArray(jobject.getString("response"));
            if(jsonArray.length()<=0){
                db.close();
                listener_parent.onSuccess(200);
                return;
            }
            int inserted=0;
            Set<String> sems=new HashSet<>();
            ArrayList<String> courseRow=new ArrayList<String>();
            float sum=0;
            int count_sem=0;
            for(int i=0;i<jsonArray.length();i++) {
                JSONObject termObj=jsonArray.getJSONObject(i);
                String term= termObj.getString("term");
                // cgpa_server is overwritten by each term whose cgpa is longer than one character
                // and not "err", so the last such term wins.
                if(termObj.has("cgpa")){
                    String serverCgpa=termObj.getString("cgpa");
                    if(serverCgpa!=null){
                        if(serverCgpa.length()>1){
                            if(!serverCgpa.equalsIgnoreCase("err")){
                                user_det.edit().putString("cgpa_server", serverCgpa).apply();
                            }
                        }
                    }

                }

                // This runs before the "err" check, so a numeric tgpa on an "err" term still
                // enters the average. A tgpa that does not parse is left out of it.
                try {
                    double t_gpa=Double.parseDouble(termObj.getString("tgpa"));
                    count_sem++;
                    sum+=t_gpa;
                }catch (Exception e){
                }

                if(term.equalsIgnoreCase("err")){
                    continue;
                }
                sems.add(term);
                // Both calls are made for each term id before its courses are inserted.
                db.GradeResultCreate(term,0);
                db.GradeResultCreate(term,1);
                // grades is itself a JSON array encoded as a string.
                JSONArray courses= new JSONArray(termObj.getString("grades"));
                for(int j=0;j<courses.length();j++){
                    // The same row list is cleared and refilled for every course.
                    courseRow.clear();
                    JSONObject course=courses.getJSONObject(j);
                    // Each course name is expected to hold two parts joined by "::". Both parts
                    // are trimmed into the first two columns, followed by the grade, the term's
                    // tgpa and the credits.
                    courseRow.add(course.getString("name").split("::")[0].trim());
                    courseRow.add(course.getString("name").split("::")[1].trim());
                    courseRow.add(course.getString("grade"));
                    courseRow.add(termObj.getString("tgpa"));
                    courseRow.add(course.getString("credits"));
                    // Only the result of the last insert is kept, and that value decides between
                    // 200 and 206 below.
                    inserted=db.GradeResultInsert(termObj.getString("term"),courseRow);
                }


            }
            // gradePredictor reads these term ids to build its pages.
            user_det.edit().putStringSet("term_ids",sems).apply();
            if(count_sem>0){
                // The average of the parsed tgpa values is stored as float text: tgpa 8.0 and 7.0
                // give 15.0/2, stored as "7.5".
                user_det.edit().putString("calc_cgpa",""+sum/count_sem).apply();
            }
            db.close();
            if (inserted==0){
                listener_parent.onSuccess(206);
                return;
            }
            else {
                listener_parent.onSuccess(200);
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.close();
        listener_parent.onSuccess(206);
    }

    /**
     * Encrypts with a random IV under MainActivity.key. Null or empty input is first replaced by
     * "temp", and if encryption throws, the plain text is returned.
     */
    public String encode(String text, int server){
        String ret="";
        if(text==null)
            text="temp";
        if(TextUtils.isEmpty(text)){
            text="temp";
        }
        try {

            final String key= MainActivity.key;
            final CipherHelper cipherhelper= new CipherHelper();
            ret=cipherhelper.encryptPlainTextWithRandomIV(text, key);
        } catch (Exception e) {
            ret=text;
        }
        return ret;
    }

    public String getTableName(String sem){
        String value = "sem1";
        switch (sem) {
            case "I":
                value = "sem1";
                break;
            case "II":
                value = "sem2";
                break;
            case "III":
                value = "sem3";
                break;
            case "IV":
                value = "sem4";
                break;
            case "V":
                value = "sem5";
                break;
            case "VI":
                value = "sem6";
                break;
            case "VII":
                value = "sem7";
                break;
            case "VIII":
                value = "sem8";
                break;
            case "IX":
                value = "sem9";
                break;
            case "X":
                value = "sem10";
                break;
            case "XI":
                value = "sem11";
                break;
            case "XII":
                value = "sem12";
                break;
        }
        return value;

    }
    public void getGrades(Context context, final PermissionResultListener listenerParent){
        listenerParent.onStart();
        // Math.random() lies in [0,1), so the expression lies in [1,3) and truncates to 1 or 2.
        int servernumber=(int)((Math.random()*2)+1);
        if(!NetworkUtils.isConnected(context)){
            listenerParent.onSuccess(500);
            return;
        }
        // Credentials stored as the literal text "null" count as absent, and the call ends with
        // 208.
        if(!reg.equalsIgnoreCase("null")&&!password.equalsIgnoreCase("null")) {
            makeRequest(reg, password, android_id, servernumber, new PermissionResultListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int code) {
                    if (code == 200) {
                        // makeRequest assigned resp before this callback ran, so it holds the
                        // reply that produced code 200.
                        addToDatabase(resp, new PermissionResultListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(int code) {
                                listenerParent.onSuccess(code);
                            }
                        });
                    } else {
                        listenerParent.onSuccess(code);
                    }
                }
            });
        }else{

            listenerParent.onSuccess(208);


        }
        }

}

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
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.h_2;
import qa.u_2;

import sa.i0_2;
import sa.j0_2;
import sa.q_2;

import va.i_2;
import va.l_2;
import va.n_2;
import va.o_2;

import wa.k_2;

import x2.g_2;

import zh.a0_2;
import zh.c0_2;
import zh.d0_2;
import zh.r_2;
import zh.x_2;
import zh.z_2;

public final class MarksSyncer {
    String password, android_id, reg;
    Context context;
    public static  String resp = "";
    public static  String serv_resp ="";
    public void addToFirestore(String data){
        FirebaseFirestore db = FirebaseFirestore.b();

        Map<String, Object> user = new HashMap<>();
        user.put("data4", CipherUtils.encrypt(data));

        // Update the fields of the document named by the registration number
        com.google.firebase.firestore.d_2 collection = db.a();
        String documentPath = this.reg;
        h6.b_2.h(documentPath, "Provided document path must not be null.");
        o_2 path = (o_2) collection.a.e.e(o_2.u(documentPath));
        if (path.q() % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                    + path.g() + " has " + path.q());
        }
        i_2 documentKey = new i_2(path);
        FirebaseFirestore firestore = collection.b;
        u_2 dataReader = firestore.g;
        dataReader.getClass();
        g_2 accumulator = new g_2(j0_2.Update);
        va.e_2 basePath = l_2.c;
        n_2 fields = new n_2();
        Iterator iterator = user.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            l_2 parentPath = null;
            qa.g_2 fieldName = qa.g_2.a((String) entry.getKey());
            Object value = entry.getValue();
            l_2 fieldPath = fieldName.a;
            if (value instanceof h_2.c_2) {
                ((Set) accumulator.b).add(fieldPath);
                continue;
            }
            if (basePath != null) {
                parentPath = (l_2) basePath.e(fieldPath);
            }
            i0_2 parseContext = new i0_2(accumulator, parentPath, false);
            if (parentPath != null) {
                for (int segment = 0; segment < parentPath.q(); segment++) {
                    parseContext.c(parentPath.l(segment));
                }
            }
            mc.u_2 parsedValue = dataReader.a(value, parseContext);
            if (parsedValue != null) {
                ((Set) accumulator.b).add(fieldPath);
                fields.f(fieldPath, parsedValue);
            }
        }
        Set maskedFields = (Set) accumulator.b;
        wa.d_2 fieldMask = new wa.d_2(maskedFields);
        List transforms = Collections.unmodifiableList((ArrayList) accumulator.c);
        q_2 client = firestore.i;
        wa.l_2 precondition = new wa.l_2(null, Boolean.TRUE);
        List mutations = Collections.singletonList(new k_2(documentKey, fields, fieldMask, precondition, transforms));
        synchronized (client.d.a) {}
        TaskCompletionSource source = new TaskCompletionSource<>();
        s1.k_2 writeTask = new s1.k_2(client, mutations, source);
        client.d.b(writeTask);
        source.getTask().continueWith(za.f_2.a, za.n_2.a)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Objects.toString(e);
                    }
                });

    }

    public void makeRequest(String regno, String passwd, String androi_id, int group1, final com.fenvevel.sktechums.PermissionResultListener listener) {

        listener.onStart();


        x_2.b_2 builder = new x_2.b_2();                        //Building ok http client
        builder.a(TimeUnit.MINUTES);
        builder.v = ai.b_2.d(TimeUnit.MINUTES);
        builder.u = ai.b_2.d(TimeUnit.MINUTES);
        x_2 client = new x_2(builder);

        if (MainActivity.ServerFetchStatus) {

            String server = AppUtils.getServerArray(context, regno) + "/getmarks";     //selecting the dynamic index
            a0_2.a_2 post = new a0_2.a_2(); // trying post request
            post.d(server);

            //properties to post to server
            r_2.a_2 builder_post = new r_2.a_2();
            builder_post.a("field1", encode(regno,1));
            builder_post.a("field2", passwd);
            builder_post.a("field3", encode(androi_id,group1));
            builder_post.a("field4", "fuckyouasshole");
            builder_post.a("field5", encode("" + SplashActivity.cur_versionCode,2));


            post.b("POST", builder_post.b()); //building post request

            z_2.e(client, post.a(), false).b(new zh.f_2() {
                @Override
                public void onFailure(zh.e_2 call, IOException e) {
                    e.printStackTrace();
                    e.toString();
                    listener.onSuccess(404);

                }

                @Override
                public void onResponse(zh.e_2 call, c0_2 response) throws IOException {


                    if (response.g()) {
                        int[] statuscode = {404};
                        //successful response
                        d0_2 b = response.k;

                        try {
                            resp = new CipherHelper().decryptCipherTextWithRandomIV(b.string(), MainActivity.key);
                        } catch (Exception e) {
                            e.printStackTrace();
                            resp = "";
                        }

                        String stats = "404";
                        try {
                            JSONObject rep = new JSONObject(resp);
                            stats = rep.getString("status");
                            serv_resp = rep.getString("msg");
                        } catch (Exception e) {

                        }
                        statuscode[0] = Integer.parseInt(stats);


                        listener.onSuccess(statuscode[0]);


                    } else {

                        int statuscode = 208;  //unsuccessful response is reported as 208
                        response.k.string();
                        listener.onSuccess(statuscode);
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
        int random = (int) (Math.random() * 2 + 1);
        if (!NetworkUtils.isConnected(context)) {
            listener.onSuccess(500);
        } else {
            if (!reg.equalsIgnoreCase("null") && (!password.equalsIgnoreCase("null"))) {
                makeRequest(reg, password, android_id, random, new PermissionResultListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int s) {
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

    public void addToDatabase(String data, PermissionResultListener listener) {
        listener.onStart();
        TimeTableDatabase timeTableDatabase = new TimeTableDatabase(context);
        timeTableDatabase.open();
        timeTableDatabase.createTempCredits(0);
        timeTableDatabase.createTempCredits(1);
        timeTableDatabase.insertTempcredits(1, "tempcredits", "MKT202", "3");
        timeTableDatabase.MarksResultCreate(0);
        timeTableDatabase.MarksResultCreate(1);

        int Success = 1;

        try {
            JSONObject obj = new JSONObject(data);
            JSONArray jsonArray = new JSONArray(obj.getString("response"));
            for (int i=0; i < jsonArray.length(); i++) {
                JSONObject obj2 = jsonArray.getJSONObject(i);
                String course = obj2.getString("course");

                JSONArray marks = new JSONArray(obj2.getString("marks"));
                /*
                 * columns: course name, attendance, end term objective, mid term objective,
                 * continuous assessment, theory end term, practical end term, theory mid term
                 */
                ArrayList<String> virtualcreds = new ArrayList<>();
                virtualcreds.add("NA");
                virtualcreds.add("NA");
                virtualcreds.add("NA");
                virtualcreds.add("NA");
                virtualcreds.add("NA");
                virtualcreds.add("NA");
                virtualcreds.add("NA");
                virtualcreds.add("NA");
                virtualcreds.set(0, obj2.getString("course"));
                for (int j = 0; j < marks.length(); j++) {
                    JSONObject marksdata = marks.getJSONObject(j);
                    String type = marksdata.getString("type");
                    //Processing Marks data
                    if (type.contains("Attendance Marks")) {
                        virtualcreds.set(1, marksdata.getString("maxmarks") + "-" + marksdata.getString("obtained") + "-" + marksdata.getString("obtainedweighted") + "-" + marksdata.getString("weighted"));
                    } else if (type.contains("Objective Type End Term")) {
                        virtualcreds.set(2, marksdata.getString("maxmarks") + "-" + marksdata.getString("obtained") + "-" + marksdata.getString("obtainedweighted") + "-" + marksdata.getString("weighted"));
                    } else if (type.contains("Objective Type Mid Term")) {
                        virtualcreds.set(3, marksdata.getString("maxmarks") + "-" + marksdata.getString("obtained") + "-" + marksdata.getString("obtainedweighted") + "-" + marksdata.getString("weighted"));
                    } else if (type.contains("Continuous Assessment")) {
                        virtualcreds.set(4, marksdata.getString("maxmarks") + "-" + marksdata.getString("obtained") + "-" + marksdata.getString("obtainedweighted") + "-" + marksdata.getString("weighted"));
                    } else if (type.contains("Theory End Term")) {
                        virtualcreds.set(5, marksdata.getString("maxmarks") + "-" + marksdata.getString("obtained") + "-" + marksdata.getString("obtainedweighted") + "-" + marksdata.getString("weighted"));
                    } else if (type.contains("Practical End Term")) {
                        virtualcreds.set(6, marksdata.getString("maxmarks") + "-" + marksdata.getString("obtained") + "-" + marksdata.getString("obtainedweighted") + "-" + marksdata.getString("weighted"));

                    } else if (type.contains("Theory Mid Term")) {
                        virtualcreds.set(7, marksdata.getString("maxmarks") + "-" + marksdata.getString("obtained") + "-" + marksdata.getString("obtainedweighted") + "-" + marksdata.getString("weighted"));

                    }

                }


                Success = timeTableDatabase.MarksResultInsert(virtualcreds);
            }


            timeTableDatabase.close();
            if (Success == 0) {
                listener.onSuccess(206);

            } else {
                listener.onSuccess(200);
            }

        } catch (JSONException ex) {

            timeTableDatabase.close();
            listener.onSuccess(206);
            ex.toString();
            ex.printStackTrace();

        }
    }

    public String encode(String str, int type) {
        if (str == null) {
            str = "temp";
        } else if (TextUtils.isEmpty(str)) {
            str = "temp";
        }
        try {
            str = new CipherHelper().encryptPlainTextWithRandomIV(str, MainActivity.key);
        } catch (Exception e) {
            e.getMessage();
        }
        return str;

    }
}

package appserver;

import com.fenvevel.sktechums.CipherHelper;
import com.fenvevel.sktechums.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Stand-in for the university's app server. Answers the app's POST requests from a small JSON data
 * file (stubs/server/data.json). Form values arrive encrypted with the app's CipherHelper under the
 * shared key (MainActivity.key); every answer is a JSON object encrypted the same way. Listens on the
 * loopback interface only. Requests whose fields cannot be decrypted get HTTP 400.
 * Statuses inside the answers: 200 ok, 401 unknown registration number or wrong password,
 * 403 app version below min_version_code, 405 banned registration number, 400 bad request field.
 */
public final class AppServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_DATA = "stubs/server/data.json";
    static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    static final String[] HOURS = {"08-09", "09-10", "10-11", "11-12", "12-01", "01-02", "02-03", "03-04", "04-05", "05-06", "06-07"};
    /** Clock slack, in seconds, allowed between the phone, the QR and this server. */
    static final long CLOCK_SLACK = 5;

    private final ServerSocket socket;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "appserver");
        t.setDaemon(true);
        return t;
    });
    private final Thread acceptor;
    private final JSONObject data;
    private final String key;
    private final CipherHelper cipher = new CipherHelper();
    /** Event attendance marked so far, as "reg|eventid". */
    private final Set<String> marked = ConcurrentHashMap.newKeySet();

    private AppServer(int port, String dataFile, String key) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }
        this.key = key;
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptor = new Thread(this::acceptLoop, "appserver-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a server with the app's key; port 0 picks a free port (see {@link #getPort()}). */
    public static AppServer start(int port, String dataFile) throws IOException {
        return new AppServer(port, dataFile, MainActivity.key);
    }

    public static AppServer start(int port, String dataFile, String key) throws IOException {
        return new AppServer(port, dataFile, key);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
    }

    /** Arguments: [port (8765)] [data file (stubs/server/data.json)] [key (MainActivity.key)]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String file = args.length > 1 ? args[1] : DEFAULT_DATA;
        AppServer server = args.length > 2 ? start(port, file, args[2]) : start(port, file);
        System.out.println("App server stand-in listening on http://" + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + server.getPort() + "/ with data " + file);
        server.acceptor.join();
    }

    /** Thrown when a request field is missing or cannot be decrypted: answered with HTTP 400. */
    static final class BadRequest extends Exception {
        BadRequest(String msg) {
            super(msg);
        }
    }

    // A plain HTTP/1.1 loop (one request per connection) rather than the JDK's HttpServer, which
    // refuses the paths like "//precheck" that the app sends when the server setting ends in "/".
    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                workers.execute(() -> serve(client));
            } catch (IOException | RejectedExecutionException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            c.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] request = readLine(in).split(" ");
            int length = 0;
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(h.substring(colon + 1).trim());
                }
            }
            byte[] body = new byte[length];
            for (int n = 0, r; n < length; n += r) {
                if ((r = in.read(body, n, length - n)) < 0) {
                    throw new EOFException();
                }
            }
            OutputStream out = c.getOutputStream();
            if (request.length < 2) {
                send(out, 400, "Bad Request");
            } else {
                handle(out, request[0], request[1], body, c.getInetAddress().getHostAddress());
            }
        } catch (IOException | RuntimeException e) {
            // connection dropped or malformed request: nothing to answer
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new EOFException();
            }
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    private void handle(OutputStream os, String method, String target, byte[] body, String ip) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(method)) {
                send(os, 405, "Method Not Allowed");
                return;
            }
            String path = target.split("\\?")[0];
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> form = readForm(new String(body, StandardCharsets.UTF_8));
            JSONObject out;
            switch (name) {
                case "precheck":
                    out = precheck(form, ip);
                    break;
                case "login":
                    out = login(form);
                    break;
                case "getTimeTable":
                    out = timeTable(form);
                    break;
                case "getgrades":
                    out = grades(form);
                    break;
                case "getmarks":
                    out = marks(form);
                    break;
                case "getSeatingPlan":
                    out = seatingPlan(form);
                    break;
                case "getAttendance":
                    out = attendance(form);
                    break;
                case "yums_markattendance.php":
                    out = markEventAttendance(form);
                    break;
                default:
                    send(os, 404, "Not Found");
                    return;
            }
            send(os, 200, cipher.encryptPlainTextWithRandomIV(out.toString(), key));
        } catch (BadRequest e) {
            send(os, 400, e.getMessage());
        } catch (Exception e) {
            send(os, 500, String.valueOf(e));
        }
    }

    private static void send(OutputStream os, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String reason = code == 200 ? "OK" : code == 400 ? "Bad Request" : code == 404 ? "Not Found"
                : code == 405 ? "Method Not Allowed" : "Internal Server Error";
        os.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        os.write(bytes);
        os.flush();
    }

    private static Map<String, String> readForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** The decrypted value of a required field. */
    private String field(Map<String, String> form, String name) throws BadRequest {
        String v = form.get(name);
        if (v == null) {
            throw new BadRequest("Missing field " + name);
        }
        try {
            return cipher.decryptCipherTextWithRandomIV(v, key);
        } catch (Exception e) {
            throw new BadRequest("Cannot decrypt field " + name);
        }
    }

    private static JSONObject answer(int status, String msg) throws JSONException {
        return new JSONObject().put("status", String.valueOf(status)).put("msg", msg);
    }

    // ---- checks shared by the endpoints ----

    /** An answer refusing an outdated app version or a banned registration number, or null. */
    private JSONObject refuse(String reg, String versionCode) throws JSONException {
        int code;
        try {
            code = Integer.parseInt(versionCode.trim());
        } catch (NumberFormatException e) {
            code = -1;
        }
        if (code < data.getInt("min_version_code")) {
            return answer(403, "This version of the app is outdated. Update from " + data.getString("update_url"));
        }
        String ban = data.getJSONObject("banned").optString(reg, null);
        return ban == null ? null : answer(405, ban);
    }

    /** The student record when reg and password match, else null. */
    private JSONObject student(String reg, String password) throws JSONException {
        JSONObject s = data.getJSONObject("students").optJSONObject(reg);
        return s != null && s.optString("password").equals(password) ? s : null;
    }

    /**
     * The checks of the data fetchers, which all post field1 = enc(reg), field2 = password (the
     * password encrypted as the app stores it; a plain one is accepted too), field3 = enc(device
     * id), field4 = a fixed text (not checked), field5 = enc(version code). Returns the student, or
     * puts the refusal into out and returns null.
     */
    private JSONObject fetcherStudent(Map<String, String> form, JSONObject[] out) throws Exception {
        String reg = field(form, "field1");
        field(form, "field3");
        out[0] = refuse(reg, field(form, "field5"));
        if (out[0] != null) {
            return null;
        }
        String pass = form.get("field2");
        if (pass == null) {
            throw new BadRequest("Missing field field2");
        }
        try {
            pass = cipher.decryptCipherTextWithRandomIV(pass, key);
        } catch (Exception plain) {
            // sent as typed
        }
        JSONObject s = student(reg, pass);
        if (s == null) {
            out[0] = answer(401, "Invalid registration number or password.");
        }
        return s;
    }

    private JSONObject course(String code) throws JSONException {
        JSONObject c = data.getJSONObject("courses").optJSONObject(code);
        return c != null ? c : new JSONObject().put("name", code).put("credits", 0);
    }

    static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.US, "%.2f", d);
    }

    private static double percent(JSONObject a) throws JSONException {
        int del = a.getInt("total_del");
        return del == 0 ? 0 : (a.getInt("total_att") + a.getInt("duty_leave")) * 100.0 / del;
    }

    // ---- endpoints ----

    /**
     * POST /precheck: app_version, package_name, app_code (version code), misc (reg), each
     * encrypted. Answer {status, resp, update_url, ip}: 403 below min_version_code, 405 banned,
     * else 200.
     */
    private JSONObject precheck(Map<String, String> form, String ip) throws Exception {
        field(form, "app_version");
        field(form, "package_name");
        JSONObject r = refuse(field(form, "misc"), field(form, "app_code"));
        int status = r == null ? 200 : Integer.parseInt(r.getString("status"));
        return new JSONObject().put("status", String.valueOf(status)).put("resp", r == null ? "OK" : r.getString("msg"))
                .put("update_url", data.getString("update_url")).put("ip", ip);
    }

    /**
     * POST /login: field1 reg, field2 password, field3 device id, field4 "fetch_basic_details",
     * each encrypted. Answer {status, msg, rolls: "[{name: course code, roll}]" (JSON text),
     * stu_det: {name, section, regno, fname, mname, gender, mobile, fmobile, emergency, dob, email,
     * picture (PNG, Base64), address: {line1, town, state, pin}}}; 401 / 405 / 400 with only msg.
     */
    private JSONObject login(Map<String, String> form) throws Exception {
        String reg = field(form, "field1");
        String pass = field(form, "field2");
        field(form, "field3");
        if (!"fetch_basic_details".equals(field(form, "field4"))) {
            return answer(400, "Unknown request.");
        }
        String ban = data.getJSONObject("banned").optString(reg, null);
        if (ban != null) {
            return answer(405, ban);
        }
        JSONObject s = student(reg, pass);
        if (s == null) {
            return answer(401, "Invalid registration number or password.");
        }
        JSONObject det = new JSONObject(s.getJSONObject("profile").toString()).put("regno", reg);
        JSONArray rolls = new JSONArray();
        JSONObject r = s.getJSONObject("rolls");
        for (Iterator<String> it = r.keys(); it.hasNext(); ) {
            String code = it.next();
            rolls.put(new JSONObject().put("name", code).put("roll", r.getString(code)));
        }
        return answer(200, "Welcome " + det.getString("name"))
                .put("rolls", rolls.toString()).put("stu_det", det);
    }

    /**
     * POST /getTimeTable (fetcher fields). Answer {status, msg, schedule: {monday..sunday: {"08-09"
     * .. "06-07": cell or ""}}} for the student's section; a cell is "Type/ g:G c:CODE/r:ROOM/s:SEC",
     * several classes in one hour joined by ",".
     */
    private JSONObject timeTable(Map<String, String> form) throws Exception {
        JSONObject[] out = new JSONObject[1];
        JSONObject s = fetcherStudent(form, out);
        if (s == null) {
            return out[0];
        }
        JSONObject table = data.getJSONObject("timetable").optJSONObject(s.getJSONObject("profile").getString("section"));
        JSONObject schedule = new JSONObject();
        for (String day : DAYS) {
            JSONObject cells = table == null ? null : table.optJSONObject(day);
            JSONObject d = new JSONObject();
            for (String h : HOURS) {
                d.put(h, cells == null ? "" : cells.optString(h, ""));
            }
            schedule.put(day, d);
        }
        return answer(200, "Time table fetched.").put("schedule", schedule);
    }

    /**
     * POST /getgrades (fetcher fields). Answer {status, msg, response: [{term, tgpa, cgpa, grades:
     * [{name: "CODE :: Title", grade, credits}]}]}; tgpa and cgpa are computed from grade_points
     * and the course credits.
     */
    private JSONObject grades(Map<String, String> form) throws Exception {
        JSONObject[] out = new JSONObject[1];
        JSONObject s = fetcherStudent(form, out);
        if (s == null) {
            return out[0];
        }
        JSONObject points = data.getJSONObject("grade_points");
        JSONObject terms = s.optJSONObject("grades");
        JSONArray response = new JSONArray();
        double allPoints = 0, allCredits = 0;
        for (Iterator<String> it = terms == null ? null : terms.keys(); it != null && it.hasNext(); ) {
            String term = it.next();
            JSONObject g = terms.getJSONObject(term);
            JSONArray list = new JSONArray();
            double termPoints = 0, termCredits = 0;
            for (Iterator<String> ci = g.keys(); ci.hasNext(); ) {
                String code = ci.next();
                JSONObject c = course(code);
                double credits = c.getDouble("credits");
                termPoints += points.optDouble(g.getString(code), 0) * credits;
                termCredits += credits;
                list.put(new JSONObject().put("name", code + " :: " + c.getString("name"))
                        .put("grade", g.getString(code)).put("credits", num(credits)));
            }
            allPoints += termPoints;
            allCredits += termCredits;
            response.put(new JSONObject().put("term", term)
                    .put("tgpa", String.format(Locale.US, "%.2f", termCredits == 0 ? 0 : termPoints / termCredits))
                    .put("cgpa", String.format(Locale.US, "%.2f", allCredits == 0 ? 0 : allPoints / allCredits))
                    .put("grades", list));
        }
        return answer(200, "Grades fetched.").put("response", response);
    }

    /**
     * POST /getmarks (fetcher fields). Answer {status, msg, response: [{course: "CODE:Title", marks:
     * [{type, maxmarks, obtained, obtainedweighted, weighted}]}]}; obtainedweighted is computed
     * (obtained / maxmarks * weighted), "Awaited" while the marks are awaited.
     */
    private JSONObject marks(Map<String, String> form) throws Exception {
        JSONObject[] out = new JSONObject[1];
        JSONObject s = fetcherStudent(form, out);
        if (s == null) {
            return out[0];
        }
        JSONObject marks = s.optJSONObject("marks");
        JSONArray response = new JSONArray();
        for (Iterator<String> it = marks == null ? null : marks.keys(); it != null && it.hasNext(); ) {
            String code = it.next();
            JSONArray rows = marks.getJSONArray(code);
            JSONArray list = new JSONArray();
            for (int i = 0; i < rows.length(); i++) {
                // [type, maxmarks, obtained (number or "Awaited"), weighted]
                JSONArray row = rows.getJSONArray(i);
                double max = row.getDouble(1), weight = row.getDouble(3);
                double got = row.optDouble(2, Double.NaN);
                list.put(new JSONObject().put("type", row.getString(0)).put("maxmarks", num(max))
                        .put("obtained", Double.isNaN(got) ? row.getString(2) : num(got))
                        .put("obtainedweighted", Double.isNaN(got) ? row.getString(2) : num(max == 0 ? 0 : got / max * weight))
                        .put("weighted", num(weight)));
            }
            response.put(new JSONObject().put("course", code + ":" + course(code).getString("name")).put("marks", list));
        }
        return answer(200, "Marks fetched.").put("response", response);
    }

    /**
     * POST /getSeatingPlan (fetcher fields). Answer {status, msg, response: [{code, name, type,
     * room, rtime, date, time, detainee, defaulter}]}; defaulter is filled when the student's
     * attendance in that course is below 75%.
     */
    private JSONObject seatingPlan(Map<String, String> form) throws Exception {
        JSONObject[] out = new JSONObject[1];
        JSONObject s = fetcherStudent(form, out);
        if (s == null) {
            return out[0];
        }
        JSONArray rows = s.optJSONArray("seating");
        JSONObject att = s.optJSONObject("attendance");
        JSONArray response = new JSONArray();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject r = new JSONObject(rows.getJSONObject(i).toString());
            String code = r.getString("code");
            JSONObject a = att == null ? null : att.optJSONObject(code);
            double per = a == null ? 100 : percent(a);
            r.put("name", course(code).getString("name")).put("detainee", r.optString("detainee", ""))
                    .put("defaulter", per < 75 ? "Attendance shortage: " + num(per) + "%" : "");
            response.put(r);
        }
        return answer(200, "Seating plan fetched.").put("response", response);
    }

    /**
     * POST /getAttendance: the fetcher fields (field1 enc(reg), field2 password as stored (encrypted),
     * field3 enc(device id), field4 optional and not checked, field5 enc(version code)). Answer {status, msg,
     * attendance: [{course, cname, section, roll, last_att, duty_leave, total_del, total_att,
     * total_per}], agg_att, agg_del, agg_dl, agg_per}: every value a string (numbers as text, e.g.
     * "34", "85.71"); total_per = (total_att + duty_leave) / total_del * 100, the agg_ values are
     * the sums and the aggregate percentage.
     */
    private JSONObject attendance(Map<String, String> form) throws Exception {
        JSONObject[] out = new JSONObject[1];
        JSONObject s = fetcherStudent(form, out);
        if (s == null) {
            return out[0];
        }
        JSONObject att = s.optJSONObject("attendance");
        JSONObject rolls = s.getJSONObject("rolls");
        String section = s.getJSONObject("profile").getString("section");
        JSONArray response = new JSONArray();
        int sumAtt = 0, sumDel = 0, sumDl = 0;
        for (Iterator<String> it = att == null ? null : att.keys(); it != null && it.hasNext(); ) {
            String code = it.next();
            JSONObject a = att.getJSONObject(code);
            sumAtt += a.getInt("total_att");
            sumDel += a.getInt("total_del");
            sumDl += a.getInt("duty_leave");
            response.put(new JSONObject().put("course", code).put("cname", course(code).getString("name"))
                    .put("section", section).put("roll", rolls.optString(code, ""))
                    .put("last_att", a.getString("last_att")).put("duty_leave", a.getString("duty_leave"))
                    .put("total_del", a.getString("total_del")).put("total_att", a.getString("total_att"))
                    .put("total_per", String.format(Locale.US, "%.2f", percent(a))));
        }
        double aggPer = sumDel == 0 ? 0 : (sumAtt + sumDl) * 100.0 / sumDel;
        return answer(200, "Attendance fetched.").put("attendance", response)
                .put("agg_att", String.valueOf(sumAtt)).put("agg_del", String.valueOf(sumDel))
                .put("agg_dl", String.valueOf(sumDl)).put("agg_per", String.format(Locale.US, "%.2f", aggPer));
    }

    /**
     * POST .../yums_markattendance.php: field1 reg, field2 phone time (epoch seconds), field3 event
     * id (lower case), androidId, vName, vCode, field8 the QR's JSON {eid, etime (epoch seconds),
     * wait (seconds)}, each encrypted. Answer {status, msg, response}: 200 marked, 208 already
     * marked, 206 outside the QR's time window, 204 unknown event or student, 403 / 405 as above.
     */
    private JSONObject markEventAttendance(Map<String, String> form) throws Exception {
        String reg = field(form, "field1");
        String time = field(form, "field2");
        String eid = field(form, "field3").toLowerCase(Locale.ROOT);
        field(form, "androidId");
        field(form, "vName");
        JSONObject r = refuse(reg, field(form, "vCode"));
        if (r != null) {
            return r.put("response", "refused");
        }
        JSONObject qr;
        long phoneTime, etime, wait;
        try {
            qr = new JSONObject(field(form, "field8"));
            phoneTime = Long.parseLong(time.trim());
            etime = qr.getLong("etime");
            wait = qr.getLong("wait");
        } catch (JSONException | NumberFormatException e) {
            return answer(204, "Invalid QR code.").put("response", "refused");
        }
        JSONObject event = null;
        for (Iterator<String> it = data.getJSONObject("events").keys(); it.hasNext(); ) {
            String id = it.next();
            if (id.equalsIgnoreCase(eid) && id.equalsIgnoreCase(qr.optString("eid"))) {
                event = data.getJSONObject("events").getJSONObject(id);
            }
        }
        if (event == null) {
            return answer(204, "Unknown event.").put("response", "refused");
        }
        if (!data.getJSONObject("students").has(reg)) {
            return answer(204, "Unknown registration number.").put("response", "refused");
        }
        long now = System.currentTimeMillis() / 1000;
        if (phoneTime < etime || phoneTime > etime + wait || now < etime - CLOCK_SLACK || now > etime + wait + CLOCK_SLACK) {
            return answer(206, "QR code expired or not valid yet. Scan the current one.").put("response", "refused");
        }
        String name = event.getString("name");
        if (!marked.add(reg + "|" + eid)) {
            return answer(208, "Attendance already marked for " + name + ".").put("response", "already marked");
        }
        return answer(200, "Attendance marked for " + name + ".").put("response", "marked");
    }
}

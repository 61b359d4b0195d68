/*
 * Stand-in for the firm's server: the /api/... endpoints the video consultation module
 * (drive.pi.videochat) calls, kept in memory. People have the roles admin, lawyer and customer
 * (one admin, given on the command line); passwords are checked, duplicate e-mails or phone
 * numbers refused. Appointments are filtered by person and date, sessions get a token, reports
 * are written as CSV. Successful changes answer "success" (WebUrlConstants.VALID_RESPONSE);
 * failures answer an HTTP error, or another text where the app tells them apart by the text.
 *
 * Run: java firmserver.FirmServer PORT ADMIN_EMAIL ADMIN_PASSWORD
 */
package firmserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class FirmServer {

    static final String SUCCESS = "success";
    /** The video service project's key handed out with every session token. */
    static final String API_KEY = "46170001";

    static final Map<Integer, FirmServer> RUNNING = new HashMap<>();

    static class Person {
        int id, adminId;
        String role, firstName = "", lastName = "", email = "", phone = "", password;
    }

    static class Appointment {
        int id, clientId, lawyerId, adminId;
        boolean confirmed;
        long start, end;
        String zone, comments = "", sessionId;
    }

    final Gson gson = new Gson();
    final Map<Integer, Person> people = new LinkedHashMap<>();
    final Map<Integer, Appointment> appointments = new LinkedHashMap<>();
    int nextId = 1;
    int adminId;

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: FirmServer PORT ADMIN_EMAIL ADMIN_PASSWORD");
            System.exit(2);
        }
        start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Firm server stand-in on http://127.0.0.1:" + args[0]);
    }

    /** Starts the server on 127.0.0.1:port; returns quietly if this JVM serves that port already. */
    public static synchronized void start(int port, String adminEmail, String adminPassword) throws IOException {
        if (RUNNING.containsKey(port)) {
            return;
        }
        final FirmServer firm = new FirmServer();
        Person admin = new Person();
        admin.role = "admin";
        admin.firstName = "Admin";
        admin.email = adminEmail;
        admin.password = adminPassword;
        firm.add(admin);
        firm.adminId = admin.id;
        admin.adminId = admin.id;
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return; // served already by this class as another class loader (a second test sandbox) loaded it
        }
        server.createContext("/api/", exchange -> firm.handle(exchange));
        server.start();
        RUNNING.put(port, firm);
    }

    void handle(HttpExchange ex) throws IOException {
        String[] answer;
        try {
            String body = read(ex.getRequestBody());
            synchronized (this) {
                answer = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), body);
            }
        } catch (RuntimeException e) {
            answer = new String[]{"400", "bad request: " + e};
        }
        byte[] bytes = answer[1].getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer.length > 2 ? answer[2]
                : answer[1].startsWith("{") || answer[1].startsWith("[") ? "application/json" : "text/plain");
        ex.sendResponseHeaders(Integer.parseInt(answer[0]), bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    static String[] ok(String text) {
        return new String[]{"200", text};
    }

    static String[] error(int code, String text) {
        return new String[]{"" + code, text};
    }

    String[] route(String method, String path, String body) {
        String[] p = path.substring("/api/".length()).split("/");
        String role = p[0];
        String what = p.length > 1 ? p[1] : "";
        if (method.equals("POST") && path.equals("/api/login")) return login(json(body));
        if (method.equals("POST") && path.equals("/api/register")) return register(json(body));
        if (method.equals("GET") && path.equals("/api/getAppointmentSchedule")) return ok(list(null, true).toString());
        if (method.equals("GET") && path.equals("/api/admin/appointments/completed")) return ok(list(null, false).toString());
        if (method.equals("POST") && path.equals("/api/appointments/completed")) return personsAppointments("lawyer", json(body), false);
        if (method.equals("POST") && path.equals("/api/getOpenTokenFromSessionId")) return token(body);
        if (method.equals("POST") && path.equals("/api/downloadReport")) return report(json(body));
        if (p[0].equals("appointment")) {
            if (method.equals("POST") && (what.equals("add") || what.equals("update"))) return saveAppointment(json(body), what.equals("update"));
            if (method.equals("DELETE") && what.equals("cancel")) {
                return appointments.remove(Integer.parseInt(body)) != null ? ok(SUCCESS) : error(404, "no such appointment");
            }
        }
        if (role.equals("admin") || role.equals("lawyer") || role.equals("customer")) {
            if (method.equals("POST") && what.equals("update")) return update(role, json(body));
            if (method.equals("POST") && what.equals("resetPassword")) return resetPassword(role, json(body));
            if (!role.equals("admin")) {
                if (method.equals("GET") && what.equals("getAll")) return ok(all(role).toString());
                if (method.equals("POST") && what.equals("add")) return addPerson(role, json(body));
                if (method.equals("DELETE") && what.equals("delete")) return delete(role, body);
                if (method.equals("POST") && what.equals("appointments")) {
                    if (p.length == 2) return personsAppointments(role, json(body), true);
                    if (role.equals("customer") && p[2].equals("confirm")) return confirm(json(body));
                    if (role.equals("customer") && p[2].equals("completed")) return personsAppointments(role, json(body), false);
                }
            }
        }
        return error(404, "no such endpoint: " + method + " " + path);
    }

    JsonObject json(String body) {
        return gson.fromJson(body, JsonObject.class);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    void add(Person person) {
        person.id = nextId++;
        people.put(person.id, person);
    }

    /** The person of that role (any role when null) with that e-mail, or else that phone number. */
    Person find(String role, String email, String phone) {
        for (Person person : people.values()) {
            if (role != null && !person.role.equals(role)) continue;
            if (email.length() > 0 ? person.email.equalsIgnoreCase(email) : phone.length() > 0 && person.phone.equals(phone)) {
                return person;
            }
        }
        return null;
    }

    /** Whether someone other than `self` has the e-mail or phone number. */
    boolean taken(Person self, String email, String phone) {
        for (Person person : people.values()) {
            if (person != self && (email.length() > 0 && person.email.equalsIgnoreCase(email)
                    || phone.length() > 0 && person.phone.equals(phone))) {
                return true;
            }
        }
        return false;
    }

    JsonObject user(Person person) {
        JsonObject o = new JsonObject();
        o.addProperty("id", person.id);
        o.addProperty("firstName", person.firstName);
        o.addProperty("lastName", person.lastName);
        o.addProperty("role", person.role);
        o.addProperty("email", person.email);
        o.addProperty("phoneNumber", person.phone);
        return o;
    }

    String[] login(JsonObject o) {
        Person person = find(null, str(o, "email"), str(o, "phoneNumber"));
        if (person == null || person.password == null || !person.password.equals(o.get("password").getAsString())) {
            return error(401, "wrong e-mail, phone number or password");
        }
        return ok(user(person).toString());
    }

    String[] register(JsonObject o) {
        String email = str(o, "email"), phone = str(o, "phoneNumber"), password = str(o, "password");
        if (email.isEmpty() && phone.isEmpty() || password.isEmpty()) return error(400, "e-mail or phone and password needed");
        if (taken(null, email, phone)) return error(409, "account exists");
        Person person = new Person();
        person.role = "customer";
        person.adminId = adminId;
        person.firstName = str(o, "firstName");
        person.lastName = str(o, "lastName");
        person.email = email;
        person.phone = phone;
        person.password = o.get("password").getAsString();
        add(person);
        return ok(user(person).toString());
    }

    static String idKey(String role) {
        return role.equals("admin") ? "adminId" : role.equals("lawyer") ? "lawyerId" : "clientId";
    }

    JsonArray all(String role) {
        JsonArray array = new JsonArray();
        for (Person person : people.values()) {
            if (!person.role.equals(role)) continue;
            JsonObject o = new JsonObject();
            o.addProperty(idKey(role), person.id);
            o.addProperty("adminId", person.adminId);
            o.addProperty("firstName", person.firstName);
            o.addProperty("lastName", person.lastName);
            o.addProperty("phoneNumber", person.phone);
            o.addProperty("email", person.email);
            array.add(o);
        }
        return array;
    }

    /** Sets the details from the request; answers "duplicate" when another person has the e-mail or phone. */
    String[] details(Person person, JsonObject o) {
        String email = str(o, "email"), phone = str(o, "phoneNumber");
        if (taken(person, email, phone)) return ok("duplicate");
        person.email = email;
        person.phone = phone;
        person.firstName = str(o, "firstName");
        person.lastName = str(o, "lastName");
        return ok(SUCCESS);
    }

    String[] addPerson(String role, JsonObject o) {
        Person person = new Person();
        person.role = role;
        person.adminId = adminId;
        String[] answer = details(person, o);
        if (answer[1].equals(SUCCESS)) add(person);
        return answer;
    }

    String[] update(String role, JsonObject o) {
        Person person = o.has(idKey(role)) ? people.get(o.get(idKey(role)).getAsInt()) : null;
        if (person == null || !person.role.equals(role)) return error(404, "no such " + role);
        return details(person, o);
    }

    String[] delete(String role, String id) {
        Person person = people.get(Integer.parseInt(id));
        if (person == null || !person.role.equals(role)) return ok("no such " + role);
        people.remove(person.id);
        appointments.values().removeIf(a -> a.clientId == person.id || a.lawyerId == person.id);
        return ok(SUCCESS);
    }

    String[] resetPassword(String role, JsonObject o) {
        Person person = find(role, str(o, "email"), str(o, "phoneNumber"));
        String password = o.has("password") ? o.get("password").getAsString() : "";
        if (person == null) return error(404, "no such " + role);
        if (password.trim().isEmpty()) return ok("password needed");
        person.password = password;
        return ok(SUCCESS);
    }

    // ---- appointments ----

    static TimeZone zone(String name) {
        if (name.equals("EST")) return TimeZone.getTimeZone("EST5EDT");
        if (name.equals("CST")) return TimeZone.getTimeZone("CST6CDT");
        if (name.equals("MST")) return TimeZone.getTimeZone("MST7MDT");
        if (name.equals("PST")) return TimeZone.getTimeZone("PST8PDT");
        return TimeZone.getTimeZone(name);
    }

    static SimpleDateFormat format(String pattern, TimeZone zone) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(zone);
        return f;
    }

    static long parseUtc(String text) {
        try {
            return format("yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("UTC")).parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date " + text);
        }
    }

    JsonObject json(Appointment a) {
        Person client = people.get(a.clientId), lawyer = people.get(a.lawyerId);
        TimeZone zone = zone(a.zone);
        JsonObject o = new JsonObject();
        o.addProperty("appointmentId", a.id);
        o.addProperty("clientId", a.clientId);
        o.addProperty("lawyerId", a.lawyerId);
        o.addProperty("adminId", a.adminId);
        o.addProperty("isconfirmed", a.confirmed);
        o.addProperty("startDate", format("yyyy-MM-dd", zone).format(new Date(a.start)));
        o.addProperty("startTime", format("HH:mm:ss", zone).format(new Date(a.start)));
        o.addProperty("endTime", format("HH:mm:ss", zone).format(new Date(a.end)));
        o.addProperty("time_zone", a.zone);
        o.addProperty("comments", a.comments);
        o.addProperty("sessionId", a.sessionId);
        o.addProperty("cFirstName", client.firstName);
        o.addProperty("cLastName", client.lastName);
        o.addProperty("lFirstName", lawyer.firstName);
        o.addProperty("lLastName", lawyer.lastName);
        return o;
    }

    /** Appointments of the person (everyone's when null), upcoming (not yet started) or completed, by start. */
    List<Appointment> select(Person person, boolean upcoming) {
        long now = System.currentTimeMillis();
        List<Appointment> found = new ArrayList<>();
        for (Appointment a : appointments.values()) {
            if ((person == null || a.clientId == person.id || a.lawyerId == person.id) && (a.start > now) == upcoming) {
                found.add(a);
            }
        }
        found.sort((x, y) -> Long.compare(x.start, y.start));
        return found;
    }

    JsonArray list(Person person, boolean upcoming) {
        JsonArray array = new JsonArray();
        for (Appointment a : select(person, upcoming)) {
            array.add(json(a));
        }
        return array;
    }

    String[] personsAppointments(String role, JsonObject o, boolean upcoming) {
        Person person = find(role, str(o, "email"), str(o, "phoneNumber"));
        if (person == null) return error(404, "no such " + role);
        return ok(list(person, upcoming).toString());
    }

    String[] saveAppointment(JsonObject o, boolean update) {
        Appointment a = update ? appointments.get(o.get("appointmentId").getAsInt()) : new Appointment();
        if (a == null) return error(404, "no such appointment");
        Person client = people.get(o.get("clientId").getAsInt()), lawyer = people.get(o.get("lawyerId").getAsInt());
        if (client == null || !client.role.equals("customer") || lawyer == null || !lawyer.role.equals("lawyer")) {
            return error(404, "no such client or lawyer");
        }
        a.clientId = client.id;
        a.lawyerId = lawyer.id;
        a.adminId = adminId;
        a.start = parseUtc(str(o, "startDate"));
        a.end = o.has("endTime") ? parseUtc(str(o, "endTime")) : a.start + 30 * 60000L;
        a.zone = str(o, "time_zone");
        a.comments = str(o, "comments");
        if (!update) {
            a.id = nextId++;
            a.sessionId = "session-" + UUID.randomUUID();
            appointments.put(a.id, a);
        }
        return ok(SUCCESS);
    }

    String[] confirm(JsonObject o) {
        Appointment a = appointments.get(o.get("appointmentId").getAsInt());
        if (a == null || a.clientId != o.get("clientId").getAsInt()) return error(404, "no such appointment of that client");
        a.confirmed = Boolean.parseBoolean(str(o, "isconfirmed"));
        return ok(SUCCESS);
    }

    String[] token(String sessionId) {
        for (Appointment a : appointments.values()) {
            if (a.sessionId.equals(sessionId)) {
                String token = "T1==" + Base64.getEncoder().encodeToString(("session_id=" + sessionId + "&create_time="
                        + System.currentTimeMillis() / 1000 + "&nonce=" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8));
                JsonObject o = new JsonObject();
                o.addProperty("apiKey", API_KEY);
                o.addProperty("token", token);
                return ok(o.toString());
            }
        }
        return error(404, "no such session");
    }

    static String csv(String value) {
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /** CSV of the lawyer's appointments (everyone's for -1) dated from startDate's day to endDate's day. */
    String[] report(JsonObject o) {
        int lawyerId = o.get("lawyerId").getAsInt();
        String from = str(o, "startDate").substring(0, 10), to = str(o, "endDate").substring(0, 10);
        StringBuilder out = new StringBuilder("Appointment,Date,Time,Time zone,Client,Lawyer,Confirmed,Comments\n");
        List<Appointment> all = new ArrayList<>(appointments.values());
        all.sort((x, y) -> Long.compare(x.start, y.start));
        for (Appointment a : all) {
            JsonObject j = json(a);
            String date = j.get("startDate").getAsString();
            if ((lawyerId == -1 || a.lawyerId == lawyerId) && date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                out.append(a.id).append(',').append(date).append(',').append(j.get("startTime").getAsString()).append(',')
                        .append(a.zone).append(',').append(csv(j.get("cFirstName").getAsString() + " " + j.get("cLastName").getAsString()))
                        .append(',').append(csv(j.get("lFirstName").getAsString() + " " + j.get("lLastName").getAsString()))
                        .append(',').append(a.confirmed).append(',').append(csv(a.comments)).append('\n');
            }
        }
        return new String[]{"200", out.toString(), "text/csv"};
    }
}

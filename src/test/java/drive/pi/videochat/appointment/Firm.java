package drive.pi.videochat.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import drive.pi.videochat.R;
import drive.pi.videochat.login.VideoLoginActivity;
import drive.pi.videochat.util.WebUrlConstants;
import firmserver.FirmServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** S1 started in-process, people and appointments made on it, and the app driven as a user does. */
final class Firm {

    static final String ADMIN = "admin@firm.test", PASSWORD = "secret1";
    static int seq = (int) (System.nanoTime() % 100000);

    static void start() throws Exception {
        try {
            FirmServer.start(new URL(WebUrlConstants.SERVER_URL).getPort(), ADMIN, PASSWORD);
        } catch (java.net.BindException alreadyRunning) {
            // another class or sandbox of this JVM serves it
        }
    }

    static String call(String method, String path, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(WebUrlConstants.SERVER_URL + path).openConnection();
        conn.setRequestMethod(method);
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, conn.getResponseCode());
        try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /** Adds a lawyer or customer with a password as the admin would; answers {id, name, email}. */
    static String[] person(String role, String first) throws Exception {
        String email = first.toLowerCase() + (++seq) + "@firm.test", last = "L" + seq;
        JSONObject o = new JSONObject().put("firstName", first).put("lastName", last).put("email", email).put("phoneNumber", "");
        call("POST", "/api/" + role + "/add", o.toString());
        call("POST", "/api/" + role + "/resetPassword", new JSONObject().put("email", email).put("password", PASSWORD).toString());
        JSONArray all = new JSONArray(call("GET", "/api/" + role + "/getAll", null));
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("email").equals(email)) {
                return new String[]{"" + all.getJSONObject(i).getInt(role.equals("lawyer") ? "lawyerId" : "clientId"), first + " " + last, email};
            }
        }
        throw new AssertionError("not added: " + email);
    }

    /** Adds an appointment starting `minutes` from now in EST; answers its row as S1 lists it. */
    static JSONObject appointment(String[] client, String[] lawyer, int minutes, String comments) throws Exception {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String start = utc.format(System.currentTimeMillis() + minutes * 60000L);
        call("POST", "/api/appointment/add", new JSONObject().put("clientId", Integer.parseInt(client[0]))
                .put("lawyerId", Integer.parseInt(lawyer[0])).put("comments", comments).put("startDate", start)
                .put("startTime", start).put("time_zone", "EST").toString());
        return find(comments);
    }

    /** The appointment with these comments among all, or null. */
    static JSONObject find(String comments) throws Exception {
        for (String path : new String[]{"/api/getAppointmentSchedule", "/api/admin/appointments/completed"}) {
            JSONArray all = new JSONArray(call("GET", path, null));
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("comments").equals(comments)) {
                    return all.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** Runs the main looper and lets background calls finish until the condition holds (10 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The next intent `from` starts. */
    static Intent waitForIntent(final Activity from) throws Exception {
        final Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** The activity `from` started next, of that class, started itself. */
    static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
        Intent intent = waitForIntent(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in on the login screen and opens that row of the video home menu. */
    static ActivityController<? extends Activity> open(String email, int row) throws Exception {
        Activity login = Robolectric.buildActivity(VideoLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phoneEmailEdit)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEdit)).setText(PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        Activity home = next(login, drive.pi.videochat.home.VideoHomeActivity.class);
        ListView menu = home.findViewById(R.id.homeList);
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** The row of the list that shows `text`, after waiting for it (or for it to go when absent). */
    static View row(RecyclerView list, String text, boolean present) throws Exception {
        final View[] found = new View[1];
        waitFor(() -> (found[0] = rowNow(list, text)) != null == present);
        return found[0];
    }

    static View rowNow(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void assertShown(View row, String text) {
        assertTrue(texts(row) + " lacks " + text, texts(row).contains(text));
    }
}

package drive.pi.videochat.appointment;

import static drive.pi.videochat.VideoTestSupport.await;
import static drive.pi.videochat.VideoTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import drive.pi.videochat.VideoTestSupport;
import drive.pi.videochat.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Appointment tests' set-up on the firm's server and the app driven as its users do (on VideoTestSupport). */
final class Firm {

    static final String PASSWORD = "secret1";

    /** Adds a lawyer or customer with a password as the admin would; answers {id, "first last", email}. */
    static String[] person(String role, String first) throws Exception {
        int n = VideoTestSupport.unique();
        String email = first.toLowerCase() + n + "@firm.test", last = "L" + n;
        VideoTestSupport.seed(role, first, last, email, "", PASSWORD);
        JSONArray all = new JSONArray(call("GET", "/api/" + role + "/getAll", null));
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("email").equals(email)) {
                return new String[]{"" + all.getJSONObject(i).getInt(role.equals("lawyer") ? "lawyerId" : "clientId"), first + " " + last, email};
            }
        }
        throw new AssertionError("not added: " + email);
    }

    /** Adds an appointment starting `minutes` from now in EST; answers it as the server lists it. */
    static JSONObject appointment(String[] client, String[] lawyer, int minutes, String comments) throws Exception {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String start = utc.format(System.currentTimeMillis() + minutes * 60000L);
        assertEquals("success", call("POST", "/api/appointment/add", new JSONObject().put("clientId", Integer.parseInt(client[0]))
                .put("lawyerId", Integer.parseInt(lawyer[0])).put("comments", comments).put("startDate", start)
                .put("startTime", start).put("time_zone", "EST").toString()));
        return find(comments);
    }

    /** The appointment with these comments, upcoming or completed, or null. */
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

    /** The activity the app starts next, of that class, started itself. */
    static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, VideoTestSupport.awaitStarted(type)).setup().get();
    }

    /** Signs in on the login screen and opens that row of the video home menu. */
    static <T extends Activity> ActivityController<T> open(String email, String password, int row, Class<T> type) {
        ListView menu = VideoTestSupport.logIn(email, password).findViewById(R.id.homeList);
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        return Robolectric.buildActivity(type, VideoTestSupport.awaitStarted(type)).setup();
    }

    /** As open, for the admin, with the device off the network while the screen starts. */
    static <T extends Activity> ActivityController<T> openOffline(int row, Class<T> type) {
        ListView menu = VideoTestSupport.logIn(VideoTestSupport.ADMIN_EMAIL, VideoTestSupport.ADMIN_PASSWORD).findViewById(R.id.homeList);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        ActivityController<T> screen = Robolectric.buildActivity(type, VideoTestSupport.awaitStarted(type)).setup();
        shadowOf(network).setActiveNetworkInfo(online);
        return screen;
    }

    static UpcomingAppointmentsActivity upcoming(String email) {
        return open(email, PASSWORD, 0, UpcomingAppointmentsActivity.class).get();
    }

    /** The row of the list showing `text`, after waiting for it to show (or to go when not `present`). */
    static View row(RecyclerView list, String text, boolean present) {
        final View[] found = new View[1];
        await(() -> (found[0] = rowNow(list, text)) != null == present);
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
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.my_recycler_view);
    }
}

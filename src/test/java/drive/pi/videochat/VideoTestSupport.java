/*
 * Shared set-up and helpers for the video module's Robolectric tests. Before each test, FirmServer
 * is started on the port taken from WebUrlConstants.SERVER_URL and the static UserInfo is cleared.
 * Tests then seed people with call, drive screens with start, type and click, and wait on the
 * app's background work with await and its toast and started-activity forms. await and click are
 * where work posted to the main looper runs, so checks made outside them may see stale views.
 */
package drive.pi.videochat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import drive.pi.videochat.home.VideoHomeActivity;
import drive.pi.videochat.login.VideoLoginActivity;
import drive.pi.videochat.model.UserInfo;
import drive.pi.videochat.util.WebUrlConstants;

import firmserver.FirmServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Base of the video module's tests: the firm's server in-process, waiting for the app's HTTP calls. */
public abstract class VideoTestSupport {
    /**
     * Administrator credentials passed to FirmServer.start; tests also log in with them.
     */
    public static final String ADMIN_EMAIL = "admin@firm.example.com";
    public static final String ADMIN_PASSWORD = "admin-secret";
    /**
     * The start is the clock's last five millisecond digits times 100; e.g. a clock ending in
     * 12345 starts at 1234500, and the first unique() gives 1234501. The largest start, 9999900,
     * leaves ample room below the int limit.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger((int) (System.currentTimeMillis() % 100000) * 100);

    @Before
    public void startServerSignedOut() throws Exception {
        // The port is parsed from the URL the app itself calls, so the server listens where the
        // app sends its requests.
        FirmServer.start(URI.create(WebUrlConstants.SERVER_URL).getPort(), ADMIN_EMAIL, ADMIN_PASSWORD);
        // UserInfo keeps the first test's preferences in a static; each test starts signed out
        Field instance = UserInfo.class.getDeclaredField("userInfo");
        instance.setAccessible(true);
        // A static field takes null as the instance; setting it to null drops the cached
        // preferences.
        instance.set(null, null);
    }

    /** A number no other test in this JVM uses, for unique e-mails and phone numbers. */
    public static int unique() {
        // Atomic, so calls from several threads still get distinct values.
        return COUNTER.incrementAndGet();
    }

    /** Lets the app's background calls finish and runs the main looper until the condition holds. */
    public static void await(BooleanSupplier done) {
        // Ten-second deadline.
        long end = System.currentTimeMillis() + 10000;
        // Runs once before the first check, so an already-met condition returns without sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The latest toast goes into the failure message to show what the app last
                // reported.
                throw new AssertionError("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption ends the wait as a test failure.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void awaitToast(int stringId) {
        // Resolves the string resource once, then waits until the latest toast equals it.
        final String text = RuntimeEnvironment.getApplication().getString(stringId);
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent awaitStarted(Class<? extends Activity> expected) {
        // Peeks first so nothing is consumed until an intent is there; the get below then takes it
        // off the queue.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Compares class names, so an intent aimed at another activity fails here.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so the views exist when the activity is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen; returns the started VideoHomeActivity. */
    public static VideoHomeActivity logIn(String phoneOrEmail, String password) {
        VideoLoginActivity login = start(VideoLoginActivity.class, null);
        type(login, R.id.phoneEmailEdit, phoneOrEmail);
        type(login, R.id.passwordEdit, password);
        click(login, R.id.loginBtn);
        // Login's success shows only as the started intent; the home activity is built from that
        // intent, as the app would launch it.
        Intent home = awaitStarted(VideoHomeActivity.class);
        return start(VideoHomeActivity.class, home);
    }

    /** Set-up straight on the server: a person of that role with a password. */
    public static void seed(String role, String first, String last, String email, String phone, String password) {
        // The person's fields as an unclosed JSON object; the add call closes it, and the reset
        // call appends the password first.
        String person = "{\"firstName\":\"" + first + "\",\"lastName\":\"" + last + "\",\"email\":\"" + email
                + "\",\"phoneNumber\":\"" + phone + "\"";
        // The role names the endpoint, e.g. role lawyer posts to /api/lawyer/add and then
        // /api/lawyer/resetPassword; each must answer exactly success.
        assertEquals("success", call("POST", "/api/" + role + "/add", person + "}"));
        assertEquals("success", call("POST", "/api/" + role + "/resetPassword", person + ",\"password\":\"" + password + "\"}"));
    }

    /** One request to the server; answers its body. */
    public static String call(String method, String path, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(WebUrlConstants.SERVER_URL + path).openConnection();
            conn.setRequestMethod(method);
            // A null body sends no output.
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Codes 400 and above are read from the error stream, so the server's error body is
            // returned instead of an exception.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Reads byte by byte until the end of the stream, then decodes as UTF-8.
            for (int b; (b = in.read()) >= 0; ) {
                buf.write(b);
            }
            return buf.toString("UTF-8");
        } catch (Exception e) {
            // Any I/O or protocol failure becomes a test failure.
            throw new AssertionError(e);
        }
    }
}

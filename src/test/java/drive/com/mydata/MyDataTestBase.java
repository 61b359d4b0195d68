package drive.com.mydata;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import drive.com.HomeActivity;
import drive.com.sampledrive.R;
import googleserver.GoogleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the Google stand-in on the port of drive.google.url, puts a Google account on the device, grants the
 * permissions asked at start and starts HomeActivity (signed in when the test says so, as an
 * account kept from an earlier start), then goes to the My Data tab.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MyDataTestBase {

    static final String ACCOUNT = "client@example.com";
    static final String GOOGLE_URL = System.getProperty("drive.google.url");

    ActivityController<HomeActivity> controller;
    HomeActivity activity;

    /** The stand-in's Drive, as a second device of the same user sees it. */
    final Drive s2 = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
            request -> request.getHeaders().setAuthorization("Bearer test")).setRootUrl(GOOGLE_URL).setApplicationName("test").build();

    boolean signedIn() {
        return true;
    }

    @Before
    public void startApp() throws IOException {
        GoogleServer.start(URI.create(GOOGLE_URL).getPort());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (signedIn()) {
            app.getSharedPreferences("DivorceSharedPref", 0).edit().putString("PREF_ACCOUNT_NAME", ACCOUNT).commit();
        }
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.tabMyData).performClick();
        idle();
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
    }

    void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Lets the Google calls run and their answers reach the screens until the condition holds. */
    void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
        assertTrue("timed out", condition.call());
    }

    /** The screen on top of the My Data tab. */
    Fragment top() {
        Fragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyDataFragment) fragment = f;
        }
        for (List<Fragment> kids; !(kids = fragment.getChildFragmentManager().getFragments()).isEmpty(); ) {
            fragment = kids.get(kids.size() - 1);
        }
        return fragment;
    }

    ListView list(int id) {
        return (ListView) top().getView().findViewById(id);
    }

    /** The texts of a list's rows (for a header row, its header text). */
    List<String> rows(int listId) {
        List<String> texts = new ArrayList<>();
        ListView list = list(listId);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.textView);
            texts.add((text != null ? text : (TextView) row.findViewById(R.id.headerText)).getText().toString());
        }
        return texts;
    }

    void tapRow(int listId, int position) {
        ListView list = list(listId);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        idle();
    }

    void click(int id) {
        top().getView().findViewById(id).performClick();
        idle();
    }

    /** Files named so on the Google stand-in (not in the trash). */
    List<File> onDrive(String name) throws IOException {
        return s2.files().list().setQ("name = '" + name + "' and trashed = false")
                .setFields("files(id,name,mimeType,parents)").execute().getFiles();
    }
}

/*
 * Robolectric tests for the Home rows that start other activities: video chat, the phone call and
 * the child support link. They also check the icon each row shows. nextStarted() skips
 * permission-request intents, so each test sees the activity the tap actually started.
 */
package drive.com;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import drive.com.sampledrive.R;
import drive.pi.videochat.home.VideoHomeActivity;
import drive.pi.videochat.login.VideoLoginActivity;
import drive.pi.videochat.model.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The Home rows that leave the tab: video chat, call, child support link; each row's icon. */
public class HomeRowsTest extends HomeTestBase {

    @Test
    public void videoRowOpensLoginOrVideoHomeWhenSignedIn() {
        UserInfo user = UserInfo.getInstance(activity);
        // Logging off first makes the first tap take the signed-out path, whatever an earlier test
        // left in the UserInfo instance.
        user.logOff();
        tapRow(0, R.id.homeList, 0);
        assertEquals(VideoLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Setting an id is what makes the user count as signed in here.
        user.setmId("7");
        try {
            tapRow(0, R.id.homeList, 0);
            assertEquals(VideoHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            // The finally block logs off again, so a failed assertion does not leave the instance
            // signed in.
            user.logOff();
        }
    }

    @Test
    public void callRowAsksForThePermissionThenCalls() {
        ShadowActivity shadow = shadowOf(activity);
        tapRow(0, R.id.homeList, 1);
        // Without CALL_PHONE granted, the tap only asks for the permission and starts nothing.
        assertNull(nextStarted());
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadow.getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // After the grant, the same tap starts ACTION_CALL with a tel: URI built from home_call.
        tapRow(0, R.id.homeList, 1);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:" + activity.getString(R.string.home_call)), call.getData());
    }

    @Test
    public void childSupportRowGoesOutThroughActionView() {
        tapRow(0, R.id.homeList, 3);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(activity.getString(R.string.childSupportUrl), view.getDataString());
    }

    @Test
    public void rowsShowTheIconOfWhatTheyOpen() {
        ListView list = (ListView) top(0).getView().findViewById(R.id.homeList);
        // Each pair is a row position and the drawable expected as that row's icon background.
        // Rows 0 to 2 and 6 are not checked.
        int[][] icons = {{3, R.drawable.child_support_icon}, {4, R.drawable.asset_debit_icon},
                {5, R.drawable.about_our_firm}, {7, R.drawable.refer_our_firm}, {8, R.drawable.questionmark}};
        for (int[] row : icons) {
            // getCreatedFromResId gives the resource the background drawable was loaded from.
            assertEquals(row[1], shadowOf(list.getAdapter().getView(row[0], null, list)
                    .findViewById(R.id.iconImage).getBackground()).getCreatedFromResId());
        }
    }
}

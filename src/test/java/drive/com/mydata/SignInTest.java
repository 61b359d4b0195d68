/*
 * Checks the sign-in button on My Data and the toasts shown while signed out or without the
 * accounts permission. The first test signs in by answering the account chooser with ACCOUNT and
 * signs out with a second click, checking the button's text and background each time. The second
 * denies GET_ACCOUNTS and taps every home row and the button.
 */
package drive.com.mydata;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import drive.com.sampledrive.R;
import drive.com.util.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in through the account chooser and sign out from My Data; without the accounts permission, the message. */
public class SignInTest extends MyDataTestBase {

    /**
     * Returning false makes each test here begin signed out.
     */
    @Override
    boolean signedIn() {
        return false;
    }

    @Test
    public void signInAndOutFromMyData() {
        tapRow(R.id.homeList, 0);  // signed out, Drive asks for the sign-in first
        assertEquals(activity.getString(R.string.signin_first), ShadowToast.getTextOfLatestToast());
        // Back from the refused Drive screen to My Data, where the button offers sign-in on the
        // blue background.
        activity.onBackPressed();
        idle();
        Button button = (Button) top().getView().findViewById(R.id.signinBtn);
        assertEquals(activity.getString(R.string.signin_text), button.getText().toString());
        assertEquals(drive.pi.videochat.R.drawable.blue_button, shadowOf(button.getBackground()).getCreatedFromResId());

        button.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The chooser's answer carries the account name, and the app signs in with it.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        assertTrue(activity.isSignedIn());
        assertEquals(activity.getString(R.string.signout_text), button.getText().toString());
        assertEquals(drive.pi.videochat.R.drawable.red_button, shadowOf(button.getBackground()).getCreatedFromResId());

        // A second click on the same button signs out and turns it back to the sign-in text.
        button.performClick();
        assertFalse(activity.isSignedIn());
        assertEquals(activity.getString(R.string.signin_text), button.getText().toString());
    }

    @Test
    public void withoutTheAccountsPermissionRowsAndButtonShowTheMessage() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        // Rows 0 to 2 of the home list; toasts are cleared before each tap so a leftover message
        // cannot pass the check.
        for (int row = 0; row < 3; row++) {
            ShadowToast.reset();
            tapRow(R.id.homeList, row);
            assertEquals(Constants.PERMESSION_ERROR_MSG, ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        click(R.id.signinBtn);
        assertEquals(Constants.PERMESSION_ERROR_MSG, ShadowToast.getTextOfLatestToast());
        // The refused click leaves My Data on top.
        assertTrue(top() instanceof MyDataFragment);
    }
}

/*
 * Robolectric tests that edit the signed-in user's own details and reset their password through
 * the app's screens. Each test then logs off and logs in again, so its assertions check what the
 * server kept rather than what the screen held. Each test builds its account's e-mail and phone
 * from the number unique() returns.
 */
package drive.pi.videochat.mydetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import drive.pi.videochat.R;
import drive.pi.videochat.VideoTestSupport;
import drive.pi.videochat.login.VideoLoginActivity;
import drive.pi.videochat.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyDetailsTest extends VideoTestSupport {

    @Test
    public void ownDetailsUpdateIsKeptByTheServer() {
        int n = unique();
        seed("lawyer", "Lee", "Law", "lee" + n + "@example.com", "+1560" + n, "pw");
        logIn("lee" + n + "@example.com", "pw");

        final MyDetailsActivity details = start(MyDetailsActivity.class, null);
        // The form is filled from the seeded user before editing, so the later "Leona" can only
        // come from the edit.
        assertEquals("Lee", ((TextView) details.findViewById(R.id.firstNameET)).getText().toString());
        type(details, R.id.firstNameET, "Leona");
        type(details, R.id.phoneET, "561" + n);
        type(details, R.id.emailET, "leona" + n + "@example.com");
        click(details, R.id.submitBtn);
        awaitToast(R.string.update_success_toast_msg);
        assertTrue(details.isFinishing());
        // The local UserInfo singleton already holds the new name before any new login.
        assertEquals("Leona", UserInfo.getInstance(details).getmFirstName());

        // Logging off and logging in with the new phone shows the server accepted the changed
        // phone; the seeded phone is not tried again.
        UserInfo.getInstance(details).logOff();
        logIn("561" + n, "pw");
        assertEquals("leona" + n + "@example.com", UserInfo.getInstance(details).getmEmail());
        assertEquals("Leona", UserInfo.getInstance(details).getmFirstName());
        // The role is checked so that the update is shown not to drop it.
        assertTrue(UserInfo.getInstance(details).isLawyer());
    }

    @Test
    public void ownPasswordResetTakesTheNewPassword() {
        int n = unique();
        seed("customer", "Cy", "Client", "cy" + n + "@example.com", "+1562" + n, "old-pw");
        logIn("cy" + n + "@example.com", "old-pw");

        MyDetailsActivity details = start(MyDetailsActivity.class, null);
        click(details, R.id.resetPwdBtn);
        // Robolectric records a started activity without launching it, so the test takes the
        // intent from the shadow and starts the reset screen itself.
        Intent resetIntent = shadowOf(details).getNextStartedActivity();
        final VideoResetPasswordActivity reset = start(VideoResetPasswordActivity.class, resetIntent);
        type(reset, R.id.passwordEdit, "new-pw");
        // A mismatched confirmation comes first and must give the error toast, leaving the form
        // open for the matching retry.
        type(reset, R.id.confirmPasswordEdit, "other");
        click(reset, R.id.submitBtn);
        awaitToast(R.string.pwd_error_toast_msg);
        type(reset, R.id.confirmPasswordEdit, "new-pw");
        click(reset, R.id.submitBtn);
        awaitToast(R.string.pwdreset_success_toast_msg);
        assertTrue(reset.isFinishing());

        UserInfo.getInstance(reset).logOff();
        // The login screen is used here, not logIn, because the invalid-credentials toast is what
        // shows the old password is refused.
        VideoLoginActivity login = start(VideoLoginActivity.class, null);
        type(login, R.id.phoneEmailEdit, "cy" + n + "@example.com");
        type(login, R.id.passwordEdit, "old-pw");
        click(login, R.id.loginBtn);
        awaitToast(R.string.invalid_credentials_toast_msg);
        logIn("cy" + n + "@example.com", "new-pw");
        // A non-empty id shows the login with the new password succeeded.
        assertFalse(UserInfo.getInstance(reset).getmId().isEmpty());
    }
}

/*
 * Tests sign-up, sign-in and the home menu against the server. register fills and submits the
 * register screen; rows reads every home menu label from the adapter; clickRow clicks one row and
 * returns the intent it started. The tests cover sign-up by email and by phone, sign-up refusals,
 * each role's menu, a wrong password, and the login screen's links and browser page. They also
 * cover what admin and client home rows open, and signing off.
 */
package drive.pi.videochat.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import drive.pi.videochat.R;
import drive.pi.videochat.VideoTestSupport;
import drive.pi.videochat.appointment.DownloadReportActivity;
import drive.pi.videochat.appointment.UpcomingAppointmentsActivity;
import drive.pi.videochat.home.VideoHomeActivity;
import drive.pi.videochat.lawyer.LawyerListActivity;
import drive.pi.videochat.model.UserInfo;
import drive.pi.videochat.mydetails.MyDetailsActivity;
import drive.pi.videochat.util.VideoConstants;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest extends VideoTestSupport {

    /**
     * Starts the register screen with no intent, types the three fields and submits. Callers see
     * the outcome through a toast or the started home screen.
     */
    private VideoRegisterActivity register(String phoneOrEmail, String password, String confirm) {
        VideoRegisterActivity activity = start(VideoRegisterActivity.class, null);
        type(activity, R.id.phoneEmailEdit, phoneOrEmail);
        type(activity, R.id.passwordEdit, password);
        type(activity, R.id.confirmPasswordEdit, confirm);
        click(activity, R.id.submitBtn);
        return activity;
    }

    private static String[] rows(VideoHomeActivity home) {
        ListView list = (ListView) home.findViewById(R.id.homeList);
        // There is one label per adapter item, so the array matches the menu's full length.
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView)).getText().toString();
        }
        return rows;
    }

    private static Intent clickRow(VideoHomeActivity home, int position) {
        ListView list = (ListView) home.findViewById(R.id.homeList);
        // Clicks through the list so its item listener runs, then takes the intent the home screen
        // started.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void signUpWithEmailSignsInAsClient() {
        String email = "new" + unique() + "@example.com";
        VideoRegisterActivity activity = register(email, "pw1", "pw1");
        // Registration starts the home screen, and this test builds it from that started intent.
        // The new user must be a signed-in customer with the client menu.
        VideoHomeActivity home = start(VideoHomeActivity.class, awaitStarted(VideoHomeActivity.class));

        assertTrue(activity.isFinishing());
        assertEquals(email, UserInfo.getInstance(home).getmEmail());
        assertTrue(UserInfo.getInstance(home).isCustomer());
        assertEquals(Arrays.asList(home.getResources().getStringArray(R.array.clientHomeArr)), Arrays.asList(rows(home)));
    }

    @Test
    public void phoneDigitsAndPlusOneFormNameTheSameAccount() {
        // Registered with digits only, the account keeps the phone with +1 in front. Signing in
        // with the +1 form reaches the same account, whose email stays empty.
        String digits = "55501" + unique();
        register(digits, "pw2", "pw2");
        awaitStarted(VideoHomeActivity.class);
        assertEquals("+1" + digits, UserInfo.getInstance(RuntimeEnvironment.getApplication()).getmPhone());

        UserInfo.getInstance(RuntimeEnvironment.getApplication()).logOff();
        VideoHomeActivity home = logIn("+1" + digits, "pw2");
        assertEquals("+1" + digits, UserInfo.getInstance(home).getmPhone());
        assertEquals("", UserInfo.getInstance(home).getmEmail());
    }

    @Test
    public void signUpRefusesBlankFieldsDifferentPasswordsAndExistingAccounts() {
        // Three refusals in turn: a blank confirm field, a mismatched confirm, then the admin's
        // existing email. After all three, no one is logged in.
        register("someone@example.com", "pw", "");
        awaitToast(R.string.fields_blank_toast_msg);
        register("someone@example.com", "pw", "pw-other");
        awaitToast(R.string.pwd_error_toast_msg);
        register(ADMIN_EMAIL, "pw", "pw");
        awaitToast(R.string.user_exists_toast_msg);
        assertFalse(UserInfo.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void eachRoleLandsOnItsOwnMenu() {
        int n = unique();
        // Both are seeded with +1 phones. The client later signs in with the digits after +1,
        // which must still find them.
        seed("lawyer", "Lee", "Law", "lee" + n + "@example.com", "+1555" + n, "lawpw");
        seed("customer", "Cy", "Client", "cy" + n + "@example.com", "+1556" + n, "clientpw");

        VideoHomeActivity admin = logIn(ADMIN_EMAIL, ADMIN_PASSWORD);
        // The admin's five rows are listed literally. The header is visible for the admin and gone
        // for the lawyer.
        assertEquals(Arrays.asList("Lawyers", "Clients", "Appointments", "Download report", "Completed appointments"), Arrays.asList(rows(admin)));
        assertEquals(View.VISIBLE, admin.findViewById(R.id.headerTV).getVisibility());

        VideoHomeActivity lawyer = logIn("lee" + n + "@example.com", "lawpw");
        assertTrue(UserInfo.getInstance(lawyer).isLawyer());
        assertEquals("Lee", UserInfo.getInstance(lawyer).getmFirstName());
        assertEquals(Arrays.asList(lawyer.getResources().getStringArray(R.array.lawyerHomeArr)), Arrays.asList(rows(lawyer)));
        assertEquals(View.GONE, lawyer.findViewById(R.id.headerTV).getVisibility());

        VideoHomeActivity client = logIn("556" + n, "clientpw");
        assertTrue(UserInfo.getInstance(client).isCustomer());
        assertEquals(Arrays.asList(client.getResources().getStringArray(R.array.clientHomeArr)), Arrays.asList(rows(client)));
    }

    @Test
    public void wrongPasswordShowsItsToast() {
        VideoLoginActivity login = start(VideoLoginActivity.class, null);
        type(login, R.id.phoneEmailEdit, ADMIN_EMAIL);
        type(login, R.id.passwordEdit, "not-the-password");
        click(login, R.id.loginBtn);
        awaitToast(R.string.invalid_credentials_toast_msg);
        // A wrong password leaves the login screen open with no user signed in.
        assertFalse(login.isFinishing());
        assertFalse(UserInfo.getInstance(login).isLoggedIn());
    }

    @Test
    public void loginScreenLinksOpenRegisterForgotPasswordAndHowToPage() {
        VideoLoginActivity login = start(VideoLoginActivity.class, null);
        click(login, R.id.registerBtn);
        assertEquals(VideoRegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Forgot password shows an alert dialog whose message is the forgotPasswordToast string.
        click(login, R.id.forgotPwdTxt);
        assertEquals(login.getString(R.string.forgotPasswordToast),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The how-to link starts BrowserActivity, which loads the howToVideoConsultUrl string in
        // its WebView.
        click(login, R.id.howToVideoConsultTV);
        Intent howTo = shadowOf(login).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), howTo.getComponent().getClassName());
        BrowserActivity page = start(BrowserActivity.class, howTo);
        assertEquals(login.getString(R.string.howToVideoConsultUrl),
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // PDFs go through the viewer
        BrowserActivity pdf = start(BrowserActivity.class,
                new Intent().putExtra(VideoConstants.WEBURLEXTRA, "https://www.example.com/guide.pdf"));
        // A URL ending in .pdf is not loaded directly. It is URL-encoded (":" becomes %3A, "/"
        // becomes %2F) and passed as the url parameter of an embedded viewer page.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=https%3A%2F%2Fwww.example.com%2Fguide.pdf",
                shadowOf((WebView) pdf.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void homeRowsOpenTheirScreensAndSignOffForgetsTheUser() {
        VideoHomeActivity admin = logIn(ADMIN_EMAIL, ADMIN_PASSWORD);
        // Admin rows 0 and 1 both open the list screen, told apart by ISLAWYER: true for lawyers,
        // false for clients. Rows 2 and 3 open the appointments and report screens.
        Intent lawyers = clickRow(admin, 0);
        assertEquals(LawyerListActivity.class.getName(), lawyers.getComponent().getClassName());
        assertTrue(lawyers.getBooleanExtra(VideoConstants.ISLAWYER, false));
        // The default here is true, so a missing extra would fail the check.
        assertFalse(clickRow(admin, 1).getBooleanExtra(VideoConstants.ISLAWYER, true));
        assertEquals(UpcomingAppointmentsActivity.class.getName(), clickRow(admin, 2).getComponent().getClassName());
        assertEquals(DownloadReportActivity.class.getName(), clickRow(admin, 3).getComponent().getClassName());

        int n = unique();
        seed("customer", "Di", "Client", "di" + n + "@example.com", "+1557" + n, "dipw");
        VideoHomeActivity client = logIn("di" + n + "@example.com", "dipw");
        // In a client's menu, row 0 opens upcoming appointments and row 1 opens their details.
        assertEquals(UpcomingAppointmentsActivity.class.getName(), clickRow(client, 0).getComponent().getClassName());
        assertEquals(MyDetailsActivity.class.getName(), clickRow(client, 1).getComponent().getClassName());

        // Signing off finishes the home screen and clears the stored user, leaving it logged out
        // with an empty email and user type.
        click(client, R.id.signOffBtn);
        assertTrue(client.isFinishing());
        assertFalse(UserInfo.getInstance(client).isLoggedIn());
        assertEquals("", UserInfo.getInstance(client).getmEmail());
        assertEquals("", UserInfo.getInstance(client).getUserTypeStr());
    }
}

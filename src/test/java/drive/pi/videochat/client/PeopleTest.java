/*
 * Covers the admin's people screens: the list activity, which shows lawyers or clients by its
 * ISLAWYER extra, and the add/edit form it starts. The lawyer test adds, edits and deletes one
 * lawyer, and checks that a second person with the same email is refused. After each time the form
 * closes, the list is taken through lifecycle calls and the expected rows are awaited. The client
 * test adds a client, resets their password from the edit form, then signs in as them by phone
 * digits.
 */
package drive.pi.videochat.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import drive.pi.videochat.R;
import drive.pi.videochat.VideoTestSupport;
import drive.pi.videochat.lawyer.LawyerListActivity;
import drive.pi.videochat.model.UserInfo;
import drive.pi.videochat.mydetails.VideoResetPasswordActivity;
import drive.pi.videochat.util.VideoConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest extends VideoTestSupport {

    /** The list row showing that name, or null. */
    private static View row(LawyerListActivity list, String name) {
        ListView view = (ListView) list.findViewById(R.id.homeList);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter rather than from laid-out children, so
            // every item is checked, not just those on screen.
            View row = view.getAdapter().getView(i, null, view);
            if (((TextView) row.findViewById(R.id.textView)).getText().toString().equals(name)) {
                return row;
            }
        }
        return null;
    }

    /** Fills the person form and saves it; the screen closes when the server took it. */
    private static AddClientActivity save(Intent intent, String first, String last, String phone, String email) {
        // The form is started on the given intent. An intent with only ISLAWYER adds a person; the
        // list's edit intent edits one.
        AddClientActivity form = start(AddClientActivity.class, intent);
        type(form, R.id.firstNameET, first);
        type(form, R.id.lastNameET, last);
        type(form, R.id.phoneET, phone);
        type(form, R.id.emailET, email);
        // Returns right after submitting. Callers await isFinishing or a toast to see the server's
        // answer.
        click(form, R.id.submitBtn);
        return form;
    }

    /**
     * Builds and fully sets up the list activity directly, with the boolean choosing lawyers or
     * clients.
     */
    private static ActivityController<LawyerListActivity> list(boolean lawyers) {
        Intent intent = new Intent().putExtra(VideoConstants.ISLAWYER, lawyers);
        return Robolectric.buildActivity(LawyerListActivity.class, intent).setup();
    }

    @Test
    public void adminAddsEditsAndDeletesALawyerAndDuplicatesAreRefused() {
        logIn(ADMIN_EMAIL, ADMIN_PASSWORD);
        int n = unique();
        String email = "lara" + n + "@example.com";
        ActivityController<LawyerListActivity> controller = list(true);
        LawyerListActivity lawyers = controller.get();
        assertEquals(lawyers.getString(R.string.lawyer_list), ((TextView) lawyers.findViewById(R.id.titleTV)).getText().toString());

        click(lawyers, R.id.addCustomerBtn);
        // The list is paused and stopped while the form is in front. It is later restarted and
        // resumed, after which the new row is awaited.
        controller.pause().stop();
        final AddClientActivity add = save(shadowOf(lawyers).getNextStartedActivity(), "Lara", "Law" + n, "555" + n, email);
        assertEquals(View.GONE, add.findViewById(R.id.deleteBtn).getVisibility());
        await(add::isFinishing);
        controller.restart().resume();
        await(() -> row(lawyers, "Lara Law" + n) != null);
        // The phone was typed as bare digits, but the server's lawyer list holds it with +1 in
        // front.
        assertTrue(call("GET", "/api/lawyer/getAll", null).contains("\"+1555" + n + "\""));

        // edit: the form shows the person, saving changes the row
        row(lawyers, "Lara Law" + n).findViewById(R.id.editBtn).performClick();
        Intent editIntent = shadowOf(lawyers).getNextStartedActivity();
        AddClientActivity edit = start(AddClientActivity.class, editIntent);
        assertEquals(email, ((TextView) edit.findViewById(R.id.emailET)).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.deleteBtn).getVisibility());
        // The edit intent is saved again with a new last name and a +1 phone. The list must then
        // show the new name and no longer the old one.
        final AddClientActivity renamed = save(editIntent, "Lara", "Lawson" + n, "+1555" + n, email);
        await(renamed::isFinishing);
        controller.pause().stop().restart().resume();
        await(() -> row(lawyers, "Lara Lawson" + n) != null && row(lawyers, "Lara Law" + n) == null);

        // another person with that e-mail is refused
        AddClientActivity duplicate = save(new Intent().putExtra(VideoConstants.ISLAWYER, true), "Other", "Person", "554" + n, email);
        // This person has the same email as the saved lawyer. The duplicate toast must appear and
        // the form must stay open.
        awaitToast(R.string.duplicate_record_toast_msg);
        assertFalse(duplicate.isFinishing());

        // The edit intent is reused to open the saved lawyer once more, this time to delete it.
        // The delete button is gone when adding and visible when editing, as checked above.
        final AddClientActivity delete = start(AddClientActivity.class, editIntent);
        click(delete, R.id.deleteBtn);
        await(delete::isFinishing);
        controller.pause().stop().restart().resume();
        await(() -> row(lawyers, "Lara Lawson" + n) == null);
        assertFalse(call("GET", "/api/lawyer/getAll", null).contains(email));
    }

    @Test
    public void adminAddsAClientAndResetsTheirPasswordForTheirFirstLogin() {
        logIn(ADMIN_EMAIL, ADMIN_PASSWORD);
        int n = unique();
        String email = "carl" + n + "@example.com";
        // The client is added with bare phone digits, which are used later to sign in.
        final AddClientActivity add = save(new Intent().putExtra(VideoConstants.ISLAWYER, false), "Carl", "Client" + n, "558" + n, email);
        await(add::isFinishing);

        final LawyerListActivity clients = list(false).get();
        assertEquals(clients.getString(R.string.client_list), ((TextView) clients.findViewById(R.id.titleTV)).getText().toString());
        await(() -> row(clients, "Carl Client" + n) != null);
        row(clients, "Carl Client" + n).findViewById(R.id.editBtn).performClick();
        AddClientActivity edit = start(AddClientActivity.class, shadowOf(clients).getNextStartedActivity());
        // The reset button passes the client's email to the reset screen in CUSTEMAIL.
        click(edit, R.id.resetPwdBtn);
        Intent resetIntent = shadowOf(edit).getNextStartedActivity();
        assertEquals(email, resetIntent.getStringExtra(VideoConstants.CUSTEMAIL));

        final VideoResetPasswordActivity reset = start(VideoResetPasswordActivity.class, resetIntent);
        type(reset, R.id.passwordEdit, "carl-pw");
        type(reset, R.id.confirmPasswordEdit, "carl-pw");
        click(reset, R.id.submitBtn);
        awaitToast(R.string.pwdreset_success_toast_msg);
        assertTrue(reset.isFinishing());

        // The admin is logged off so the next login is the new client's, with the reset password.
        // It must come back as a customer with the saved first name.
        UserInfo.getInstance(reset).logOff();
        logIn("558" + n, "carl-pw");
        assertTrue(UserInfo.getInstance(reset).isCustomer());
        assertEquals("Carl", UserInfo.getInstance(reset).getmFirstName());
    }
}

/*
 * Checks against the server that an appointment whose start has passed moves from the upcoming
 * list to the completed list, for each role. Two appointments are seeded for one client and
 * lawyer. The lawyer and the client each open their upcoming screen from the home menu and then
 * the completed screen from its add button. The admin opens the completed screen from home row 4.
 */
package drive.pi.videochat.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import drive.pi.videochat.R;
import drive.pi.videochat.VideoTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompletedAppointmentsTest extends VideoTestSupport {

    /** For lawyer, client and admin, the appointment whose start has passed is completed, the one to come upcoming. */
    @Test
    public void completedPerRole() throws Exception {
        String[] client = Firm.person("customer", "Cai"), lawyer = Firm.person("lawyer", "Lina");
        String past = "past " + client[2], coming = "coming " + client[2];
        // One start is five minutes in the past and one is sixty minutes ahead. The comments carry
        // the client's unique email, so each run's rows cannot match earlier runs.
        Firm.appointment(client, lawyer, -5, past);
        Firm.appointment(client, lawyer, 60, coming);
        for (String email : new String[]{lawyer[2], client[2]}) {
            Activity upcoming = Firm.upcoming(email);
            Firm.row(Firm.list(upcoming), coming, true);
            // rowNow looks only once and does not wait. It is safe here only because the waiting
            // row call above has already seen the list load.
            assertNull(Firm.rowNow(Firm.list(upcoming), past));
            click(upcoming, R.id.addBtn);
            Activity completed = Firm.next(CompletedAppointmentsActivity.class);
            View row = Firm.row(Firm.list(completed), past, true);
            assertEquals(completed.getString(R.string.completedTxt), Firm.text(row, R.id.appointmentStatus));
            assertNull(Firm.rowNow(Firm.list(completed), coming));
        }
        // the admin's completed list, from its Video home row
        RecyclerView all = Firm.list(Firm.open(ADMIN_EMAIL, ADMIN_PASSWORD, 4, CompletedAppointmentsActivity.class).get());
        Firm.row(all, lawyer[1], true);
        // The lawyer was just created with a unique last name, so exactly one row in the admin's
        // completed list may show that name.
        assertEquals(1, Firm.texts(all).stream().filter(lawyer[1]::equals).count());
    }
}

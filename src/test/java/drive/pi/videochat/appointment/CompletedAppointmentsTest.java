package drive.pi.videochat.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import drive.pi.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompletedAppointmentsTest {

    /** V8: for lawyer and client, the appointment whose start has passed is completed, the one to come upcoming. */
    @Test
    public void completedPerRole() throws Exception {
        Firm.start();
        String[] client = Firm.person("customer", "Cai"), lawyer = Firm.person("lawyer", "Lina");
        String past = "past " + client[2], coming = "coming " + client[2];
        Firm.appointment(client, lawyer, -5, past);
        Firm.appointment(client, lawyer, 60, coming);
        for (String email : new String[]{lawyer[2], client[2]}) {
            Activity upcoming = Firm.open(email, 0).get();
            RecyclerView list = upcoming.findViewById(R.id.my_recycler_view);
            Firm.row(list, coming, true);
            assertNull(Firm.rowNow(list, past));
            upcoming.findViewById(R.id.addBtn).performClick();
            Activity completed = Firm.next(upcoming, CompletedAppointmentsActivity.class);
            list = completed.findViewById(R.id.my_recycler_view);
            View row = Firm.row(list, past, true);
            assertEquals(completed.getString(R.string.completedTxt), Firm.text(row, R.id.appointmentStatus));
            assertNull(Firm.rowNow(list, coming));
        }
        // the admin's completed list (no menu row opens it)
        Firm.open(Firm.ADMIN, 2);
        Activity all = Robolectric.buildActivity(CompletedAppointmentsActivity.class).setup().get();
        Firm.row((RecyclerView) all.findViewById(R.id.my_recycler_view), past, true);
        assertNull(Firm.rowNow((RecyclerView) all.findViewById(R.id.my_recycler_view), coming));
    }
}

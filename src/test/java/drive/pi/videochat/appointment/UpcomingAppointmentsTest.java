/*
 * Exercises the upcoming-appointments screen for the admin (home row 2), the client and the
 * lawyer, each against appointments Firm posts to the server just before. A fresh client and
 * lawyer are seeded before every test. The tests filter by lawyer, confirm, cancel, reopen the
 * list after an offline start, and start a video session. They check both the list rows and,
 * through Firm.find, what the server still holds.
 */
package drive.pi.videochat.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import drive.pi.videochat.R;
import drive.pi.videochat.VideoTestSupport;
import drive.pi.videochat.util.VideoConstants;
import drive.pi.videochat.videosession.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UpcomingAppointmentsTest extends VideoTestSupport {

    /**
     * These are the {id, "first last", email} triples from Firm.person, replaced before each test.
     */
    String[] client, lawyer;

    @Before
    public void people() throws Exception {
        client = Firm.person("customer", "Cleo");
        lawyer = Firm.person("lawyer", "Lars");
    }

    /**
     * Logs the admin in and opens home row 2, the all-appointments list, as a set-up activity.
     */
    static Activity adminList() {
        return Firm.open(ADMIN_EMAIL, ADMIN_PASSWORD, 2, UpcomingAppointmentsActivity.class).get();
    }

    /** The admin sees the appointment under All and under its lawyer only; the client confirms it. */
    @Test
    public void adminSeesItPerLawyerAndClientConfirms() throws Exception {
        String[] other = Firm.person("lawyer", "Otto");
        Firm.appointment(client, lawyer, 24 * 60, "v6 " + client[2]);
        Activity admin = adminList();
        // The row is matched on the client's full name. Picking an unrelated lawyer in the spinner
        // must make it disappear, and picking its own lawyer must bring it back.
        Firm.row(Firm.list(admin), client[1], true);
        AddNewAppointmentTest.select((Spinner) admin.findViewById(R.id.lawyerSpinner), other[1]);
        Firm.row(Firm.list(admin), client[1], false);
        AddNewAppointmentTest.select((Spinner) admin.findViewById(R.id.lawyerSpinner), lawyer[1]);
        Firm.row(Firm.list(admin), client[1], true);

        Activity mine = Firm.upcoming(client[2]);
        View row = Firm.row(Firm.list(mine), "with " + lawyer[1], true);
        assertEquals(mine.getString(R.string.notConfirmedTxt), Firm.text(row, R.id.appointmentStatus));
        // For a client, the start-session button confirms the appointment. The row's status turns
        // to the confirmed text and the button's label becomes the start-session text.
        row.findViewById(R.id.startSessionBtn).performClick();
        row = Firm.row(Firm.list(mine), mine.getString(R.string.confirmedTxt), true);
        assertEquals(mine.getString(R.string.startSessionTxt), Firm.text(row, R.id.startSessionBtn));
    }

    /** The admin's list of all comes through RestApiManager; cancelling one removes it. */
    @Test
    public void adminCancelsFromAll() throws Exception {
        String[] kept = Firm.person("customer", "Kim");
        // The appointments are three and four hours ahead, so both are upcoming. The kept client's
        // row is awaited first, so the list has loaded before anything is cancelled.
        Firm.appointment(client, lawyer, 3 * 60, "cancel " + client[2]);
        Firm.appointment(kept, lawyer, 4 * 60, "keep " + kept[2]);
        Activity admin = adminList();
        Firm.row(Firm.list(admin), kept[1], true);
        Firm.row(Firm.list(admin), client[1], true).findViewById(R.id.cancelBtn).performClick();
        awaitToast(R.string.cancel_toast_msg);
        Firm.row(Firm.list(admin), client[1], false);
        // find searches both the upcoming and the completed server lists, so null means the
        // appointment is gone, not merely moved.
        assertNull(Firm.find("cancel " + client[2]));
        assertNotNull(Firm.rowNow(Firm.list(admin), kept[1]));
    }

    /** The admin opens the list offline; back online and back on the list, it shows all appointments. */
    @Test
    public void adminOpensOfflineThenReturns() throws Exception {
        Firm.appointment(client, lawyer, 6 * 60, "offline " + client[2]);
        ActivityController<UpcomingAppointmentsActivity> admin = Firm.openOffline(2, UpcomingAppointmentsActivity.class);
        // openOffline restores the network after set-up. Taking the screen through stop and
        // restart must then bring the row in.
        admin.pause().stop().restart().start().resume();
        Firm.row(Firm.list(admin.get()), client[1], true);
    }

    /** A client cancels their appointment; their list, loaded again, no longer has it. */
    @Test
    public void clientCancels() throws Exception {
        Firm.appointment(client, lawyer, 5 * 60, "mine " + client[2]);
        Activity mine = Firm.upcoming(client[2]);
        Firm.row(Firm.list(mine), "mine " + client[2], true).findViewById(R.id.cancelBtn).performClick();
        Firm.row(Firm.list(mine), "mine " + client[2], false);
        assertNull(Firm.find("mine " + client[2]));
    }

    /** The lawyer starts the session: the server's token opens VideoActivity, which joins, shows the client and ends. */
    @Test
    public void lawyerStartsVideoSession() throws Exception {
        // The start is ten minutes ahead. The sessionId comes from the appointment as the server
        // lists it, so it can be compared with the extra on the video intent.
        String session = Firm.appointment(client, lawyer, 10, "v10 " + client[2]).getString("sessionId");
        Activity mine = Firm.upcoming(lawyer[2]);
        Firm.row(Firm.list(mine), "with " + client[1], true).findViewById(R.id.startSessionBtn).performClick();
        VideoActivity video = Firm.next(VideoActivity.class);
        assertEquals(session, video.getIntent().getStringExtra(VideoConstants.SESSIONID));
        assertEquals(client[1], Firm.text(video.getWindow().getDecorView(), R.id.otherPartyTV));
        // The subscriber container is awaited until it holds one view. After that, exactly one
        // publisher view is expected.
        await(() -> ((ViewGroup) video.findViewById(R.id.subscriberContainer)).getChildCount() == 1);
        assertEquals(1, ((ViewGroup) video.findViewById(R.id.publisherContainer)).getChildCount());
        click(video, R.id.endCallBtn);
        assertTrue(video.isFinishing());
    }
}

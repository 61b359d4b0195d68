/*
 * Exercises My Tasks through its UI and checks the primary calendar directly with a Calendar
 * client of its own. The first test clears the calendar and inserts one event for tomorrow. It
 * then adds an event through the time picker, renames the seeded one, deletes the added one, and
 * finally compares the screen's rows with the calendar's titles. The second test checks that a
 * blank title and a past end date are refused with toasts and that nothing reaches the calendar.
 */
package drive.com.mydata;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;

import drive.com.mydata.mytasks.AddEventFragment;
import drive.com.mydata.mytasks.MyTasksListFragment;
import drive.com.sampledrive.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My Tasks lists the calendar's events; add, edit (delete then insert) and delete; its refusals. */
public class MyTasksTest extends MyDataTestBase {

    /**
     * Every request from this client carries a fixed bearer token and goes to GOOGLE_URL.
     */
    final Calendar calendar = new Calendar.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
            request -> request.getHeaders().setAuthorization("Bearer test")).setRootUrl(GOOGLE_URL).setApplicationName("test").build();

    /**
     * Event titles of the primary calendar, in the order the list call returns them.
     */
    List<String> onCalendar() throws Exception {
        List<String> titles = new ArrayList<>();
        for (Event event : calendar.events().list("primary").execute().getItems()) titles.add(event.getSummary());
        return titles;
    }

    void type(int id, String text) {
        ((EditText) top().getView().findViewById(id)).setText(text);
    }

    String label(int id) {
        return ((TextView) top().getView().findViewById(id)).getText().toString();
    }

    /**
     * Presses the dialog's positive button and runs the looper, so the button's listener takes
     * effect before the next check.
     */
    void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listAddEditDelete() throws Exception {
        // Empties the primary calendar so the rows checked later come only from this test.
        for (Event old : calendar.events().list("primary").execute().getItems()) calendar.events().delete("primary", old.getId()).execute();
        // hour is 3,600,000 ms; tomorrow is 24 of them from now.
        long hour = 3600000, tomorrow = System.currentTimeMillis() + 24 * hour;
        calendar.events().insert("primary", new Event().setSummary("Mediation")
                .setStart(new EventDateTime().setDateTime(new DateTime(tomorrow)))
                .setEnd(new EventDateTime().setDateTime(new DateTime(tomorrow + hour)))).execute();

        tapRow(R.id.homeList, 1);
        waitFor(() -> rows(R.id.tasksLV).contains("Mediation"));

        // add, starting at 9:30 through the time dialog; the end follows 30 minutes later
        click(R.id.addNewBtn);
        type(R.id.titleET, "File papers");
        String now = label(R.id.eventStartTimeTV);
        click(R.id.eventStartTimeTV);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Confirming the picker unchanged must leave the start label as it was.
        ok(time); // the picker first opens on the start shown, also after noon
        assertEquals(now, label(R.id.eventStartTimeTV));
        click(R.id.eventStartTimeTV);
        time.updateTime(9, 30);
        ok(time);
        assertEquals("9:30 AM", label(R.id.eventStartTimeTV));
        // 9:30 plus 30 minutes gives the 10:00 end.
        assertEquals("10:00 AM", label(R.id.eventEndTimeTV));
        click(R.id.saveBtn);
        waitFor(() -> top() instanceof MyTasksListFragment && rows(R.id.tasksLV).contains("File papers"));

        // edit: the old event goes, the new title comes
        tapRow(R.id.tasksLV, rows(R.id.tasksLV).indexOf("Mediation"));
        assertEquals("Mediation", ((EditText) top().getView().findViewById(R.id.titleET)).getText().toString());
        type(R.id.titleET, "Mediation moved");
        click(R.id.saveBtn);
        waitFor(() -> top() instanceof MyTasksListFragment && rows(R.id.tasksLV).contains("Mediation moved"));
        // The old title is gone, so the edit replaced the event rather than adding a second one.
        assertTrue(!rows(R.id.tasksLV).contains("Mediation"));

        tapRow(R.id.tasksLV, rows(R.id.tasksLV).indexOf("File papers"));
        click(R.id.deleteBtn);
        waitFor(() -> top() instanceof MyTasksListFragment && !rows(R.id.tasksLV).contains("File papers"));
        // The screen's rows match the calendar's titles in the same order.
        assertEquals(rows(R.id.tasksLV), onCalendar());
        assertEquals("[Mediation moved]", onCalendar().toString());
    }

    @Test
    public void blankTitleAndEndBeforeStartAreRefused() throws Exception {
        tapRow(R.id.homeList, 1);
        click(R.id.addNewBtn);
        click(R.id.saveBtn);
        // An empty title is refused before anything else is checked.
        assertEquals("Title cannot be Blank.", ShadowToast.getTextOfLatestToast());

        type(R.id.titleET, "Hearing");
        click(R.id.eventEndDateTV);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 shows as 1 in the label.
        date.updateDate(2020, 0, 1);
        ok(date);
        assertEquals("1/1/2020", label(R.id.eventEndDateTV));
        // Pausing and resuming must not reset the picked end date.
        controller.pause().resume(); // left a moment: what was picked stays
        assertEquals("1/1/2020", label(R.id.eventEndDateTV));
        click(R.id.saveBtn);
        assertEquals("Start Date Time should be greater than or equal to End Date Time.", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the form open.
        assertTrue(top() instanceof AddEventFragment);
        // Lets any background insert finish before the calendar is read, so the check below would
        // catch one.
        Thread.sleep(200);
        idle();
        assertTrue(!onCalendar().contains("Hearing"));
    }
}

/*
 * Robolectric tests for the appointment form with FirmServer running, using Firm.person,
 * Firm.open, Firm.next and Firm.find. The first test has the admin open the upcoming list and add
 * an appointment for a client and lawyer two days ahead at 15:30. It checks the row's name and
 * time stamp, then reopens the appointment, changes the description, and checks the saved start
 * time and client id. The second test checks that a past day is refused with the date left at
 * today, that saving without a client is refused, and that the save then sends today's date.
 */
package drive.pi.videochat.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import drive.pi.videochat.R;
import drive.pi.videochat.VideoTestSupport;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddNewAppointmentTest extends VideoTestSupport {

    /** Picks the spinner's item once the server's list filled it. */
    static void select(Spinner spinner, String item) {
        // Matching uses equals on each adapter item; when several match, the last one stays
        // selected, and when none match the selection is left as it was.
        await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(item)) {
                spinner.setSelection(i);
            }
        }
    }

    static void pickDate(View dateView, Calendar day) {
        dateView.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, as DatePickerDialog expects, so the values pass through
        // unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Calls the dialog's click handler directly with the positive button, as pressing OK
        // would.
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** The admin adds an appointment from the list at a chosen day and time, then edits its comments. */
    @Test
    public void adminAddsThenEditsAppointment() throws Exception {
        // The test uses index 0 as the person's id, 1 as the text shown in the spinners, and 2 as
        // a tag written into the description so Firm.find can locate this appointment.
        String[] client = Firm.person("customer", "Cora"), lawyer = Firm.person("lawyer", "Lou");
        ActivityController<UpcomingAppointmentsActivity> listing = Firm.open(ADMIN_EMAIL, ADMIN_PASSWORD, 2, UpcomingAppointmentsActivity.class);
        UpcomingAppointmentsActivity list = listing.get();
        click(list, R.id.addBtn);
        AddNewAppointmentActivity add = Firm.next(AddNewAppointmentActivity.class);
        select((Spinner) add.findViewById(R.id.customerSpinner), client[1]);
        select((Spinner) add.findViewById(R.id.lawyerSpinner), lawyer[1]);
        Calendar day = Calendar.getInstance();
        // Two days ahead stays clear of the past-date refusal.
        day.add(Calendar.DATE, 2);
        pickDate(add.findViewById(R.id.dateTV), day);
        click(add, R.id.timeTV);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(15, 30);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        // Reopening the picker and confirming must keep 15:30 rather than fall back to a morning
        // hour.
        click(add, R.id.timeTV); // looked at again, the afternoon time stays
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        assertEquals("3:30 PM", ((TextView) add.findViewById(R.id.timeTV)).getText().toString());
        type(add, R.id.descriptionET, "v7 " + client[2]);
        click(add, R.id.submitBtn);
        awaitToast(R.string.appointment_scheduled_toast_msg);
        // A successful submit finishes the form.
        assertEquals(true, add.isFinishing());

        // back on the list, it shows at the day and time chosen, in the zone chosen
        listing.pause().stop().restart().start().resume();
        // The lifecycle cycle just above runs the list's stop, restart, start and resume code
        // again before this row is read.
        View row = Firm.row(Firm.list(list), client[1], true);
        assertEquals(lawyer[1], Firm.text(row, R.id.lawyerNameTV));
        // The row shows the day as two-digit month, day and year, then 15:30 as 03:30PM, with the
        // EST zone.
        assertEquals(new SimpleDateFormat("MM-dd-yy").format(day.getTime()) + " at 03:30PM EST", Firm.text(row, R.id.timeStampTV));

        row.findViewById(R.id.editBtn).performClick();
        AddNewAppointmentActivity edit = Firm.next(AddNewAppointmentActivity.class);
        // A selection past position 0 shows the edit form has loaded the appointment.
        await(() -> ((Spinner) edit.findViewById(R.id.lawyerSpinner)).getSelectedItemPosition() > 0);
        assertEquals("v7 " + client[2], ((EditText) edit.findViewById(R.id.descriptionET)).getText().toString());
        type(edit, R.id.descriptionET, "edited " + client[2]);
        click(edit, R.id.submitBtn);
        await(edit::isFinishing);
        JSONObject saved = Firm.find("edited " + client[2]);
        // The server keeps the start as a 24-hour time; its first five characters are hours and
        // minutes.
        assertEquals("15:30", saved.getString("startTime").substring(0, 5));
        // The edit keeps the client chosen at creation.
        assertEquals(Integer.parseInt(client[0]), saved.getInt("clientId"));
    }

    /** A day before today is refused, and Save then sends today; saving without a client is refused. */
    @Test
    public void pastDateAndMissingClientRefused() throws Exception {
        String[] client = Firm.person("customer", "Cy"), lawyer = Firm.person("lawyer", "Lee");
        // Started directly with no intent, so the form opens blank with today as the date.
        AddNewAppointmentActivity add = start(AddNewAppointmentActivity.class, null);
        String today = ((TextView) add.findViewById(R.id.dateTV)).getText().toString();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        pickDate(add.findViewById(R.id.dateTV), yesterday);
        assertEquals(add.getString(R.string.invaliddate_toast_msg), ShadowToast.getTextOfLatestToast());
        // The refused pick leaves today's label in place.
        assertEquals(today, ((TextView) add.findViewById(R.id.dateTV)).getText().toString());

        select((Spinner) add.findViewById(R.id.lawyerSpinner), lawyer[1]);
        click(add, R.id.submitBtn);
        assertEquals(add.getString(R.string.fields_blank_toast_msg), ShadowToast.getTextOfLatestToast());
        // The refusal keeps the form open.
        assertFalse(add.isFinishing());

        select((Spinner) add.findViewById(R.id.customerSpinner), client[1]);
        type(add, R.id.descriptionET, "v7 past " + client[2]);
        click(add, R.id.submitBtn);
        await(add::isFinishing);
        // The saved start date is today in the server's year-month-day form, matching the label
        // kept after the refused pick.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), Firm.find("v7 past " + client[2]).getString("startDate"));
    }
}

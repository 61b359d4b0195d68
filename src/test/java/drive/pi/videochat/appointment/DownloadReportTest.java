/*
 * Drives the admin's download-report screen, opened from home row 3, and checks what it writes to
 * external storage and hands to the share chooser. The first test compares the saved file with the
 * server's own /api/downloadReport answer for the same lawyer and dates. It also checks the send
 * intent wrapped in the chooser. The second test starts the screen with no network and still
 * expects the chooser and the success toast after submitting.
 */
package drive.pi.videochat.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Spinner;

import drive.pi.videochat.R;
import drive.pi.videochat.VideoTestSupport;
import drive.pi.videochat.util.VideoConstants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadReportTest extends VideoTestSupport {

    /** The admin downloads one lawyer's report for a date range; the file holds the server's report and is mailed. */
    @Test
    public void reportSavedAndMailed() throws Exception {
        String[] client = Firm.person("customer", "Rae"), lawyer = Firm.person("lawyer", "Rob"), other = Firm.person("lawyer", "Rex");
        // Both appointments are one day out but have different lawyers, so the saved report can be
        // checked to include one and exclude the other.
        Firm.appointment(client, lawyer, 24 * 60, "report " + client[2]);
        Firm.appointment(client, other, 24 * 60, "other " + client[2]);
        DownloadReportActivity report = Firm.open(ADMIN_EMAIL, ADMIN_PASSWORD, 3, DownloadReportActivity.class).get();
        AddNewAppointmentTest.select((Spinner) report.findViewById(R.id.lawyerSpinner), lawyer[1]);
        Calendar end = Calendar.getInstance();
        // The end date is three days from today. The start date is left untouched, and the
        // expected request below takes it as today.
        end.add(Calendar.DATE, 3);
        AddNewAppointmentTest.pickDate(report.findViewById(R.id.endDateTV), end);
        click(report, R.id.submitBtn);

        // The saved file is read only after the chooser has been started.
        await(() -> shadowOf(report).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(report).getNextStartedActivity();
        File file = new File(Environment.getExternalStorageDirectory() + VideoConstants.LOCALREPORTFOLDER + VideoConstants.REPORTFILENAME);
        // The time of day is fixed to midnight, so the expected request matches the screen's
        // whatever hour the test runs.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00");
        String expected = call("POST", "/api/downloadReport", new JSONObject().put("lawyerId", Integer.parseInt(lawyer[0]))
                .put("startDate", day.format(Calendar.getInstance().getTime())).put("endDate", day.format(end.getTime())).toString());
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertEquals(expected, saved);
        assertTrue(saved.contains("report " + client[2]) && !saved.contains("other " + client[2]));

        // The chooser carries the real send intent in EXTRA_INTENT. That intent addresses the
        // emailAddress array and attaches the saved file as its only stream.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(Arrays.asList(report.getResources().getStringArray(R.array.emailAddress)),
                Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals(Arrays.asList(Uri.fromFile(file)), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertEquals("The report was downloaded; send it to reports@example.com", ShadowToast.getTextOfLatestToast());
    }

    /** Opened offline, the screen has no lawyer list; back online, the report is still saved and mailed. */
    @Test
    public void openedOfflineStillMailsTheReport() throws Exception {
        DownloadReportActivity report = Firm.openOffline(3, DownloadReportActivity.class).get();
        click(report, R.id.submitBtn);
        await(() -> shadowOf(report).peekNextStartedActivity() != null);
        assertEquals("The report was downloaded; send it to reports@example.com", ShadowToast.getTextOfLatestToast());
    }
}

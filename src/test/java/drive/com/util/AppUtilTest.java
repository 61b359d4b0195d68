/*
 * Unit tests for AppUtil with no device: the date and time label round trip AddEventFragment
 * relies on, and the order AppUtil.comp gives to Drive list rows. The date test builds an exact
 * moment, formats it with each helper, and parses the labels back. The sort test mixes two header
 * rows, folders and files in scrambled order.
 */
package drive.com.util;

import com.google.api.services.drive.model.File;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The label forms AddEventFragment writes and reads back, and the Drive list order. */
public class AppUtilTest {

    @Test
    public void eventLabelsParseBackToTheirDate() {
        Calendar c = Calendar.getInstance();
        // clear zeroes seconds and milliseconds, so the parsed labels, which hold only minutes,
        // can equal the date exactly.
        c.clear();
        c.set(2025, Calendar.MARCH, 7, 13, 5);
        Date date = c.getTime();
        assertEquals("3/7/2025", AppUtil.getDateOnlyText(date));
        assertEquals(new SimpleDateFormat("K:mm a").format(date), AppUtil.getTimeText(date));
        // 13:05 gives hour "13" and minute "5": 24-hour, with no padding.
        assertEquals("13:5", AppUtil.getHourText(date) + ":" + AppUtil.getMinuteText(date));
        assertEquals(date, AppUtil.getDate(AppUtil.getDateOnlyText(date), AppUtil.getTimeText(date)));
        assertEquals(date.getTime(), AppUtil.getDateTime("3/7/2025", AppUtil.getTimeText(date)).getValue());

        // the pickers' 12-hour text: "0:30 PM" is half past noon
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 30);
        // Pattern K counts hours 0 to 11, so 12:30 formats as 0:30 with PM.
        String noon = new SimpleDateFormat("K:mm a").format(c.getTime());
        assertEquals(c.getTime(), AppUtil.getDate("3/7/2025", noon));
    }

    @Test
    public void driveRowsGoFolderHeaderFoldersFileHeaderFiles() {
        String folder = "application/vnd.google-apps.folder";
        List<File> rows = new ArrayList<>(Arrays.asList(
                new File().setName("b.pdf").setMimeType("application/pdf"),
                new File().setName("Zeta").setMimeType(folder),
                new File().setName("Files").setFileExtension("Header-Divorce-File"),
                new File().setName("alpha").setMimeType(folder),
                new File().setName("Folders").setFileExtension("Header-Divorce").setMimeType(folder),
                new File().setName("A.csv").setMimeType("text/csv")));
        Collections.sort(rows, AppUtil.comp);
        List<String> names = new ArrayList<>();
        for (File row : rows) {
            names.add(row.getName());
        }
        // "alpha" before "Zeta" shows names compare without case, since by code point Z sorts
        // before a; each header row leads its group whatever its MIME type, and the files header
        // carries none.
        assertEquals(Arrays.asList("Folders", "alpha", "Zeta", "Files", "A.csv", "b.pdf"), names);
    }
}

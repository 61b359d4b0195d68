/*
 * Gathers helpers for the task, expense and Drive screens: permission checks and requests, placing
 * a phone call, the sort order of Drive rows, hiding the keyboard, and turning dates into and out
 * of text. The date methods come in pairs that must agree: getDate parses exactly the "M/d/yyyy"
 * and "K:mm a" labels that getDateOnlyText and getTimeText produce. getHourText and getMinuteText
 * give the unpadded parts of an "H:m" tag. Each format call creates a new SimpleDateFormat, so no
 * formatter is shared between threads.
 */
package drive.com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Permissions, calls, the Drive list order and the date texts of the task and expense screens.
 * AddEventFragment writes date labels as "M/d/yyyy", time labels as "K:mm a" and time tags as "H:m".
 */
public class AppUtil {

    /**
     * Request codes for the permission dialogs. The result comes back to
     * onRequestPermissionsResult carrying the same code, which is how the caller tells calls and
     * camera apart.
     */
    public static final int CALL_PERMISSION_REQUEST = 101;
    public static final int CAMERA_PERMISSION_REQUEST = 102;

    /**
     * The MIME type Google Drive gives to folders; rank uses it to sort folders ahead of files.
     */
    static final String FOLDER_MIME = "application/vnd.google-apps.folder";

    public static boolean isPermissionAvailable(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void makeACall(Activity activity, String number) {
        // ACTION_CALL dials at once without showing the dialer. It needs CALL_PHONE granted,
        // otherwise startActivity throws a SecurityException.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        activity.startActivity(intent);
    }

    public static void requestCallPermession(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Constants.CALL_PHONE_ACTION}, CALL_PERMISSION_REQUEST);
    }

    public static void requestCameraPermession(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Constants.CAMERA_ACTION}, CAMERA_PERMISSION_REQUEST);
    }

    /**
     * Drive rows: the folders' header ("Header-Divorce"), the folders, the files' header
     * ("Header-Divorce-File"), the files; by name within each group.
     */
    public static Comparator<File> comp = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            // Ranks run only from 0 to 3, so the subtraction cannot overflow. For example, a
            // folders' header (0) against a folder (1) gives -1, so the header comes first.
            int groups = rank(a) - rank(b);
            if (groups != 0) {
                return groups;
            }
            // A missing name counts as empty text, which sorts it first within its group. Case is
            // ignored, so "bank" and "Bank" compare equal.
            String nameA = a.getName() == null ? "" : a.getName();
            String nameB = b.getName() == null ? "" : b.getName();
            return nameA.compareToIgnoreCase(nameB);
        }

        private int rank(File file) {
            // Header rows are recognised by their file-extension field, not by their name or MIME
            // type.
            if ("Header-Divorce".equals(file.getFileExtension())) {
                return 0;
            }
            if ("Header-Divorce-File".equals(file.getFileExtension())) {
                return 2;
            }
            // Anything that is not a header ranks 1 if it is a folder and 3 otherwise, so plain
            // files come last.
            return FOLDER_MIME.equals(file.getMimeType()) ? 1 : 3;
        }
    };

    public static void hideKeyboard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens if there is no input service or no view, because the window token comes
        // from the view.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getDateTextForFileName(Date date) {
        // Digits and an underscore only, with no slashes or colons, so the text can be used inside
        // a file name.
        return new SimpleDateFormat("MMddyyyy_HHmmss").format(date);
    }

    // no comma: the expense CSV is split on commas
    public static String getDateText(Date date) {
        return new SimpleDateFormat("M/d/yyyy K:mm a").format(date);
    }

    /**
     * The date of a "M/d/yyyy" label and a "K:mm a" label; null if they don't parse.
     */
    public static Date getDate(String dateLabel, String timeLabel) {
        try {
            // The two labels are joined with one space to match the pattern: "M/d/yyyy" followed
            // by "K:mm a", where K counts hours from 0 to 11. Parsing uses the device's time zone
            // and locale.
            return new SimpleDateFormat("M/d/yyyy K:mm a").parse(dateLabel + " " + timeLabel);
        } catch (ParseException e) {
            // Text that does not fit the pattern gives null instead of an exception.
            return null;
        }
    }

    public static DateTime getDateTime(String dateLabel, String timeLabel) {
        // Converts the parsed labels into the DateTime type used by the Calendar API.
        return new DateTime(getDate(dateLabel, timeLabel));
    }

    public static String getDateOnlyText(Date date) {
        return new SimpleDateFormat("M/d/yyyy").format(date);
    }

    public static String getTimeText(Date date) {
        return new SimpleDateFormat("K:mm a").format(date);
    }

    public static String getHourText(Date date) {
        // H gives the hour from 0 to 23 without padding, and m in getMinuteText gives the minute
        // without padding. For example, 9:05 in the evening gives "21" and "5", which join into
        // the "H:m" tag "21:5".
        return new SimpleDateFormat("H").format(date);
    }

    public static String getMinuteText(Date date) {
        return new SimpleDateFormat("m").format(date);
    }
}

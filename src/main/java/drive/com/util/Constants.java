package drive.com.util;

import android.Manifest;

/**
 * Permission names, the message shown without them, and the names of the expense folder and CSV.
 */
public class Constants {

    public static final String CALL_PHONE_ACTION = Manifest.permission.CALL_PHONE;
    public static final String GETACCOUNTS_ACTION = Manifest.permission.GET_ACCOUNTS;
    public static final String CAMERA_ACTION = Manifest.permission.CAMERA;
    public static final String READ_EXTERNAL_ACTION = Manifest.permission.READ_EXTERNAL_STORAGE;

    public static final String PERMESSION_ERROR_MSG = "Permission denied. Please allow it in the app settings.";

    // the Drive folder of My Expenses, and its CSV (kept locally under external storage + LOCALCSVFOLDER)
    public static final String MYEXPENSE = "MyExpense";
    public static final String CSVFILENAME = "MyExpense.csv";
    public static final String LOCALCSVFOLDER = "/photofolder/";
}

/*
 * Hosts a three-page ViewPager in which each tab keeps its own stack of child screens, and runs
 * the Google Drive and Calendar requests those screens ask for. onCreate builds the pager, the tab
 * buttons and an OAuth credential whose account name is restored from shared preferences, and on a
 * fresh start it asks for missing permissions. Screens push themselves with addFragment, and
 * onBackPressed pops them, reloading whichever screen is left on top. Drive and Calendar methods
 * wrap their request in a GoogleCall queued on one worker thread, so requests run one at a time in
 * submission order. Results come back on the main thread through the public handler fields, and
 * submit refuses work while no account is selected.
 */
package drive.com;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.CalendarScopes;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;

import drive.com.contactus.ContactUsFragment;
import drive.com.home.HomeFragment;
import drive.com.infrastructure.ICalendarDataHandler;
import drive.com.infrastructure.ICaptureImage;
import drive.com.infrastructure.IChooseAccountHandler;
import drive.com.infrastructure.IFileDownloadHandler;
import drive.com.infrastructure.IGoogleDriveDataHandler;
import drive.com.model.BaseFragment;
import drive.com.model.CalendarOperation;
import drive.com.model.DriveOperationType;
import drive.com.model.EventData;
import drive.com.model.FileData;
import drive.com.mydata.MyDataFragment;
import drive.com.sampledrive.R;
import drive.com.util.AppUtil;
import drive.com.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's start: the Home, My Data and Contact Us tabs, the screens stacked inside each tab, and
 * the Google sign-in, Drive and Calendar calls the fragments make. Google calls run on a worker
 * thread; their results reach the handler fields on the main thread.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Google's root URL for the Drive and Calendar clients; a setting can point it elsewhere.
     */
    static final String GOOGLE_URL = System.getProperty("drive.google.url", Drive.DEFAULT_ROOT_URL);

    /**
     * Request code for the account chooser opened by signIn; onActivityResult matches it to store
     * the picked name.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    /**
     * Request code passed with the permission request made in requestMissingPermissions.
     */
    static final int REQUEST_PERMISSIONS = 1001;
    /**
     * Preferences key under which the chosen account name survives restarts; signOut removes it.
     */
    static final String PREF_ACCOUNT_NAME = "PREF_ACCOUNT_NAME";
    /**
     * Drive's MIME type for folders, used to query folders, create them and mark the folder header
     * row.
     */
    static final String FOLDER_MIME = "application/vnd.google-apps.folder";

    /**
     * Static reference set to the most recently created HomeActivity in onCreate.
     */
    public static Context mContext;

    /**
     * Gets the account chooser's success; when null, the account is still saved but nobody is
     * told.
     */
    public IChooseAccountHandler mIChooseAccountHandler;
    /**
     * Gets Drive listings, create, upload and delete results, and files picked under request code
     * 22. The field is read at delivery time, so the answer goes to whichever handler is set when
     * it arrives.
     */
    public IGoogleDriveDataHandler mGoogleDriveDataHandler;
    /**
     * Gets downloaded content, or null straight away when downloadFile has no file id.
     */
    public IFileDownloadHandler mFileDownloadHandler;
    /**
     * Gets camera and gallery results; for the camera both arguments are null.
     */
    public ICaptureImage mICaptureImage;
    /**
     * Gets Calendar results together with the operation that produced them.
     */
    public ICalendarDataHandler mCalendarDataHandler;

    /**
     * Drive id of the expense folder found by populateDriveFolderIDs; null when none was found or
     * after signOut.
     */
    public String MYEXPENSEFOLDERID;
    /**
     * The file in the expense folder named Constants.CSVFILENAME, set by getFilesInExpenseFolder;
     * being static, it is shared across activity instances.
     */
    public static File MYEXPENSECSVFILEID;
    /**
     * Last listing of the expense folder, replaced as a whole by each getFilesInExpenseFolder
     * result.
     */
    public List<File> mExpenseFiles = new ArrayList<>();

    /**
     * Initial date and time the pickers open at, read when onCreateDialog builds them; mMonth is
     * passed to DatePickerDialog, which counts months from 0.
     */
    public int mDay, mMonth, mYear, mHour, mMinute;
    /**
     * Forwarding targets for the picker dialogs; while null, a pick does nothing.
     */
    public TimePickerDialog.OnTimeSetListener timePickerListener;
    public DatePickerDialog.OnDateSetListener datePickerListener;
    /**
     * The picker dialogs last built by onCreateDialog.
     */
    public DatePickerDialog mDatePicker;
    public TimePickerDialog mTimePicker;

    /**
     * One OAuth2 credential behind both service clients, so changing its selected account affects
     * later Drive and Calendar requests alike.
     */
    GoogleAccountCredential mCredential;
    SharedPreferences mSharedPreferences;
    /**
     * Built lazily by drive() and calendar() inside work(), then reused.
     */
    Drive mDriveService;
    Calendar mCalendarService;
    /**
     * A single thread, so Google requests run strictly one after another in submission order;
     * onDestroy shuts it down.
     */
    final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    /**
     * Posts results back to the UI thread, the only thread allowed to touch fragments and toasts.
     */
    final Handler mMainHandler = new Handler(Looper.getMainLooper());

    ViewPager mViewPager;
    TextView[] mTabs;
    /**
     * Root fragment of each page, recorded when the adapter's getItem creates it; onBackPressed
     * reloads it when that tab's stack empties.
     */
    final BaseFragment[] mTabRoots = new BaseFragment[3];

    /**
     * Per tab, the screens addFragment stacked, each with the fragment manager holding it.
     */
    final List<List<Screen>> mTabStacks = new ArrayList<>();

    /**
     * One stacked screen together with the fragment manager that added it, so onBackPressed can
     * remove it through that same manager.
     */
    static class Screen {
        FragmentManager manager;
        Fragment fragment;

        Screen(FragmentManager manager, Fragment fragment) {
            this.manager = manager;
            this.fragment = fragment;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mContext = this;
        // One empty stack per page, indexed like pager positions 0 to 2; these must exist before
        // addFragment or onBackPressed runs.
        for (int i = 0; i < 3; i++) {
            mTabStacks.add(new ArrayList<Screen>());
        }

        mSharedPreferences = getSharedPreferences("DivorceSharedPref", Context.MODE_PRIVATE);
        // Both scopes are requested together, so a single account choice covers Drive and
        // Calendar.
        mCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(),
                Arrays.asList(DriveScopes.DRIVE, CalendarScopes.CALENDAR));
        // A stored name signs the user back in without the chooser; with none stored, isSignedIn
        // stays false.
        mCredential.setSelectedAccountName(mSharedPreferences.getString(PREF_ACCOUNT_NAME, null));

        mViewPager = (ViewPager) findViewById(R.id.homePager);
        // A limit of 2 keeps all three pages alive off-screen, so a tab's stacked screens survive
        // switching tabs.
        mViewPager.setOffscreenPageLimit(2);
        // getItem runs only when the pager has no fragment for a position. Position 0 gives Home,
        // 1 gives My Data, and 2 or any higher position gives Contact Us.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    mTabRoots[0] = HomeFragment.newInstance(getResources().getStringArray(R.array.homeArr), true);
                } else if (position == 1) {
                    mTabRoots[1] = MyDataFragment.newInstance(getResources().getStringArray(R.array.myDataArr), false);
                } else {
                    mTabRoots[2] = ContactUsFragment.newInstance(getResources().getStringArray(R.array.contactusArr));
                }
                return mTabRoots[position];
            }

            @Override
            public int getCount() {
                return 3;
            }
        });

        mTabs = new TextView[]{(TextView) findViewById(R.id.tabHome), (TextView) findViewById(R.id.tabMyData),
                (TextView) findViewById(R.id.tabContactUs)};
        for (int i = 0; i < mTabs.length; i++) {
            // Each listener captures its own final copy of the index, so every tab button jumps to
            // its own page.
            final int tab = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(tab);
                }
            });
        }
        // Colours follow the shown page, whether it changed through a tab tap or a swipe.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The listener isn't called for the page already showing, so the first tab is coloured by
        // hand.
        selectTab(0);

        // Only on a fresh start, so recreating the activity, for example on rotation, doesn't ask
        // again.
        if (savedInstanceState == null) {
            requestMissingPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops accepting new requests; a request already running still finishes, and its result
        // is dropped by the isDestroyed check in GoogleCall.
        mWorker.shutdown();
    }

    void selectTab(int position) {
        for (int i = 0; i < mTabs.length; i++) {
            // Highlights the chosen tab in orange and resets every other tab to the primary
            // colour.
            mTabs[i].setBackgroundColor(ContextCompat.getColor(this, i == position ? R.color.colorOrange : R.color.colorPrimary));
        }
    }

    /**
     * Asks for what the rows need: accounts (Drive, Calendar), camera and storage (receipts), phone.
     */
    void requestMissingPermissions() {
        // Collects only permissions not yet granted; when all are granted, no dialog appears.
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Constants.GETACCOUNTS_ACTION, Constants.CAMERA_ACTION,
                Constants.READ_EXTERNAL_ACTION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Constants.CALL_PHONE_ACTION}) {
            if (!AppUtil.isPermissionAvailable(this, permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    /**
     * Stacks a screen in the container of the fragment whose child fragment manager is given.
     */
    public void addFragment(FragmentManager manager, Fragment fragment, int container, int tab) {
        // commit only schedules the transaction, so the fragment attaches later, while the stack
        // records it at once.
        manager.beginTransaction().add(container, fragment).commit();
        // tab indexes mTabStacks and must match the page the screen sits in, because onBackPressed
        // pops the stack of the page currently shown.
        mTabStacks.get(tab).add(new Screen(manager, fragment));
    }

    /**
     * Closes the top screen of the tab shown and reloads the one below; at the tab's root, leaves.
     */
    @Override
    public void onBackPressed() {
        // Only the shown page's stack is consulted; the other tabs keep their screens.
        int tab = mViewPager.getCurrentItem();
        List<Screen> stack = mTabStacks.get(tab);
        if (stack.isEmpty()) {
            // Nothing is stacked on this tab, so the default back handling applies.
            super.onBackPressed();
            return;
        }
        Screen top = stack.remove(stack.size() - 1);
        top.manager.beginTransaction().remove(top.fragment).commit();
        // Once the stack is empty, the page root is next. For example, with screens A then B
        // stacked, back removes B and reloads A, and back again removes A and reloads the root.
        Fragment below = stack.isEmpty() ? mTabRoots[tab] : stack.get(stack.size() - 1).fragment;
        // A null root, which getItem never recorded, or a fragment that isn't a BaseFragment is
        // simply not reloaded.
        if (below instanceof BaseFragment) {
            ((BaseFragment) below).reloadData();
        }
    }

    public void hideTitleBar() {
        getSupportActionBar().hide();
    }

    public void showTitleBar() {
        getSupportActionBar().show();
    }

    // ---- Google sign-in ----

    public boolean isSignedIn() {
        // Counts as signed in as soon as a name is selected; no token is checked here, so a failed
        // token only shows up later as a request's error toast.
        return mCredential.getSelectedAccountName() != null;
    }

    public void signIn() {
        // The chosen account comes back in onActivityResult under REQUEST_ACCOUNT_PICKER.
        startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
    }

    public void signOut() {
        // Forgets the account along with the expense folder, CSV and listing cached for it, so the
        // next account starts with none of them.
        mCredential.setSelectedAccountName(null);
        mSharedPreferences.edit().remove(PREF_ACCOUNT_NAME).apply();
        MYEXPENSEFOLDERID = null;
        MYEXPENSECSVFILEID = null;
        mExpenseFiles = new ArrayList<>();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, picker or camera leaves every field as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                // A missing intent or account name leaves the previous account in place and
                // notifies nobody.
                String accountName = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (accountName != null) {
                    // Saved and selected before the handler runs, so the handler already sees
                    // isSignedIn as true.
                    mSharedPreferences.edit().putString(PREF_ACCOUNT_NAME, accountName).apply();
                    mCredential.setSelectedAccountName(accountName);
                    if (mIChooseAccountHandler != null) {
                        mIChooseAccountHandler.onAccountChooseSuccess();
                    }
                }
                break;
            case 22:
                // a file picked for upload
                if (data != null && data.getData() != null && mGoogleDriveDataHandler != null) {
                    // Copied into the cache so the upload can read a plain file path; if the copy
                    // fails, only a toast is shown and the handler isn't called.
                    FileData file = copyToCache(data.getData());
                    if (file != null) {
                        mGoogleDriveDataHandler.onFilePickSuccess(file);
                    }
                }
                break;
            case 23:
                // the camera wrote the photo where AddExpense asked; it knows the path
                if (mICaptureImage != null) {
                    // The path argument is null, so the receiver relies on its own record of where
                    // the photo was written.
                    mICaptureImage.onImageCapture(null, null);
                }
                break;
            case 2:
                // a photo from the gallery
                if (data != null && data.getData() != null && mICaptureImage != null) {
                    // The gallery content is copied like a picked file, and only its cached path
                    // is passed on.
                    FileData file = copyToCache(data.getData());
                    if (file != null) {
                        mICaptureImage.onImageCapture(null, file.mFilePath);
                    }
                }
                break;
        }
    }

    /**
     * Copies picked content into the cache folder under its own name; null (and a message) on failure.
     */
    FileData copyToCache(Uri uri) {
        // Prefers the provider's display name; falls back to the URI's last path segment when the
        // provider gives no row or a null name.
        String name = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // A cached file that already has this name is overwritten.
        java.io.File file = new java.io.File(getCacheDir(), name);
        // try-with-resources closes both streams even when copying fails part way.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies 8 KiB at a time until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | NullPointerException e) {
            showMessage(getString(R.string.google_error) + e.getMessage());
            return null;
        }
        FileData fileData = new FileData();
        fileData.mFileName = name;
        fileData.mFilePath = file.getPath();
        // mMimeType2 gets the same type as mMimeType.
        fileData.mMimeType = getMimeType(file.getPath(), uri);
        fileData.mMimeType2 = fileData.mMimeType;
        return fileData;
    }

    /**
     * The content's type when a uri is given and known, else the type of the path's extension.
     */
    public String getMimeType(String path, Uri uri) {
        // Asks the provider first, then the extension. For example, no uri and the path a.png give
        // image/png, while an unknown extension gives application/octet-stream.
        String type = uri == null ? null : getContentResolver().getType(uri);
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(path);
        }
        return type == null ? "application/octet-stream" : type;
    }

    void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // ---- Drive and Calendar ----

    /**
     * One Google request: work() runs on the worker thread, deliver() gets its answer on the main
     * thread while this activity lives; a failure shows its message instead.
     */
    abstract class GoogleCall<T> implements Runnable {
        /**
         * Runs on the worker thread; it may block on the network.
         */
        abstract T work() throws IOException;

        abstract void deliver(T result);

        @Override
        public final void run() {
            try {
                // Any exception from work, not only IOException, ends in a toast instead of a
                // delivery.
                final T result = work();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // once this activity is destroyed its screens are gone: no answer reaches them
                        if (!isDestroyed()) {
                            deliver(result);
                        }
                    }
                });
            } catch (Exception e) {
                // a sign-in failure comes wrapped, its message in the cause
                final Throwable reason = e.getMessage() == null && e.getCause() != null ? e.getCause() : e;
                // Posted to the main thread, where the Toast can be shown.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(getString(R.string.google_error) + reason.getMessage());
                    }
                });
            }
        }
    }

    /**
     * A Drive request whose files go to mGoogleDriveDataHandler with its operation type.
     */
    abstract class DriveCall extends GoogleCall<List<File>> {
        /**
         * Passed back with the files so one handler can tell which request answered.
         */
        final DriveOperationType mType;

        DriveCall(DriveOperationType type) {
            mType = type;
        }

        @Override
        void deliver(List<File> files) {
            // With no handler set at delivery time, the files are dropped.
            if (mGoogleDriveDataHandler != null) {
                mGoogleDriveDataHandler.onDriveProcessSuccess(files, mType);
            }
        }
    }

    /**
     * Sign-in is checked on the calling thread; when signed out, the call is never queued and no
     * handler is notified, only a toast is shown.
     */
    void submit(Runnable call) {
        if (!isSignedIn()) {
            showMessage(getString(R.string.signin_first));
            return;
        }
        mWorker.execute(call);
    }

    /**
     * Called from work() on the single worker thread; the client is built once and reused.
     */
    Drive drive() {
        if (mDriveService == null) {
            mDriveService = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), mCredential)
                    .setRootUrl(GOOGLE_URL).setApplicationName(getString(R.string.app_name)).build();
        }
        return mDriveService;
    }

    Calendar calendar() {
        if (mCalendarService == null) {
            mCalendarService = new Calendar.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), mCredential)
                    .setRootUrl(GOOGLE_URL).setApplicationName(getString(R.string.app_name)).build();
        }
        return mCalendarService;
    }

    /**
     * Wraps text as a single-quoted query literal. Backslashes are escaped before quotes so the
     * backslashes added before quotes aren't doubled; for example, a'b becomes 'a\'b' and a\b
     * becomes 'a\\b'.
     */
    static String quoted(String text) {
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    /**
     * Appends a filter that excludes trashed files and asks only for id, name, mimeType and
     * parents, so other File fields stay null. The result is copied into a mutable list because
     * withHeaders adds to it, and a null list becomes empty.
     */
    List<File> query(String q) throws IOException {
        List<File> files = drive().files().list().setQ(q + " and trashed = false")
                .setFields("files(id, name, mimeType, parents)").execute().getFiles();
        return files == null ? new ArrayList<File>() : new ArrayList<>(files);
    }

    /**
     * A folder's files with a header row before its folders and one before its other files.
     */
    List<File> withHeaders(List<File> files) {
        // One scan finds which kinds are present, so a missing kind gets no header. For example,
        // two folders and one PDF come back as those three files followed by the folders header
        // and then the files header.
        boolean folders = false, others = false;
        for (File file : files) {
            if (FOLDER_MIME.equals(file.getMimeType())) {
                folders = true;
            } else {
                others = true;
            }
        }
        if (folders) {
            // Header rows are made-up Files with no id; their extension marks them, and the folder
            // header also carries the folder type.
            files.add(new File().setName(getString(R.string.folders_header)).setFileExtension("Header-Divorce").setMimeType(FOLDER_MIME));
        }
        if (others) {
            files.add(new File().setName(getString(R.string.files_header)).setFileExtension("Header-Divorce-File"));
        }
        return files;
    }

    /**
     * Lists the Drive root (when pListRoot) for DATE_FROM_ROOT_FOLDER.
     */
    public void InitRestApi(boolean pListRoot) {
        // When pListRoot is false, nothing is requested and no handler is called.
        if (pListRoot) {
            submit(new DriveCall(DriveOperationType.DATE_FROM_ROOT_FOLDER) {
                @Override
                List<File> work() throws IOException {
                    // 'root' is Drive's alias for the user's My Drive root folder.
                    return withHeaders(query("'root' in parents"));
                }
            });
        }
    }

    public void getFilesInFolder(final FileData folder, DriveOperationType type) {
        submit(new DriveCall(type) {
            @Override
            List<File> work() throws IOException {
                // quoted() escapes the folder id inside the query literal.
                return withHeaders(query(quoted(folder.mFileId) + " in parents"));
            }
        });
    }

    /**
     * Lists the expense folder into mExpenseFiles and finds its CSV (MYEXPENSECSVFILEID, or null).
     */
    public void getFilesInExpenseFolder(final FileData folder, DriveOperationType type) {
        submit(new DriveCall(type) {
            @Override
            List<File> work() throws IOException {
                // A folder without an id answers with an empty list without calling Drive, which
                // also clears the CSV in deliver.
                return folder.mFileId == null ? new ArrayList<File>() : query(quoted(folder.mFileId) + " in parents");
            }

            @Override
            void deliver(List<File> files) {
                // State is updated before super.deliver, so the handler already sees the new list
                // and CSV. If several files have the CSV name, the last one listed wins.
                mExpenseFiles = files;
                MYEXPENSECSVFILEID = null;
                for (File file : files) {
                    if (Constants.CSVFILENAME.equals(file.getName())) {
                        MYEXPENSECSVFILEID = file;
                    }
                }
                super.deliver(files);
            }
        });
    }

    /**
     * Finds the expense folder in the root (MYEXPENSEFOLDERID, or null); answers SEARCH_FILE.
     */
    public void populateDriveFolderIDs() {
        submit(new DriveCall(DriveOperationType.SEARCH_FILE) {
            @Override
            List<File> work() throws IOException {
                // Matches only a non-trashed folder directly in the root; with several matches,
                // deliver takes the first one listed.
                return query("name = " + quoted(Constants.MYEXPENSE) + " and mimeType = '" + FOLDER_MIME + "' and 'root' in parents");
            }

            @Override
            void deliver(List<File> files) {
                MYEXPENSEFOLDERID = files.isEmpty() ? null : files.get(0).getId();
                super.deliver(files);
            }
        });
    }

    /**
     * The root's files named fileData.mFileName.
     */
    public void searchFile(final FileData fileData, DriveOperationType type) {
        submit(new DriveCall(type) {
            @Override
            List<File> work() throws IOException {
                // Any type matches, folders included, by exact name and only directly in the root.
                return query("name = " + quoted(fileData.mFileName) + " and 'root' in parents");
            }
        });
    }

    /**
     * Makes a folder named fileData.mFileName in mParentId (the root when null).
     */
    public void createFile(final FileData fileData, DriveOperationType type) {
        submit(new DriveCall(type) {
            @Override
            List<File> work() throws IOException {
                // Without a parent, Drive creates the folder in the root; the created folder is
                // returned as a one-item list.
                File folder = new File().setName(fileData.mFileName).setMimeType(FOLDER_MIME);
                if (fileData.mParentId != null) {
                    folder.setParents(Collections.singletonList(fileData.mParentId));
                }
                return new ArrayList<>(Collections.singletonList(drive().files().create(folder).execute()));
            }
        });
    }

    /**
     * Uploads the local file mFilePath: new content for mFileId when set, else a new file named
     * mFileName in mParentId (the root when null).
     */
    public void uploadFile(final FileData fileData, DriveOperationType type) {
        submit(new DriveCall(type) {
            @Override
            List<File> work() throws IOException {
                // Sends the content with mMimeType, which copyToCache fills for picked files.
                FileContent content = new FileContent(fileData.mMimeType, new java.io.File(fileData.mFilePath));
                File file;
                if (fileData.mFileId != null) {
                    // Empty metadata leaves the name and parents unchanged; only the content is
                    // replaced.
                    file = drive().files().update(fileData.mFileId, new File(), content).execute();
                } else {
                    File metadata = new File().setName(fileData.mFileName).setMimeType(fileData.mMimeType);
                    if (fileData.mParentId != null) {
                        metadata.setParents(Collections.singletonList(fileData.mParentId));
                    }
                    file = drive().files().create(metadata, content).execute();
                }
                return new ArrayList<>(Collections.singletonList(file));
            }
        });
    }

    public void deleteFile(final FileData fileData, DriveOperationType type) {
        submit(new DriveCall(type) {
            @Override
            List<File> work() throws IOException {
                // Deletes permanently rather than trashing, and answers with an empty list.
                drive().files().delete(fileData.mFileId).execute();
                return new ArrayList<>();
            }
        });
    }

    /**
     * Downloads a file's content to mFileDownloadHandler; no file (or a header row) gives null.
     */
    public void downloadFile(final File file, DriveOperationType type) {
        // Answered at once on the calling thread, without the sign-in check; header rows from
        // withHeaders have no id, so they end here.
        if (file == null || file.getId() == null) {
            if (mFileDownloadHandler != null) {
                mFileDownloadHandler.onDataDownload(null);
            }
            return;
        }
        submit(new GoogleCall<ByteArrayOutputStream>() {
            @Override
            ByteArrayOutputStream work() throws IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole content is buffered in memory before it is delivered.
                drive().files().get(file.getId()).executeMediaAndDownloadTo(out);
                return out;
            }

            @Override
            void deliver(ByteArrayOutputStream out) {
                if (mFileDownloadHandler != null) {
                    mFileDownloadHandler.onDataDownload(out);
                }
            }
        });
    }

    /**
     * Lists, inserts (eventData) or deletes (event) in the primary calendar; the events go
     * to mCalendarDataHandler with the operation.
     */
    public void performCalendarOperation(final EventData eventData, final CalendarOperation operation, final Event event) {
        submit(new GoogleCall<List<Event>>() {
            @Override
            List<Event> work() throws IOException {
                // INSERT needs eventData and returns the created event; DELETE needs event and
                // returns an empty list; LIST returns every item received.
                List<Event> events = new ArrayList<>();
                switch (operation) {
                    case INSERT_EVENT:
                        events.add(calendar().events().insert("primary", toEvent(eventData)).execute());
                        break;
                    case DELETE_EVENT:
                        calendar().events().delete("primary", event.getId()).execute();
                        break;
                    case LIST_EVENTS:
                        // singleEvents expands recurring events into separate instances, which the
                        // Calendar API requires before it can order by startTime.
                        List<Event> items = calendar().events().list("primary").setSingleEvents(true)
                                .setOrderBy("startTime").execute().getItems();
                        if (items != null) {
                            events.addAll(items);
                        }
                        break;
                }
                return events;
            }

            @Override
            void deliver(List<Event> events) {
                if (mCalendarDataHandler != null) {
                    mCalendarDataHandler.onCalendarProcessSuccess(events, operation);
                }
            }
        });
    }

    /**
     * Start and end both use mTimeZone.
     */
    static Event toEvent(EventData eventData) {
        return new Event().setSummary(eventData.mEventTitle).setDescription(eventData.mEventDescription)
                .setStart(new EventDateTime().setDateTime(eventData.mEventStartDate).setTimeZone(eventData.mTimeZone))
                .setEnd(new EventDateTime().setDateTime(eventData.mEventEndDate).setTimeZone(eventData.mTimeZone));
    }

    // ---- the date (1111) and time (2222) pickers of AddEventFragment ----

    @Override
    protected Dialog onCreateDialog(int id) {
        // A dialog built here is kept by the activity's managed-dialog cache, so later showings of
        // this id reuse it and don't reread mYear, mMonth and mDay.
        if (id == 1111) {
            // Forwards to whatever datePickerListener holds at the moment of the pick, so a screen
            // can swap the listener without rebuilding the dialog.
            mDatePicker = new DatePickerDialog(this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    if (datePickerListener != null) {
                        datePickerListener.onDateSet(view, year, month, day);
                    }
                }
            }, mYear, mMonth, mDay);
            return mDatePicker;
        }
        if (id == 2222) {
            mTimePicker = new TimePickerDialog(this, R.style.DialogTheme, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    if (timePickerListener != null) {
                        timePickerListener.onTimeSet(view, hour, minute);
                    }
                }
            }, mHour, mMinute, false);
            return mTimePicker;
        }
        return super.onCreateDialog(id);
    }
}

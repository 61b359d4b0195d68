/*
 * Hosts the app inside a Robolectric test so a person can drive it from the terminal. run launches
 * the launcher activity and then loops. Each prompt first calls settle, which runs the main
 * looper, opens newly started activities and pops finished ones on the stack of activity
 * controllers, and then prints the texts of the top activity and any showing dialog. Each command
 * finds its target view by its text or id in that same visible tree. Intents aimed at other apps
 * are printed, and one started for a result is kept in pending until `answer` delivers its result.
 */
package drive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in Robolectric, its host here (scripts/start.sh runs it with JUnitCore, not surefire):
 * launches the manifest's launcher activity and lets a person use it from the terminal.
 * Commands: tap TEXT (also a spinner's choice) | type ID TEXT (also datePicker M/d/yyyy, timePicker H:mm) | answer VALUE | back | quit. After each, the screen's texts are printed;
 * what the app asks of other apps is printed too, the permissions it asks for are allowed, and what it waits on
 * (the account chooser, a file or photo picker, the camera) takes `answer` with an account name or a file's path.
 * The device has one Google account, ACCOUNT.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class AppStart {

    /** The Google account on the device. */
    static final String ACCOUNT = "client@example.com";

    /**
     * The top of the stack is the activity on screen. open pushes onto it, settle pops activities
     * that are finishing, and an empty stack ends the session.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Compared by reference so that each new toast is printed only once.
     */
    private CharSequence lastToast;
    /** What the app asked another app for and waits on (an account, a file, a photo). */
    private Intent pending;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the Google account in Robolectric's AccountManager, so the app finds exactly
        // one account.
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        // The same intent a home screen would use to start the app.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = prompt(in); line != null && !line.trim().equals("quit"); line = prompt(in)) {
            // The line is split into at most three words, so the text of "type ID TEXT" keeps its
            // spaces. For example, "type title Car loan" gives "type", "title" and "Car loan".
            String[] words = line.trim().split(" ", 3);
            try {
                if (words[0].equals("tap") && words.length > 1) {
                    // Cutting off "tap " keeps the whole label, spaces included. For example, "tap
                    // Add new" looks for "Add new".
                    tap(line.trim().substring(4));
                } else if (words[0].equals("type") && words.length > 2) {
                    type(words[1], words[2]);
                } else if (words[0].equals("answer") && words.length > 1 && pending != null) {
                    // Cutting off "answer " keeps the whole value, such as a path that contains
                    // spaces.
                    answer(line.trim().substring(7));
                } else if (words[0].equals("back")) {
                    top().onBackPressed();
                } else if (!words[0].isEmpty()) {
                    System.out.println("commands: tap TEXT | type ID TEXT (also datePicker M/d/yyyy, timePicker H:mm) | answer VALUE | back | quit");
                }
            } catch (RuntimeException e) {
                // A failing command prints its exception and the session goes on.
                System.out.println("! " + e);
            }
        }
    }

    private String prompt(BufferedReader in) throws Exception {
        settle();
        // Once the last activity has closed, null ends the command loop.
        if (stack.isEmpty()) {
            return null;
        }
        System.out.println("== " + top().getClass().getSimpleName() + " ==");
        for (View root : roots()) {
            print(root, "");
        }
        System.out.print("> ");
        System.out.flush();
        return in.readLine();
    }

    /** Lets background calls finish, follows started and finished activities, reports toasts. */
    private void settle() throws Exception {
        // 40 rounds, each advancing the main looper 50 ms and sleeping 50 ms of real time, give
        // the app's background threads about two seconds to post their results. Each round can
        // open one newly started activity and pop any activities that are finishing.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            if (!stack.isEmpty()) {
                // Called before looking for a started activity, so that scrolls waiting in the
                // views are carried out in every round.
                scroll(top().getWindow().getDecorView());
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                open(next);
            }
            while (!stack.isEmpty() && top().isFinishing()) {
                // A finishing activity goes through pause, stop and destroy. The one it uncovers
                // is restarted and resumed, just as Android does when the user goes back.
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                }
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        // A new toast is recognised by a different text object, so a repeat of the same toast is
        // not printed again.
        if (toast != null && ShadowToast.getTextOfLatestToast() != lastToast) {
            lastToast = ShadowToast.getTextOfLatestToast();
            System.out.println("(toast) " + lastToast);
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** Runs the scrolling that drawing would run (Robolectric draws nothing), e.g. a pager moving to a tab. */
    private static void scroll(View view) {
        // computeScroll moves a scroller, such as a pager's, forward one step; children are
        // handled recursively.
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void open(Intent intent) throws Exception {
        // A permission request from the app arrives as an intent carrying this extra. The
        // permissions are granted and no activity is pushed.
        String[] permissions = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (permissions != null) {
            // the person allows what the app asks for
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            System.out.println("(allowed) " + String.join(", ", permissions));
            return;
        }
        // An intent without a component is aimed at another app, which does not exist here, so it
        // is only printed. If it was started for a result with a non-negative request code, it
        // becomes pending until `answer` is given.
        if (intent.getComponent() == null) {
            System.out.println("(intent) " + intent.getAction() + " " + intent.getDataString());
            ShadowActivity.IntentForResult forResult = shadowOf(top()).getNextStartedActivityForResult();
            if (forResult != null && forResult.requestCode >= 0) {
                pending = intent;
                System.out.println("(waits for an answer: the account's name, or the path of a file)");
            }
            return;
        }
        // Only the app's own activities get this far; the class named by the component is built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            // The old top is paused before the new activity is set up and stopped afterwards,
            // unless it is already finishing, which matches the order Android uses.
            below.pause();
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
    }

    /** Answers what the app waits on as the other app would: the camera writes the photo, the rest hand back. */
    private void answer(String value) throws Exception {
        // A camera intent names an output URI; the given file is copied there so the app finds its
        // photo.
        Uri output = pending.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            Files.copy(Paths.get(value), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
        }
        // One result serves every kind of request: a picker reads the data URI, and the account
        // chooser reads the account name, both made from the same value.
        Intent result = new Intent().setData(Uri.fromFile(new File(value)))
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, value);
        // The result is delivered under the pending intent's request code; clearing pending means
        // a later `answer` is ignored.
        shadowOf(top()).receiveResult(pending, Activity.RESULT_OK, result);
        pending = null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(top().getWindow().getDecorView());
        // A dialog that is showing is searched and printed after the activity's window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    private void print(View view, String indent) {
        if (!shown(view)) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Views with an id are prefixed with "#" and their resource name, which is the ID that
            // `type` expects.
            String id = view.getId() > 0 ? "#" + view.getResources().getResourceEntryName(view.getId()) + " " : "";
            // An empty field shows its hint in parentheses, so a person can still see what belongs
            // there.
            String hint = view instanceof EditText && text.getText().length() == 0 && text.getHint() != null
                    ? "(" + text.getHint() + ")" : "";
            // Empty text views are skipped, but empty EditTexts are printed so they can still be
            // found and filled in.
            if (text.getText().length() > 0 || view instanceof EditText) {
                System.out.println(indent + id + text.getText() + hint);
            }
        }
        if (view instanceof DatePicker) {
            DatePicker date = (DatePicker) view;
            // DatePicker months run from 0 to 11, hence the +1 in the printed M/d/yyyy.
            System.out.println(indent + "#datePicker " + (date.getMonth() + 1) + "/" + date.getDayOfMonth() + "/" + date.getYear());
            // Returns so the picker's inner views are not printed on top of its one summary line.
            return;
        } else if (view instanceof TimePicker) {
            TimePicker time = (TimePicker) view;
            // Minutes are padded to two digits, and hours run from 0 to 23, so the line reads like
            // H:mm.
            System.out.println(indent + "#timePicker " + time.getHour() + ":" + String.format("%02d", time.getMinute()));
            return;
        } else if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            List<String> choices = new ArrayList<>();
            // The spinner's choices are listed in adapter order so a person knows which texts
            // `tap` accepts.
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                choices.add(String.valueOf(spinner.getAdapter().getItem(i)));
            }
            System.out.println(indent + "#" + view.getResources().getResourceEntryName(view.getId()) + " "
                    + spinner.getSelectedItem() + " (choices: " + String.join(" | ", choices) + ")");
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Each row is built by the adapter and prefixed with its index, such as "0. ",
                // including rows that do not fit on screen.
                print(row(list, i), indent + i + ". ");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Printing starts at the child returned by top, so the screens covered by it are left
            // out.
            for (int i = top(group); i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    /** Visible and on the screen (not a pager's other page); a list row made for printing is not attached. */
    private static boolean shown(View view) {
        // A row built by row() is not attached to a window, so being visible is enough. An
        // attached view must also have a visible rectangle, which leaves out a pager's pages that
        // are off screen.
        return view.getVisibility() == View.VISIBLE
                && (!view.isAttachedToWindow() || view.getGlobalVisibleRect(new Rect()));
    }

    /** In a frame, the last child that covers it all (a screen stacked over the others) hides those below. */
    private static int top(ViewGroup group) {
        // This only applies to a FrameLayout. Child 0 is never tested and is the fallback, and an
        // empty ViewGroup does not count as covering the frame.
        for (int i = group.getChildCount() - 1; group instanceof FrameLayout && i > 0; i--) {
            View child = group.getChildAt(i);
            if (shown(child) && child.getWidth() == group.getWidth() && child.getHeight() == group.getHeight()
                    && (!(child instanceof ViewGroup) || ((ViewGroup) child).getChildCount() > 0)) {
                return i;
            }
        }
        return 0;
    }

    /** A list's row at that position, also where the list has no room to show it. */
    private static View row(AdapterView<?> list, int position) {
        // No convertView is passed, so the adapter inflates a fresh row that is never attached to
        // the list.
        return list.getAdapter().getView(position, null, list);
    }

    private void tap(String label) {
        for (View root : roots()) {
            // The activity's window is searched before any dialog, and the first match wins.
            if (tap(root, label)) {
                return;
            }
        }
        System.out.println("! nothing shows " + label);
    }

    private boolean tap(View view, String label) {
        if (!shown(view)) {
            return false;
        }
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                // Choices match ignoring case, and selecting one fires the spinner's listener just
                // as a user's choice would.
                if (String.valueOf(spinner.getAdapter().getItem(i)).equalsIgnoreCase(label)) {
                    spinner.setSelection(i);
                    return true;
                }
            }
            return false;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = row(list, i);
                View found = find(row, label);
                if (found != null) {
                    // A clickable view inside the row wins; otherwise the list's own item click is
                    // triggered for that position.
                    if (!click(found, row)) {
                        list.performItemClick(row, i, list.getItemIdAtPosition(i));
                    }
                    return true;
                }
            }
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(label)) {
            if (!click(view, null)) {
                // Called directly when no clickable parent exists, so the view's own listener, if
                // any, still runs.
                view.performClick();
            }
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched from last to first, because the last child is drawn on top.
            // The search stops at top(group), so covered views cannot be tapped.
            for (int i = group.getChildCount() - 1; i >= top(group); i--) {
                if (tap(group.getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks the view or its nearest clickable parent below the row; false if there is none. */
    private static boolean click(View view, View row) {
        // Walks up from the view through its parents and stops at the row or at a parent that is
        // not a View.
        for (View at = view; at != null && at != row; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.isClickable()) {
                at.performClick();
                return true;
            }
        }
        return false;
    }

    private static View find(View view, String label) {
        // Checks visibility only, because the rows searched here are never attached to a window.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(label)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Fills in a field; a date or time picker (ids datePicker, timePicker) takes M/d/yyyy or H:mm. */
    private void type(String idName, String text) {
        for (View root : roots()) {
            // The id is looked up in the app's package first and then among the framework ids, so
            // ids from either source can be typed.
            for (String pack : new String[]{RuntimeEnvironment.getApplication().getPackageName(), "android"}) {
                int id = root.getResources().getIdentifier(idName, "id", pack);
                View view = id == 0 ? null : root.findViewById(id);
                if (view instanceof EditText) {
                    ((EditText) view).setText(text);
                    return;
                } else if (view instanceof DatePicker) {
                    // The text is read as month/day/year; the month is reduced by one because
                    // DatePicker months start at 0.
                    String[] date = text.split("/");
                    ((DatePicker) view).updateDate(Integer.parseInt(date[2]), Integer.parseInt(date[0]) - 1,
                            Integer.parseInt(date[1]));
                    return;
                } else if (view instanceof TimePicker) {
                    // The text is read as hour:minute with the hour from 0 to 23. Text without a
                    // colon fails on time[1] and is printed as an error by run.
                    String[] time = text.split(":");
                    ((TimePicker) view).setHour(Integer.parseInt(time[0]));
                    ((TimePicker) view).setMinute(Integer.parseInt(time[1]));
                    return;
                }
            }
        }
        // Printed when no window has an editable field or picker with that id.
        System.out.println("! no field #" + idName);
    }
}

package drive;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in Robolectric, its host here (scripts/start.sh runs it with JUnitCore, not surefire):
 * launches the manifest's launcher activity and lets a person use it from the terminal.
 * Commands: tap TEXT | type ID TEXT | back | quit. After each, the screen's texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private final Deque<Activity> stack = new ArrayDeque<>();
    private CharSequence lastToast;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = prompt(in); line != null && !line.trim().equals("quit"); line = prompt(in)) {
            String[] words = line.trim().split(" ", 3);
            try {
                if (words[0].equals("tap") && words.length > 1) {
                    tap(line.trim().substring(4));
                } else if (words[0].equals("type") && words.length > 2) {
                    type(words[1], words[2]);
                } else if (words[0].equals("back")) {
                    stack.peek().onBackPressed();
                } else if (!words[0].isEmpty()) {
                    System.out.println("commands: tap TEXT | type ID TEXT | back | quit");
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
        }
    }

    private String prompt(BufferedReader in) throws Exception {
        settle();
        if (stack.isEmpty()) {
            return null;
        }
        System.out.println("== " + stack.peek().getClass().getSimpleName() + " ==");
        for (View root : roots()) {
            print(root, "");
        }
        System.out.print("> ");
        System.out.flush();
        return in.readLine();
    }

    /** Lets background calls finish, follows started and finished activities, reports toasts. */
    private void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                open(next);
            }
            while (!stack.isEmpty() && stack.peek().isFinishing()) {
                stack.pop();
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && ShadowToast.getTextOfLatestToast() != lastToast) {
            lastToast = ShadowToast.getTextOfLatestToast();
            System.out.println("(toast) " + lastToast);
        }
    }

    private void open(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("(intent) " + intent.getAction() + " " + intent.getDataString());
            return;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(type, intent).setup().get());
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(stack.peek().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = view.getId() > 0 ? "#" + view.getResources().getResourceEntryName(view.getId()) + " " : "";
            String hint = view instanceof EditText && text.getText().length() == 0 && text.getHint() != null
                    ? "(" + text.getHint() + ")" : "";
            if (text.getText().length() > 0 || view instanceof EditText) {
                System.out.println(indent + id + text.getText() + hint);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), view instanceof AdapterView ? indent + i + ". " : indent);
            }
        }
    }

    private void tap(String label) {
        for (View root : roots()) {
            View view = find(root, label);
            if (view == null) {
                continue;
            }
            for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
                if (child.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) child.getParent();
                    int position = list.getPositionForView(child);
                    list.performItemClick(child, position, list.getItemIdAtPosition(position));
                    return;
                }
                if (child.isClickable()) {
                    child.performClick();
                    return;
                }
            }
            view.performClick();
            return;
        }
        System.out.println("! nothing shows " + label);
    }

    private View find(View view, String label) {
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

    private void type(String idName, String text) {
        for (View root : roots()) {
            int id = root.getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
            View view = id == 0 ? null : root.findViewById(id);
            if (view instanceof EditText) {
                ((EditText) view).setText(text);
                return;
            }
        }
        System.out.println("! no field #" + idName);
    }
}

package drive.com;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import drive.com.sampledrive.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts HomeActivity as the launcher does and clicks through its tabs and stacked screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HomeTestBase {

    ActivityController<HomeActivity> controller;
    HomeActivity activity;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
    }

    void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The screen on top of a tab: the last one stacked, or the tab's own fragment. */
    Fragment top(int tab) {
        List<HomeActivity.Screen> stack = activity.mTabStacks.get(tab);
        return stack.isEmpty() ? activity.mTabRoots[tab] : stack.get(stack.size() - 1).fragment;
    }

    void tab(int tab) {
        activity.findViewById(new int[]{R.id.tabHome, R.id.tabMyData, R.id.tabContactUs}[tab]).performClick();
        idle();
    }

    /** Taps a row of a list of the fragment on top of the tab. */
    void tapRow(int tab, int listId, int position) {
        ListView list = (ListView) top(tab).getView().findViewById(listId);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        idle();
    }

    /** The next activity started, past the permission requests. */
    Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    void back() {
        activity.onBackPressed();
        idle();
    }
}

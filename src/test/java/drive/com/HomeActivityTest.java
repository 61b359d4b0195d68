/*
 * Robolectric tests for HomeActivity's three-tab pager and its per-tab screen stacks, read through
 * top(tab). They cover back handling, the hidden title bar and the permissions requested at start.
 * Back pops only the top screen of the tab being shown, and finishes the activity once that tab's
 * stack is empty.
 */
package drive.com;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import drive.com.contactus.ContactUsFragment;
import drive.com.home.HomeFragment;
import drive.com.home.HowToHomeFrag;
import drive.com.sampledrive.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three tabs, screens stacked in a tab, back, the title bar, the permissions asked at start. */
public class HomeActivityTest extends HomeTestBase {

    @Test
    public void tabsStackedScreensAndBack() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.homePager);
        assertEquals(3, pager.getAdapter().getCount());
        tab(1);
        assertEquals(1, pager.getCurrentItem());
        // The My Data tab's root list has five rows.
        assertEquals(5, ((android.widget.ListView) top(1).getView().findViewById(R.id.homeList)).getCount());
        tab(0);
        assertTrue(top(0) instanceof HomeFragment);

        // About the firm hides the title bar; back closes it, and the Home list shows it again
        tapRow(0, R.id.homeList, 5);
        assertTrue(top(0) instanceof WebFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
        WebView web = (WebView) top(0).getView().findViewById(R.id.webView);
        assertEquals(activity.getString(R.string.aboutFirmUrl), shadowOf(web).getLastLoadedUrl());
        WebFragment about = (WebFragment) top(0);
        back();
        // Back removes the About WebFragment from the fragment manager, not just from view.
        assertFalse(about.isAdded());
        assertTrue(top(0) instanceof HomeFragment);
        assertTrue(activity.getSupportActionBar().isShowing());

        // With the Home stack now empty, back finishes the activity instead of popping a screen.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheTopScreenOfTheTabShownOnly() {
        // Home row 8 stacks HowToHomeFrag on the Home tab, and Contact Us row 1 stacks a
        // WebFragment on tab 2.
        tapRow(0, R.id.homeList, 8);
        tab(2);
        tapRow(2, R.id.homeList, 1);
        assertTrue(top(2) instanceof WebFragment);
        back();
        assertTrue(top(2) instanceof ContactUsFragment);
        tab(0);
        // The Home tab's stacked screen is untouched by back on tab 2 and is still attached.
        assertTrue(top(0) instanceof HowToHomeFrag);
        assertTrue(top(0).isAdded());
    }

    @Test
    public void asksForTheRowsPermissionsAtStart() {
        // setup() ran onCreate, so the start-up request is the latest one. containsAll allows any
        // order and extra permissions.
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.GET_ACCOUNTS, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE)));
    }
}

/*
 * Robolectric test for the divorce-info menu, opened from Home row 2. Each of its five rows is
 * tapped in turn. List rows must have as many entries as their string array, and row 3 must load
 * the family support page. Back must always return to the same menu instance. Inside the Divorce
 * Process list, row 0 loads its URL in WebFragment, while the PDF row leaves the app through an
 * ACTION_VIEW intent.
 */
package drive.com;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import drive.com.home.DivorceInfoMainFragment;
import drive.com.sampledrive.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The divorce-info menu, its lists, a link in WebFragment, a PDF outside. */
public class DivorceInfoTest extends HomeTestBase {

    @Test
    public void menuOpensEachListAndItsLinks() {
        tapRow(0, R.id.homeList, 2);
        DivorceInfoMainFragment menu = (DivorceInfoMainFragment) top(0);
        // Entry 3 is 0 because row 3 is checked by the URL it loads, not by an array length.
        int[] lists = {R.array.divorceProcessArr, R.array.divorceDataArr, R.array.childCustodyArr, 0, R.array.childSupportBasicsArr};
        for (int row = 0; row < lists.length; row++) {
            tapRow(0, R.id.homeList, row);
            if (row == 3) {
                // the main menu's row 3 is the family support page
                assertEquals(activity.getString(R.string.familySupport), loadedUrl());
            } else {
                ListView list = (ListView) top(0).getView().findViewById(R.id.homeList);
                assertEquals(activity.getResources().getStringArray(lists[row]).length, list.getCount());
            }
            back();
            // The same menu object must be on top again, so back pops the stacked screen without
            // rebuilding the menu.
            assertEquals(menu, top(0));
        }

        // The Divorce Process: a page opens in WebFragment, the PDF goes out through ACTION_VIEW
        String[] urls = activity.getResources().getStringArray(R.array.divorceProcessUrlArr);
        tapRow(0, R.id.homeList, 0);
        // The first tap opens the Divorce Process list, and the second opens that list's row 0.
        tapRow(0, R.id.homeList, 0);
        assertEquals(urls[0], loadedUrl());
        back();
        tapRow(0, R.id.homeList, 2);
        assertTrue(urls[2].endsWith(".pdf"));
        Intent pdf = nextStarted();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(urls[2], pdf.getDataString());
        // The PDF opens outside the app and stacks no WebFragment, so a DivorceInfoMainFragment is
        // still on top.
        assertTrue(top(0) instanceof DivorceInfoMainFragment);
    }

    String loadedUrl() {
        // Asserting the screen type first makes a wrong screen fail here, rather than with a cast
        // error.
        assertTrue(top(0) instanceof WebFragment);
        return shadowOf((WebView) top(0).getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }
}

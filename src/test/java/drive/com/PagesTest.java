/*
 * Robolectric tests for the Home, My Data and Contact Us rows that open pages, the refer-the-firm
 * share and the how-to texts. Each test taps rows on the tab's top screen. It then reads either
 * the WebView's last loaded URL, a TextView's text or the next started intent.
 */
package drive.com;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import drive.com.chat.MainActivity;
import drive.com.home.ReferFirmFragment;
import drive.com.sampledrive.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The book page, refer the firm, the how-to screens, Contact Us, the chat. */
public class PagesTest extends HomeTestBase {

    @Test
    public void orderTheBookOpensItsPage() {
        // Home row 6 opens the book page in a WebFragment.
        tapRow(0, R.id.homeList, 6);
        assertEquals(activity.getString(R.string.orderOurBookUrl), loadedUrl(0));
    }

    @Test
    public void referTheFirmSharesARecommendationAndHowTosShowTheirText() {
        tapRow(0, R.id.homeList, 7);
        assertTrue(top(0) instanceof ReferFirmFragment);
        top(0).getView().findViewById(R.id.referBtn).performClick();
        // The refer button starts a chooser, so the ACTION_SEND share is read from its
        // EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.refer_body), share.getStringExtra(Intent.EXTRA_TEXT));
        // Back pops ReferFirmFragment so the Home list is on top again for row 8.
        back();

        tapRow(0, R.id.homeList, 8);
        assertEquals(activity.getString(R.string.how_to_home), howToText(0));
        tab(1);
        tapRow(1, R.id.homeList, 3);
        // Each tab has its own how-to screen and text: Home row 8 and My Data row 3.
        assertEquals(activity.getString(R.string.how_to_mydata), howToText(1));
    }

    @Test
    public void contactUsDialsTheFirmAndOpensItsPages() {
        tab(2);
        tapRow(2, R.id.homeList, 0);
        // Contact Us row 0 starts ACTION_DIAL, which opens the dialer without the CALL_PHONE
        // permission the Home call row needs.
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + activity.getString(R.string.contactus_call)), dial.getData());

        tapRow(2, R.id.homeList, 3);
        // Row 3 loads the third URL (index 2) of contactUsUrlArr.
        assertEquals(activity.getResources().getStringArray(R.array.contactUsUrlArr)[2], loadedUrl(2));
        back();
        // Back must leave tab 2's stack empty, so its root fragment is on top.
        assertEquals(0, activity.mTabStacks.get(2).size());
    }

    @Test
    public void myDataChatRowOpensTheChatPage() {
        tab(1);
        tapRow(1, R.id.homeList, 4);
        Intent chat = nextStarted();
        assertEquals(MainActivity.class.getName(), chat.getComponent().getClassName());
        // The started intent is used to build MainActivity, so its WebView can be checked for the
        // chat URL.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, chat).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.chatWebView);
        assertEquals(activity.getString(R.string.chatUrl), shadowOf(web).getLastLoadedUrl());
    }

    String loadedUrl(int tab) {
        // Fails on the screen type first, so a wrong screen is reported before its WebView is
        // read.
        assertTrue(top(tab) instanceof WebFragment);
        return shadowOf((WebView) top(tab).getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    String howToText(int tab) {
        return ((TextView) top(tab).getView().findViewById(R.id.howToText)).getText().toString();
    }
}

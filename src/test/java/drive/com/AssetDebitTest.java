/*
 * Robolectric tests for the asset and debit screen, which opens from row 4 of the Home list.
 * Entries are added, edited and deleted through the form, and the tests check the per-owner total
 * labels and that entries survive an app restart. Helpers reach each pager page through the
 * fragment tag that FragmentPagerAdapter gives it, and run idle() after each click so queued
 * main-looper work has finished before any assertion. One test uses AssetDebitDB directly to check
 * how owners and kinds are kept apart.
 */
package drive.com;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import drive.com.home.assetdebit.AddAsset;
import drive.com.home.assetdebit.AssetDebitMain;
import drive.com.model.AssetDebit;
import drive.com.persistant.AssetDebitDB;
import drive.com.sampledrive.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Assets and debits of husband and wife with their totals, kept in SQLite. */
public class AssetDebitTest extends HomeTestBase {

    @Test
    public void addEditDeleteWithTotalsAndKeptAfterRestart() {
        tapRow(0, R.id.homeList, 4);
        // With no wife radio click, entries land in the husband list, so House 1200 plus Car 300.5
        // gives a husband total of 1500.5.
        add(0, "House", "1200", false);
        add(0, "Car", "300.5", false);
        add(0, "Savings", "800", true);
        assertEquals("Total: $1500.5", text(0, R.id.husbandTotalText));
        assertEquals("Total: $800.0", text(0, R.id.wifeTotalText));

        // Row 1 is Car, the second entry added. Changing its cost to 200 makes the husband total
        // 1200 + 200 = 1400.0.
        tapList(0, R.id.husbandAssetsLV, 1);
        field(R.id.costEditText, "200");
        click(R.id.saveBtn);
        assertEquals("Total: $1400.0", text(0, R.id.husbandTotalText));
        tapList(0, R.id.husbandAssetsLV, 0);
        assertEquals("House", ((EditText) top(0).getView().findViewById(R.id.titleEditText)).getText().toString());
        // Deleting House leaves only Car, so one row remains and the total falls to 200.0.
        click(R.id.deleteBtn);
        assertEquals(1, count(0, R.id.husbandAssetsLV));
        assertEquals("Total: $200.0", text(0, R.id.husbandTotalText));

        // debits are kept apart from assets
        assertEquals(0, count(1, R.id.husbandAssetsLV) + count(1, R.id.wifeAssetsLV));
        // Page 1 holds debits. The wife's debit total of 500 must not change her asset total of
        // 800 on page 0.
        add(1, "Loan", "500", true);
        assertEquals("Total: $500.0", text(1, R.id.wifeTotalText));
        assertEquals("Total: $800.0", text(0, R.id.wifeTotalText));

        // the entries are still there when the app starts again
        stopApp();
        startApp();
        tapRow(0, R.id.homeList, 4);
        // The row shows the cost as it was typed, "200", while the total label shows "$200.0".
        assertEquals("Car: $200", ((TextView) list(0, R.id.husbandAssetsLV).getAdapter().getView(0, null, null)).getText().toString());
        assertEquals(1, count(0, R.id.wifeAssetsLV));
        assertEquals(1, count(1, R.id.wifeAssetsLV));
    }

    @Test
    public void blankOrNonNumericEntriesAreRefused() {
        tapRow(0, R.id.homeList, 4);
        pageView(0).findViewById(R.id.addNewBtn).performClick();
        idle();
        // A title of only spaces counts as blank, even though the cost is valid.
        field(R.id.titleEditText, "  ");
        field(R.id.costEditText, "100");
        click(R.id.saveBtn);
        assertEquals("Fields cannot be blank.", ShadowToast.getTextOfLatestToast());
        field(R.id.titleEditText, "Boat");
        // A lone "." is not accepted as a cost, so the cost_invalid message is shown instead of
        // the blank-field one.
        field(R.id.costEditText, ".");
        click(R.id.saveBtn);
        assertEquals(activity.getString(R.string.cost_invalid), ShadowToast.getTextOfLatestToast());
        // A refused save keeps the form on top, and after back the list is still empty, so nothing
        // was stored.
        assertTrue(top(0) instanceof AddAsset);
        back();
        assertTrue(top(0) instanceof AssetDebitMain);
        assertEquals(0, count(0, R.id.husbandAssetsLV));
    }

    @Test
    public void storeKeepsOwnersAndKindsApartAndTakesAnyText() {
        AssetDebitDB db = new AssetDebitDB(activity);
        AssetDebit ring = new AssetDebit();
        // Quotes and a semicolon in the title must be stored and read back unchanged.
        ring.Title = "Mom's \"ring\"; DROP TABLE asset_debit";
        ring.Cost = "50";
        ring.Owner = 1;
        // The same object is stored once with each flag value, giving owner 1 one asset and one
        // debit, and owner 0 none.
        db.add(ring, true);
        db.add(ring, false);
        assertEquals(0, db.getAssets(0).size());
        assertEquals(ring.Title, db.getAssets(1).get(0).Title);
        AssetDebit debit = db.getDebits(1).get(0);
        debit.Owner = 0;
        // Moving only the debit to owner 0 must leave owner 1's asset in place.
        db.update(debit);
        assertEquals(1, db.getDebits(0).size());
        assertEquals(1, db.getAssets(1).size());
    }

    /** Adds an entry on page 0 (assets) or 1 (debits). */
    void add(int page, String title, String cost, boolean wife) {
        ((android.support.v4.view.ViewPager) top(0).getView().findViewById(R.id.assetDebitPager)).setCurrentItem(page);
        // The page is made current, and the looper is run, before its Add button is looked up on
        // that page's view.
        idle();
        pageView(page).findViewById(R.id.addNewBtn).performClick();
        idle();
        field(R.id.titleEditText, title);
        field(R.id.costEditText, cost);
        if (wife) {
            top(0).getView().findViewById(R.id.wifeRadio).performClick();
        }
        click(R.id.saveBtn);
    }

    android.view.View pageView(int page) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<page>", so this finds
        // page 0 (assets) or page 1 (debits).
        Fragment list = top(0).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.assetDebitPager + ":" + page);
        return list.getView();
    }

    ListView list(int page, int id) {
        return (ListView) pageView(page).findViewById(id);
    }

    int count(int page, int id) {
        return list(page, id).getAdapter().getCount();
    }

    String text(int page, int id) {
        return ((TextView) pageView(page).findViewById(id)).getText().toString();
    }

    void tapList(int page, int id, int position) {
        ListView list = list(page, id);
        // The position is passed as both the position and the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    void field(int id, String text) {
        ((EditText) top(0).getView().findViewById(id)).setText(text);
    }

    void click(int id) {
        top(0).getView().findViewById(id).performClick();
        idle();
    }
}

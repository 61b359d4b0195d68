/*
 * Exercises My Expenses through its UI and checks the MyExpense folder the app keeps, reading it
 * back with the s2 calls. The add helper fills the AddExpense form, answers the camera or gallery
 * request with a photo, saves, and waits for the row. total reads the label pair next to TotalTV,
 * and expenseFolder lists what the folder holds. The single test starts with no MyExpense folder,
 * adds one expense by camera and one from the gallery, edits a cost with no new photo, and edits
 * again with the camera cancelled. It then deletes a row and checks the receipts and the CSV left
 * behind.
 */
package drive.com.mydata;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.api.services.drive.model.File;

import drive.com.mydata.myexpense.AddExpense;
import drive.com.mydata.myexpense.MyExpenseMain;
import drive.com.sampledrive.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Expenses keeps its CSV and receipts in the Drive's MyExpense folder: add (camera, gallery), edit, delete, total. */
public class MyExpensesTest extends MyDataTestBase {

    /**
     * Sets the text of an EditText in the top fragment's view; no key events are sent.
     */
    void type(int id, String text) {
        ((EditText) top().getView().findViewById(id)).setText(text);
    }

    /** The total as it reads: its label, then TotalTV. */
    String total() {
        // Reads the first two children of TotalTV's parent and joins them; the empty string turns
        // the CharSequence sum into string concatenation, giving e.g. "Total: $20.0".
        ViewGroup line = (ViewGroup) top().getView().findViewById(R.id.TotalTV).getParent();
        return ((TextView) line.getChildAt(0)).getText() + "" + ((TextView) line.getChildAt(1)).getText();
    }

    /** Adds an expense, its receipt photo coming back from the camera (23) or the gallery (2). */
    void add(String title, String cost, boolean camera) throws Exception {
        click(R.id.addNewBtn);
        assertTrue(top() instanceof AddExpense);
        type(R.id.titleEditText, title);
        type(R.id.costEditText, cost);
        // In the photo-source dialog this opens, item 0 is the camera and item 1 the gallery.
        click(R.id.takePhotoBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, camera ? 0 : 1, 0);
        idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 23 for the camera, 2 for the gallery.
        assertEquals(camera ? 23 : 2, asked.requestCode);
        if (camera) {
            Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera's answer is a file written at EXTRA_OUTPUT, so the photo is written there
            // before the result arrives.
            try (OutputStream photo = new FileOutputStream(output.getPath())) {
                // 640x960 halved once is exactly 320x480, which is why the preview ends at width
                // 320.
                Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
            }
            // Null data: the app must read the photo from the output file it asked for.
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
            // the preview fits 320x480, shrunk once
            ImageView preview = (ImageView) top().getView().findViewById(R.id.receiptImage);
            assertEquals(320, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        } else {
            Uri picked = Uri.parse("content://gallery/photos/" + title + ".png");
            // The gallery path registers PNG bytes under a URI named after the title, so each
            // gallery pick is a distinct URI.
            shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(MyDocumentsTest.PNG));
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        click(R.id.saveBtn);
        // Waits for the return to MyExpenseMain and a row in the form "title: $cost", with the
        // cost shown as typed.
        waitFor(() -> top() instanceof MyExpenseMain && rows(R.id.expenseLV).contains(title + ": $" + cost));
    }

    /** The receipts and the CSV in the MyExpense folder on the Google stand-in. */
    List<File> expenseFolder() throws Exception {
        // Takes the first MyExpense found; the test asserts that only one exists.
        String folder = onDrive("MyExpense").get(0).getId();
        // Drive query syntax: lists the files whose parents include the MyExpense folder.
        return s2.files().list().setQ("'" + folder + "' in parents").execute().getFiles();
    }

    @Test
    public void addWithReceiptsEditDeleteAndTotal() throws Exception {
        // With the folder gone, opening My Expenses must create it again.
        for (File old : onDrive("MyExpense")) s2.files().delete(old.getId()).execute();
        tapRow(R.id.homeList, 2);
        List<File> before = activity.mExpenseFiles;
        // mExpenseFiles is compared by reference, so the wait ends once the app assigns a new
        // list, even an empty one.
        waitFor(() -> activity.mExpenseFiles != before);
        assertEquals("Total: $0", total());
        assertEquals(1, onDrive("MyExpense").size());

        add("Copies, certified", "12.5", true);
        add("Taxi", "7.5", false);
        assertEquals(Arrays.asList("Copies, certified: $12.5", "Taxi: $7.5"), rows(R.id.expenseLV));
        // 12.5 plus 7.5 gives 20.0; sums print as a double, while the empty total reads $0.
        assertEquals("Total: $20.0", total());
        List<File> stored = expenseFolder();
        // Two receipts plus MyExpense.csv.
        assertEquals(3, stored.size());
        for (String title : new String[]{"Copies, certified", "Taxi"}) {
            // The title is used as a regex as it stands, followed by an eight-digit and a
            // six-digit group and a jpg or png extension.
            assertTrue(stored.stream().anyMatch(f -> f.getName().matches(title + "\\d{8}_\\d{6}\\.(jpg|png)")));
        }

        // edit: the receipt shows; a new cost, no new photo
        tapRow(R.id.expenseLV, 0);
        ImageView receipt = (ImageView) top().getView().findViewById(R.id.receiptImage);
        // Waits for the stored receipt to load into the edit form.
        waitFor(() -> receipt.getDrawable() != null);
        type(R.id.costEditText, "15");
        // Clearing toasts here lets the null check after the delete cover the edits too.
        ShadowToast.reset();
        click(R.id.saveBtn);
        waitFor(() -> top() instanceof MyExpenseMain && rows(R.id.expenseLV).contains("Copies, certified: $15"));
        // The new cost of 15 plus 7.5 gives 22.5.
        assertEquals("Total: $22.5", total());

        // edit: the camera cancelled, the receipt stays
        tapRow(R.id.expenseLV, 1);
        type(R.id.costEditText, "8");
        click(R.id.takePhotoBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        // A cancelled camera result must leave the stored receipt in place.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(R.id.saveBtn);
        waitFor(() -> top() instanceof MyExpenseMain && rows(R.id.expenseLV).contains("Taxi: $8"));

        // delete: the row and its receipt go
        tapRow(R.id.expenseLV, 1);
        click(R.id.deleteBtn);
        waitFor(() -> top() instanceof MyExpenseMain && rows(R.id.expenseLV).equals(Arrays.asList("Copies, certified: $15")));
        assertEquals("Total: $15.0", total());
        // Gives the delete's background work time to finish and any error toast time to post
        // before checking that none showed.
        Thread.sleep(200);
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        stored = expenseFolder();
        // The CSV and the remaining expense's receipt are left; the deleted row's receipt is gone.
        assertEquals(2, stored.size());
        File csv = stored.stream().filter(f -> f.getName().equals("MyExpense.csv")).findFirst().get();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        s2.files().get(csv.getId()).executeMediaAndDownloadTo(content);
        // The title holds a comma, so it is quoted in the CSV to stay one field.
        assertTrue(content.toString().contains("\"Copies, certified\",\"15\""));
        assertTrue(!content.toString().contains("Taxi"));
    }
}

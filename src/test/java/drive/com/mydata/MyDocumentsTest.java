/*
 * Drives the My Documents screen end to end through the app's UI and checks the results against
 * what the s2 calls read back. The test seeds a folder holding a Word file, plus a PDF and a PNG
 * beside it, then opens the screen from the first home row. It checks the header-and-name order of
 * the listing and that the app creates the MyExpense folder. It then enters the folder, uploads a
 * picked file, returns to the same root fragment, and opens the PDF in an outside viewer and the
 * PNG in ImageViewerFrag. The second test removes every account and expects the failure toast with
 * an empty list.
 */
package drive.com.mydata;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.model.File;

import drive.com.mydata.mydocuments.ImageViewerFrag;
import drive.com.mydata.mydocuments.MyDocumentsFragment;
import drive.com.sampledrive.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Documents lists the Drive root, makes MyExpense, opens a folder, uploads into it, opens a PDF and an image. */
public class MyDocumentsTest extends MyDataTestBase {

    /**
     * MIME type Drive gives folders; the test sets it on the seeded folder and expects it on the
     * MyExpense folder the app makes.
     */
    static final String FOLDER = "application/vnd.google-apps.folder";
    /**
     * Decoded with flag 0, the Base64 default; uploaded here as image/png and reused by
     * MyExpensesTest as the gallery's pick.
     */
    static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

    @Test
    public void rootFolderUploadPdfAndImage() throws Exception {
        // Removes every MyExpense left by earlier runs, so the app has to create it again when the
        // screen first opens.
        for (File old : onDrive("MyExpense")) s2.files().delete(old.getId()).execute();
        File folder = s2.files().create(new File().setName("Court papers").setMimeType(FOLDER)).execute();
        // The Word file goes inside the new folder; the test waits for it only once that folder is
        // opened.
        s2.files().create(new File().setName("Petition.docx").setParents(Collections.singletonList(folder.getId())),
                new ByteArrayContent("application/msword", "petition".getBytes())).execute();
        s2.files().create(new File().setName("Decree.pdf"), new ByteArrayContent("application/pdf", "%PDF-1.4 decree".getBytes())).execute();
        s2.files().create(new File().setName("Photo.png"), new ByteArrayContent("image/png", PNG)).execute();

        tapRow(R.id.homeList, 0);
        MyDocumentsFragment root = (MyDocumentsFragment) top();
        waitFor(() -> rows(R.id.driveLV).contains("MyExpense"));  // made, then listed on this first opening
        List<String> rows = rows(R.id.driveLV);
        // The index of the "Files" header row splits the listing: folders come before it, files
        // after.
        int files = rows.indexOf("Files");
        assertEquals("Folders", rows.get(0));
        assertTrue(rows.indexOf("Court papers") < files && files < rows.indexOf("Decree.pdf"));
        // Files keep name order, so the PDF row sits above the PNG row.
        assertTrue(rows.indexOf("Decree.pdf") < rows.indexOf("Photo.png"));
        assertEquals(FOLDER, onDrive("MyExpense").get(0).getMimeType());
        tapRow(R.id.driveLV, files);  // a header row does nothing
        assertSame(root, top());

        tapRow(R.id.driveLV, rows.indexOf("Court papers"));
        waitFor(() -> rows(R.id.driveLV).contains("Petition.docx"));
        click(R.id.uploadFileBtn);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The request code the upload button uses; the picked file comes back through the
        // activity's result for it.
        assertEquals(22, pick.requestCode);
        Uri picked = Uri.parse("content://downloads/Settlement.txt");
        // Gives the shadow content resolver bytes to return for the picked URI, so the app can
        // read the upload's content.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("terms".getBytes()));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> rows(R.id.driveLV).contains("Settlement.txt"));
        // The upload's first parent is the folder that was open, not the root.
        assertEquals(folder.getId(), onDrive("Settlement.txt").get(0).getParents().get(0));

        activity.onBackPressed();
        idle();
        assertSame(root, top());
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // The loop above drains activities started earlier, so the next one seen is the one this
        // PDF row opens.
        tapRow(R.id.driveLV, rows.indexOf("Decree.pdf"));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer gets a local file path whose bytes equal the PDF's uploaded content, so the
        // file was downloaded before the intent went out.
        assertArrayEquals("%PDF-1.4 decree".getBytes(), Files.readAllBytes(Paths.get(view.getData().getPath())));

        tapRow(R.id.driveLV, rows.indexOf("Photo.png"));
        assertTrue(top() instanceof ImageViewerFrag);
        ImageView image = (ImageView) top().getView().findViewById(R.id.image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // The image opens in the app's own fragment; no outside activity is started for it.
        assertFalse(shadowOf(activity).getNextStartedActivity() != null);
    }

    @Test
    public void aDriveCallFailingShowsItsMessage() throws Exception {
        shadowOf(AccountManager.get(activity)).removeAllAccounts();  // the signed-in account left the device
        tapRow(R.id.homeList, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Google request failed: BadUsername", ShadowToast.getTextOfLatestToast());
        // The list stays empty after the failed request.
        assertEquals(0, list(R.id.driveLV).getCount());
    }
}

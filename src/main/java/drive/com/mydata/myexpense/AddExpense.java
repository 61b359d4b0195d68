/*
 * Adds, edits or deletes one expense row in a local CSV file, then mirrors the CSV and its receipt
 * image to Drive through the host HomeActivity. When the view is created, the fragment registers
 * itself as the activity's Drive, download and image-capture callback, fills the fields and
 * requests the stored receipt in edit mode, and loads every CSV row into mCsvData. Saving or
 * deleting rewrites the CSV and asks the activity to upload or delete it. Each Drive completion
 * then arrives in onDriveProcessSuccess, which picks the next step from uploadCount,
 * mDeleteOperation and mNewImageSelected and ends with onBackPressed.
 */
package drive.com.mydata.myexpense;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import drive.com.HomeActivity;
import drive.com.infrastructure.ICaptureImage;
import drive.com.infrastructure.IFileDownloadHandler;
import drive.com.model.AssetDebit;
import drive.com.model.BaseFragment;
import drive.com.model.DriveOperationType;
import drive.com.model.FileData;
import drive.com.sampledrive.R;
import drive.com.util.AppUtil;
import drive.com.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment for adding, editing and deleting an expense entry.
 * Use the {@link AddExpense#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AddExpense extends BaseFragment implements ICaptureImage, IFileDownloadHandler {
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle key for the edit flag; newInstance writes it and onCreate reads it back.
     */
    private static final String ARG_IS_EDIT = "param2";

    /**
     * True when an existing row is being changed. It decides whether saveData replaces a row or
     * appends one, and whether the four-string writeToCSV truncates the file or appends to it.
     */
    private boolean mIsEdit;

    /**
     * Static, so every instance shares the entry last passed to newInstance. Its Id is used
     * directly as an index into mCsvData, and its Image name is used to find the receipt on Drive.
     */
    private static AssetDebit mAssetDebit;

    EditText mTitleET;

    EditText mCostET;

    ImageView mCaptureImage;

    /**
     * Every row of the CSV file in file order, including a header row when the file has one; it is
     * edited or shrunk in memory and then written back whole.
     */
    ArrayList<String[]> mCsvData;

    /**
     * External storage root plus LOCALCSVFOLDER; the CSV path is always this folder followed by
     * CSVFILENAME.
     */
    String mCsvRootFolder;

    /**
     * Folder of the current receipt image, ending in a slash once onImageCapture has set it; it
     * starts as the CSV folder.
     */
    String mImageRootFolder;

    String imagePath;

    /**
     * Set by onImageCapture and cleared by initUi or after the old receipt's Drive delete is
     * requested; it decides whether saving renames the image and whether the previous receipt is
     * removed from Drive.
     */
    boolean mNewImageSelected;

    /**
     * Local name of the receipt file: the stored image name in edit mode, a timestamped camera
     * name, or the name taken from the captured path.
     */
    String fileName = "";

    /**
     * True from deleteData until the Drive callback that removes the deleted row's receipt, so
     * that callback can tell a delete from a save.
     */
    boolean mDeleteOperation;

    /**
     * Name written to the CSV's image column and used as the Drive name when the image is
     * uploaded.
     */
    String imageName = "";

    /**
     * Counts UPLOAD_TO_DRIVE completions over this instance's life and is never reset: the first
     * is the CSV upload, the second the image upload.
     */
    int uploadCount = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param isEdit true for editing existing data.
     * @return A new instance of fragment AddExpense.
     */
    public static AddExpense newInstance(boolean isEdit, AssetDebit assetDebit) {
        // The edit flag travels in the arguments Bundle under ARG_IS_EDIT, while the entry itself
        // is kept only in the static field.
        AddExpense fragment = new AddExpense();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_EDIT, isEdit);
        fragment.setArguments(args);

        // The entry is kept outside the Bundle, so a later newInstance call replaces it for any
        // instance that still exists.
        mAssetDebit = assetDebit;

        return fragment;
    }

    public AddExpense() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, mIsEdit keeps its default of false and the screen behaves as
            // "add".
            mIsEdit = getArguments().getBoolean(ARG_IS_EDIT);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_expense, container, false);

        // initUi must run before readCSVFile, because it sets mCsvRootFolder and allocates
        // mCsvData, and the read depends on both.
        initUi(view);

        readCSVFile();

        return view;
    }

    private void initUi(final View view) {

        mTitleET = view.findViewById(R.id.titleEditText);

        mCostET = view.findViewById(R.id.costEditText);

        Button saveBtn = view.findViewById(R.id.saveBtn);

        Button deleteBtn = view.findViewById(R.id.deleteBtn);

        mCaptureImage = view.findViewById(R.id.receiptImage);

        // Every CSV read and write builds its path from this folder.
        mCsvRootFolder = Environment.getExternalStorageDirectory().toString() + Constants.LOCALCSVFOLDER;

        mImageRootFolder = mCsvRootFolder;

        // Points the activity's context and its Drive, download and capture handlers at this
        // fragment, so the results of work it starts come back to these callbacks.
        HomeActivity.mContext = getActivity();

        ((HomeActivity) getActivity()).mGoogleDriveDataHandler = this;

        ((HomeActivity) getActivity()).mFileDownloadHandler = this;
        ((HomeActivity) getActivity()).mICaptureImage = this;

        // These flags and the row list are reset each time the view is built, so values from an
        // earlier view are not carried over.
        mNewImageSelected = false;

        mDeleteOperation = false;

        mCsvData = new ArrayList<String[]>();

        // Tints both text fields' backgrounds white.
        mTitleET.getBackground().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);

        mCostET.getBackground().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);

        if (mIsEdit) {

            deleteBtn.setVisibility(View.VISIBLE);

            if (mAssetDebit != null) {

                if (mAssetDebit.Title != null) {
                    mTitleET.setText(mAssetDebit.Title);
                }

                if (mAssetDebit.Cost != null) {
                    mCostET.setText(mAssetDebit.Cost);
                }

                // Setting fileName to the stored name lets a save without a new photo keep it. The
                // first Drive file whose name matches, ignoring case, is downloaded, and the bytes
                // arrive in onDataDownload; with no match nothing is requested.
                if (mAssetDebit.Image != null) {
                    fileName = mAssetDebit.Image;

                    for (int i = 0; i < ((HomeActivity) getActivity()).mExpenseFiles.size(); i++) {

                        if (((HomeActivity) getActivity()).mExpenseFiles.get(i).getName().equalsIgnoreCase(fileName)) {

                            ((HomeActivity) getActivity()).downloadFile(((HomeActivity) getActivity()).mExpenseFiles.get(i), DriveOperationType.DOWNLOAD_FILE);
                            break;
                        }
                    }

                }
            }

        } else {

            // Add mode hides delete and clears the fields. The image view is cleared three ways in
            // turn so that no earlier bitmap, drawable or resource stays visible.
            deleteBtn.setVisibility(View.INVISIBLE);

            mTitleET.setText("");

            mCostET.setText("");

            mCaptureImage.setImageBitmap(null);

            mCaptureImage.setImageDrawable(null);

            mCaptureImage.setImageResource(android.R.color.transparent);

        }

        mCostET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                // Only the Done action hides the keyboard. Returning false leaves the default
                // handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    AppUtil.hideKeyboard(mCostET, getActivity());

                }

                return false;
            }

        });

        // This is the same saveBtn view looked up earlier.
        Button btnAdd = (Button) view.findViewById(R.id.saveBtn);
        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                AppUtil.hideKeyboard(mTitleET, getActivity());

                // Both fields must be non-blank after trimming, but the untrimmed text is what
                // gets saved.
                if (mTitleET.getText().toString().trim().length() > 0 &&
                        mCostET.getText().toString().trim().length() > 0) {

                    saveData(mTitleET.getText().toString(), mCostET.getText().toString());

                } else {

                    // show error message.
                    Toast.makeText(getActivity(), "Fields cannot be blank.", Toast.LENGTH_SHORT).show();

                }
            }

        });

        Button btnDelete = (Button) view.findViewById(R.id.deleteBtn);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtil.hideKeyboard(mTitleET, getActivity());

                // The delete uses the same blank check, although the row removed is chosen by the
                // entry's Id, not by the field text.
                if (mTitleET.getText().toString().trim().length() > 0 &&
                        mCostET.getText().toString().trim().length() > 0) {

                    deleteData(mTitleET.getText().toString(), mCostET.getText().toString());

                } else {

                    // show error message.
                    Toast.makeText(getActivity(), "Fields cannot be blank.", Toast.LENGTH_SHORT).show();

                }

            }
        });

        Button btnTakePhoto = (Button) view.findViewById(R.id.takePhotoBtn);
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens only when both the camera and the read-external-storage
                // permission are available.
                if (AppUtil.isPermissionAvailable(getActivity(), Constants.CAMERA_ACTION) &&
                        AppUtil.isPermissionAvailable(getActivity(), Constants.READ_EXTERNAL_ACTION)) {

                    selectImage();

                } else {

                    showMessage(Constants.PERMESSION_ERROR_MSG);

                }
            }
        });

    }

    @Override
    public void reloadData() {

        // Re-points the activity's context and handlers at this fragment when it is reloaded, so
        // Drive and capture results reach it again.
        super.reloadData();

        HomeActivity.mContext = getActivity();

        ((HomeActivity) getActivity()).mFileDownloadHandler = this;

        ((HomeActivity) getActivity()).mGoogleDriveDataHandler = this;

        ((HomeActivity) getActivity()).mICaptureImage = this;

    }

    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The choice is matched by its label text, so the labels in items and in these
                // checks must stay identical.
                if (items[item].equals("Take Photo")) {
                    dispatchTakePictureIntent();
                } else if (items[item].equals("Choose from Library")) {
                    galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void dispatchTakePictureIntent() {
        // Resets the folder to the CSV folder, because onImageCapture may have pointed it at a
        // picked image's folder.
        mImageRootFolder = Environment.getExternalStorageDirectory().toString() + Constants.LOCALCSVFOLDER;

        // The name is "IMG" plus the month, day and year, an underscore, then the hour, minute and
        // second, then ".jpg"; a photo taken on 2 Jan 2024 at 10:15:00 becomes
        // IMG01022024_101500.jpg.
        SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy_HHmmss");
        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

        fileName = "IMG" + currentDateandTime + ".jpg";

        String path = Environment.getExternalStorageDirectory().toString();

        new File(path + "/photofolder").mkdirs();

        Uri fileUri = Uri.fromFile(new File(mImageRootFolder, fileName));

        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its picture straight to mImageRootFolder plus fileName, the same place
        // onImageCapture falls back to when no path is given.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // The request is started on the activity, so the result with code 23 goes to the
        // activity's onActivityResult, not to this fragment's.
        getActivity().startActivityForResult(cameraIntent, 23);
    }

    private void galleryIntent() {
        Intent galleryIntent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The gallery pick also goes through the activity, under request code 2.
        getActivity().startActivityForResult(galleryIntent, 2);
    }

    /**
     * Updates the CSV locally, then uploads it. Everything after the upload, such as sending the
     * image and removing a replaced one, happens in onDriveProcessSuccess.
     */
    public void saveData(String title, String cost) {

        // Cleared so the Drive callback treats this as a save, even after an earlier delete on
        // this screen.
        mDeleteOperation = false;

        if (mIsEdit) {

            if (mAssetDebit != null) {

                // Columns follow the header order: title, cost, date text and image name.
                String[] newRow = new String[4];

                // No new image chosen (none came back, e.g. the camera was cancelled), or fileName
                // still matching the stored image, keeps the old name. equalsIgnoreCase returns
                // false when Image is null.
                if (!mNewImageSelected || fileName.equalsIgnoreCase(mAssetDebit.Image)) {

                    imageName = mAssetDebit.Image;

                } else {


                    if (fileName != null && fileName.trim().length() > 0) {
                        // The extension is the text after the first dot: "IMG01022024_101500.jpg"
                        // gives ".jpg".
                        String[] splited = fileName.split("\\.");
                        String ext = "." + splited[1];

                        // For a title of "Lunch" the name is "Lunch", then the date text, then
                        // ".jpg".
                        imageName = mTitleET.getText() + AppUtil.getDateTextForFileName(new Date()) + ext;
                    }

                }

                // imageName is null when the stored entry had no image and none was chosen, so the
                // column is written blank.
                if (imageName != null) {
                    newRow[3] = imageName;

                } else {

                    newRow[3] = "";
                }

                newRow[0] = title;
                newRow[1] = cost;
                newRow[2] = AppUtil.getDateText(new Date());

                // Replaces the row in memory at the index given by the entry's Id; the list is
                // then written out over the whole file.
                mCsvData.set((int) mAssetDebit.Id, newRow);

            }

            writeToCSV(mCsvData);


        } else {

            Date dateTime = new Date();

            Log.d("DivorceApp", "FileName: " + fileName);

            // With no image chosen, fileName is empty, so the row's image column is empty.
            if (fileName != null && fileName.trim().length() > 0) {
                String[] splited = fileName.split("\\.");
                String ext = "." + splited[1];

                imageName = mTitleET.getText() + AppUtil.getDateTextForFileName(new Date()) + ext;
            } else {

                imageName = "";
            }

            String csvFilePath = mCsvRootFolder + Constants.CSVFILENAME;

            // The header row is written first when the file is missing. Because mIsEdit is false
            // here, both writes append.
            if (!new File(csvFilePath).exists()) {

                writeToCSV("Name", "Cost($)", "Date and Time", "Name of Receipt Image");
            }

            writeToCSV(title, cost, AppUtil.getDateText(dateTime), imageName);

        }

        // Describes the local CSV for the upload to the expense folder.
        FileData mFileData = new FileData();

        String csvFilePath = mCsvRootFolder + Constants.CSVFILENAME;

        File file = new File(csvFilePath);

        Log.d("DivorceApp", "CSV File Path: " + csvFilePath);

        mFileData.mFilePath = csvFilePath;
        mFileData.mFileName = file.getName();
        mFileData.mMimeType = ((HomeActivity) getActivity()).getMimeType(mFileData.mFilePath, null);
        mFileData.mMimeType2 = mFileData.mMimeType;

        mFileData.mParentId = ((HomeActivity) getActivity()).MYEXPENSEFOLDERID;

        // The existing Drive id of the CSV is passed along only when the activity holds one.
        if (HomeActivity.MYEXPENSECSVFILEID != null) {
            mFileData.mFileId = HomeActivity.MYEXPENSECSVFILEID.getId();
        }

        ((HomeActivity) getActivity()).uploadFile(mFileData, DriveOperationType.UPLOAD_TO_DRIVE);
    }

    /**
     * Needs mAssetDebit to be set, as it is in edit mode, the only mode that shows the delete
     * button. An Id outside the list removes nothing.
     */
    public void deleteData(String title, String cost) {

        if (mCsvData.size() > (int) mAssetDebit.Id) {

            mCsvData.remove((int) mAssetDebit.Id);

        }

        // Set before any Drive call so the callback knows it must also remove the deleted row's
        // receipt.
        mDeleteOperation = true;

        // Rewrites the file with the remaining rows; an empty list makes writeToCSV delete the
        // local file.
        writeToCSV(mCsvData);


        FileData mFileData = new FileData();

        String csvFilePath = mCsvRootFolder + Constants.CSVFILENAME;

        File file = new File(csvFilePath);

        Log.d("DivorceApp", "CSV File Path: " + csvFilePath);

        mFileData.mFilePath = csvFilePath;
        mFileData.mFileName = file.getName();
        mFileData.mMimeType = ((HomeActivity) getActivity()).getMimeType(mFileData.mFilePath, null);
        mFileData.mMimeType2 = mFileData.mMimeType;
        mFileData.mParentId = ((HomeActivity) getActivity()).MYEXPENSEFOLDERID;

        if (HomeActivity.MYEXPENSECSVFILEID != null) {
            mFileData.mFileId = HomeActivity.MYEXPENSECSVFILEID.getId();
        }

        // mCsvData still holds the header row when the file had one, so it reaches zero only when
        // every row read is gone. In that case the Drive CSV is deleted instead of uploaded.
        if (mCsvData.size() == 0) {

            ((HomeActivity) getActivity()).deleteFile(mFileData, DriveOperationType.DELETE_FILE);

        } else {

            ((HomeActivity) getActivity()).uploadFile(mFileData, DriveOperationType.UPLOAD_TO_DRIVE);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result on; camera and gallery requests started through the activity are
        // not handled here.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Writes one row. It appends in add mode and truncates the file in edit mode. The folder is
     * created first, and I/O errors are printed and swallowed.
     */
    public void writeToCSV(String title, String cost, String date, String imageFileName) {
        try {
            boolean append = true;

            new File(mCsvRootFolder).mkdirs();

            String filePath = mCsvRootFolder + Constants.CSVFILENAME;

            if (mIsEdit) {

                append = false;

            }

            CSVWriter writer = new CSVWriter(new FileWriter(filePath, append));

            List<String[]> data = new ArrayList<String[]>();
            data.add(new String[]{title, cost, date, imageFileName});

            writer.writeAll(data); // data is adding to csv

            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole file with the given rows, creating the folder first; I/O errors are
     * printed and swallowed.
     */
    public void writeToCSV(ArrayList<String[]> data) {
        try {
            new File(mCsvRootFolder).mkdirs();

            String filePath = mCsvRootFolder + Constants.CSVFILENAME;

            // the whole file is rewritten with the given rows
            CSVWriter writer = new CSVWriter(new FileWriter(filePath));

            if (data != null) {

                writer.writeAll(data); // data is adding to csv

            }

            writer.close();

            // An empty list leaves no local CSV behind, matching the Drive-side delete in
            // deleteData.
            if (data.size() == 0) {

                File csvFile = new File(mCsvRootFolder + Constants.CSVFILENAME);

                csvFile.delete();

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends every row of the CSV to mCsvData. A missing file raises FileNotFoundException, which
     * is caught, so the list stays empty.
     */
    public void readCSVFile() {

        try {
            String filePath = mCsvRootFolder + Constants.CSVFILENAME;

            CSVReader reader = new CSVReader(new FileReader(filePath));
            String[] nextLine;
            while ((nextLine = reader.readNext()) != null) {
                // nextLine[] is an array of values from the line
                System.out.println(nextLine[0] + nextLine[1] + "etc...");
                mCsvData.add(nextLine);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onImageCapture(Bitmap bitmap, String capturePath) {

        // Marks that the receipt changed, which saveData and onDriveProcessSuccess read later.
        mNewImageSelected = true;

        FileData mFileData = new FileData();

        if (capturePath != null) {

            imagePath = capturePath;

            // Splits the path into its folder and its name: "/sdcard/App/IMG_1.jpg" gives "",
            // "sdcard", "App", "IMG_1.jpg", so the folder becomes "/sdcard/App/" and fileName
            // "IMG_1.jpg".
            String[] pathArray = capturePath.split("/");

            if (pathArray.length > 0) {
                mImageRootFolder = "";

                for (int i = 0; i < pathArray.length - 1; i++) {

                    mImageRootFolder = mImageRootFolder + pathArray[i] + "/";

                }

                fileName = pathArray[pathArray.length - 1];

            }

        } else {

            // With no path given, the image is expected where the camera intent told it to write.
            imagePath = mImageRootFolder + fileName;

        }

        if (bitmap != null) {

            mCaptureImage.setImageBitmap(null);

            mCaptureImage.setImageDrawable(null);

            mCaptureImage.setImageResource(android.R.color.transparent);

            mCaptureImage.setImageBitmap(bitmap);

        } else {

            mCaptureImage.setImageBitmap(null);

            mCaptureImage.setImageDrawable(null);

            mCaptureImage.setImageResource(android.R.color.transparent);

            // With no bitmap given, the image is decoded from the file at reduced size. That
            // decode also rewrites the file itself at the smaller size.
            mCaptureImage.setImageBitmap(decodeSampledBitmapFromFile(imagePath, 320, 480));

        }

        final File file = new File(imagePath);


        Log.d("DivorceApp", "File Path: " + imagePath);

        mFileData.mFilePath = imagePath;
        fileName = file.getName();
        mFileData.mMimeType = ((HomeActivity) getActivity()).getMimeType(mFileData.mFilePath, null);
        mFileData.mMimeType2 = mFileData.mMimeType;

        mFileData.mParentId = ((HomeActivity) getActivity()).MYEXPENSEFOLDERID;

    }

    /**
     * Shrinks the image file in place. It reads only the bounds, finds a power-of-two scale that
     * keeps both sides at least 75 pixels, decodes at that scale, and writes JPEG over the
     * original; any exception returns null.
     */
    public File saveBitmapToFile(File file) {

        try {

            // BitmapFactory options to downsize the image
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;
            // factor of downsizing the image

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE = 75;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Take 1000 by 800: 500 and 400 pass, so the scale is 2; 250 and 200 pass, so 4; 125
            // and 100 pass, so 8; 62 fails, so the scale stays 8, giving about 125 by 100.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            // here i override the original image file
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);

            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes a file scaled to roughly the requested size, overwrites the file with that smaller
     * JPEG, and returns the bitmap, or null if any step throws.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path,
                                                     int reqWidth, int reqHeight) {

        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions and returns no pixels.
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);

            int inSampleSize = 1;
            int originalImageHeight = options.outHeight;
            int originalImageWidth = options.outWidth;

            // RGB_565 uses two bytes per pixel instead of four and drops alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            // For 3000 wide by 4000 high against 320 by 480, the height gives round(8.33), which
            // is 8. Since 3000 / 8 is 375, more than 320, the width then gives round(9.375), which
            // is 9.
            if (originalImageHeight > reqHeight) {
                inSampleSize = Math.round((float) originalImageHeight / (float) reqHeight);
            }
            if ((originalImageWidth / inSampleSize) > reqWidth) {
                inSampleSize = Math.round((float) originalImageWidth / (float) reqWidth);
            }
            options.inSampleSize = inSampleSize;

            File file = new File(path);

            options.inJustDecodeBounds = false;
            FileInputStream inputStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // here i override the original image file
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();

            return bitmap;
        } catch (Exception e) {

        }

        return null;
    }

    @Override
    public void onFilePickSuccess(FileData fileData) {

    }

    /**
     * Runs the next Drive step only while this fragment is visible. On UPLOAD_TO_DRIVE, the first
     * completion is the CSV and the second the image; any other operation, such as a delete, is
     * handled in the last branch.
     */
    @Override
    public void onDriveProcessSuccess(List<com.google.api.services.drive.model.File> files, DriveOperationType driveOperationType) {

        if (isMenuVisible() || isVisible()) {

            if (driveOperationType == DriveOperationType.UPLOAD_TO_DRIVE) {

                uploadCount++;

                // The second upload is the new receipt. If it replaced a stored image, the old one
                // is found on Drive by name and deleted; otherwise the screen closes.
                if (uploadCount == 2) {

                    if (mNewImageSelected && mAssetDebit != null && mAssetDebit.Image != null) {

                        FileData mFileData = new FileData();

                        for (int i = 0; i < ((HomeActivity) getActivity()).mExpenseFiles.size(); i++) {

                            if (((HomeActivity) getActivity()).mExpenseFiles.get(i).getName().equalsIgnoreCase(mAssetDebit.Image)) {

                                mFileData.mFileId = ((HomeActivity) getActivity()).mExpenseFiles.get(i).getId();
                                break;
                            }
                        }

                        if (mFileData.mFileId != null) {

                            ((HomeActivity) getActivity()).deleteFile(mFileData, DriveOperationType.DELETE_FILE);

                        } else {

                            ((HomeActivity) getActivity()).onBackPressed();

                        }

                        mNewImageSelected = false;

                    } else {

                        ((HomeActivity) getActivity()).onBackPressed();

                    }

                } else {

                    // Any count other than two is taken as the CSV upload. With no image name, the
                    // screen closes straight away.
                    if (fileName != null && fileName.length() > 0) {

                        if (mDeleteOperation) {

                            FileData mFileData = new FileData();

                            // This loop does not break, so the last Drive file matching the stored
                            // name wins. A null stored name matches nothing, and the screen simply
                            // closes.
                            for (int i = 0; i < ((HomeActivity) getActivity()).mExpenseFiles.size(); i++) {

                                if (((HomeActivity) getActivity()).mExpenseFiles.get(i).getName().equalsIgnoreCase(mAssetDebit.Image)) {

                                    mFileData.mFileId = ((HomeActivity) getActivity()).mExpenseFiles.get(i).getId();

                                }
                            }

                            if (mFileData.mFileId != null) {

                                ((HomeActivity) getActivity()).deleteFile(mFileData, DriveOperationType.DELETE_FILE);

                            } else {

                                ((HomeActivity) getActivity()).onBackPressed();

                            }

                            mDeleteOperation = false;

                        } else {

                            FileData mFileData = new FileData();

                            // Here the image is looked for in mImageRootFolder, which
                            // onImageCapture may have changed, and it is uploaded under imageName
                            // rather than its local name.
                            String capturePath = mImageRootFolder + fileName;

                            final File file = new File(capturePath);

                            // no new photo (an edit keeps its receipt): nothing to upload
                            if (!file.exists()) {

                                ((HomeActivity) getActivity()).onBackPressed();
                                return;
                            }

                            Log.d("DivorceApp", "File Path: " + capturePath);

                            mFileData.mFilePath = capturePath;
                            mFileData.mFileName = imageName;
                            mFileData.mMimeType = ((HomeActivity) getActivity()).getMimeType(mFileData.mFilePath, null);
                            mFileData.mMimeType2 = mFileData.mMimeType;

                            mFileData.mParentId = ((HomeActivity) getActivity()).MYEXPENSEFOLDERID;

                            ((HomeActivity) getActivity()).uploadFile(mFileData, DriveOperationType.UPLOAD_TO_DRIVE);

                        }

                    } else {
                        ((HomeActivity) getActivity()).onBackPressed();

                    }

                }

            } else {

                // Reached after a delete, for example when an emptied CSV was deleted from Drive.
                // The receipt is then removed; once mDeleteOperation is cleared, the next delete
                // callback falls through to closing the screen.
                if (mDeleteOperation) {

                    FileData mFileData = new FileData();

                    for (int i = 0; i < ((HomeActivity) getActivity()).mExpenseFiles.size(); i++) {

                        if (((HomeActivity) getActivity()).mExpenseFiles.get(i).getName().equalsIgnoreCase(mAssetDebit.Image)) {

                            mFileData.mFileId = ((HomeActivity) getActivity()).mExpenseFiles.get(i).getId();
                            break;
                        }
                    }

                    if (mFileData.mFileId != null) {

                        ((HomeActivity) getActivity()).deleteFile(mFileData, DriveOperationType.DELETE_FILE);

                    } else {

                        ((HomeActivity) getActivity()).onBackPressed();

                    }

                    mDeleteOperation = false;

                } else {

                    // Reached after the old receipt's delete when saving with a new image. By then
                    // mNewImageSelected has been cleared, so this callback closes the screen.
                    if (mNewImageSelected && mAssetDebit != null && mAssetDebit.Image != null) {

                        FileData mFileData = new FileData();

                        for (int i = 0; i < ((HomeActivity) getActivity()).mExpenseFiles.size(); i++) {

                            if (((HomeActivity) getActivity()).mExpenseFiles.get(i).getName().equalsIgnoreCase(mAssetDebit.Image)) {

                                mFileData.mFileId = ((HomeActivity) getActivity()).mExpenseFiles.get(i).getId();
                                break;
                            }
                        }

                        if (mFileData.mFileId != null) {

                            ((HomeActivity) getActivity()).deleteFile(mFileData, DriveOperationType.DELETE_FILE);

                        } else {

                            ((HomeActivity) getActivity()).onBackPressed();

                        }

                        mNewImageSelected = false;

                    } else {

                        ((HomeActivity) getActivity()).onBackPressed();

                    }

                }

            }

        }

    }

    @Override
    public void onDataDownload(ByteArrayOutputStream outputStream) {

        // Shows the downloaded receipt only while this fragment is visible.
        if (isMenuVisible() || isVisible()) {

            if (outputStream != null) {

                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.nophoto_icon);
                int quality = 25;
                // The placeholder icon's PNG bytes are written after whatever the stream already
                // holds, and the combined array is decoded for display; the quality value has no
                // effect for PNG.
                icon.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
                byte[] imagedata = outputStream.toByteArray();


                Bitmap bitmap = BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);

                mCaptureImage.setImageBitmap(null);

                mCaptureImage.setImageDrawable(null);

                mCaptureImage.setImageResource(android.R.color.transparent);

                mCaptureImage.setImageBitmap(bitmap);

            }

        }

    }

    @Override
    public void moveToNextActivity() {


    }

}

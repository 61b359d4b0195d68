/*
 * Lists the children of one Drive folder and routes each tap: a folder opens a nested
 * MyDocumentsFragment, an image opens ImageViewerFrag, and any other file is downloaded, saved to
 * external storage and opened in a viewer app. The fragment registers itself on HomeActivity as
 * both the Drive data handler and the download handler, and reloadData repeats that registration
 * when the fragment comes back. Results arrive through onDriveProcessSuccess, tagged with a
 * DriveOperationType, and through onDataDownload, which reads the MIME type saved by the last tap.
 * A null folder id stands for the root: its listing also searches for the MYEXPENSE folder,
 * creates that folder when the search finds nothing, and then lists the root again.
 */
package drive.com.mydata.mydocuments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.api.services.drive.model.File;

import drive.com.HomeActivity;
import drive.com.infrastructure.IFileDownloadHandler;
import drive.com.model.BaseFragment;
import drive.com.model.DriveOperationType;
import drive.com.model.FileData;
import drive.com.sampledrive.R;
import drive.com.util.AppUtil;
import drive.com.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the files of a Drive folder and lets the user open, browse and upload files.
 * Use the {@link MyDocumentsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyDocumentsFragment extends BaseFragment implements IFileDownloadHandler {
    /**
     * Argument keys for the folder id and the root flag; a null folder id is what makes loadData
     * request the root listing.
     */
    private static final String ARG_FOLDER_ID = "param1";
    private static final String ARG_IS_ROOT = "param2";

    /**
     * Id of the folder shown here, or null for the root; it also becomes the parent id of each
     * upload.
     */
    private String mFileId;
    /**
     * Read from the arguments only; the listing code tests mFileId, not this flag.
     */
    private boolean mIsRootFolder;

    ListView mDriveFilesLV;
    DocumentsAdapter mDocumentsAdapter;
    /**
     * Replaced as a whole by each DATE_FROM_ROOT_FOLDER result, so the adapter reads this field on
     * every call instead of keeping its own copy.
     */
    List<File> mFilesList;
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor mEditor;

    public MyDocumentsFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a fragment for the folder with the given id; a null id loads the root.
     */
    public static MyDocumentsFragment newInstance(String folderId, boolean isRootFolder) {
        MyDocumentsFragment fragment = new MyDocumentsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FOLDER_ID, folderId);
        args.putBoolean(ARG_IS_ROOT, isRootFolder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFileId = getArguments().getString(ARG_FOLDER_ID);
            mIsRootFolder = getArguments().getBoolean(ARG_IS_ROOT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_documents, container, false);

        ((HomeActivity)getActivity()).mGoogleDriveDataHandler = this;
        ((HomeActivity)getActivity()).mFileDownloadHandler = this;

        // Sets a static field on HomeActivity, so it holds the activity of whichever fragment set
        // it last.
        HomeActivity.mContext = getActivity();

        mFilesList = new ArrayList<>();

        mDriveFilesLV = (ListView) view.findViewById(R.id.driveLV);

        mSharedPreferences = getActivity().getSharedPreferences("DivorceSharedPref", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();

        // When the view is first created, the adapter is still null here; the real adapter is
        // built and attached when the first listing arrives in onDriveProcessSuccess.
        mDriveFilesLV.setAdapter(mDocumentsAdapter);

        Button uploadBtn = (Button) view.findViewById(R.id.uploadFileBtn);
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isMenuVisible() || isVisible()) {
                    // Opens a picker for any openable type. Request code 22 goes to the activity's
                    // startActivityForResult, so the activity, not this fragment, receives the
                    // result.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    ((HomeActivity) getActivity()).startActivityForResult(intent, 22);
                }
            }
        });

        Button refresh = (Button) view.findViewById(R.id.refreshBtn);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh sends the same request as the first load, whether this fragment shows
                // the root or a subfolder.
                loadData();
            }
        });

        mDriveFilesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                if(isMenuVisible() || isVisible()) {
                    // The MIME type is saved here because onDataDownload receives only the bytes
                    // and uses this field to choose the file extension and the viewer type.
                    mMimeType = mFilesList.get(position).getMimeType();
                    // Header rows are not clickable
                    if((mFilesList.get(position).getFileExtension() == null || !mFilesList.get(position).getFileExtension().startsWith("Header-Divorce"))) {
                        if (mFilesList.get(position).getMimeType().equalsIgnoreCase("application/vnd.google-apps.folder")) {
                            ((HomeActivity) getActivity()).addFragment(getChildFragmentManager(), MyDocumentsFragment.newInstance(mFilesList.get(position).getId(), false), R.id.homeContainer, 1);
                        } else if (mMimeType.startsWith("image/")) {
                            ((HomeActivity) getActivity()).addFragment(getChildFragmentManager(), ImageViewerFrag.newInstance(mFilesList.get(position)), R.id.homeContainer, 1);
                        } else {
                            ((HomeActivity) getActivity()).downloadFile(mFilesList.get(position), DriveOperationType.DOWNLOAD_FILE);
                        }
                    }
                }
            }
        });

        loadData();

        return view;
    }

    private void loadData() {
        // With a null mFileId, InitRestApi(true) is called and fileData goes unused; with an id,
        // that folder's children are requested and tagged DATE_FROM_ROOT_FOLDER.
        FileData fileData = new FileData();
        fileData.mFileId = mFileId;
        if(mFileId == null){
            ((HomeActivity) getActivity()).InitRestApi(true);
        }
        else
            ((HomeActivity) getActivity()).getFilesInFolder(fileData, DriveOperationType.DATE_FROM_ROOT_FOLDER);
    }

    @Override
    public void reloadData() {
        ((HomeActivity)getActivity()).mGoogleDriveDataHandler = this;

        HomeActivity.mContext = getActivity();

        ((HomeActivity)getActivity()).mFileDownloadHandler = this;

        // Both handlers are registered even when the fragment is hidden, but only a visible
        // subfolder asks for its list again; the root listing is not requested here.
        if(isMenuVisible() || isVisible()) {
            FileData fileData = new FileData();
            if (mFileId != null) {
                fileData.mFileId = mFileId;
                ((HomeActivity) getActivity()).getFilesInFolder(fileData, DriveOperationType.DATE_FROM_ROOT_FOLDER);
            }
        }
    }

    @Override
    public void onFilePickSuccess(FileData file) {
        if(isMenuVisible() || isVisible()) {
            // The upload goes into the folder this fragment shows; at the root the parent id is
            // null.
            file.mParentId = mFileId;
            ((HomeActivity) getActivity()).uploadFile(file, DriveOperationType.UPLOAD_TO_DRIVE);
        }
    }

    @Override
    public void moveToNextActivity() {

    }

    @Override
    public void onDriveProcessSuccess(List<File> data, DriveOperationType type) {
        if(isMenuVisible() || isVisible()) {
            // Any operation type not listed below is ignored.
            switch (type) {
                case SEARCH_FILE:
                    // Create the expense folder when it does not exist yet
                    if(data == null || data.size() == 0){
                        FileData fileData = new FileData();
                        fileData.mFileName = Constants.MYEXPENSE;
                        ((HomeActivity) getActivity()).createFile(fileData, DriveOperationType.CREATE_FOLDER);
                    }
                    break;
                case CREATE_FOLDER:
                    // List the root again, now with the folder
                    ((HomeActivity) getActivity()).InitRestApi(true);
                    break;
                case DATE_FROM_ROOT_FOLDER:
                    // The incoming list becomes the model itself and is sorted in place with
                    // AppUtil.comp, so the caller's list is reordered too.
                    mFilesList = data;
                    Collections.sort(mFilesList, AppUtil.comp);
                    FileData fileData = new FileData();
                    fileData.mFileName = Constants.MYEXPENSE;
                    // Only the root listing starts the MYEXPENSE search. Suppose each call comes
                    // back with the type passed to it: the root is listed, the search finds
                    // nothing, the folder is created, InitRestApi lists the root again, and the
                    // second search finds the folder, which ends the cycle.
                    if (mFileId == null) {
                        ((HomeActivity) getActivity()).searchFile(fileData, DriveOperationType.SEARCH_FILE);
                    }
                    // The first result builds the adapter and attaches it; later results only
                    // notify, and the adapter then reads the new mFilesList.
                    if (mDocumentsAdapter != null) {
                        mDocumentsAdapter.notifyDataSetChanged();
                    } else {
                        mDocumentsAdapter = new DocumentsAdapter();
                        mDriveFilesLV.setAdapter(mDocumentsAdapter);
                    }
                    break;
                case UPLOAD_TO_DRIVE:
                    if (isMenuVisible() || isVisible()) {
                        // After an upload, the current folder is listed again so the new file
                        // shows.
                        loadData();
                    }
                    break;
            }
        }
    }

    /**
     * Callback for a Drive API children query: on a failed status it shows an error, otherwise it
     * shows how many entries were fetched.
     */
    ResultCallback<DriveApi.MetadataBufferResult> childrenRetrievedCallback =
            new ResultCallback<DriveApi.MetadataBufferResult>() {

                @Override
                public void onResult(DriveApi.MetadataBufferResult result) {
                    if (!result.getStatus().isSuccess()) {
                        showMessage("Problem while retrieving data from your Drive.");
                        return;
                    }
                    MetadataBuffer metadataBuffer = result.getMetadataBuffer();
                    showMessage(" Fetched Files: " + metadataBuffer.getCount());
                }
            };

    @Override
    public void onDataDownload(ByteArrayOutputStream os) {
        if(isMenuVisible() || isVisible()) {
            // Files are written under the external storage root, not inside app storage.
            String path = Environment.getExternalStorageDirectory().toString();
            if (os != null && mMimeType != null) {
                // The extension comes from the tapped MIME type. For example, "application/pdf"
                // gives ".pdf", so the file is <storage>/Sample.pdf; a type not listed gives ""
                // and a file named just "Sample". Each download of the same type overwrites the
                // same file.
                String extension = "";
                if (mMimeType.equalsIgnoreCase("application/pdf"))
                    extension = ".pdf";
                else if (mMimeType.equalsIgnoreCase("application/msword"))
                    extension = ".doc";
                else if (mMimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document"))
                    extension = ".docx";
                else if (mMimeType.equalsIgnoreCase("image/png"))
                    extension = ".png";
                else if (mMimeType.equalsIgnoreCase("image/jpeg"))
                    extension = ".jpeg";

                // Save the download to external storage and open it with a viewer app
                try {
                    FileOutputStream out = new FileOutputStream(path + "/Sample" + extension);
                    os.writeTo(out);
                    out.close();
                    java.io.File file = new java.io.File(path + "/Sample" + extension);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The viewer is chosen from the saved MIME type, and FLAG_ACTIVITY_NO_HISTORY
                    // keeps the viewer out of the back stack once the user leaves it.
                    intent.setDataAndType(Uri.fromFile(file), mMimeType);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    showMessage("Problem while saving the file: " + e.getMessage());
                }
            }
        }
    }

    /**
     * MIME type of the last tapped row; it stays null until a row is tapped, and while it is null
     * a download is not saved.
     */
    String mMimeType;

    /**
     * Counts successful folder creations; a failed result returns before the count is raised.
     */
    int folderCreateCount = 0;

    ResultCallback<DriveFolder.DriveFolderResult> folderCreatedCallback = new ResultCallback<DriveFolder.DriveFolderResult>() {
        @Override
        public void onResult(DriveFolder.DriveFolderResult result) {
            if (!result.getStatus().isSuccess()) {
                showMessage("Error while trying to create the folder");
                return;
            }
            folderCreateCount ++;
            // Reinitialise once both folders have been created
            if(folderCreateCount == 2) {
                ((HomeActivity) getActivity()).InitRestApi(true);
            }
        }
    };

    /**
     * Adapter over mFilesList with two row layouts, one for header rows and one for file rows.
     */
    class DocumentsAdapter extends BaseAdapter{

        LayoutInflater mLayoutInflater;

        public DocumentsAdapter(){
            mLayoutInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return mFilesList.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem returns null and getItemId returns 0; the click listener looks rows up in
            // mFilesList by position rather than through these.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        // 0 for header rows, 1 for ordinary file rows
        @Override
        public int getItemViewType(int position) {
            // Only the two exact header extensions give type 0; any other extension, or none,
            // gives an ordinary row.
            if((mFilesList.get(position).getFileExtension() != null &&
                    (mFilesList.get(position).getFileExtension().equals("Header-Divorce") ||
                            mFilesList.get(position).getFileExtension().equals("Header-Divorce-File")))) {
                return 0;
            }
            else{
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values of getItemViewType, so the ListView hands getView only
            // recycled rows of the same layout and the stored holder fits that layout.
            return 2;
        }

        @Override
        public View getView(int position, View row, ViewGroup viewGroup) {
            int type = getItemViewType(position);
            ViewHolder viewHolder;
            // New rows are inflated for their type and keep their holder as the tag; recycled rows
            // reuse the stored holder, which skips the findViewById lookups.
            if(row == null){
                viewHolder = new ViewHolder();

                if(type == 1){
                    row = mLayoutInflater.inflate(R.layout.list_row, null);
                    viewHolder.textView = (TextView) row.findViewById(R.id.textView);
                    viewHolder.imageView = (ImageView) row.findViewById(R.id.icon);
                }
                else{
                    row = mLayoutInflater.inflate(R.layout.drive_header, null);
                    viewHolder.imageView = (ImageView) row.findViewById(R.id.icon);
                    viewHolder.textView = (TextView) row.findViewById(R.id.headerText);
                }
                row.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)row.getTag();
            }

            viewHolder.textView.setText(mFilesList.get(position).getName());
            // The image source is cleared on every bind, because icons below are set as
            // backgrounds and a recycled row may still hold an earlier image.
            if(viewHolder.imageView != null) {
                viewHolder.imageView.setImageDrawable(null);
                viewHolder.imageView.setImageBitmap(null);
                viewHolder.imageView.setImageResource(android.R.color.transparent);
            }

            // Header icons are set from the extension first, and the MIME branches below can
            // replace them.
            if(mFilesList.get(position).getFileExtension() != null && mFilesList.get(position).getFileExtension().equalsIgnoreCase("Header-Divorce") && viewHolder.imageView != null){
                viewHolder.imageView.setBackgroundResource(R.drawable.folder_icon);
            }
            if(mFilesList.get(position).getFileExtension() != null && mFilesList.get(position).getFileExtension().equalsIgnoreCase("Header-Divorce-File") && viewHolder.imageView != null){
                viewHolder.imageView.setBackgroundResource(R.drawable.files_icon);
            }

            // Word types get worddoc_icon, PDF gets pdf_icon, Google Docs get file_icon, PNG or
            // JPEG gets photos_icon, and a folder gets folder_icon unless it has an extension
            // other than "Header-Divorce". For example, a folder with extension
            // "Header-Divorce-File" keeps the files_icon set above.
            if(mFilesList.get(position).getMimeType() != null) {
                if (mFilesList.get(position).getMimeType().equalsIgnoreCase("application/msword") || mFilesList.get(position).getMimeType().equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                    if(viewHolder.imageView != null)
                        viewHolder.imageView.setBackgroundResource(R.drawable.worddoc_icon);
                } else if (mFilesList.get(position).getMimeType().equalsIgnoreCase("application/pdf")) {
                    if(viewHolder.imageView != null)
                        viewHolder.imageView.setBackgroundResource(R.drawable.pdf_icon);
                } else if (mFilesList.get(position).getMimeType().equalsIgnoreCase("application/vnd.google-apps.document")) {
                    if(viewHolder.imageView != null)
                        viewHolder.imageView.setBackgroundResource(R.drawable.file_icon);
                } else if (mFilesList.get(position).getMimeType().equalsIgnoreCase("image/png") || mFilesList.get(position).getMimeType().equalsIgnoreCase("image/jpeg")) {
                    if(viewHolder.imageView != null)
                        viewHolder.imageView.setBackgroundResource(R.drawable.photos_icon);
                } else if (mFilesList.get(position).getMimeType().equalsIgnoreCase("application/vnd.google-apps.folder")) {
                    if(mFilesList.get(position).getFileExtension() != null) {
                        if (mFilesList.get(position).getFileExtension().equalsIgnoreCase("Header-Divorce") && viewHolder.imageView != null){
                            viewHolder.imageView.setBackgroundResource(R.drawable.folder_icon);
                        }
                    }
                    else {
                        if (viewHolder.imageView != null)
                            viewHolder.imageView.setBackgroundResource(R.drawable.folder_icon);
                    }
                } else if (!mFilesList.get(position).getMimeType().equalsIgnoreCase("application/vnd.google-apps.folder")) {
                    if(viewHolder.imageView != null)
                        viewHolder.imageView.setBackgroundResource(R.drawable.file_icon);
                }
            }

            return row;
        }

        /**
         * Caches the row's views. getView checks imageView for null before each use.
         */
        class ViewHolder{
            TextView textView;
            ImageView imageView;
        }
    }
}

/*
 * Shows one Drive image. newInstance stores only the file id in the arguments, and onCreate
 * rebuilds a bare File from that id. onCreateView registers this fragment as the host activity's
 * download handler, then asks HomeActivity to download the file. onDataDownload decodes the bytes
 * it receives and puts the bitmap on the ImageView, but only while the fragment is visible or its
 * menu is shown. reloadData sets the handler field again, so the field points back to this
 * fragment after another one replaced it.
 */
package drive.com.mydata.mydocuments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.api.services.drive.model.File;

import drive.com.HomeActivity;
import drive.com.infrastructure.IFileDownloadHandler;
import drive.com.model.BaseFragment;
import drive.com.model.DriveOperationType;
import drive.com.model.FileData;
import drive.com.sampledrive.R;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Downloads a Drive image file and shows it.
 * Use the {@link ImageViewerFrag#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ImageViewerFrag extends BaseFragment implements IFileDownloadHandler {
    /**
     * Argument key that newInstance uses to store the Drive file id and that onCreate uses to read
     * it back.
     */
    private static final String ARG_FILE_ID = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    ImageView mImageView;
    File mImageFile;

    private OnFragmentInteractionListener mListener;

    public ImageViewerFrag() {
        // Required empty public constructor
    }

    /**
     * Creates a fragment that shows the given Drive file; its id goes in the arguments.
     */
    public static ImageViewerFrag newInstance(File file) {
        ImageViewerFrag fragment = new ImageViewerFrag();
        Bundle args = new Bundle();
        args.putString(ARG_FILE_ID, file.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the id survives the round trip through the arguments, so the File passed to
        // downloadFile has no name or MIME type set.
        mImageFile = new File().setId(getArguments().getString(ARG_FILE_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This runs each time the view is created, so each recreation registers the handler again
        // and starts a new download.
        View view = inflater.inflate(R.layout.fragment_image_viewer, container, false);

        mImageView = (ImageView) view.findViewById(R.id.image);

        ((HomeActivity)getActivity()).mFileDownloadHandler = this;

        ((HomeActivity)getActivity()).downloadFile(mImageFile, DriveOperationType.DOWNLOAD_FILE);
        return view;
    }

    @Override
    public void reloadData() {
        super.reloadData();
        ((HomeActivity)getActivity()).mFileDownloadHandler = this;
    }

    @Override
    public void onFilePickSuccess(FileData file) {

    }

    @Override
    public void onDataDownload(ByteArrayOutputStream os) {
        // A download result that arrives while the fragment is neither visible nor showing its
        // menu is dropped and leaves the view as it was.
        if(isMenuVisible() || isVisible()) {
            Bitmap bitmap = null;

            if (os != null) {
                // The placeholder icon is PNG-encoded into the same stream after the downloaded
                // bytes, and the whole buffer is then decoded; a null stream leaves the image
                // unchanged.
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nophoto_icon);
                bitmap.compress(Bitmap.CompressFormat.PNG, 60, os);

                byte[] data = os.toByteArray();
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Clearing the bitmap, the drawable and the resource before setting the new bitmap
                // leaves nothing of an earlier image in the view.
                mImageView.setImageBitmap(null);
                mImageView.setImageDrawable(null);
                mImageView.setImageResource(android.R.color.transparent);
                mImageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void moveToNextActivity() {

    }

    @Override
    public void onDriveProcessSuccess(List<File> data, DriveOperationType type) {

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Drive callback that also receives downloaded file bytes as a ByteArrayOutputStream.
 */
package drive.com.infrastructure;

import java.io.ByteArrayOutputStream;

public interface IFileDownloadHandler extends IGoogleDriveDataHandler {
    public void onDataDownload(ByteArrayOutputStream output);
}

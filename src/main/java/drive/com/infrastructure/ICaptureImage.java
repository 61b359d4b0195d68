/*
 * Callback receiving a captured Bitmap together with its file path.
 */
package drive.com.infrastructure;

import android.graphics.Bitmap;

public interface ICaptureImage {

    public void onImageCapture(Bitmap bmp, String filePath);
}

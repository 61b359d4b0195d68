/*
 * Two helpers for the video chat: one tells whether the device has a working network connection,
 * and one hands a mail with file attachments to a mail app chosen by the user.
 */
package drive.pi.videochat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public class AppUtil {

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, or no active network, both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // Opens the mail app with the addresses, subject and body filled in and the files attached
    public static void sendMail(Activity activity, String[] to, String subject, String body, String[] filePaths) {
        // ACTION_SEND_MULTIPLE is used even for a single file, because EXTRA_STREAM is passed as a
        // list.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // Each path becomes a file: URI. filePaths must not be null, although an empty array sends
        // no attachments.
        for (String path : filePaths) {
            uris.add(Uri.fromFile(new File(path)));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The chooser is titled with the mail's subject.
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}

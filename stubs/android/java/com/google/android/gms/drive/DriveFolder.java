// Stand-in for com.google.android.gms.drive.DriveFolder (play-services-drive is not served): compile-only,
// just the result type the fragments' unused callbacks name.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Result;

public interface DriveFolder {

    interface DriveFolderResult extends Result {
    }
}

// Stand-in for com.google.android.gms.drive.DriveApi (play-services-drive is not served): compile-only,
// just the member MyDocumentsFragment's unused callback names.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Result;

public interface DriveApi {

    interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }
}

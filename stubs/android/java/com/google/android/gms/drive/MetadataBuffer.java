// Stand-in for com.google.android.gms.drive.MetadataBuffer (play-services-drive is not served): compile-only,
// just the member MyDocumentsFragment's unused callback calls.
package com.google.android.gms.drive;

public abstract class MetadataBuffer {

    public abstract int getCount();
}

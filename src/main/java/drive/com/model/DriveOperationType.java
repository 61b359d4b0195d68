/*
 * Drive operation kinds passed along with results to IGoogleDriveDataHandler.
 */
package drive.com.model;

public enum DriveOperationType {
        DATE_FROM_ROOT_FOLDER,
        UPLOAD_TO_DRIVE,
        OPEN_FILE,
        DOWNLOAD_FILE,
        UPDATE_CSV_FILE,
        DELETE_FILE,
        SEARCH_FILE,
        CREATE_FOLDER
}

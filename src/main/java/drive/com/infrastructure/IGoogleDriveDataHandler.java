/*
 * Drive callback receiving listed Files tagged with their DriveOperationType, plus one FileData
 * when the user picks a file. It also inherits the navigation callback.
 */
package drive.com.infrastructure;

import com.google.api.services.drive.model.File;

import drive.com.model.DriveOperationType;
import drive.com.model.FileData;

import java.util.List;

public interface IGoogleDriveDataHandler extends IActivityNavigationHandler {
    public void onDriveProcessSuccess(List<File> resultList, DriveOperationType pOperationType);
    public void onFilePickSuccess(FileData file);
}

/*
 * Plain holder for a Drive file's id, name, parent id, path and two MIME type strings.
 */
package drive.com.model;

public class FileData {

    public String mFileId;
    public String mFileName;
    public String mParentId;
    public String mFilePath;
    public String mMimeType;
    public String mMimeType2;
}

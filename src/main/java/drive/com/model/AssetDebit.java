/*
 * Plain record for one asset or debit, with Cost kept as text and Owner as an int (0 or 1 in
 * AssetsList).
 */
package drive.com.model;

public class AssetDebit {


    public long Id;
    public String Title;
    public String Cost;
    public String DateStr;
    public String Description;
    public String Image;
    public int Owner;
}

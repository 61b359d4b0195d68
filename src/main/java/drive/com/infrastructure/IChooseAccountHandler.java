/*
 * Callback telling the listener that choosing an account succeeded.
 */
package drive.com.infrastructure;

public interface IChooseAccountHandler {

    public void onAccountChooseSuccess();
}

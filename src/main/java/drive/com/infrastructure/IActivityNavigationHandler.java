/*
 * Callback contract for moving the app on to its next activity.
 */
package drive.com.infrastructure;

public interface IActivityNavigationHandler {
    public void moveToNextActivity();
}

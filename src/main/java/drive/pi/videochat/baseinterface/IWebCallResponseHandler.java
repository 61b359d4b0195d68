/*
 * Callback pair for web calls: success passes the raw response string; failure carries nothing.
 */
package drive.pi.videochat.baseinterface;

public interface IWebCallResponseHandler {

    public void onSuccess(String strResponse);

    public void onFailure();
}

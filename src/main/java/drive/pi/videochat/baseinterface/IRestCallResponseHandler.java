/*
 * Callback pair for REST results: success passes the received object; failure carries nothing.
 */
package drive.pi.videochat.baseinterface;

public interface IRestCallResponseHandler {

    public void onRxSuccess(Object object);

    public void onRxFailure();
}

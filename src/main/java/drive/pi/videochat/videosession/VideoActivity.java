/*
 * Runs one appointment's video call with the OpenTok SDK. onCreate reads the session id, API key
 * and token from the intent extras, builds the session, registers this activity as its listener
 * and connects. The SDK then calls back: onConnected publishes the camera, onStreamReceived shows
 * the other party's stream, and onStreamDropped removes it. The end button, onError and onDestroy
 * all finish the call, and endSession makes sure the session is disconnected only once.
 */
package drive.pi.videochat.videosession;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;

import drive.pi.videochat.R;
import drive.pi.videochat.util.VideoConstants;

/**
 * The video session of an appointment: joins the OpenTok session with the API key, session id
 * and token from the server, publishes the camera, shows the other party and ends on a button.
 */
public class VideoActivity extends Activity implements Session.SessionListener {

    /**
     * mSession is set in onCreate and cleared in endSession; the other fields are filled in by the
     * SDK callbacks.
     */
    Session mSession;
    Publisher mPublisher;
    Subscriber mSubscriber;
    ViewGroup mPublisherViewContainer, mSubscriberViewContainer;
    String mSessionId, mApiKey, mTokenId, mAppointmentId, mAppointmentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        Bundle extras = getIntent().getExtras();
        // If the activity is started without extras, every id stays null and the session is built
        // with nulls.
        if (extras != null) {
            mSessionId = extras.getString(VideoConstants.SESSIONID);
            mApiKey = extras.getString(VideoConstants.APIKEY);
            mTokenId = extras.getString(VideoConstants.TOKENID);
            mAppointmentId = extras.getString(VideoConstants.APPOINTMENTID);
            mAppointmentName = extras.getString(VideoConstants.APPOINTMENTNAME);
        }

        mPublisherViewContainer = (ViewGroup) findViewById(R.id.publisherContainer);
        mSubscriberViewContainer = (ViewGroup) findViewById(R.id.subscriberContainer);
        ((TextView) findViewById(R.id.otherPartyTV)).setText(mAppointmentName);

        Button endBtn = (Button) findViewById(R.id.endCallBtn);
        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disconnects first and then finishes. When onDestroy later calls endSession
                // again, it finds no session and does nothing.
                endSession();
                finish();
            }
        });

        mSession = new Session.Builder(this, mApiKey, mSessionId).build();
        // The listener is registered before connect so that no callback from the connection is
        // missed.
        mSession.setSessionListener(this);
        mSession.connect(mTokenId);
    }

    private void endSession() {
        if (mSession != null) {
            mSession.disconnect();
            // Setting the field to null is what stops a second disconnect.
            mSession = null;
        }
    }

    @Override
    protected void onDestroy() {
        endSession();
        super.onDestroy();
    }

    @Override
    public void onConnected(Session session) {
        // The camera is published only once the session is connected. Its preview view goes into
        // the publisher container.
        mPublisher = new Publisher.Builder(this).build();
        mPublisherViewContainer.addView(mPublisher.getView());
        session.publish(mPublisher);
    }

    @Override
    public void onDisconnected(Session session) {
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        // Only one stream is shown at a time; further streams are ignored while a subscriber
        // exists.
        if (mSubscriber == null) {
            mSubscriber = new Subscriber.Builder(this, stream).build();
            session.subscribe(mSubscriber);
            mSubscriberViewContainer.addView(mSubscriber.getView());
        }
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        // The subscriber is removed only if the dropped stream is the one it shows, matched by
        // stream id. After that, the next stream that arrives is subscribed.
        if (mSubscriber != null && mSubscriber.getStream().getStreamId().equals(stream.getStreamId())) {
            mSubscriberViewContainer.removeView(mSubscriber.getView());
            mSubscriber = null;
        }
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        // Shows the SDK's message after the app's own prefix, then closes the screen; onDestroy
        // takes care of disconnecting.
        Toast.makeText(this, getString(R.string.video_error_toast_msg) + opentokError.getMessage(), Toast.LENGTH_SHORT).show();
        finish();
    }
}

// Stand-in for OpenTok's com.opentok.android.Session: the SDK is native and can't load on a JVM.
// Only the members VideoActivity calls. No network: connecting with an API key, session id and
// token (one the firm's server issued for this session) reports the session connected and then
// announces the other party's stream, on the main thread as the SDK does; a missing key or id, or a
// token of another session, is refused through onError.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.os.Looper;

public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError opentokError);
    }

    public static class Builder {
        private final String apiKey;
        private final String sessionId;

        public Builder(Context context, String apiKey, String sessionId) {
            this.apiKey = apiKey;
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(apiKey, sessionId);
        }
    }

    private final String apiKey;
    private final String sessionId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SessionListener listener;
    private boolean connected;

    private Session(String apiKey, String sessionId) {
        this.apiKey = apiKey;
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        this.listener = listener;
    }

    public void connect(final String token) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (empty(apiKey) || empty(sessionId) || !forSession(token)) {
                    error("Not authorized: API key, session id and a token of this session are required");
                    return;
                }
                connected = true;
                if (listener != null) {
                    listener.onConnected(Session.this);
                    listener.onStreamReceived(Session.this, new Stream(sessionId + "-other"));
                }
            }
        });
    }

    public void publish(Publisher publisher) {
        if (!connected) {
            error("Not connected");
            return;
        }
        publisher.stream = new Stream(sessionId + "-own");
    }

    public void subscribe(Subscriber subscriber) {
        if (!connected) {
            error("Not connected");
        }
    }

    public void disconnect() {
        if (!connected) {
            return;
        }
        connected = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDisconnected(Session.this);
                }
            }
        });
    }

    private void error(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(Session.this, new OpentokError(message));
                }
            }
        });
    }

    /** A token is "T1==" and, in Base64, its parameters, among them session_id. */
    private boolean forSession(String token) {
        if (token == null || !token.startsWith("T1==")) {
            return false;
        }
        try {
            String params = new String(Base64.decode(token.substring(4), Base64.DEFAULT), "UTF-8");
            return ("&" + params + "&").contains("&session_id=" + sessionId + "&");
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0;
    }
}

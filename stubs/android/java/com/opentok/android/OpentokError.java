// Stand-in for OpenTok's com.opentok.android.OpentokError: the SDK is native and can't load
// on a JVM. Only the members VideoActivity calls.
package com.opentok.android;

public class OpentokError {

    private final String message;

    OpentokError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

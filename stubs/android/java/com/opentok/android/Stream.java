// Stand-in for OpenTok's com.opentok.android.Stream: the SDK is native and can't load on a
// JVM. Only the members VideoActivity calls.
package com.opentok.android;

public class Stream {

    private final String streamId;

    Stream(String streamId) {
        this.streamId = streamId;
    }

    public String getStreamId() {
        return streamId;
    }
}

// Stand-in for OpenTok's com.opentok.android.Publisher (the camera): the SDK is native and
// can't load on a JVM. Only the members VideoActivity calls; its view is a plain View.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class Publisher {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Publisher build() {
            return new Publisher(context);
        }
    }

    private final View view;
    Stream stream;

    private Publisher(Context context) {
        view = new View(context);
    }

    public View getView() {
        return view;
    }

    public Stream getStream() {
        return stream;
    }
}

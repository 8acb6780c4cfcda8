// Stand-in for the Facebook SDK 3.x Request: the "me" request answers from the stand-in
// account, on the main thread, without any network. A session that isn't open gets an error.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
    /** The account the stand-in signs in as. */
    static final GraphUser ME = new GraphUser("100000000000001", "Pat Example", "Pat", "Example",
            "pat.example@example.com");

    /**
     * Returns nothing, where the SDK returns the RequestAsyncTask it starts.
     */
    public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session != null && session.isOpened()) {
                    callback.onCompleted(ME, new Response(null));
                } else {
                    callback.onCompleted(null, new Response(new FacebookRequestError("session not open")));
                }
            }
        });
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}

// Stand-in for Google+ People: the signed-in person is the stand-in Google account's owner.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class People {
    /**
     * The same fixed person is returned for whichever account is chosen.
     */
    private static final Person ME = new Person("109000000000000000001", "Sam", "Example");

    People() {
    }

    /** Null when the client isn't connected. */
    public Person getCurrentPerson(GoogleApiClient client) {
        return client.isConnected() ? ME : null;
    }
}

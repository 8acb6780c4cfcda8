// Stand-in for Google+ Account: the Google account chosen for this app (see GoogleApiClient).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public final class Account {

    Account() {
    }

    public String getAccountName(GoogleApiClient client) {
        return GoogleApiClient.accountName(client.getContext());
    }

    /** The next connect asks again which account to use. */
    public void clearDefaultAccount(GoogleApiClient client) {
        GoogleApiClient.clearAccount(client.getContext());
    }

    /**
     * Contacts no server: it forgets the chosen account, disconnects and hands back a result that
     * is already finished.
     */
    public PendingResult<Result> revokeAccessAndDisconnect(GoogleApiClient client) {
        GoogleApiClient.clearAccount(client.getContext());
        client.disconnect();
        return new PendingResult<Result>(new Result() {
        });
    }
}

/*
 * Performs the blocking auth/login POST with the prepared query when subscribed, on whichever
 * scheduler submitSocialLogin chose. The response goes to onNext and then onCompleted. Any
 * exception is replaced by a CircaErrorException reading Connection Error, and the stream ends
 * without onCompleted.
 */
package cir.ca;

import cir.ca.services.CircaRestClient;
import cir.ca.utils.CircaErrorException;

import rx.Observable;
import rx.Subscriber;

class SocialLoginOnSubscribe implements Observable.OnSubscribe {
    private LoginActivity activity;
    private String params;

    SocialLoginOnSubscribe(LoginActivity activity, String params) {
        this.activity = activity;
        this.params = params;
    }

    /** {@inheritDoc} */
    @Override
    public void call(Object obj) {
        final Subscriber subscriber = ((Subscriber) obj);
        CircaRestClient circaRestClient = new CircaRestClient(activity);
        try {
            subscriber.onNext(circaRestClient.requestJson("auth/login", params));
        } catch (Exception e) {
            subscriber.onError(new CircaErrorException("Connection Error"));
            return;
        }
        subscriber.onCompleted();
    }
}

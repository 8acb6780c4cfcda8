/*
 * Wraps a blocking Twitter OAuth 1.0a exchange and a credential check in an RxJava Observable. The
 * work runs on whichever thread subscribes and repeats for each subscription. First the request
 * token is swapped for an access token. A request signed with that token then fetches the
 * account's name and id. The access pair is stored in KeyValue, and a registration parameter
 * string is built and emitted once before completion. Failures in the token exchange are only
 * printed, while any failure after it reaches the subscriber as a CircaErrorException.
 */
package cir.ca.helpers;

import android.content.Context;

import cir.ca.models.KeyValue;
import cir.ca.services.CircaRestClient;
import cir.ca.services.UserService;
import cir.ca.utils.CircaErrorException;
import cir.ca.utils.NetUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

public class ObservablesToolBelt
{

    public ObservablesToolBelt()
    {
    }

    // Exchanges the Twitter token for an access token and emits the account's registration parameters
    public static Observable<String> authenticateWithTwitter(final Context context, final String token, final String secret)
    {
        // The raw OnSubscribe gets its subscriber as an Object, which the first line casts back.
        Observable.OnSubscribe onsubscribe = new Observable.OnSubscribe() {

            public final void call(Object obj)
            {
                Subscriber subscriber = (Subscriber)obj;
                OAuthConsumer consumer = new DefaultOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
                // Of the three endpoints, this code calls only the access-token step, through
                // retrieveAccessToken.
                OAuthProvider provider = new DefaultOAuthProvider("https://api.twitter.com/oauth/request_token", "https://api.twitter.com/oauth/access_token", "https://api.twitter.com/oauth/authorize");
                // If the exchange below throws, these stay empty, and the code still goes on to
                // the credential check.
                String accessToken = "";
                String accessTokenSecret = "";
                try
                {
                    consumer.setTokenWithSecret(token, secret);
                    provider.setOAuth10a(true);
                    // On success, the consumer's token and secret are replaced by the access pair,
                    // which the next two lines read back.
                    provider.retrieveAccessToken(consumer, secret);
                    accessToken = consumer.getToken();
                    accessTokenSecret = consumer.getTokenSecret();
                }
                catch (OAuthMessageSignerException e)
                {
                    e.printStackTrace();
                }
                catch (OAuthNotAuthorizedException e)
                {
                    e.printStackTrace();
                }
                catch (OAuthExpectationFailedException e)
                {
                    e.printStackTrace();
                }
                catch (OAuthCommunicationException e)
                {
                    e.printStackTrace();
                }
                try
                {
                    HttpURLConnection connection = (HttpURLConnection)(new URL("https://api.twitter.com/1.1/account/verify_credentials.json")).openConnection();
                    // Signing adds the OAuth header, so it must come before connect, when request
                    // headers can still be set.
                    consumer.sign(connection);
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    (new StringBuilder("CODE ")).append(responseCode);
                    String response = NetUtils.streamToString((InputStream)connection.getContent());
                    connection.getContent().toString();
                    JSONObject json = new JSONObject(response);
                    String name = json.optString("name");
                    String twitterId = json.optString("id");
                    // The access pair is stored before anything is emitted, so it stays stored
                    // even if no subscriber uses the result.
                    KeyValue.put("credential", accessToken);
                    KeyValue.put("credential_secret", accessTokenSecret);
                    new CircaRestClient(context);
                    // Every field is prefixed with '&', so the string begins with one; only the
                    // name is URL-encoded, so a name "Ann Lee" becomes "&name=Ann+Lee", and the
                    // tokens and id are appended as they are.
                    String params = (new StringBuilder()).append("&password=").append(accessToken).toString();
                    params = (new StringBuilder()).append(params).append("&name=").append(URLEncoder.encode(name, "utf-8")).toString();
                    params = (new StringBuilder()).append(params).append("&first_name=").append(URLEncoder.encode(name, "utf-8")).toString();
                    params = (new StringBuilder()).append(params).append("&last_name=").append(URLEncoder.encode(name, "utf-8")).toString();
                    params = (new StringBuilder()).append(params).append("&type=twitter").toString();
                    params = (new StringBuilder()).append(params).append("&oauth_token=").append(accessToken).toString();
                    params = (new StringBuilder()).append(params).append("&oauth_token_secret=").append(accessTokenSecret).toString();
                    params = (new StringBuilder()).append(params).append("&twitter_uid=").append(twitterId).toString();
                    params = (new StringBuilder()).append(params).append("&type=twitter").toString();
                    // Only a logged-in guest also sends its current auth token and guest id.
                    if (UserService.isLoggedIn(context) && UserService.getUserType(context).equals("guest"))
                    {
                        params = (new StringBuilder()).append(params).append("&auth_token=").append(CircaRestClient.getAuthToken()).toString();
                        params = (new StringBuilder()).append(params).append("&guest_id=").append(UserService.getUserId(context)).toString();
                    }
                    // Exactly one value is emitted, with the timezone offset appended last, and
                    // then the stream completes.
                    subscriber.onNext((new StringBuilder()).append(params).append("&tz_offset=").append(CircaRestClient.getTimezoneOffset()).toString());
                    subscriber.onCompleted();
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                    subscriber.onError(new CircaErrorException("Connection Error"));
                }
                Subscriptions.empty();
            }

        };
        // Nothing runs until subscription, and each subscription repeats the whole exchange.
        return Observable.create(onsubscribe);
    }
}

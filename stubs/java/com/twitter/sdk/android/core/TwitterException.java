// Stand-in for Twitter Kit's TwitterException: a failed Twitter sign-in (the stand-in's never
// fails).
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
}

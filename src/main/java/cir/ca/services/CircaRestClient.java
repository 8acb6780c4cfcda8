/*
 * Wraps the app's HTTP API: each method builds a URL from a shared base and returns the response
 * as a JSONObject or a lenient JsonReader. The base URL and auth token are static, so every
 * instance shares them. Constructing an instance resets the base from the api.base.url system
 * property and loads the token from UserService if none is cached. Varargs calls go through
 * newFormattedRequest as name/value pairs, and a single String goes through newPostRequest as a
 * form body. Methods that embed authToken need a constructor call or setAuthToken first.
 */
package cir.ca.services;

import android.content.Context;
import android.util.JsonReader;

import cir.ca.utils.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CircaRestClient extends BasicRestClient 
{	
	private static String timezoneOffset = null;		
	/**
	 * The constructor overwrites this value, so it only reaches the static request() calls made
	 * before any instance exists.
	 */
	private static String baseUrl = "https://api-dev.newsapp.example/";
	
	private static String authToken;
	
	public CircaRestClient(Context context)
	{
		baseUrl = System.getProperty("api.base.url", "https://api.newsapp.example/");
		
		// The token is loaded once and then reused by every later instance until clearAuthToken or
		// setAuthToken changes it.
		if(authToken == null)
			authToken = UserService.getAuthToken(context);
		if(authToken == null)
			authToken = null;
	}
	
	/**
	 * params alternate name and value, as fetchStories shows with "auth_token", authToken,
	 * "story_ids", storyIds.
	 */
	public final JSONObject requestJson(String action, Object... params) throws JSONException
	{
		HttpRequest req = newFormattedRequest(baseUrl+action, params);
		return new JSONObject(req.body());
	}

	/**
	 * The returned reader streams the response body, and the caller must close it. Lenient mode
	 * accepts JSON that is not strictly well formed.
	 */
	public final JsonReader requestReader(String action, Object... params)
	{
		HttpRequest req = newFormattedRequest(baseUrl+action, params);
		JsonReader jreader = new JsonReader(req.bufferedReader());
		jreader.setLenient(true);
		return jreader;
	}
	
	/**
	 * A GET of the action, read as lenient JSON; an absolute URL, like the brief's paging cursor,
	 * is asked as it is.
	 */
	public final JsonReader getJson(String action, Object... params)
	{
		JsonReader jreader = new JsonReader(request(action, params).bufferedReader());
		jreader.setLenient(true);
		return jreader;
	}

	public static HttpRequest request(String url, Object... params)
	{
		return newFormattedRequest(url.startsWith("http://") || url.startsWith("https://") ? url : baseUrl + url, params);
	}

	/**
	 * A call with exactly one String after the action, such as requestJson("auth/login", params),
	 * picks this POST overload over the varargs one. Java prefers non-varargs methods.
	 */
	public final JSONObject requestJson(String action, String params) throws JSONException
	{
		HttpRequest req = newPostRequest(baseUrl+action, params);
		return new JSONObject(req.body());
	}

	public final JsonReader requestReader(String action, String params)
	{
		HttpRequest req = newPostRequest(baseUrl+action, params);
		JsonReader jreader = new JsonReader(req.bufferedReader());
		jreader.setLenient(true);
		return jreader;
	}
	
	public final JSONObject followStory(String url) throws JSONException
	{
		// The story id is placed in the form body without URL encoding.
		HttpRequest req = newPostRequest(baseUrl+"story/follow", "auth_token="+authToken+"&story_id="+url);
		return new JSONObject(req.body());
	}
	
	public final JSONObject unfollowStory(String url) throws JSONException
	{
		HttpRequest req = newPostRequest(baseUrl+"story/unfollow", "auth_token="+authToken+"&story_id="+url);
		return new JSONObject(req.body());
	}
	
	public final JSONObject loginWithEmail(String email, String password) throws UnsupportedEncodingException, JSONException
	{
		// Email and password are UTF-8 URL-encoded. tz_offset is the offset in seconds from
		// getTimezoneOffset.
		String params = "email="+URLEncoder.encode(email, "utf-8");
		params += "&password="+URLEncoder.encode(password, "utf-8");
		params += "&type="+"circa";
		params += "&tz_offset="+getTimezoneOffset();
		
		JSONObject jobj = requestJson("auth/login", params);
		return jobj;
	}
	
	/**
	 * Computed once per process and cached, so a later time zone change is not seen. For example,
	 * "-0330" gives 3*3600 + 30*60 = 12600, returned as "-12600". Any parse failure caches "0".
	 */
	public static String getTimezoneOffset() 
	{
		if(timezoneOffset == null)
		{
			TimeZone threadTimeZone = java.util.TimeZone.getTimeZone("GMT");
			boolean negative = false;

			Date now = Calendar.getInstance(threadTimeZone,	java.util.Locale.getDefault()).getTime();
			String offset = new SimpleDateFormat("Z").format(now);
			if(offset.startsWith("+"))
			{
				offset = offset.substring(1);
				if(offset.equals("0000"))
					offset = "0";
			}
			else
			{
				negative = true;
				offset = offset.substring(1);
				if(offset.equals("0000"))
					offset = "0";
			}

			try
			{
				int offs = Integer.parseInt(offset);
				// hhmm: hours and minutes in seconds, so that +0530 is 19800.
				long offsetInt = offs/100*3600 + offs%100*60;
				if (negative)
					offsetInt *= -1;

				timezoneOffset = (offsetInt+"");
			}
			catch(Exception ex)
			{
				timezoneOffset = "0";						
			}
		}
		
		return timezoneOffset;
	}
	
	public static String getAuthToken()
	{
		return authToken;
	}
	
	public static void clearAuthToken()
	{
		authToken = null;
	}
	
	/**
	 * An instance method, but it writes the shared static token, so every instance sees the new
	 * value.
	 */
	public final void setAuthToken(String token)
	{
		authToken = token;
	}
	
	public final JSONObject loginWithFacebook(String facebookUid, String token) throws JSONException
	{
		// Neither Facebook value is URL-encoded.
		String params = "fb_uid="+facebookUid;
		params += "&access_token="+token;
		params += "&type="+"facebook";
		params += "&tz_offset="+getTimezoneOffset();
		
		JSONObject jobj = requestJson("auth/login", params);
		return jobj;
	}
	
	public final JSONObject registerDevice(String deviceToken) throws JSONException
	{
		String params = "auth_token="+authToken;
		params += "&namespace="+"cir.ca";
		params += "&device_id="+deviceToken;
		params += "&os_type="+"android";
		
		JSONObject jobj = requestJson("user/device", params);
		return jobj;
	}

	public final JSONObject resetPassword(String email) throws JSONException
	{
		String params = "auth_token="+authToken;
		// If encoding fails, the error is logged and the request is still sent without an email.
		try
		{
			params += "&email="+URLEncoder.encode(email, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		JSONObject jobj = requestJson("user/reset", params);
		return jobj;
	}

	public final JsonReader fetchStories(String storyIds, String checksums) 
	{
		JsonReader jreader = null;
		// A null checksums simply leaves out the checksums parameter.
		if(checksums == null)
			jreader = requestReader("story/fetch", "auth_token", authToken, "story_ids", storyIds);
		else
			jreader = requestReader("story/fetch", "auth_token", authToken, "story_ids", storyIds, "checksums", checksums);
		return jreader;
	}

	public final JSONObject getSystemConfig() throws JSONException 
	{
		// Three arguments after the action select the varargs overload, so the token goes through
		// newFormattedRequest.
		JSONObject jobj = requestJson("system/config", "auth_token", authToken);
		return jobj;
	}
	
	public final JSONObject updateUser(String name, String email) throws UnsupportedEncodingException, JSONException
	{
		new StringBuilder("USER UPDATE ").append(name);
		String url = "auth_token=" + authToken;
		if(name != null)
		{
			url += "&name="+URLEncoder.encode(name, "utf-8");
		}
		if(email != null)
		{
			url += "&email="+URLEncoder.encode(email, "utf-8");
		}
		return requestJson("user/update", url);
	}
	
	public final JSONObject updateSetting(String key, String value) throws UnsupportedEncodingException, JSONException
	{
		String url = "auth_token=" + authToken;
		// A null key sends only the token. The key is not encoded, while the value is encoded and
		// must not be null.
		if(key != null)
		{
			url += "&"+key+"="+URLEncoder.encode(value, "utf-8");
		}
		return requestJson("user/settings", url);		
	}
}

/*
 * Runs periodic session upkeep when a network is available. Every such run asks BriefAlertService
 * to set its alarm. At most once an hour it checks the auth token and server status in one batch,
 * and at most once a day it copies the server configuration into KeyValue. When token validation
 * reports an error, it logs in again with the stored credential by email or Facebook, or
 * re-registers a guest, and otherwise wipes the session with clearSession.
 */
package cir.ca.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cir.ca.R;
import cir.ca.events.GenericEvent;
import cir.ca.models.KeyValue;
import cir.ca.models.ReadStory;
import cir.ca.models.StoryLine;
import cir.ca.models.Sturb;
import cir.ca.utils.BannerUtils;
import cir.ca.utils.BatchBuilder;
import cir.ca.utils.HttpRequest.HttpRequestException;
import cir.ca.utils.NetUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.facebook.Session;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CommuteService extends IntentService
{

	public CommuteService()
	{
		super("CommuteService");
	}

	public CommuteService(String name)
	{
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(NetUtils.isNetworkAvailable(this))
		{
			// This request is made before the hourly throttle, so it happens on every online run.
			Intent alarmI = new Intent(this, BriefAlertService.class);
			alarmI.setAction("cir.ca.services.action.SET_ALARM");
			startService(alarmI);

			String lastHealth = KeyValue.get("last_health_check");
			if(lastHealth == null)
			{
				KeyValue.put("last_health_check", ""+System.currentTimeMillis());
			}
			else
			{
				long lastHealthL = Long.parseLong(lastHealth);
				// The window is 3600000 ms. A run within an hour of the last check returns here,
				// which also skips the daily config refresh. The timestamp is written before the
				// check runs, so a failed check still waits a full hour.
				if(System.currentTimeMillis() - lastHealthL <= 1000*60*60)
				{
					return;
				}
				KeyValue.put("last_health_check", ""+System.currentTimeMillis());
			}

			CircaRestClient client = new CircaRestClient(this);
			// Local tokens ending in "_L" are never validated, and with no token neither check
			// runs.
			if(client.getAuthToken() != null && !client.getAuthToken().endsWith("_L"))
			{
				try
				{
					String authToken = client.getAuthToken();
					BatchBuilder build = new BatchBuilder();

					// The batch response's data array keeps this order: index 0 holds the
					// validation result and index 1 the server status.
					build.newRequest().setMethod("GET").setEndpoint("/auth/validate").putParam("auth_token", authToken);
					build.newRequest().setMethod("GET").setEndpoint("/system/status").putParam("auth_token", client.getAuthToken());

					JSONObject resp = client.requestJson("batch", "auth_token="+client.getAuthToken()+"&requests="+build.getRequests().toString());

					JSONObject firstReq = resp.getJSONArray("data").getJSONObject(0);
					if(firstReq.has("error"))
					{
						// The stored "credential" serves as the password for email users and as
						// the access token for Facebook users.
						String storedPassword = KeyValue.get("credential");
						if(storedPassword != null)
						{
							String last_type = UserService.getUserType(this);
							if(last_type != null && (last_type.equals("circa") || last_type.equals("guest")))
							{
								String email = UserService.getEmail(this);
								if(email != null)
								{
									JSONObject resp2 = client.loginWithEmail(email, storedPassword);
									if(resp2 != null && !resp2.has("error"))
									{
										// The old user and cached token are cleared before the new
										// data is saved. The client then takes the new token so
										// later requests in this run use it, and GenericEvent
										// notifies listeners.
										UserService.clearUser(this);
										CircaRestClient.clearAuthToken();

										JSONObject userData = resp2.optJSONObject("data");
										UserService.saveUserFromJson(this, userData, last_type);

										client.setAuthToken(UserService.getAuthToken(this));
										EventBus.getDefault().post(new GenericEvent());
									}
									else
									{
										// A failed login returns and leaves the existing user data
										// untouched.
										return;
									}
								}
								else
								{
									// user data wiped
									clearSession();
									return;
								}
							}
							else if(last_type != null && (last_type.equals("fb") || last_type.equals("facebook")))
							{
								// create the proper request
								// send the request
								// process the response
								String last_fb = UserService.getFbShareUid(this);
								if(last_fb != null)
								{
									JSONObject resp2 = client.loginWithFacebook(last_fb, storedPassword);
									if(resp2 != null && !resp2.has("error"))
									{
										UserService.clearUser(this);
										CircaRestClient.clearAuthToken();

										JSONObject userData = resp2.optJSONObject("data");
										UserService.saveUserFromJson(this, userData, last_type);

										client.setAuthToken(UserService.getAuthToken(this));
										EventBus.getDefault().post(new GenericEvent());
									}
									else
									{
										return;
									}
								}
								else
								{
									return;
								}
							}
							else
							{
								clearSession();
								return;
							}
						}
						else
						{
							// do the login stuff
							String last_type = UserService.getUserType(this);
							// A null user type throws here. The outer catch logs it, and the run
							// continues to the config refresh.
							if(last_type.equals("guest"))
							{
								// try to do a guest login aka re-register
								try 
								{
									// Any response to the guest re-registration ends the run.
									// Encoding or JSON exceptions fall through to the status
									// check.
									JSONObject obj = client.requestJson("auth/login_guest", "email="+URLEncoder.encode(UserService.getEmail(this), "utf-8"));
									if(obj.has("error"))
									{
										// couldn't do it
										clearSession();
									}
									else
									{
										UserService.saveUserFromJson(this, obj.getJSONObject("data"), last_type);

										client.setAuthToken(UserService.getAuthToken(this));
										EventBus.getDefault().post(new GenericEvent());
									}
									return;
								}
								catch (JSONException e) 
								{
									e.printStackTrace();
								} 
								catch (UnsupportedEncodingException e) 
								{
									e.printStackTrace();
								}
							}
							else
							{
								// nope; clear the session
								clearSession();
								return;
							}
						}
					}

					// The server's status is checked whether or not the token was valid.
					JSONObject secondReq = resp.getJSONArray("data").getJSONObject(1);
					// Any status other than the string "ok" shows a banner built from the error
					// message. If "error" is missing, a JSONException is logged instead.
					if(firstReq != null && !secondReq.optString("data").equals("ok"))
					{
						BannerUtils.postShowBanner("Newsapp Server Temporarily Unavailable:"+secondReq.getJSONObject("error").getString("message"), R.color.purple, "the");
					}
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				} catch (HttpRequestException e) {
					e.printStackTrace();
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				String lastInfoCheck = KeyValue.get("last_info_check");
				if(lastInfoCheck != null)
				{
					long lastInfoCheckL = Long.parseLong(lastInfoCheck);
					// The window is 86400000 ms (24 hours).
					if(System.currentTimeMillis() - lastInfoCheckL <= 1000*60*60*24)
					{
						return;
					}
				}
				try
				{
					// The timestamp and all config values commit together. On failure, the
					// transaction ends without success, so the timestamp is dropped as well and
					// the next run tries again.
					ActiveAndroid.beginTransaction();
					KeyValue.put("last_info_check", ""+System.currentTimeMillis());
					JSONObject conf = client.getSystemConfig();
					JSONObject data = conf.getJSONObject("data");
					Iterator<String> it = data.keys();
					while(it.hasNext())
					{
						String key = it.next();
						// In each value, newlines become "<br>" and every "\"http" becomes
						// "\"circaweb".
						KeyValue.put(key, data.optString(key).replaceAll("\\n", "<br>").replaceAll("\"http", "\"circaweb"));
					}

					// The nested image_prefixes keys are also stored flat. If that object is
					// missing, the whole refresh is dropped.
					JSONObject imgPrefix = data.getJSONObject("image_prefixes");
					it = imgPrefix.keys();
					while(it.hasNext())
					{
						String key = it.next();
						KeyValue.put(key, imgPrefix.optString(key));
					}
					ActiveAndroid.setTransactionSuccessful();
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				} catch (HttpRequestException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally
				{
					if(ActiveAndroid.inTransaction())
						ActiveAndroid.endTransaction();
				}
			}
		}
	}

	/**
	 * Removes the user, the cached token, the reading tables, every KeyValue row and the default
	 * SharedPreferences, then closes any Facebook session and posts GenericEvent. Deleting
	 * KeyValue also erases the check timestamps, so the next run checks again.
	 */
	private void clearSession()
	{
		// clear the session!
		UserService.clearUser(this);
		CircaRestClient.clearAuthToken();
		new Delete()
		.from(ReadStory.class)
		.where("Id > 0")
		.execute();
		new Delete()
		.from(StoryLine.class)
		.where("Id > 0")
		.execute();
		new Delete()
		.from(Sturb.class)
		.where("Id > 0")
		.execute();
		new Delete()
		.from(KeyValue.class)
		.where("Id > 0")
		.execute();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().clear().commit();
		Session s = Session.getActiveSession();
		if(s != null)
		{
			s.closeAndClearTokenInformation();
		}
		Session.setActiveSession(null);

		EventBus.getDefault().post(new GenericEvent());
	}
}

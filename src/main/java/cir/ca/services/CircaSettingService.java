/*
 * Sends one user setting to the server. When a network is available, the intent's "setting" and
 * "value" extras are passed to updateSetting; otherwise the intent is dropped.
 */
package cir.ca.services;

import android.app.IntentService;
import android.content.Intent;

import cir.ca.utils.HttpRequest.HttpRequestException;
import cir.ca.utils.NetUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class CircaSettingService extends IntentService
{

	public CircaSettingService()
	{
		super("CircaSettingService");
	}

	public CircaSettingService(String name)
	{
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(NetUtils.isNetworkAvailable(this))
		{
			// A missing "setting" extra sends only the auth token. Failures below are logged or
			// ignored, and there is no retry.
			String setting = intent.getStringExtra("setting");
			String value = intent.getStringExtra("value");
			
			CircaRestClient client = new CircaRestClient(this);
			try
			{
				client.updateSetting(setting, value);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			} catch (HttpRequestException e) {
				e.printStackTrace();
			} catch (Exception e)
			{
				
			}
		}
	}
}

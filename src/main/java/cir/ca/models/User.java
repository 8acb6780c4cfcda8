/*
 * Stores a user's account fields and social sharing settings and tokens as an ActiveAndroid row.
 * Only parse fills fields from server JSON, and it sets just the identity fields and the badge
 * count. The sharing flags, Facebook and Twitter tokens, the version and the permission string
 * keep whatever values they already had.
 */
package cir.ca.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name = "user_table")
public class User extends Model {

	@Column(name = "user_id")
	public String userId;

	@Column(name = "email")
	public String email;

	@Column(name = "auth_token")
	public String authToken;

	@Column(name = "first_name")
	public String firstName;

	@Column(name = "last_name")
	public String lastName;

	@Column(name = "creation_source")
	public String creationSource;

	@Column(name = "twitter_name")
	public String twitterUsername;

	@Column(name = "badge_count")
	public int badgeCount;

	@Column(name = "current_version")
	public String currentVersion;

	@Column(name = "share_fb")
	public int shareFacebook;

	@Column(name = "share_twitter")
	public int shareTwitter;

	@Column(name = "fb_uid")
	public String fbUID;

	@Column(name = "fb_access_token")
	public String fbAccessToken;

	@Column(name = "share_twitter_token")
	public String twitterAccessToken;

	@Column(name = "fb_share_uid")
	public String fbShareUID;

	@Column(name = "fb_share_access_token")
	public String fbShareAccessToken;

	@Column(name = "fb_permission")
	public String fbPermission;

	/**
	 * optString yields an empty string for a missing key, so absent JSON keys become "" rather
	 * than keeping old values. badgeCount is set to 1 on every parse, not read from the JSON.
	 */
	public User parse(JSONObject object) {
		authToken = object.optString("auth_token");
		creationSource = object.optString("creation_source");
		email = object.optString("email");
		userId = object.optString("_id");
		twitterUsername = object.optString("twitter_username");
		badgeCount = 1;
		firstName = object.optString("first_name");
		lastName = object.optString("last_name");

		return this;
	}
}

package com.ixneren.vc.android.common.sharing;

/**
 * Simple class to hold information about an account.
 *
 */
public class YouTubeAccount
{
	/**
	 * Create YouTubeAccount instance.
	 * @param email The account email
	 * @param authToken The auth token
	 * @param displayName The account display name, if null set to the user
	 * part of the email
	 */
	public YouTubeAccount(String email, String authToken, String displayName)
	{
		this.authToken = authToken;
		//Set the email and displayName, an email without a domain gets @youtube.com appended
		final int emailIndex = email.indexOf("@");
		if (emailIndex >= 0)
		{
			this.email = email;
			this.displayName = (displayName == null ? email.substring(0, emailIndex) : displayName);
		}
		else
		{
			this.email = email + "@youtube.com";
			this.displayName = (displayName == null ? email : displayName);
		}
	}
	/**
	 * Account e-mail.
	 */
	public final String email;
	/**
	 * YouTube token
	 */
	public final String authToken;
	/**
	 * YouTube display name.
	 */
	public final String displayName;
}

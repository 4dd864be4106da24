package RenvaNo;

// Connection properties holding the key that protects the cached OAuth tokens (the first, else the fallback).
public class ConnectionKeys {
	public static final String PRIMARY_KEY = "OAuthSettingsKey";
	public static final String FALLBACK_KEY = "InitiateOAuthKey";
}

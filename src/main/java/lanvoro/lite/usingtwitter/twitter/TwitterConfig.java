package lanvoro.lite.usingtwitter.twitter;

public class TwitterConfig {

	// Placeholders: the app's own key pair goes here.
	public static final String CONSUMER_KEY = "consumer-key";
	public static final String CONSUMER_SECRET = "consumer-secret";

	/** Where the sign-in page sends the browser once the user has signed in. */
	public static final String CALLBACK_URL = "oauth://lanvoro.lite.usingtwitter";
	public static final String OAUTH_VERIFIER_PARAM = "oauth_verifier";

	// preference keys
	public static final String TOKEN_KEY = "oauth_token";
	public static final String TOKEN_SECRET_KEY = "oauth_token_secret";
	public static final String LOGGED_IN_KEY = "isTwitterLoggedIn";
}

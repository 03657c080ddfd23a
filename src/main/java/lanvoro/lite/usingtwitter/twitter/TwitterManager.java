package lanvoro.lite.usingtwitter.twitter;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/** The one Twitter client of the app, with its pending request token. */
public class TwitterManager {

	private static final TwitterManager INSTANCE = new TwitterManager();

	private Twitter twitter;
	private RequestToken requestToken;

	public static TwitterManager getInstance() {
		return INSTANCE;
	}

	/** twitter4j's own settings (twitter4j.properties or system properties) choose the server. */
	public synchronized Twitter getTwitter() {
		if (twitter == null) {
			twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(TwitterConfig.CONSUMER_KEY, TwitterConfig.CONSUMER_SECRET);
		}
		return twitter;
	}

	/** The pending request token for CALLBACK_URL, fetched once until reset(); null when that fails. */
	public synchronized RequestToken fetchRequestToken() {
		if (requestToken == null) {
			try {
				requestToken = getTwitter().getOAuthRequestToken(TwitterConfig.CALLBACK_URL);
			} catch (TwitterException | IllegalStateException e) {
				// IllegalStateException: an access token is already set.
				e.printStackTrace();
			}
		}
		return requestToken;
	}

	public synchronized void setAccessToken(AccessToken accessToken) {
		getTwitter().setOAuthAccessToken(accessToken);
	}

	public synchronized void reset() {
		twitter = null;
		requestToken = null;
	}
}

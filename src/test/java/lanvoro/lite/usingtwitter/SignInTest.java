package lanvoro.lite.usingtwitter;

import static lanvoro.lite.usingtwitter.MainActivityTest.drawerItem;
import static lanvoro.lite.usingtwitter.MainActivityTest.finishTasks;
import static lanvoro.lite.usingtwitter.MainActivityTest.shownUrl;
import static lanvoro.lite.usingtwitter.MainActivityTest.start;
import static lanvoro.lite.usingtwitter.MainActivityTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import lanvoro.lite.usingtwitter.twitter.TwitterConfig;
import lanvoro.lite.usingtwitter.twitter.TwitterManager;
import twitterstandin.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private TwitterServer server;

	@Before
	public void startStandIn() throws Exception {
		TwitterManager.getInstance().reset();
		server = Launcher.startTwitterStandIn();
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	/** btn_login, then the user signs in on the sign-in page; returns where that page sends the browser. */
	private static String signInPage(MainActivity activity, String screenName) throws Exception {
		activity.findViewById(R.id.btn_login).performClick();
		finishTasks();
		assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
		HttpURLConnection page = (HttpURLConnection) new URL(shownUrl(activity) + "&screen_name=" + screenName).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		return page.getHeaderField("Location");
	}

	private static void open(MainActivity activity, String url) throws Exception {
		assertTrue(shadowOf(webView(activity)).getWebViewClient().shouldOverrideUrlLoading(webView(activity), url));
		finishTasks();
	}

	private static String header(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.name)).getText() + " " + ((TextView) activity.findViewById(R.id.tagname)).getText()
				+ " " + ((TextView) activity.findViewById(R.id.num_following)).getText()
				+ " " + ((TextView) activity.findViewById(R.id.num_follower)).getText();
	}

	private static SharedPreferences prefs(MainActivity activity) {
		return activity.getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
	}

	@Test
	public void signInStoresTheTokensAndFillsTheHeaderAndAStartWithThemStaysSignedIn() throws Exception {
		MainActivity activity = start();
		open(activity, signInPage(activity, "alice"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
		assertTrue(prefs(activity).getBoolean(TwitterConfig.LOGGED_IN_KEY, false));
		assertTrue(prefs(activity).getString(TwitterConfig.TOKEN_KEY, "").startsWith("1001-"));
		assertFalse(prefs(activity).getString(TwitterConfig.TOKEN_SECRET_KEY, "").isEmpty());
		assertEquals("Alice Example @alice 45 120", header(activity));
		ImageView image = activity.findViewById(R.id.img_profile);
		for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
			Thread.sleep(50); // Glide fetches the stand-in's picture on threads of its own
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(image.getDrawable());

		TwitterManager.getInstance().reset();
		MainActivity again = start();
		finishTasks();
		assertEquals(View.VISIBLE, again.findViewById(R.id.drawer_layout).getVisibility());
		assertEquals("Alice Example @alice 45 120", header(again));
	}

	@Test
	public void aWrongVerifierLeavesTheLoginFlagAndHeaderAsTheyWere() throws Exception {
		MainActivity activity = start();
		String callback = signInPage(activity, "bob");
		open(activity, callback.replaceAll("oauth_verifier=\\w+", "oauth_verifier=wrong"));
		assertFalse(prefs(activity).getBoolean(TwitterConfig.LOGGED_IN_KEY, false));
		assertEquals("   ", header(activity));
	}

	@Test
	public void logoutClearsTheTokensAndShowsTheLoginScreenAndSignInWorksAgain() throws Exception {
		MainActivity activity = start();
		open(activity, signInPage(activity, "alice"));
		drawerItem(activity, R.id.logout);
		assertFalse(prefs(activity).getBoolean(TwitterConfig.LOGGED_IN_KEY, true));
		assertEquals("", prefs(activity).getString(TwitterConfig.TOKEN_KEY, null));
		assertEquals("", prefs(activity).getString(TwitterConfig.TOKEN_SECRET_KEY, null));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_screen).getVisibility());
		assertEquals("https://mobile.twitter.com", shownUrl(activity));

		open(activity, signInPage(activity, "bob"));
		assertEquals("Bob Sample @bob 300 7", header(activity));
	}
}

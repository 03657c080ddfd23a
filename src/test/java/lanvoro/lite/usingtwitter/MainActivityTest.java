package lanvoro.lite.usingtwitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;

import lanvoro.lite.usingtwitter.browser.BrowserFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void drawerItem(MainActivity activity, int id) {
		((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the AsyncTasks started so far, then runs what they posted. */
	static void finishTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static BrowserFragment browser(MainActivity activity) {
		return (BrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
	}

	static WebView webView(MainActivity activity) {
		return (WebView) ((ViewGroup) browser(activity).getView()).getChildAt(0);
	}

	static String shownUrl(MainActivity activity) {
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	private static ResolveInfo browserApp() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = info.activityInfo.name = "browser";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		return info;
	}

	@Test
	public void startLoggedOutShowsLoginScreenAndHomePageBehindIt() {
		MainActivity activity = start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_screen).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.drawer_layout).getVisibility());
		assertEquals("https://mobile.twitter.com", shownUrl(activity));
		assertEquals("home", browser(activity).getTag());
	}

	@Test
	public void interstitialShowsOnNavigationsOneAndFourAndIsLoadedAgainAfterClosing() {
		MainActivity activity = start();
		int[] tabs = { R.id.nav_profile, R.id.nav_list, R.id.nav_bookmark, R.id.nav_settings };
		int[] shownAfter = { 1, 1, 1, 2 };
		for (int i = 0; i < tabs.length; i++) {
			drawerItem(activity, tabs[i]);
			assertEquals(shownAfter[i], ShadowLog.getLogsForTag("InterstitialAd").size());
		}
	}

	@Test
	public void exitFinishesTheActivity() {
		MainActivity activity = start();
		drawerItem(activity, R.id.exit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutUsOpensTheStoreSearchOrFallsBackToTheWeb() {
		MainActivity activity = start();
		drawerItem(activity, R.id.nav_about_us);
		assertEquals("market://search?q=pub:examplepublisher",
				shadowOf(activity).getNextStartedActivity().getData().toString());

		shadowOf(activity.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:examplepublisher"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browserApp());
		drawerItem(activity, R.id.nav_about_us);
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void privacyPolicyOpensOnlyWhenABrowserResolves() {
		MainActivity activity = start();
		drawerItem(activity, R.id.nav_privacy_policy);
		assertNull(shadowOf(activity).getNextStartedActivity());

		Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-developer.example/privacy-policy"))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(page, browserApp());
		drawerItem(activity, R.id.nav_privacy_policy);
		assertEquals(page.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}
}

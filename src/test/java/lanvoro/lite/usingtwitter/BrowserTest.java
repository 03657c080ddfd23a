package lanvoro.lite.usingtwitter;

import static lanvoro.lite.usingtwitter.MainActivityTest.browser;
import static lanvoro.lite.usingtwitter.MainActivityTest.drawerItem;
import static lanvoro.lite.usingtwitter.MainActivityTest.shownUrl;
import static lanvoro.lite.usingtwitter.MainActivityTest.start;
import static lanvoro.lite.usingtwitter.MainActivityTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebChromeClient;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import lanvoro.lite.usingtwitter.browser.BrowserFragment;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	private static void assertTab(MainActivity activity, String url, String title, int position) {
		assertEquals(url, shownUrl(activity));
		assertEquals(title, activity.getSupportActionBar().getTitle());
		assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().getItem(position).isChecked());
	}

	@Test
	public void drawerTabsOpenTheirPageTitleAndItemAndReuseTheOpenTab() {
		MainActivity activity = start();
		drawerItem(activity, R.id.nav_bookmark);
		assertTab(activity, "https://mobile.twitter.com/i/bookmarks", "Bookmarks", 3);
		drawerItem(activity, R.id.nav_help);
		assertTab(activity, "https://help.twitter.com/", "Help", 6);
		BrowserFragment help = browser(activity);
		drawerItem(activity, R.id.nav_help);
		assertSame(help, browser(activity));
	}

	@Test
	public void toolbarMenu() {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.trend);
		assertEquals("https://mobile.twitter.com/i/trends", shownUrl(activity));
		assertEquals("Trends", activity.getSupportActionBar().getTitle());
		shadowOf(activity).clickMenuItem(R.id.add_friends);
		assertEquals("https://mobile.twitter.com/i/related_users/", shownUrl(activity));
		assertEquals("Who to follow", activity.getSupportActionBar().getTitle());

		webView(activity).scrollTo(0, 500);
		shadowOf(activity).clickMenuItem(R.id.top);
		assertEquals(0, webView(activity).getScrollY());

		shadowOf(activity).clickMenuItem(R.id.home);
		assertEquals("https://mobile.twitter.com", shownUrl(activity));
		drawerItem(activity, R.id.nav_settings);
		shadowOf(activity).clickMenuItem(R.id.home);
		shadowOf(Looper.getMainLooper()).idle();
		assertTab(activity, "https://mobile.twitter.com", "Home", 0);
	}

	@Test
	public void backClosesTheDrawerThenGoesBackInThePageThenReturnsHome() {
		MainActivity activity = start();
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		drawer.setVisibility(View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idle();
		drawer.openDrawer(GravityCompat.START, false);
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll(); // a frame of the closing slide, as a draw would run it
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));

		// a link followed in the page
		shadowOf(webView(activity)).pushEntryToHistory("https://mobile.twitter.com");
		shadowOf(webView(activity)).pushEntryToHistory("https://mobile.twitter.com/explore");
		activity.onBackPressed();
		assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		drawerItem(activity, R.id.nav_settings);
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTab(activity, "https://mobile.twitter.com", "Home", 0);
	}

	private static void assertDownload(ShadowDownloadManager downloads, long id, String url, String path) {
		assertEquals(url, shadowOf(downloads.getRequest(id)).getUri().toString());
		assertTrue(shadowOf(downloads.getRequest(id)).getDestination().getPath().endsWith(path));
	}

	@Test
	public void downloadStartsOnceStoragePermissionIsHeld() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		String[] storage = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
		String video = "https://video.example/v/clip.mp4";
		shadowOf(webView(activity)).getDownloadListener().onDownloadStart(video, "", "", "video/mp4", 10);
		ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(0, downloads.getRequestCount());
		assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

		shadowOf(activity.getApplication()).grantPermissions(storage);
		activity.onRequestPermissionsResult(100, storage, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertDownload(downloads, 0, video, Environment.DIRECTORY_MOVIES + "/clip.mp4");

		String photo = "https://pbs.example/media/photo.jpg";
		shadowOf(webView(activity)).getDownloadListener().onDownloadStart(photo, "", "", "image/jpeg", 10);
		assertEquals(2, downloads.getRequestCount());
		assertDownload(downloads, 1, photo, Environment.DIRECTORY_PICTURES + "/photo.jpg");

		// denied for good: granted in the app's settings, then back to the app
		shadowOf(activity.getApplication()).denyPermissions(storage);
		shadowOf(activity).clearNextStartedActivities();
		shadowOf(webView(activity)).getDownloadListener().onDownloadStart(photo, "", "", "image/jpeg", 10);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		controller.pause().stop();
		shadowOf(activity.getApplication()).grantPermissions(storage);
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
		controller.restart().start().resume();
		controller.pause().resume();
		assertEquals(3, downloads.getRequestCount());
	}

	@Test
	public void fullscreenVideoHidesTheToolbarUntilBack() {
		MainActivity activity = start();
		View toolbar = activity.findViewById(R.id.toolbar);
		shadowOf(webView(activity)).getWebChromeClient().onShowCustomView(new View(activity),
				new WebChromeClient.CustomViewCallback() {
					@Override
					public void onCustomViewHidden() {
					}
				});
		assertEquals(View.GONE, toolbar.getVisibility());
		activity.onBackPressed();
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		assertFalse(activity.isFinishing());
	}
}

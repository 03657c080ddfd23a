/*
 * Runs a logged-in web client in a navigation drawer around one BrowserFragment held in
 * R.id.frame, and shows a login screen instead while the saved logged-in flag is false. LoginTask
 * fetches a request token and opens its authorization page in that fragment. The fragment reports
 * back through the MediaCallbacks methods: onOAuthCallback runs ProfileLoadTask, which turns the
 * verifier into a saved access token and fills the drawer header. Drawer and toolbar choices set
 * currentTab and currentTag and then call showCurrentFragment, and createFragment maps the tab to
 * a page address. Download requests wait on storage permission through pendingUrl and pendingType.
 * navCount counts navigation actions and drives when a preloaded interstitial is shown.
 */
package lanvoro.lite.usingtwitter;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import lanvoro.lite.usingtwitter.browser.BrowserFragment;
import lanvoro.lite.usingtwitter.callbacks.BackPressHandler;
import lanvoro.lite.usingtwitter.callbacks.MediaCallbacks;
import lanvoro.lite.usingtwitter.customs.FileDownloader;
import lanvoro.lite.usingtwitter.customs.TwitterSession;
import lanvoro.lite.usingtwitter.twitter.CircleCropTransformation;
import lanvoro.lite.usingtwitter.twitter.StringUtils;
import lanvoro.lite.usingtwitter.twitter.TwitterConfig;
import lanvoro.lite.usingtwitter.twitter.TwitterManager;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class MainActivity extends AppCompatActivity implements MediaCallbacks {

	/**
	 * Shown only while logged out; updateLoginView, LoginTask and logout always set it and
	 * drawerLayout to opposite visibilities.
	 */
	private RelativeLayout loginScreen;

	// slide menu items
	private String[] navTitles;

	private DrawerLayout drawerLayout;
	private SharedPreferences prefs;
	private Button loginButton;

	/**
	 * Only read in onBackPressed; while true, a back press on any tab other than 0 also switches
	 * the tab back to home.
	 */
	private boolean homeOnBack = true;
	/**
	 * Static, so shared by every instance of this activity. It is the fragment tag passed to
	 * replace and looked up in showCurrentFragment, and it is set together with currentTab.
	 */
	public static String currentTag = "home";
	/**
	 * Valid range is 0 to 6. It indexes navTitles and the drawer menu items, and it picks the
	 * address in createFragment.
	 */
	public static int currentTab = 0;
	/**
	 * The five profile fields stay at their defaults until ProfileLoadTask succeeds. Until then
	 * tabs 1, 2 and 4 build addresses with an empty screen name.
	 */
	private String screenName = "";
	private String displayName = "";
	private String profileImageUrl = "";
	private int followingCount = 0;
	private int followerCount = 0;
	private Toolbar toolbar;
	private NavigationView navView;
	private View navHeader;
	private TextView nameView, tagView, followingView, followerView;
	private ImageView profileImage;
	/**
	 * Overwritten by createFragment each time a fragment is built.
	 */
	private String currentUrl = "https://mobile.twitter.com";
	/**
	 * Created in onCreate on the main thread, so the fragment transactions and ad loads posted to
	 * it run on the UI thread.
	 */
	private Handler handler;
	private InterstitialAd interstitialAd;
	private Context context;
	/**
	 * Raised by navigation actions and reset to 0 in onStop; showAdOnNavigation reads it.
	 */
	private int navCount = 0;

	/**
	 * Switches between the login screen and the drawer from the saved flag. When logged in, it
	 * runs ProfileLoadTask with an empty verifier, which takes the stored-token branch.
	 */
	private void updateLoginView() {
		if (!prefs.getBoolean(TwitterConfig.LOGGED_IN_KEY, false)) {
			loginScreen.setVisibility(View.VISIBLE);
			drawerLayout.setVisibility(View.GONE);
		} else {
			loginScreen.setVisibility(View.GONE);
			drawerLayout.setVisibility(View.VISIBLE);

			new ProfileLoadTask()
					.execute("");
		}
	}
	/**
	 * Index 0 is write and index 1 is read storage. The index-0 name also serves as a preferences
	 * key recording that a request was made before.
	 */
	String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
	/**
	 * Set only when the user is sent to the app settings screen; onPostResume checks it on return.
	 */
	private boolean pendingPermissionGrant = false;
	String pendingUrl = "";
	/**
	 * Type handed to FileDownloader; onDownloadRequested overwrites it before any permission
	 * check.
	 */
	int pendingType = 1;

	/**
	 * Clears pendingPermissionGrant first, so a later onPostResume does not start the same
	 * download again. It then creates a FileDownloader, which is not kept, and shows an
	 * interstitial only if one is already loaded.
	 */
	private void startDownload(String url, int type) {
		pendingPermissionGrant = false;
		new FileDownloader(this, type, url);
		showInterstitialAd();
	}

	/**
	 * Starts a download only once both storage permissions are held. On API 23 and up a denied
	 * request ends here, and the download resumes later from onRequestPermissionsResult,
	 * onActivityResult or onPostResume using pendingUrl and pendingType. Below API 23 the
	 * download starts at once.
	 */
	private void checkStoragePermission(final int type) {
		// Runtime permission checks apply only from API 23 on.
		if (Build.VERSION.SDK_INT >= 23) {

			// Both permissions must be granted. The address comes from pendingUrl rather than a
			// parameter, so callers must set it first, as onDownloadRequested does.
			if ((ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) && ((ActivityCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED))) {
				startDownload(pendingUrl, type);
			}
			else {
				// Rationale is true after an earlier denial without "don't ask again". The dialog
				// then re-requests with code 100, which onRequestPermissionsResult handles.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Need Storage Permission");
					builder.setMessage("This app needs storage permission.");
					builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							ActivityCompat.requestPermissions(MainActivity.this, permissions, 100);
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.show();
				} else if (prefs.getBoolean(permissions[0], false)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Need Storage Permission");
					builder.setMessage("This app needs storage permission.");
					builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// Set before leaving, so that onPostResume retries the download once
							// the user returns from settings.
							pendingPermissionGrant = true;
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							// Request code 101 is matched in onActivityResult.
							startActivityForResult(intent, 101);
							Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.show();
				} else {
					// First request ever: ask directly.
					ActivityCompat.requestPermissions(this, permissions, 100);
				}

				// Recorded after every path that lacks permission, including the first request. A
				// later refusal with rationale false therefore lands on the settings branch.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(permissions[0], true);
				editor.commit();
			}
		} else {
			// Below API 23 permissions are granted at install, so the download starts at once.
			new FileDownloader(MainActivity.this, type, pendingUrl);
			showInterstitialAd();
		}
	}

	/**
	 * Fetches a request token off the main thread. A null result, meaning the fetch failed, leaves
	 * the login screen shown.
	 */
	class LoginTask extends AsyncTask<String, Void, RequestToken> {

		@Override
		protected RequestToken doInBackground(String... arg0) {
			return TwitterManager.getInstance().fetchRequestToken();
		}

		@Override
		protected void onPostExecute(RequestToken result) {
			super.onPostExecute(result);
			if (result != null) {
				loginScreen.setVisibility(View.GONE);
				drawerLayout.setVisibility(View.VISIBLE);
				drawerLayout.setFitsSystemWindows(true);
				toolbar.setVisibility(View.GONE);
				// Hides the status bar while the authorization page is open.
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
				// The authorization page opens in the BrowserFragment already in R.id.frame. The
				// toolbar and system bars stay hidden until onOAuthCallback restores them.
				final BrowserFragment fragment = (BrowserFragment) getSupportFragmentManager().findFragmentById(R.id.frame);
				// The cast assumes R.id.frame already holds a BrowserFragment; onCreate's
				// showCurrentFragment puts one there on a fresh start.
				fragment.loadUrl(result.getAuthenticationURL());
			} else {
				loginScreen.setVisibility(View.VISIBLE);
				drawerLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Takes one argument. A non-blank verifier is exchanged for a new access token; a blank one
	 * reuses the token saved in preferences. Either way it returns a filled TwitterSession, or
	 * null on a TwitterException.
	 */
	class ProfileLoadTask extends
			AsyncTask<String, Void, TwitterSession> {

		@Override
		protected TwitterSession doInBackground(String... verifiers) {
			Twitter twitter = TwitterManager.getInstance().getTwitter();
			RequestToken requestToken = TwitterManager.getInstance()
					.fetchRequestToken();
			// Callers pass an empty string for the stored-token path, as updateLoginView and
			// onOAuthCallback's else branch do.
			if (!StringUtils.isBlank(verifiers[0])) {
				// oauth verifier was provided after the user granted access
				try {
					// Network call that trades the request token and verifier for the user's
					// access token.
					AccessToken accessToken = twitter.getOAuthAccessToken(
							requestToken, verifiers[0]);

					// The token and the logged-in flag are committed before the profile lookups.
					// If a lookup later throws, the user still counts as logged in on the next
					// start.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(TwitterConfig.TOKEN_KEY, accessToken.getToken());
					editor.putString(TwitterConfig.TOKEN_SECRET_KEY,
							accessToken.getTokenSecret());
					editor.putBoolean(TwitterConfig.LOGGED_IN_KEY, true);
					editor.commit();

					TwitterSession session = new TwitterSession();
					// showUser is called once per field, so each successful load makes five user
					// lookups.
					session.setScreenName(twitter.showUser(accessToken.getUserId()).getScreenName());
					session.setDisplayName(twitter.showUser(accessToken.getUserId()).getName());
					session.setFollowerCount(twitter.showUser(accessToken.getUserId()).getFollowersCount());
					session.setFollowingCount(twitter.showUser(accessToken.getUserId()).getFriendsCount());
					session.setProfileImageUrl(twitter.showUser(accessToken.getUserId()).getProfileImageURL());
					return session;
				} catch (TwitterException e) {
					e.printStackTrace();
				}
				return null;
			} else {
				// Missing keys read as empty strings.
				String token = prefs.getString(TwitterConfig.TOKEN_KEY, "");
				String secret = prefs.getString(TwitterConfig.TOKEN_SECRET_KEY, "");

				AccessToken accessToken = new AccessToken(token, secret);
				try {
					// Installs the token on the shared TwitterManager, so the showUser calls below
					// and later calls are made as this user.
					TwitterManager.getInstance().setAccessToken(accessToken);
					TwitterSession session = new TwitterSession();
					session.setScreenName(TwitterManager.getInstance().getTwitter().showUser(accessToken.getUserId()).getScreenName());
					session.setDisplayName(TwitterManager.getInstance().getTwitter().showUser(accessToken.getUserId()).getName());
					session.setFollowerCount(TwitterManager.getInstance().getTwitter().showUser(accessToken.getUserId()).getFollowersCount());
					session.setFollowingCount(TwitterManager.getInstance().getTwitter().showUser(accessToken.getUserId()).getFriendsCount());
					session.setProfileImageUrl(TwitterManager.getInstance().getTwitter().showUser(accessToken.getUserId()).getProfileImageURL());
					return session;
				} catch (TwitterException e) {
					e.printStackTrace();
				}
				return null;
			}
		}

		@Override
		protected void onPostExecute(TwitterSession session) {
			super.onPostExecute(session);
			// profile could not be loaded
			if (session == null) {
				return;
			}
			screenName = session.getScreenName();
			displayName = session.getDisplayName();
			profileImageUrl = session.getProfileImageUrl();
			followingCount = session.getFollowingCount();
			followerCount = session.getFollowerCount();
			drawerLayout.setFitsSystemWindows(true);
			populateHeader();
		}
	}

	/**
	 * Counts are turned into text by string concatenation, e.g. 42 becomes "42". Glide first shows
	 * a half-size thumbnail, then the circle-cropped image, and caches both source and result on
	 * disk.
	 */
	private void populateHeader() {
		nameView.setText(displayName);
		tagView.setText("@" + screenName);
		followingView.setText(followingCount + "");
		followerView.setText(followerCount + "");
		Glide.with(this)
				.load(profileImageUrl)
				.crossFade()
				.thumbnail(0.5f)
				.bitmapTransform(new CircleCropTransformation(this))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(profileImage);
	}

	/**
	 * Updates the drawer check and the title first, even when no fragment change follows.
	 */
	private void showCurrentFragment() {
		updateDrawerSelection();
		updateTitle();

		Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTag);
		// replace keeps only one fragment in R.id.frame, so this matches only when the chosen tab
		// is already on screen. In that case the current page is kept rather than reloaded.
		if (fragment != null) {
			drawerLayout.closeDrawers();
			return;
		}

		Runnable pendingRunnable = new Runnable() {
			@Override
			public void run() {
				// update the main content by replacing fragments
				Fragment fragment = createFragment();
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.setCustomAnimations(
						android.R.anim.fade_in,
						android.R.anim.fade_out);
				// Tagging with currentTag is what lets the findFragmentByTag check above recognise
				// this fragment later.
				fragmentTransaction.replace(R.id.frame, fragment, currentTag);
				fragmentTransaction.commit();

			}
		};

		// If pendingRunnable is not null, then add to the message queue
		if (pendingRunnable != null) {
			// The transaction runs after the current message finishes, so closeDrawers below is
			// called before it.
			handler.post(pendingRunnable);
		}

		drawerLayout.closeDrawers();

		// refresh toolbar menu
		invalidateOptionsMenu();
	}

	/**
	 * Skips the request when an ad is already loading or loaded. onCreate and the listener's
	 * onAdClosed both call this, so a fresh ad is requested after each one is dismissed.
	 */
	private void loadInterstitialAd() {
		if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					AdRequest adRequest = new AdRequest.Builder().build();
					interstitialAd.loadAd(adRequest);
				}
			});
		}
	}

	/**
	 * Shows an ad when navCount is 1, 4, 7 and so on. For example, the first drawer choice after
	 * start (count 1) shows one, the next two (2, 3) don't, and the fourth does. Nothing shows if
	 * no ad has loaded.
	 */
	private void showAdOnNavigation() {
		if (navCount > 0 && navCount % 3 == 1) {
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}
	}

	private void showInterstitialAd() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * Tabs 1, 2 and 4 append screenName to the address. Any value outside 0 to 6 falls back to the
	 * same address as tab 0.
	 */
	private Fragment createFragment() {

		switch (currentTab) {
		case 0:
			currentUrl = "https://mobile.twitter.com";
			break;
		case 1:
			currentUrl = "https://mobile.twitter.com/" + screenName;
			break;
		case 2:
			currentUrl = "https://mobile.twitter.com/" + screenName + "/lists";
			break;
		case 3:
			currentUrl = "https://mobile.twitter.com/i/bookmarks";
			break;
		case 4:
			currentUrl = "https://mobile.twitter.com/" + screenName + "/moments";
			break;
		case 5:
			currentUrl = "https://mobile.twitter.com/settings";
			break;
			case 6:
				currentUrl = "https://help.twitter.com/";
				break;

		default:
			currentUrl = "https://mobile.twitter.com";
			break;
		}
		return BrowserFragment.newInstance(currentUrl);
	}

	private void updateTitle() {
		// currentTab reaches 6, so nav_item_activity_titles needs at least seven entries in tab
		// order.
		getSupportActionBar().setTitle(navTitles[currentTab]);
	}

	private void updateDrawerSelection() {
		// Position-based: menu item n must be the entry for tab n. For example, tab 4 (moment)
		// checks the fifth item, not the item with the nav_moment id.
		navView.getMenu().getItem(currentTab).setChecked(true);
	}

	private void setupNavigation() {
		navView.setNavigationItemSelectedListener(
				new NavigationView.OnNavigationItemSelectedListener() {

					// This method will trigger on item Click of navigation menu
					@Override
					public boolean onNavigationItemSelected(MenuItem menuItem) {

						//Check to see which item was being clicked and perform appropriate action
						switch (menuItem.getItemId()) {

							// Each content entry counts one navigation and sets the tab and tag
							// together, then falls through to the shared code after the switch.
							case R.id.nav_home:
								navCount++;
								currentTab = 0;
								currentTag = "home";
								break;
							case R.id.nav_moment:
								navCount++;
								currentTab = 4;
								currentTag = "moment";
								break;
							case R.id.nav_profile:
								navCount++;
								currentTab = 1;
								currentTag = "profile";
								break;
							case R.id.nav_list:
								navCount++;
								currentTab = 2;
								currentTag = "lists";
								break;
							case R.id.nav_bookmark:
								navCount++;
								currentTab = 3;
								currentTag = "bookmarks";
								break;
							case R.id.nav_settings:
								navCount++;
								currentTab = 5;
								currentTag = "settings";
								break;
								case R.id.nav_help:
									navCount++;
									currentTag = "help";
									currentTab = 6;
									break;
							// Logout, exit, about and privacy return early, so they never change
							// the tab or reach showCurrentFragment.
							case R.id.logout:
								drawerLayout.closeDrawers();
								navCount++;
								logout();
								showAdOnNavigation();
								return true;

					// Exit is not counted toward navCount.
					case R.id.exit:
						finish();
						return true;

						// The ad check runs before the store page is opened.
						case R.id.nav_about_us:
							navCount++;
							drawerLayout.closeDrawers();
							showAdOnNavigation();
							openRatePage();
							return true;
							// Privacy policy is not counted toward navCount and never triggers an
							// ad.
							case R.id.nav_privacy_policy:
								drawerLayout.closeDrawers();
								openPrivacyPolicy();
								return true;
							// Unknown ids fall back to the home tab.
							default:
								currentTab = 0;
								currentTag = "home";
								break;
						}
						//Checking if the item is in checked state or not, if not make it in checked state
						if (menuItem.isChecked()) {
							menuItem.setChecked(false);
						} else {
							menuItem.setChecked(true);
						}

						// Whatever the toggle above did, the item ends checked.
						menuItem.setChecked(true);
						// The ad check runs before the fragment change, using the navCount just
						// raised in the switch.
						showAdOnNavigation();
						showCurrentFragment();
						return true;
					}
				});
		// Initializing the drawer toggle
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawerLayout, toolbar,
				R.string.openDrawer,
				R.string.closeDrawer) {
			@Override
			public void onDrawerOpened(View drawerView) {
				// nothing extra to do here
				super.onDrawerOpened(drawerView);
			}
			@Override
			public void onDrawerClosed(View drawerView) {
				// nothing extra to do here
				super.onDrawerClosed(drawerView);
			}
		};
		//Setting the actionbarToggle to drawer layout
		drawerLayout.setDrawerListener(toggle);
		//calling sync state is necessary or else your hamburger icon wont show up
		toggle.syncState();
	}

	/**
	 * Called with each address the browser reaches. Only an address starting with the callback
	 * prefix carries a verifier; for it, the toolbar and system bars hidden by LoginTask are
	 * restored.
	 */
	@Override
	public void onOAuthCallback(Uri url) {
		if (url != null
				&& url.toString().startsWith(TwitterConfig.CALLBACK_URL)) {
			String oauthVerifier = url.getQueryParameter(TwitterConfig.OAUTH_VERIFIER_PARAM);
			new ProfileLoadTask().execute(oauthVerifier);
			drawerLayout.setFitsSystemWindows(true);
			toolbar.setVisibility(View.VISIBLE);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			// Any other address reloads the profile from the stored token.
			new ProfileLoadTask().execute("");
		}
	}

	/**
	 * The address and type are stored before the check because the grant may arrive later through
	 * a dialog, a permission result or a return from settings.
	 */
	@Override
	public void onDownloadRequested(String url, int type) {
		pendingUrl = url;
		pendingType = type;
		checkStoragePermission(type);
	}

	@Override
	public void onExitFullscreen() {
		// Both fullscreen callbacks only toggle the toolbar, and do nothing while it is null.
		if (toolbar != null) {
			toolbar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onEnterFullscreen() {
		if (toolbar != null) {
			toolbar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCustomViewPreparing() {
		// The custom-view pair counts as one navigation: the count rises when preparing, and the
		// ad check runs once prepared.
		navCount++;
	}

	@Override
	public void onCustomViewPrepared() {
		showAdOnNavigation();
	}

	/**
	 * Blanks the saved token and secret, clears the flag and resets TwitterManager before showing
	 * the login screen. It then points the framed fragment back at the base page, which again
	 * assumes a BrowserFragment is in R.id.frame.
	 */
	public void logout() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(TwitterConfig.TOKEN_KEY, "");
		editor.putString(TwitterConfig.TOKEN_SECRET_KEY, "");
		editor.putBoolean(TwitterConfig.LOGGED_IN_KEY, false);
		editor.commit();

		TwitterManager.getInstance().reset();
		loginScreen.setVisibility(View.VISIBLE);
		drawerLayout.setVisibility(View.GONE);

		final BrowserFragment fragment = (BrowserFragment) getSupportFragmentManager().findFragmentById(R.id.frame);
		fragment.loadUrl("https://mobile.twitter.com");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Return from the app settings screen opened with code 101. Only the write permission is
		// checked here.
		if (requestCode == 101) {

				if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
					startDownload(pendingUrl, pendingType);
				}
		}
	}

	//handle the back press: close the drawer first, otherwise let the fragment handle it before the activity does
	@Override
	public void onBackPressed() {
		// Back closes an open drawer first. Otherwise the fragment may consume it; if R.id.frame
		// is empty the instanceof test fails and the activity handles it.
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawers();
		} else {
			BackPressHandler fragment = (BrowserFragment) getSupportFragmentManager().findFragmentById(R.id.frame);
			if (!(fragment instanceof BackPressHandler) || !fragment.handleBackPressed()) {
				super.onBackPressed();
			}

			// Runs even when the fragment consumed the back press. For example, on tab 2 with web
			// history, one press both goes back a page and switches to home.
			if (homeOnBack && currentTab != 0) {
				currentTab = 0;
				currentTag = "home";
				showCurrentFragment();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: prefs, handler, the header views, navTitles, the action bar and the
		// drawer listener must all exist before showCurrentFragment and updateLoginView use them.
		super.onCreate(savedInstanceState);
		context = this;
		prefs = getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
		navCount = 0;

		setContentView(R.layout.activity_main);

		loginScreen = findViewById(R.id.login_screen);
		drawerLayout = findViewById(R.id.drawer_layout);
		loginButton = findViewById(R.id.btn_login);

		//Get the toolbar view inside the activity layout
		toolbar = findViewById(R.id.toolbar);
		//Sets the Toolbar to act as the ActionBar for this Activity window.
		//Make sure the toolbar exists in the activity and is not null
		setSupportActionBar(toolbar);

		handler = new Handler();

		// Find our drawer view
		navView = findViewById(R.id.nav_view);

		// Setup drawer view

		navHeader = navView.getHeaderView(0);
		nameView = navHeader.findViewById(R.id.name);
		tagView = navHeader.findViewById(R.id.tagname);
		followingView = navHeader.findViewById(R.id.num_following);
		followerView = navHeader.findViewById(R.id.num_follower);
		profileImage = navHeader.findViewById(R.id.img_profile);

		navTitles = getResources().getStringArray(
				R.array.nav_item_activity_titles);

		// The ad is requested before the listener is attached; the listener only affects ads
		// closed afterwards.
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(getString(R.string.inters_ad_unit_id));
		loadInterstitialAd();
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				loadInterstitialAd();
			}

		});

		setupNavigation();

		// On recreation neither call runs. The fragment manager restores the framed fragment, and
		// the static tab and tag keep their values.
		if (savedInstanceState == null) {
			// on first time display view for first nav item
			currentTab = 0;
			currentTag = "home";
			showCurrentFragment();
			// Runs after showCurrentFragment, whose transaction is already posted. LoginTask and
			// logout later cast whatever sits in R.id.frame.
			updateLoginView();
		}

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap starts a new LoginTask.
				new LoginTask().execute();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * home switches to tab 0, or reloads the base page when already there. add_friends and trend
	 * load a page in the current fragment without changing currentTab, so their titles are set
	 * here by hand. Each of the four counts toward navCount.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		final BrowserFragment fragment = (BrowserFragment) getSupportFragmentManager().findFragmentById(R.id.frame);
		switch (item.getItemId()) {
		case R.id.home:
			navCount++;
			if (currentTab != 0) {
				currentTab = 0;
				currentTag = "home";
				showCurrentFragment();
			}
				else {
					fragment.loadUrl("https://mobile.twitter.com");
				}
			showAdOnNavigation();
			handled = true;
			break;

		case R.id.top:
			navCount++;
			fragment.scrollToTop();
			showAdOnNavigation();
			handled = true;
			break;

		case R.id.add_friends:
			getSupportActionBar().setTitle("Who to follow");
			navCount++;
			fragment.loadUrl("https://mobile.twitter.com/i/related_users/" + screenName);
			showAdOnNavigation();
			handled = true;
			break;

		case R.id.trend:
			getSupportActionBar().setTitle("Trends");
			navCount++;
			fragment.loadUrl("https://mobile.twitter.com/i/trends");
			showAdOnNavigation();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// True only after the settings screen was opened for a download. startDownload clears it,
		// so the retry happens at most once per grant.
		if (pendingPermissionGrant) {
			if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
				startDownload(pendingUrl, pendingType);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Code 100 comes from both requestPermissions calls. The parameter shadows the field,
			// so the field is reached as this.permissions.
			case 100: {
				// an empty result means the request was interrupted
				boolean granted = grantResults.length > 0;
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;

					}
				}
				// Every entry must be granted. For example, results of granted and denied give
				// false.
				if (granted) {
					startDownload(pendingUrl, pendingType);
				} else {
					// Asks again through a dialog while the system still allows re-asking.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[1])) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("Need Multiple Permissions");
						builder.setMessage("This app needs Camera and storage permission");
						builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								ActivityCompat.requestPermissions(MainActivity.this, MainActivity.this.permissions, 100);
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.show();
					} else {
						//permission is denied (and never ask again is  checked)
						//shouldShowRequestPermissionRationale will return false
						Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Resetting the count restarts the ad cadence: after the user returns, the first counted
		// navigation can show an ad.
		navCount = 0;
	}

	public void openRatePage() {
		// Tries the store app's publisher search first and falls back to the web store page when
		// no app handles that scheme.
		Uri uri = Uri.parse("market://search?q=pub:" + "examplepublisher");
		Intent goRateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			context.startActivity(goRateAppIntent);
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/search?q=pub:"
							+ "examplepublisher")));
		}
	}

	public void openPrivacyPolicy() {
		String url = "https://app-developer.example/privacy-policy";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(url));
		// check the availability of intent
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}
}

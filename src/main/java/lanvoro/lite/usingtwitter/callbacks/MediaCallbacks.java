package lanvoro.lite.usingtwitter.callbacks;

import android.net.Uri;

/** What the browser hands back to its activity. */
public interface MediaCallbacks {

	void onOAuthCallback(Uri url);

	/** type 1 is an image, 2 a video. */
	void onDownloadRequested(String url, int type);

	void onEnterFullscreen();

	void onExitFullscreen();

	void onCustomViewPreparing();

	void onCustomViewPrepared();
}

package lanvoro.lite.usingtwitter.customs;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/** Starts the download of a media URL at once: images (type 1) into Pictures, videos (type 2) into Movies. */
public class FileDownloader {

	public FileDownloader(Context context, int type, String url) {
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setDestinationInExternalPublicDir(
				type == 2 ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES,
				uri.getLastPathSegment());
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}

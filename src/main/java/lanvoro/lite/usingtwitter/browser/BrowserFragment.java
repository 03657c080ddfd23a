package lanvoro.lite.usingtwitter.browser;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import lanvoro.lite.usingtwitter.callbacks.BackPressHandler;
import lanvoro.lite.usingtwitter.callbacks.MediaCallbacks;
import lanvoro.lite.usingtwitter.twitter.TwitterConfig;

public class BrowserFragment extends Fragment implements BackPressHandler {

	private static final String ARG_URL = "url";

	private FrameLayout container;
	private WebView webView;
	private WebChromeClient chromeClient;
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;

	public static BrowserFragment newInstance(String url) {
		BrowserFragment fragment = new BrowserFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	private MediaCallbacks callbacks() {
		return (MediaCallbacks) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		container = new FrameLayout(inflater.getContext());
		webView = new WebView(inflater.getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(TwitterConfig.CALLBACK_URL)) {
					callbacks().onOAuthCallback(Uri.parse(url));
					return true;
				}
				return false;
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				callbacks().onDownloadRequested(url, mimeType != null && mimeType.startsWith("video") ? 2 : 1);
			}
		});
		chromeClient = new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				callbacks().onCustomViewPreparing();
				customView = view;
				customViewCallback = callback;
				container.addView(view);
				callbacks().onEnterFullscreen();
				callbacks().onCustomViewPrepared();
			}

			@Override
			public void onHideCustomView() {
				if (customView == null) {
					return;
				}
				container.removeView(customView);
				customView = null;
				customViewCallback.onCustomViewHidden();
				callbacks().onExitFullscreen();
			}
		};
		webView.setWebChromeClient(chromeClient);
		container.addView(webView);
		webView.loadUrl(getArguments().getString(ARG_URL));
		return container;
	}

	public void loadUrl(String url) {
		getArguments().putString(ARG_URL, url);
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	public void scrollToTop() {
		webView.scrollTo(0, 0);
	}

	@Override
	public boolean handleBackPressed() {
		if (customView != null) {
			chromeClient.onHideCustomView();
			return true;
		}
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}
}

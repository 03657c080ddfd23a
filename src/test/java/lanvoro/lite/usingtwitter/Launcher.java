package lanvoro.lite.usingtwitter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Properties;

import twitterstandin.TwitterServer;

/**
 * The start (not a test): MainActivity under Robolectric, the app's host here, beside the Twitter
 * stand-in from stubs/, then prints the views that the screen shows.
 */
public class Launcher {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Screen.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The stand-in on the port that twitter4j.properties names. */
	static TwitterServer startTwitterStandIn() throws IOException {
		Properties settings = new Properties();
		settings.load(Launcher.class.getResourceAsStream("/twitter4j.properties"));
		return new TwitterServer(new URL(settings.getProperty("restBaseURL")).getPort(), Paths.get("stubs/users.tsv"));
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Screen {
		@Test
		public void show() throws IOException {
			TwitterServer server = startTwitterStandIn();
			try {
				print(Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView(), "");
			} finally {
				server.stop();
			}
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}

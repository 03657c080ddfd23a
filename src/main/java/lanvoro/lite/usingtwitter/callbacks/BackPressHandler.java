package lanvoro.lite.usingtwitter.callbacks;

public interface BackPressHandler {

	/** Returns true when the back press was used up here. */
	boolean handleBackPressed();
}

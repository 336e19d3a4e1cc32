/*
 * Helpers shared with AndroidShareTest, plus a manual run. share calls an entry point on a new
 * thread, joins it, then idles the main looper until UnityPlayer.currentActivity has started a
 * chooser, and returns null after ten seconds. stream and read pull back the shared uri and its
 * bytes through the content resolver, and print reports both for each of the three shares.
 */
package com.belvaren.socialshare;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start: does Unity's part and no more. Launches AndroidShare as Unity's main activity, then
 * calls the three entry points from a thread of its own and prints each chooser. Run with
 * mvn -q test -Dtest=UnityExample -Dpng=FILE -Dmessage=TEXT -Dtitle=TEXT
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	/** Calls an entry point from a thread of its own, as Unity does, and runs the main looper until a chooser is started. */
	static Intent share(Runnable call) throws InterruptedException {
		Thread unity = new Thread(call);
		unity.start();
		// join waits only for the calling thread. Anything it posted to the main looper runs only
		// when the loop below idles that looper.
		unity.join();
		// If no chooser starts within ten seconds, the loop ends and the caller gets null.
		long end = System.currentTimeMillis() + 10000;
		Intent chooser;
		// getNextStartedActivity removes the intent it returns, so each call sees only choosers
		// started since the previous one.
		while ((chooser = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity()) == null
				&& System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return chooser;
	}

	/** The uri of a share's stream, from EXTRA_STREAM or the first of its list; null when it has none. */
	static Uri stream(Intent inner) {
		Object stream = inner.getExtras().get(Intent.EXTRA_STREAM);
		return stream instanceof List ? (Uri) ((List<?>) stream).get(0) : (Uri) stream;
	}

	static byte[] read(Uri uri) throws IOException {
		try (InputStream in = UnityPlayer.currentActivity.getContentResolver().openInputStream(uri)) {
			return in.readAllBytes();
		}
	}

	static void print(String job, Intent chooser) throws IOException {
		Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri uri = stream(inner);
		System.out.println(job + ": chooser \"" + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\", "
				+ inner.getAction() + " " + inner.getType() + ", text \"" + inner.getStringExtra(Intent.EXTRA_TEXT)
				+ "\", stream " + uri + (uri == null ? "" : " (" + read(uri).length + " bytes)"));
	}

	@Test
	public void run() throws Exception {
		// Without -Dpng the property is null and the path lookup throws before any share is made.
		final byte[] png = Files.readAllBytes(Paths.get(System.getProperty("png")));
		final String message = System.getProperty("message");
		final String title = System.getProperty("title");
		// The launched activity is not kept here; share reaches it through
		// UnityPlayer.currentActivity.
		Robolectric.buildActivity(AndroidShare.class).setup();
		print("text", share(new Runnable() {
			public void run() {
				AndroidShare.presentActivitySheetWithString(message, title);
			}
		}));
		print("image", share(new Runnable() {
			public void run() {
				AndroidShare.presentActivitySheetWithImage(png, title);
			}
		}));
		print("image and text", share(new Runnable() {
			public void run() {
				AndroidShare.presentActivitySheetWithImageAndString(png, message, title);
			}
		}));
	}
}

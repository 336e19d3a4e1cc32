/*
 * Robolectric tests that call AndroidShare's three static entry points through UnityExample.share,
 * which runs each call on its own thread and waits for the chooser to start. Each test unwraps the
 * chooser's inner intent and checks its action, MIME type, text and stream. An image share is
 * checked by reading its content uri back through the content resolver and matching it to a file
 * in the external cache. Setup clears FileProvider's static cache and then launches a fresh
 * AndroidShare before every test.
 */
package com.belvaren.socialshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AndroidShareTest {

	/**
	 * Eleven bytes that savedFile compares byte for byte with what each image share wrote.
	 */
	static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};

	AndroidShare activity;

	@Before
	public void launch() throws ReflectiveOperationException {
		// FileProvider caches each authority's roots statically, and each test has its own directories.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		// setup() takes the activity through create, start and resume before any entry point is
		// called.
		activity = Robolectric.buildActivity(AndroidShare.class).setup().get();
	}

	/**
	 * Fails the test unless the intent is a chooser, then returns the intent wrapped in
	 * EXTRA_INTENT.
	 */
	static Intent inner(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * A null message selects the image-only entry point. Any other message, even "", goes to the
	 * image-and-string entry point, whose fallback for empty text is tested below.
	 */
	Intent shareImage(final String message, final String title) throws InterruptedException {
		return UnityExample.share(new Runnable() {
			public void run() {
				if (message == null) {
					AndroidShare.presentActivitySheetWithImage(PNG, title);
				} else {
					AndroidShare.presentActivitySheetWithImageAndString(PNG, message, title);
				}
			}
		});
	}

	/** The file behind the share's content uri: a new screenshot*.png in the external cache that reads back exactly the bytes given. */
	File savedFile(Intent inner) throws IOException {
		Uri uri = UnityExample.stream(inner);
		assertEquals("content", uri.getScheme());
		// The file is found from the uri's last segment under the external cache, so this works
		// only while the provider's uri ends in the bare file name.
		File file = new File(activity.getExternalCacheDir(), uri.getLastPathSegment());
		assertTrue(file.getName().startsWith("screenshot") && file.getName().endsWith(".png"));
		assertArrayEquals(PNG, UnityExample.read(uri));
		return file;
	}

	@Test
	public void textShareOpensChooserAroundPlainText() throws Exception {
		Intent chooser = UnityExample.share(new Runnable() {
			public void run() {
				AndroidShare.presentActivitySheetWithString("Look at this", "Share it");
			}
		});
		assertEquals("Share it", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent inner = inner(chooser);
		assertEquals(Intent.ACTION_SEND, inner.getAction());
		assertEquals("text/plain", inner.getType());
		assertEquals("Look at this", inner.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void imageShareSavesPngAndOpensChooserAroundIt() throws Exception {
		Intent chooser = shareImage(null, "Share it");
		assertEquals("Share it", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent inner = inner(chooser);
		assertEquals(Intent.ACTION_SEND, inner.getAction());
		assertEquals("image/png", inner.getType());
		savedFile(inner);
		// The read grant on the inner intent lets the receiving app open the content uri.
		assertTrue((inner.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void imageWithTextSharesBothAndEmptyTextFallsBackToImage() throws Exception {
		Intent inner = inner(shareImage("Look at this", "Share it"));
		// With text, the share becomes SEND_MULTIPLE with a one-element stream list, so
		// UnityExample.stream takes the list's first entry.
		assertEquals(Intent.ACTION_SEND_MULTIPLE, inner.getAction());
		assertEquals("image/*", inner.getType());
		assertEquals("Look at this", inner.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(1, inner.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		savedFile(inner);

		// An empty message and no title: an image share under the default title.
		Intent chooser = shareImage("", null);
		assertEquals("Share Photo", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		inner = inner(chooser);
		assertEquals(Intent.ACTION_SEND, inner.getAction());
		assertEquals("image/png", inner.getType());
		assertFalse(inner.hasExtra(Intent.EXTRA_TEXT));
		savedFile(inner);
	}

	@Test
	public void cacheIsEmptiedOnlyOnceItsFilesPassFiveMegabytes() throws Exception {
		File old = new File(activity.getExternalCacheDir(), "old.bin");
		FileOutputStream out = new FileOutputStream(old);
		// 5 * 1024 * 1024 = 5,242,880 bytes. After the first share the cache holds that much plus
		// 11 bytes, and old.bin must survive. So the size check has to run before the new file is
		// written, and it empties the cache only when the total is strictly above 5,242,880.
		out.write(new byte[5 * 1024 * 1024]);
		out.close();

		File first = savedFile(inner(shareImage(null, "Share it")));
		assertTrue("5 MB is not over the limit", old.exists());

		File second = savedFile(inner(shareImage(null, "Share it")));
		assertFalse(old.exists());
		assertFalse(first.exists());
		// The second file survives the emptying it triggered, which shows the old files are
		// removed before the new png is saved.
		assertTrue(second.exists());
	}
}

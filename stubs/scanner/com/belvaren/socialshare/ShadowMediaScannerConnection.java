// Stand-in for Android's media scanner service, which Robolectric lacks: a Robolectric shadow
// that answers each scanned path after scanFile has returned, on the main looper, as the real
// scanner answers later from its service. Like Android 11 and later, it indexes no file in the
// app's own external storage and answers no uri for it; any other file gets its file uri.
package com.belvaren.socialshare;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {

	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			final MediaScannerConnection.OnScanCompletedListener callback) {
		final String own = context.getExternalCacheDir().getParent();
		for (final String path : paths) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					// A null callback throws here when the posted runnable runs, unlike Android,
					// where the callback is optional and may be null.
					callback.onScanCompleted(path, path.startsWith(own) ? null : Uri.fromFile(new File(path)));
				}
			});
		}
	}
}

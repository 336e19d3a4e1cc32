// Stand-in for Android's media scanner service, which Robolectric lacks: a Robolectric shadow
// that answers each scanned path after scanFile has returned, on the main looper, with the
// file's uri, as the real scanner answers later from its service.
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
		for (final String path : paths) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.onScanCompleted(path, Uri.fromFile(new File(path)));
				}
			});
		}
	}
}

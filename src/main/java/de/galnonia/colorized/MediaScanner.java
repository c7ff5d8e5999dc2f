/*
 * Scans one saved file as image/png: the constructor connects, the connected callback starts the
 * scan, and its completion disconnects.
 */
package de.galnonia.colorized;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient
{

	final SaveImageTask task;

	@Override
	public void onMediaScannerConnected() {
		connection.scanFile(path, "image/png");
	}

	@Override
	public void onScanCompleted(final String path, final Uri uri) {
		connection.disconnect();
	}

	private final MediaScannerConnection connection;

	private final String path;

	MediaScanner(final SaveImageTask task, final String path) {
		this.task = task;
		this.path = path;
		this.connection = new MediaScannerConnection(task.application, this);
		// connect() comes after path and connection are assigned, because onMediaScannerConnected
		// reads both.
		connection.connect();
	}
}

/*
 * Adds no behaviour of its own: reads, skips, marks and close all pass straight to the wrapped
 * decrypted stream.
 */
package de.galnonia.colorized.support.assets.reader;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The stream an outline document is read from, over the decrypted asset stream.
 */
public final class ResourceReader extends FilterInputStream {

	public ResourceReader(InputStream decrypted) {
		super(decrypted);
	}
}

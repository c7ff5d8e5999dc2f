/*
 * Stream helpers: closing that ignores null and close errors, 8192-unit copying of byte and char
 * streams, opening named assets from the zlks folder, and reading a whole stream as UTF-8 text.
 */
package de.galnonia.colorized.support;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public final class IoUtils {

	public static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public static void closeQuietly(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while (-1 != (len = in.read(buffer))) {
			out.write(buffer, 0, len);
		}
	}

	static void copy(Reader reader, Writer out) throws IOException {
		char[] buffer = new char[8192];
		int len;
		while (-1 != (len = reader.read(buffer))) {
			out.write(buffer, 0, len);
		}
	}

	static InputStream openAsset(Context ctx, String name) throws IOException {
		InputStream in = null;
		// A null context or blank name yields null rather than an exception, so callers must check
		// the result.
		if (ctx != null && !Util.isBlank(name)) {
			AssetManager m = ctx.getAssets();
			if ((m != null) && (!Util.isBlank(name))) {
				in = m.open(new File("zlks", name).getPath());
			}
		}
		return in;
	}

	/**
	 * Consumes but does not close in; the caller keeps ownership of it.
	 */
	public static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			copy(in, bos);
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			closeQuietly(bos);
		}
	}
}

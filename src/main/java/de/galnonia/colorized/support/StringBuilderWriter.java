/*
 * A Writer that gathers text into one StringBuilder, read back through toString; flush and close
 * do nothing, so the text stays available after closing.
 */
package de.galnonia.colorized.support;

import java.io.Writer;

final class StringBuilderWriter extends Writer {

	private final StringBuilder buf;

	public StringBuilderWriter() {
		this.buf = new StringBuilder();
	}

	@Override
	public final Writer append(char c) {
		this.buf.append(c);
		return this;
	}

	@Override
	public final Writer append(CharSequence csq) {
		this.buf.append(csq);
		return this;
	}

	@Override
	public final Writer append(CharSequence csq, int start, int end) {
		this.buf.append(csq, start, end);
		return this;
	}

	@Override
	public final void close() {
	}

	@Override
	public final void flush() {
	}

	@Override
	public final String toString() {
		return this.buf.toString();
	}

	@Override
	public final void write(char[] cbuf, int off, int len) {
		// Null input is skipped; base Writer methods such as write(int) route through this
		// overload.
		if (cbuf != null) {
			this.buf.append(cbuf, off, len);
		}
	}

	@Override
	public final void write(String str) {
		if (str != null) {
			this.buf.append(str);
		}
	}
}

package com.a.a;

/**
 * Stand-in for the SVG library's parse failure under its shrunk name.
 */
public final class c extends Exception {
    c(final Throwable cause) {
        super(cause);
    }
}

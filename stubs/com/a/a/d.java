package com.a.a;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.InputStream;

/**
 * Stand-in for the SVG library's parser under its shrunk name; it hands on to the served
 * AndroidSVG library.
 */
public final class d {

    public static b a(final InputStream in) throws c {
        try {
            return new b(SVG.getFromInputStream(in));
        } catch (final SVGParseException e) {
            throw new c(e);
        }
    }

    public static b a(final String document) throws c {
        try {
            return new b(SVG.getFromString(document));
        } catch (final SVGParseException e) {
            throw new c(e);
        }
    }
}

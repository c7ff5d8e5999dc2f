package com.a.a;

import android.graphics.Picture;

import com.caverock.androidsvg.SVG;

/**
 * Stand-in for the SVG library's document class under its shrunk name; it hands on to the served
 * AndroidSVG library.
 */
public final class b {
    private final SVG svg;

    b(final SVG svg) {
        this.svg = svg;
    }

    /**
     * @return the document drawn into a picture of its own size
     */
    public Picture a() {
        return svg.renderToPicture();
    }
}

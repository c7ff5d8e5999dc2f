/*
 * Draws a hue and saturation field. Hue runs from left to right through 90 colors spaced 4 degrees
 * apart at the current brightness. Over it lies a vertical gray ramp of the same brightness,
 * transparent at the top and opaque at the bottom. The combined shader is built lazily in
 * drawContent and rebuilt only after a brightness change or a layout has set dirty.
 */
package de.galnonia.colorized.ui.choosecolor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

public final class HueAndSaturationChooser extends ChooserBase {
    /**
     * Each instance holds the hues that its own last setBrightness call wrote.
     */
    private final int[] hues = new int[90];
    /**
     * setBrightness rewrites hue and value; saturation stays at 1.
     */
    private final float[] hsv = {0f, 1f, 1f};

    private final Paint paint = new Paint();
    /**
     * Starting as true makes the first draw build the shader.
     */
    private boolean dirty = true;
    /**
     * NaN until the constructor's setBrightness(0.5f), so that first call always fills hues.
     */
    private float brightness = Float.NaN;

    public HueAndSaturationChooser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBrightness(0.5f);
    }

    public HueAndSaturationChooser(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected final void drawContent(Canvas canvas, Rect bounds) {
        if (dirty) {
            // This maps brightness to a gray level; for example, 0.5 gives round(127.5) = 128.
            int g = Math.round(255 * brightness);
            int c1 = Color.argb(0, g, g, g);
            int c2 = Color.argb(255, g, g, g);

            final LinearGradient gradient1 = new LinearGradient(0, 0, 0, bounds.bottom, c1, c2, Shader.TileMode.CLAMP);
            final LinearGradient gradient2 = new LinearGradient(0, 0, bounds.right, 0, hues, null, Shader.TileMode.CLAMP);
            // The gray ramp is the destination and DST_OVER keeps it on top, so pure hues show at
            // the top and solid gray at the bottom.
            final ComposeShader combinedShader = new ComposeShader(gradient1, gradient2, PorterDuff.Mode.DST_OVER);
            paint.setShader(combinedShader);
            dirty = false;
        }
        canvas.drawRect(bounds, paint);
    }

    @Override
    protected final void onBoundsChanged(int top, int bottom) {
        dirty = true;
    }

    public final void setBrightness(float brightness) {
        if (brightness == this.brightness) return;

        this.brightness = brightness;

        hsv[0] = 0;
        hsv[2] = brightness;

        // Ninety steps of 4 degrees cover hues 0 to 356, stopping just short of wrapping back to
        // red.
        for (int i = 0; i < 90; ++i) {
            hues[i] = Color.HSVToColor(hsv);
            hsv[0] += 4;
        }

        dirty = true;
        // The redraw this requests rebuilds the shader, because dirty is now set.
        invalidate();
    }
}

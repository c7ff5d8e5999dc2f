/*
 * Draws a vertical brightness strip: a white-to-black gradient over the view's height, rebuilt on
 * each layout and framed by ChooserBase's border.
 */
package de.galnonia.colorized.ui.choosecolor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

public final class ValueChooser extends ChooserBase {
    private final Paint paint = new Paint();

    public ValueChooser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ValueChooser(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected final void drawContent(Canvas canvas, Rect bounds) {
        // Until the first layout the paint has no shader and draws in its default color.
        canvas.drawRect(bounds, paint);
    }

    @Override
    protected final void onBoundsChanged(int top, int bottom) {
        // The length comes from bottom minus top, so the gradient runs white at the top to black
        // at the bottom wherever the view sits.
        final Shader gradient = new LinearGradient(0, 0, 0, bottom - top, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }
}

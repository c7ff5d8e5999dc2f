/*
 * Base view for the color-chooser strips. On each layout it stores the full view rectangle and a
 * border rectangle one pixel smaller, then calls onBoundsChanged so subclasses can rebuild
 * size-dependent shaders. onDraw lets the subclass fill the full rectangle and then strokes a
 * one-pixel black border on top.
 */
package de.galnonia.colorized.ui.choosecolor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

abstract class ChooserBase extends View {
    private final Rect bounds = new Rect();
    private final Rect borderBounds = new Rect();
    private final Paint borderPaint = new Paint();

    ChooserBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(1);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawContent(canvas, bounds);
        canvas.drawRect(borderBounds, borderPaint);
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bounds.set(0, 0, right - left, bottom - top);
        // The border is inset on the right and bottom so the stroke stays inside the view; for
        // example, a 100x40 view gets content 0..100 by 0..40 and a border of 0..99 by 0..39.
        borderBounds.set(0, 0, right - left - 1, bottom - top - 1);
        // This runs on every layout pass, even when changed is false, and passes absolute top and
        // bottom positions.
        onBoundsChanged(top, bottom);
    }

    protected abstract void drawContent(Canvas canvas, Rect bounds);

    protected void onBoundsChanged(int top, int bottom) {
        // do nothing per default
    }
}

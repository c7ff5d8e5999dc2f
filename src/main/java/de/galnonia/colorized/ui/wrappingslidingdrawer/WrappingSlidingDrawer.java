/*
 * Lays out the handle beside the content and filters touches. onMeasure gives the handle first
 * pick of the width, gives the content what remains, and reports their sum as its own width. The
 * arrowFrame and arrowTouched fields carry the down event's hit test on the arrow through the rest
 * of the gesture, so SlidingDrawer only drags gestures that began on the arrow.
 */
package de.galnonia.colorized.ui.wrappingslidingdrawer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

import de.galnonia.colorized.ui.drawview.button.ButtonsLayout;

/**
 * Horizontal drawer that is only as wide as its handle plus its content, so it opens from the
 * right edge by the content's width. Its handle is a column of buttons: only the handle's arrow
 * button opens and drags the drawer, every other button gets its own clicks.
 */
@SuppressWarnings("deprecation")
public class WrappingSlidingDrawer extends SlidingDrawer
{
    private final Rect arrowFrame = new Rect();
    private boolean arrowTouched = false;

    public WrappingSlidingDrawer(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Hands the drawer to both button layouts before they build their buttons on the first
     * measure, so that picking a colour closes it.
     */
    @Override
    protected void onFinishInflate()
    {
        // SlidingDrawer resolves its handle and content here, so this call must come first. Both
        // casts fail unless the two children are ButtonsLayouts.
        super.onFinishInflate();
        ((ButtonsLayout) getHandle()).setDrawer(this);
        ((ButtonsLayout) getContent()).setDrawer(this);
    }

    /**
     * Both children get AT_MOST widths and the exact height, never UNSPECIFIED.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);

        final View handle = getHandle();
        handle.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), heightSpec);
        final int handleWidth = handle.getMeasuredWidth();

        final View content = getContent();
        // Example: with 800 px available and a 100 px handle, the content may take at most 700.
        content.measure(MeasureSpec.makeMeasureSpec(widthSize - handleWidth, MeasureSpec.AT_MOST), heightSpec);

        setMeasuredDimension(handleWidth + content.getMeasuredWidth(), heightSize);
    }

    /**
     * A gesture is taken only when it starts on the arrow button.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            final View arrow = ((ButtonsLayout) getHandle()).getArrowButton();
            arrow.getDrawingRect(arrowFrame);
            // The drawing rect is in the arrow's own coordinates. Shifting it into the drawer's
            // coordinates lets it be compared with the event's x and y.
            offsetDescendantRectToMyCoords(arrow, arrowFrame);
            arrowTouched = arrowFrame.contains((int) event.getX(), (int) event.getY());
        }
        // When the gesture did not start on the arrow, super is skipped entirely, so SlidingDrawer
        // never tracks it and the touched button receives it instead.
        return arrowTouched && super.onInterceptTouchEvent(event);
    }
}

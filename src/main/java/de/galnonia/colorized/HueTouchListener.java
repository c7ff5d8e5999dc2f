/*
 * Turns touches on the hue/saturation chooser into hue (horizontal) and saturation (vertical) in
 * the activity's shared hsvColor. It then moves the indicator under the finger and recolors the OK
 * button with the new color.
 */
package de.galnonia.colorized;

import android.graphics.Color;
import android.widget.RelativeLayout.LayoutParams;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class HueTouchListener implements OnTouchListener
{
    final ChooseColorActivity activity;


    HueTouchListener(final ChooseColorActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public final boolean onTouch(final View v, final MotionEvent event)
    {
        // Down, move and up are handled and consumed; any other action returns false.
        final boolean consumed = event.getAction() == MotionEvent.ACTION_MOVE 
        || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP;

        if (consumed) 
        {
            // x is clamped to [0, width - 0.01] so hue stays below 360. For example, width 300 and
            // x 150 give hue 180.
            float x = event.getX();
            if (x >= activity.hueAndSaturationChooser.getMeasuredWidth()) 
            {
                x = activity.hueAndSaturationChooser.getMeasuredWidth() - 0.01f;
            }
            else if (x < 0.0f) 
            {
                x = 0.0f;
            }
            
            float hValue = x / activity.hueAndSaturationChooser.getMeasuredWidth() * 360f;
            // Wraps 360 to 0, keeping hue inside [0, 360).
            if (hValue == 360f) hValue = 0.0f;
            
            activity.hsvColor[0] = hValue;
            
            float y = event.getY();
            if (y >= activity.hueAndSaturationChooser.getMeasuredHeight()) 
            {
                y = activity.hueAndSaturationChooser.getMeasuredHeight() - 0.01f;
            }
            else if (y < 0.0f)
            {
                y = 0.0f;
            }
            
            // The top edge is full saturation and the bottom is near zero; height 200 and y 50
            // give 0.75.
            final float satValue = 1.0f - (y / activity.hueAndSaturationChooser.getMeasuredHeight());
            activity.hsvColor[1] = satValue;
            
            final LayoutParams layoutParam = 
                (LayoutParams) activity.hueAndSatIndicator.getLayoutParams();
            // Centers the indicator on the touch point: chooser offset plus touch position minus
            // half the indicator size. That half uses integer division, so floor changes nothing.
            layoutParam.leftMargin = 
                (int) (activity.hueAndSaturationChooser.getLeft() + x - 
                            Math.floor(activity.hueAndSatIndicator.getMeasuredWidth() / 2));
            layoutParam.topMargin = 
                (int) (activity.hueAndSaturationChooser.getTop() + y - 
                            Math.floor(activity.hueAndSatIndicator.getMeasuredHeight() / 2));
            activity.hueAndSatIndicator.setLayoutParams(layoutParam);
            
            final int selected = Color.HSVToColor(activity.hsvColor);
            activity.okButton.setBackgroundColor(selected);
        }
        return consumed; 
    }
}

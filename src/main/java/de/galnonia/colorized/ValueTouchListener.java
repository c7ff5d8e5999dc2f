/*
 * Turns vertical touches on the value column into the HSV value in the activity's shared hsvColor.
 * It then moves the value indicator, recolors the OK button, and passes the new value to the
 * hue/saturation chooser through setBrightness.
 */
package de.galnonia.colorized;

import android.graphics.Color;
import android.widget.RelativeLayout.LayoutParams;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class ValueTouchListener implements OnTouchListener
{
    final ChooseColorActivity activity;


    ValueTouchListener(final ChooseColorActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public final boolean onTouch(final View v, final MotionEvent event)
    {
        // Only down, move and up are consumed; other actions return false.
        boolean consumed = event.getAction() == MotionEvent.ACTION_MOVE 
        			  || event.getAction() == MotionEvent.ACTION_DOWN 
        			  || event.getAction() == MotionEvent.ACTION_UP;
        
        if (consumed) 
        {
            // y is clamped to [0, height - 0.01]. The top gives value 1, and height 250 with y 200
            // gives 0.2.
            float y = event.getY();
            if (y >= activity.valueChooser
                    .getMeasuredHeight()) 
            {
                y = activity.valueChooser.getMeasuredHeight()
                        - 0.01f;
            }
            else if (y < 0.0f) 
            {
                y = 0.0f;
            }

            final float value = 1.0f - (y / activity.valueChooser
                    .getMeasuredHeight());

            activity.hsvColor[2] = value;
            
            final LayoutParams layoutParams = (LayoutParams) activity.valueIndicator.getLayoutParams();
            layoutParams.leftMargin = (int) (activity.valueChooser.getLeft() - Math.ceil(activity.valueIndicator.getMeasuredWidth() / 5));
            layoutParams.topMargin = (int) (activity.valueChooser.getTop() + y - 
                                                     Math.floor(activity.valueIndicator.getMeasuredHeight() / 2));
            activity.valueIndicator.setLayoutParams(layoutParams);
          
            final int selected = Color.HSVToColor(activity.hsvColor);
            activity.okButton.setBackgroundColor(selected);
            
            // Keeps the hue/saturation chooser's brightness in step with the value, as onCreate
            // did for the start color.
            activity.hueAndSaturationChooser.setBrightness(value);
        }
        
        return consumed;
    }
}

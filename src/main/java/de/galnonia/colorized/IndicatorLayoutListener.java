/*
 * Positions the value indicator and the hue/saturation indicator from the activity's starting
 * hsvColor once the views have been measured. It uses the same placement formulas as the touch
 * listeners, then unregisters itself so later layouts do not move indicators the user has already
 * dragged.
 */
package de.galnonia.colorized;

import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.RelativeLayout.LayoutParams;

@SuppressWarnings("deprecation")
final class IndicatorLayoutListener implements OnGlobalLayoutListener
{
    final ChooseColorActivity activity;


    IndicatorLayoutListener(final ChooseColorActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public final void onGlobalLayout()
    {
          {
            // Value maps from the top down: value 0.8 in a 250-pixel column puts the indicator
            // center at y 50.
            final float y = (1.0f - activity.hsvColor[2]) * activity.valueChooser.getMeasuredHeight();
            
            final LayoutParams layoutParams = (LayoutParams) activity.valueIndicator.getLayoutParams();
            // Offsets the indicator left by a fifth of its width, matching ValueTouchListener.
            layoutParams.leftMargin = (int) (activity.valueChooser.getLeft() - Math.ceil(activity.valueIndicator.getMeasuredWidth() / 5));
            layoutParams.topMargin = (int) (activity.valueChooser.getTop() + y - 
                                            Math.floor(activity.valueIndicator.getMeasuredHeight() / 2));
            activity.valueIndicator.setLayoutParams(layoutParams);
        }

        {
            // This is the inverse of HueTouchListener: hue 180 on a 300-wide chooser gives x 150,
            // and saturation 1 gives y 0.
            final float x = (activity.hsvColor[0] / 360.0f * activity.hueAndSaturationChooser.getMeasuredWidth());
            final float y = (1.0f - activity.hsvColor[1]) *
                    activity.hueAndSaturationChooser.getMeasuredHeight();
            
            final LayoutParams layoutParams = (LayoutParams) activity.hueAndSatIndicator.getLayoutParams();
            layoutParams.leftMargin = (int) (activity.hueAndSaturationChooser.getLeft() + x - 
                                             Math.floor(activity.hueAndSatIndicator.getMeasuredWidth() / 2));
            layoutParams.topMargin = (int) (activity.hueAndSaturationChooser.getTop() + y - 
                                            Math.floor(activity.hueAndSatIndicator.getMeasuredHeight() / 2));
            activity.hueAndSatIndicator.setLayoutParams(layoutParams);
        }

        activity.hueAndSaturationChooser.getViewTreeObserver()
                .removeGlobalOnLayoutListener(this);
    }
}

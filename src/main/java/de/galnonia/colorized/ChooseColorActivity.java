/*
 * Full-screen screen for picking a color in HSV. onCreate seeds the shared hsvColor array from the
 * COLOR_KEY extra or a default, then hands the activity to touch, click and layout listeners that
 * read and write that array directly. The hue/saturation and value listeners update hsvColor and
 * recolor the OK button. The layout listener places both indicators once from the start values. OK
 * returns the packed color and Cancel returns RESULT_CANCELED.
 */
package de.galnonia.colorized;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import de.galnonia.colorized.ui.choosecolor.HueAndSaturationChooser;
import de.galnonia.colorized.ui.choosecolor.ValueChooser;

/**
 * Activity that allows the user to choose a custom color.
 */
public final class ChooseColorActivity extends Activity
{
    HueAndSaturationChooser hueAndSaturationChooser;
    ValueChooser valueChooser;
    ImageView okButton;
    ImageView valueIndicator;
    ImageView hueAndSatIndicator;

    /**
     * Shared current color. Index 0 is hue in degrees [0, 360), index 1 is saturation and index 2
     * is value, both from 0 to 1. Every listener reads or writes it in place.
     */
    final float[] hsvColor = new float[3]; 
    
    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The title feature must be requested before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                       WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        this.setContentView(R.layout.choose_color);
        
        int startColor = 0;
        final Bundle extras = this.getIntent().getExtras();
        // Without a passed color the chooser starts at hue 180, saturation 0.8, value 0.8.
        // startColor always ends up holding the packed color so both buttons show it.
        if (extras != null && extras.containsKey(AppConstants.COLOR_KEY)) 
        {
            startColor = extras.getInt(AppConstants.COLOR_KEY);
            Color.colorToHSV(startColor, hsvColor);
        }
        else 
        {
            hsvColor[0] = 180;
            hsvColor[1] = 0.8f;
            hsvColor[2] = 0.8f;
            
            startColor = Color.HSVToColor(hsvColor);
        }
        
        hueAndSaturationChooser = (HueAndSaturationChooser) this.findViewById(R.id.hueAndSaturationChooser);
        valueChooser = (ValueChooser) this.findViewById(R.id.valueChooser);
        
        okButton = (ImageView) this.findViewById(R.id.okButton);
        final ImageView cancelButton = (ImageView) this.findViewById(R.id.cancelButton);

        valueIndicator = (ImageView) this.findViewById(R.id.valueIndicator);
        hueAndSatIndicator = (ImageView) this.findViewById(R.id.hueAndSatIndicator);
        
        hueAndSaturationChooser.setBrightness(hsvColor[2]);
        
        // Both buttons start in the start color. Only the OK button is recolored while dragging,
        // so Cancel keeps showing the original color.
        okButton.setBackgroundColor(startColor);
        cancelButton.setBackgroundColor(startColor);
        
        hueAndSaturationChooser.setOnTouchListener(new HueTouchListener(this));
        valueChooser.setOnTouchListener(new ValueTouchListener(this));

        okButton.setOnClickListener(new OkClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        
        // Indicator positions depend on measured view sizes, which exist only after layout, so
        // placement waits for a one-shot global layout listener.
        final ViewTreeObserver vto = hueAndSaturationChooser.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new IndicatorLayoutListener(this));
    }
}

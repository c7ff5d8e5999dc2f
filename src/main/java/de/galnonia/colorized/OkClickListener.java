/*
 * Packs hsvColor into an ARGB int, returns it under COLOR_KEY with RESULT_OK, and closes the
 * chooser. ColorizedActivity then passes the color on to ButtonManager.
 */
package de.galnonia.colorized;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;

final class OkClickListener implements OnClickListener
{
    final ChooseColorActivity activity;


    OkClickListener(final ChooseColorActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public final void onClick(final View v)
    {
        final Intent result = new Intent();
        // Color.HSVToColor sets alpha to full opacity.
        result.putExtra(AppConstants.COLOR_KEY, Color.HSVToColor(activity.hsvColor));
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}

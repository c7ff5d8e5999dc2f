/*
 * Closes the color chooser with RESULT_CANCELED and no data. ColorizedActivity.onActivityResult
 * ignores that result, so no color is applied.
 */
package de.galnonia.colorized;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

final class CancelClickListener implements OnClickListener
{
    final ChooseColorActivity activity;


    CancelClickListener(final ChooseColorActivity activity)
    {
        this.activity = activity;
    }

    
    @Override
    public final void onClick(final View v)
    {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}

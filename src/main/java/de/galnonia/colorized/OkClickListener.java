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
        // Returns the packed color built from hsvColor under COLOR_KEY; ColorizedActivity applies
        // it through ButtonManager.
        final Intent result = new Intent();
        final int okHSVColor = Color.HSVToColor(activity.hsvColor);
        result.putExtra(AppConstants.COLOR_KEY, okHSVColor );
        final int resultCode = Activity.RESULT_OK;
        activity.setResult(resultCode, result);
        activity.finish();
    }
}

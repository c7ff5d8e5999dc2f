/*
 * Handles the positive button of the locked-outline dialog: it opens ColorizePreferencesActivity
 * with START_CHALLENGE set to true, then finishes the picker without setting a result, so the
 * caller gets RESULT_CANCELED.
 */
package de.galnonia.colorized.pickoutline;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import de.galnonia.colorized.preferences.ColorizePreferencesActivity;

final class StartChallengeListener implements DialogInterface.OnClickListener
{
  final PickOutlineActivity activity;
  StartChallengeListener(PickOutlineActivity activity) {
    this.activity = activity;
  }
  
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		Intent intent = new Intent(activity, ColorizePreferencesActivity.class);

		Bundle extras = new Bundle();
		extras.putBoolean("START_CHALLENGE", true);
		intent.putExtras(extras);
		activity.startActivity(intent);
		activity.finish();
	}
}

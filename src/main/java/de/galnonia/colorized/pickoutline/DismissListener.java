/*
 * Handles the neutral button of the locked-outline dialog in PickOutlineActivity; it only closes
 * the dialog and leaves the picker open.
 */
package de.galnonia.colorized.pickoutline;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener
{
  final PickOutlineActivity activity;

  DismissListener(PickOutlineActivity activity) {
    this.activity = activity;
    }
    
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}

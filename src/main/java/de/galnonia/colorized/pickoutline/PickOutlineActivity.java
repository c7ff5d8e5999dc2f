/*
 * Full-screen picker that shows outline thumbnails in a three-column grid filled by
 * PickOutlineAdapter, with every thumbnail's clicks routed to this activity. A click on an
 * unlocked thumbnail finishes with RESULT_OK and its grid position. A click on a locked one opens
 * a dialog whose buttons either start the challenge screen or just dismiss it.
 */
package de.galnonia.colorized.pickoutline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import de.galnonia.colorized.R;

public class PickOutlineActivity extends Activity implements View.OnClickListener {
  /**
   * Kept so that onDestroy can dismiss a dialog that is still showing rather than leak its window.
   */
  private AlertDialog dialog;
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if(dialog != null)
      dialog.dismiss();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window win = getWindow();
    win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
                 WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    
    setContentView(R.layout.pick_outline);

    GridView view = (GridView)findViewById(R.id.pick_outline_grid);
    view.setAdapter(new PickOutlineAdapter(this));
    view.setNumColumns(3);
  }

  @Override
  public void onClick(View v) {
    // Any other view routed here cancels the picker.
    if (! (v instanceof ThumbnailImageView)) {
      setResult(RESULT_CANCELED);
      finish();
      return;
    }
    
    ThumbnailImageView view = (ThumbnailImageView) v;
    final int position = view.getPosition();
    
    if (! view.isUnlocked()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(R.string.not_purchased);
      builder.setPositiveButton(R.string.take_me_there, new StartChallengeListener(this));
      builder.setNeutralButton(R.string.ok, new DismissListener(this));
      dialog = builder.create();
      dialog.show();
      return;
    }
    
    Intent intent = new Intent();
    // Position 0 means the default outline; a position n means entry n-1 of the adapter's
    // accessory list.
    intent.putExtra("position", position);
    setResult(RESULT_OK, intent);
    finish();
  }
}

/*
 * Grid cell that keeps its adapter position and lock state for PickOutlineActivity's click
 * handler. When locked, it draws a red diagonal from the top-left to the bottom-right corner over
 * the thumbnail. That stroke uses one static Paint shared by all cells.
 */
package de.galnonia.colorized.pickoutline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.ImageView;

class ThumbnailImageView extends ImageView {
  private int position;
  private boolean unlocked;
  
  ThumbnailImageView(Context c, int position) {
    super(c);
    this.position = position;
  }
  
  public final int getPosition() {
    return this.position;
  }
  
  /**
   * Called when the adapter reuses a cell for another position.
   */
  public final void setPosition(int position) {
    this.position = position;
  }
  
  public final void setUnlocked(boolean value) {
    this.unlocked = value;
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if(!unlocked)
      canvas.drawLine(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), outlinePaint);
  }
  
  @Override
  public String toString() {
    return("ThumbnailImageView " + position);
  }

  @Override
  public void setLayoutParams(ViewGroup.LayoutParams params) {
    super.setLayoutParams(params);
    synchronized(ThumbnailImageView.class) {
      // Only the first cell to receive layout params sets the shared stroke width, as width / 50
      // with a floor of 1: 150 px gives 3, and 40 px gives 0.8, which is raised to 1.
      if(!strokeWidthSet) {
        float width = params.width / 50.0f;
        outlinePaint.setStrokeWidth(Math.max(1, width));
        strokeWidthSet = true;
      }
    }
  }

  private static Paint outlinePaint = new Paint();
  private static boolean strokeWidthSet = false;
  static {
    outlinePaint.setColor(Color.RED);
  }

  final boolean isUnlocked() {
    return unlocked;
  }
}

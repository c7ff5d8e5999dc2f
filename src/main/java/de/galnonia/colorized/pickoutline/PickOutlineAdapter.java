/*
 * Supplies the picker's grid. Position 0 is the default outline, and each later position n maps to
 * accessoryIds[n-1] and to thumbnail stream n-1 from ThumbnailStore. getView decides the lock
 * state afresh on each call: an item is unlocked when its product or the default-outline product
 * is known to PurchaseStore, or else by a random roll whose odds updateFromUsage tightens as usage
 * grows. The item count, decoded bitmaps, accessory ids and blank fallback bitmap are static, so
 * every adapter instance shares them.
 */
package de.galnonia.colorized.pickoutline;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import de.galnonia.colorized.R;
import de.galnonia.colorized.billing.PurchaseStore;
import de.galnonia.colorized.support.BitmapCache;
import de.galnonia.colorized.support.IoUtils;
import de.galnonia.colorized.support.ThumbnailRenderer;
import de.galnonia.colorized.support.ThumbnailStore;
import de.galnonia.colorized.trial.DateRange;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

public class PickOutlineAdapter extends BaseAdapter {
  private static final Random random = new Random();
  private static int count = -1;
  private static final BitmapCache bitmapCache = new BitmapCache();
  private final PickOutlineActivity activity;
  private static String[] accessoryIds;
  private static Bitmap blankBitmap = null;
  /**
   * Upper bound for the random unlock roll in getView. An otherwise locked item shows as unlocked
   * when nextInt(diceThreshold) is below 10, so 250 gives 10 chances in 250 (4%) per call.
   */
  private static int diceThreshold = 250;
  /**
   * Example: 3 days since start plus a getEnd() of 24 gives x = 27 / 2.7 = 10 and out = 2x² = 200,
   * so the roll becomes 10 in 200. A sum of 0 gives out = 0, which is raised to the floor of 12
   * (10 in 12). Any out of 1000 or more caps the bound at 1000 (1%). The floor also keeps
   * nextInt's bound positive.
   */
  public static void updateFromUsage(DateRange usage) {
    
    String usageMessage = "Days of use: " + usage.daysSinceStart() + " number of uses: " + usage.getEnd() ;
    // combines days of use and number of uses
    double x = (double)(usage.daysSinceStart() + usage.getEnd()) /2.7;
    double out = x * (x * 2.0);
    
    String outputMessage = "output: " + out;
    if(out < 1000) {
      diceThreshold = (int)Math.max(Math.round(12), Math.round(out));
      String diceMessage = "dice is now: "+ diceThreshold;
    }
    else {
      diceThreshold = 1000;
    }
  }
  
  PickOutlineAdapter(PickOutlineActivity activity) {
    this.activity = activity;
    int c = ThumbnailStore.count(this.activity) + 1; //+1 for the default outline at position 0
    // A changed thumbnail count clears the position-keyed bitmap cache, since positions may now
    // point at different thumbnails.
    if (c != count) {
      bitmapCache.clear();
      count = c;
    }
    synchronized(PickOutlineAdapter.class) {
      // The list is loaded once per process; an empty result is retried on the next construction.
      if(accessoryIds == null || accessoryIds.length == 0) {
        accessoryIds = ThumbnailRenderer.listAssets(activity);
      }
    }
  }

  @Override
  public int getCount() {
    return count;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v;
    ThumbnailImageView imageView;
    if(! (convertView instanceof ThumbnailImageView)) {
      imageView = new ThumbnailImageView(activity, position);
      int width = ThumbnailStore.getWidth();
      int height = ThumbnailStore.getHeight();
      imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
      imageView.setOnClickListener(activity);
    }
    else {
      imageView = (ThumbnailImageView) convertView;
      imageView.setPosition(position);
    }
    
    Resources res = activity.getResources();
    String defaultOutline = res.getStringArray(R.array.accessoryIds)[0];
    String id;
    boolean unlocked;
    if(position == 0) {
      id = defaultOutline;
    } 
    else {
      id = accessoryIds[position - 1];
    }
    // Rolled again on every getView call, so a redrawn or recycled cell can flip between locked
    // and unlocked.
    unlocked = PurchaseStore.isKnownProduct(id) ||
               PurchaseStore.isKnownProduct(defaultOutline) ||
               random.nextInt(diceThreshold) < 10;
    
    imageView.setUnlocked(unlocked);
    
    
    Bitmap b = (Bitmap)bitmapCache.get(Integer.valueOf(position));
    if (b == null) {
      synchronized (PickOutlineAdapter.class) {
        // Built lazily once the thumbnail size is known; every pixel is -1, which as an ARGB int
        // is opaque white.
        if ((blankBitmap == null) && (ThumbnailStore.getWidth() > 0)) {
          int[] colors = new int[ThumbnailStore.getWidth() * ThumbnailStore.getHeight()];
          Arrays.fill(colors, -1);
          blankBitmap = Bitmap.createBitmap(colors, ThumbnailStore.getWidth(), ThumbnailStore.getHeight(), Bitmap.Config.RGB_565);
        }
      }
      // Position 0 asks for index -1. A null stream at any position falls back to blankBitmap,
      // which is still null if the width was 0.
      InputStream in = ThumbnailStore.openAt(this.activity, position-1);
      try {
        if (in != null) 
          b = BitmapFactory.decodeStream(in);
        else 
           b = blankBitmap; 
        // Fallback bitmaps are cached too, so a missing thumbnail is not reopened until a count
        // change clears the cache.
        bitmapCache.put(Integer.valueOf(position), b);
      } finally {
        IoUtils.closeQuietly(in);
      }
    } 
    imageView.setImageBitmap(b);
    v = imageView;
    
    return v;
  }
}

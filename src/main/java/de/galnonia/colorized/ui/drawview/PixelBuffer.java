/*
 * Keeps an image's ARGB pixels in an int array backing an IntBuffer, paired with an Android
 * Bitmap, and copies between the two with readPixels and writeToBitmap.
 */
package de.galnonia.colorized.ui.drawview;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.IntBuffer;

final class PixelBuffer {
   /**
    * Backing array of buffer, so both see the same ints.
    */
   final int[] pixels;
   private final IntBuffer buffer;
   private final int width;
   private final int height;
   private final int pixelCount;
   private Bitmap bitmap;

   /**
    * Copies src's pixels, recycles src so the caller must not use it again, and writes them into a
    * new mutable ARGB_8888 bitmap.
    */
   static PixelBuffer fromBitmap(Bitmap src) {
      PixelBuffer pixelBuffer = new PixelBuffer(src.getWidth(), src.getHeight());
      src.getPixels(pixelBuffer.pixels, 0, pixelBuffer.width, 0, 0, pixelBuffer.width, pixelBuffer.height);
      src.recycle();
      pixelBuffer.bitmap = Bitmap.createBitmap(pixelBuffer.width, pixelBuffer.height, Bitmap.Config.ARGB_8888);
      pixelBuffer.writeToBitmap();
      return pixelBuffer;
   }

   /**
    * Wraps the given bitmap as it is and loads its pixels.
    */
   PixelBuffer(Bitmap src) {
      this(src.getWidth(), src.getHeight());
      this.bitmap = src;
      this.readPixels();
   }

   private PixelBuffer(int width, int height) {
      this.width = width;
      this.height = height;
      this.pixelCount = this.width * this.height;
      this.buffer = IntBuffer.allocate(this.pixelCount);
      this.pixels = this.buffer.array();
   }

   /**
    * Copies the array into the bitmap.
    */
   final void writeToBitmap() {
      this.bitmap.setPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
      // Called through Buffer so the call also links on runtimes without IntBuffer.rewind().
      ((Buffer)this.buffer).rewind();
   }

   public final Bitmap getBitmap() {
      return this.bitmap;
   }

   /**
    * Refreshes the array from the bitmap and returns that same array.
    */
   final int[] readPixels() {
      // getPixels gives the unpremultiplied ARGB ints that setPixels takes back.
      this.bitmap.getPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
      return this.pixels;
   }
}

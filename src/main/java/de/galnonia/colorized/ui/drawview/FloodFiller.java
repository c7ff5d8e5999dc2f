/*
 * Fills a connected region of a pixel array with one colour, treating pixels whose source alpha
 * reaches a threshold as borders. floodFill runs a scanline fill over an explicit stack of pixel
 * indexes and, every 8 pixels, asks the DirtyTileTree whether the pixel lies in a clean tile; if
 * so the tree paints whole tiles and pushes the pixels along dirty tile sides back through
 * pushRect. Tiles become dirty through markStroke and through the opaque-pixel scan that fillAsync
 * runs in the background, and stay dirty until clearDirty. The fill, the scan and stroke marking
 * are synchronized on the filler, so they do not overlap.
 */
package de.galnonia.colorized.ui.drawview;

import android.os.AsyncTask;

import de.galnonia.colorized.support.Util;

final class FloodFiller {
   // Source pixels with an alpha at or above this value act as borders.
   private int alphaThreshold = 245;
   final int width;
   final int height;
   /**
    * Target array of width * height ints, written in place by the scan and by the tree's tile
    * copies.
    */
   final int[] pixels;
   /**
    * Pixel indexes waiting to be scanned; stackTop indexes the top entry.
    */
   private int[] stack;
   private int stackTop;
   private final DirtyTileTree tree;
   /**
    * Colour of the current fill; a pixel already holding it counts as done and ends a scan.
    */
   private int fillValue;
   /**
    * Image whose alpha decides the borders of the current fill.
    */
   private int[] sourcePixels;

   /**
    * Rejects nonpositive sizes or an array whose length is not width * height; the stack starts at
    * a tenth of the pixel count.
    */
   FloodFiller(int width, int height, int[] pixels, int tolerance) {
      if(width > 0 && height > 0 && pixels.length == width * height) {
         this.width = width;
         this.height = height;
         this.pixels = pixels;
         this.stack = new int[this.width * this.height / 10];
         this.tree = new DirtyTileTree(this);
         this.setAlphaThreshold(tolerance);
      } else {
         throw new IllegalArgumentException("Width:" + width + " height:" + height + " arr length:" + pixels.length);
      }
   }

   /**
    * Pushes the index only when it is neither filled nor a border, and returns whether it did.
    */
   private boolean pushPixel(int index) {
      boolean pushed = false;
      if(this.pixels[index] != this.fillValue && this.sourcePixels[index] >>> 24 < this.alphaThreshold) {
         ++this.stackTop;
         if(this.stackTop == this.stack.length) {
            this.stack = Util.growArray(this.stack, this.width, "FloodFiller");
         }

         this.stack[this.stackTop] = index;
         pushed = true;
      }

      return pushed;
   }

   /**
    * Nothing changes when the start pixel is already the fill colour or a border; otherwise the
    * stack restarts holding only the seed.
    */
   final synchronized void floodFill(int x, int y, int fillColor, int[] source) {
      this.fillValue = fillColor;
      this.sourcePixels = source;
      int start = this.width * y + x;
      if(this.pushPixel(start)) {
         this.tree.reset(this.fillValue);
         this.stackTop = 0;
         this.stack[this.stackTop] = start;

         while(this.stackTop >= 0) {
            int index = this.stack[this.stackTop--];
            if(this.pixels[index] != this.fillValue) {
               int row = index / this.width;
               int rowStart = row * this.width;
               int rowEnd = rowStart + this.width;
               // Position inside the current tile; at tile boundaries the tile tree may take over.
               int tileOffset = (index - rowStart) % this.tree.levelCount;
               boolean handedOff = false;

               // Walks left; at a tile start (offset 0) it asks isMarked before stepping into the
               // previous tile. Starting at x 18 gives offset 2; at x 16 the offset is 0, and if
               // nothing is queued the walk moves to x 15 with offset 7.
               while(index > rowStart && this.pixels[index - 1] != this.fillValue && source[index - 1] >>> 24 < this.alphaThreshold) {
                  if(tileOffset == 0) {
                     if(this.tree.isMarked(index - rowStart, row)) {
                        handedOff = true;
                        break;
                     }

                     tileOffset = this.tree.levelCount;
                  }

                  --index;
                  --tileOffset;
               }

               // One seed per stretch of fillable pixels above and below; a filled or border pixel
               // ends the stretch. Fillable pixels above at x 3 to 5 and 9 to 12 give seeds at 3
               // and 9.
               boolean abovePushed = false;
               boolean belowPushed = false;

               // Paints rightwards until a border, a filled pixel, the row end or a tile the tree
               // takes over.
               while(index < rowEnd && !handedOff && this.pixels[index] != this.fillValue && source[index] >>> 24 < this.alphaThreshold) {
                  if(tileOffset == 0 && this.tree.isMarked(index - rowStart, row)) {
                     handedOff = true;
                     break;
                  }

                  ++tileOffset;
                  if(tileOffset == this.tree.levelCount) {
                     tileOffset = 0;
                  }

                  if(!handedOff) {
                     this.pixels[index] = this.fillValue;
                     int neighbour = index - this.width;
                     if(neighbour >= 0) {
                        if(!abovePushed && this.pixels[neighbour] != this.fillValue && source[neighbour] >>> 24 < this.alphaThreshold) {
                           this.pushPixel(neighbour);
                           abovePushed = true;
                        } else if(abovePushed && (this.pixels[neighbour] == this.fillValue || source[neighbour] >>> 24 >= this.alphaThreshold)) {
                           abovePushed = false;
                        }
                     }

                     neighbour = index + this.width;
                     if(neighbour < this.pixels.length) {
                        if(!belowPushed && this.pixels[neighbour] != this.fillValue && source[neighbour] >>> 24 < this.alphaThreshold) {
                           this.pushPixel(neighbour);
                           belowPushed = true;
                        } else if(belowPushed && (this.pixels[neighbour] == this.fillValue || source[neighbour] >>> 24 >= this.alphaThreshold)) {
                           belowPushed = false;
                        }
                     }
                  }

                  ++index;
               }

               // The tree paints its queued tiles and pushes their edge pixels onto this stack,
               // which the outer loop then drains.
               if(handedOff) {
                  this.tree.processDirty();
               }
            }
         }
      }

   }

   /**
    * Starts markOpaque for the buffer on an AsyncTask worker and returns at once; a floodFill call
    * waits for the scan because both hold the filler lock.
    */
   final synchronized void fillAsync(PixelBuffer buffer) {
      (new FloodFiller.FillTask(this)).execute(new PixelBuffer[]{buffer});
   }

   /**
    * Marks the tiles under a segment so later fills leave them to the pixel scan.
    */
   final synchronized void markStroke(float startX, float startY, float endX, float endY, float strokeWidth, boolean includeStart) {
      this.tree.markLine(startX, startY, endX, endY, strokeWidth, includeStart);
   }

   // Marks the tiles covered by the opaque runs of the given image as dirty.
   private synchronized void markOpaque(PixelBuffer buffer) {
      for(int row = 0; row < this.height; ++row) {
         int rowStart = row * this.width;
         int start = 0;

         while(start < this.width) {
            // Skips pixels below the threshold to the start of the next border run.
            while(start < this.width && buffer.pixels[rowStart + start] >>> 24 < this.alphaThreshold) {
               ++start;
            }

            if(start < this.width) {
               int end;
               // Border pixels at columns 20 to 24 give end 25, and markRect then marks the row's
               // tiles over columns 20 to 26.
               for(end = start; end < this.width && buffer.pixels[rowStart + end] >>> 24 >= this.alphaThreshold; ++end) {
                  ;
               }

               this.tree.markRect(start, end + 1, row, row);
               start = end + 1;
            }
         }
      }

   }

   /**
    * Inclusive bounds that must lie inside the image; markEdge uses it for tile sides.
    */
   final void pushRect(int left, int right, int top, int bottom) {
      while(top <= bottom) {
         int rowStart = top * this.width;

         for(int column = left; column <= right; ++column) {
            this.pushPixel(rowStart + column);
         }

         ++top;
      }

   }

   /**
    * Dirty marks from strokes and scans build up across fills until this is called.
    */
   public final void clearDirty() {
      this.tree.clear();
   }

   /**
    * Higher tolerance lowers the threshold, so more pixels act as borders: tolerance 45 gives 200,
    * 0 or less gives 245, and 245 or more gives 1.
    */
   final void setAlphaThreshold(int tolerance) {
      if(tolerance <= 0) {
         this.alphaThreshold = 245;
      } else if(tolerance >= 245) {
         this.alphaThreshold = 1;
      } else {
         this.alphaThreshold = 245 - tolerance;
      }

   }

   /**
    * Holds the filler; doInBackground marks only when exactly one non-null buffer is passed and
    * returns null.
    */
   static final class FillTask extends AsyncTask {
      final FloodFiller owner;

      @Override
      protected final Object doInBackground(Object... params) {
         PixelBuffer[] buffers = (PixelBuffer[])params;
         if(buffers != null && buffers.length == 1 && buffers[0] != null) {
            this.owner.markOpaque(buffers[0]);
         }

         return null;
      }

      private FillTask(FloodFiller owner) {
         this.owner = owner;
      }
   }
}

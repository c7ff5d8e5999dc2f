/*
 * Tracks which square tiles of the image hold border or stroke pixels, at five tile sizes from 8
 * to 128 pixels, so a flood fill can paint clean tiles with whole-row copies instead of pixel by
 * pixel. markRect and markLine set the dirty flags, which stay until clear; reset makes every tile
 * pending again and loads the fill colour before each fill. During a fill, isMarked queues the
 * largest clean pending tile under a pixel. processDirty then paints queued tiles in horizontal
 * runs and queues neighbouring clean tiles, and through markEdge and pushRect it hands the pixels
 * along dirty tile sides back to the FloodFiller stack. The pixel array is the one owned by the
 * FloodFiller.
 */
package de.galnonia.colorized.ui.drawview;

import de.galnonia.colorized.support.Util;

import java.util.Arrays;

// Multi-level tile grid: tiles without strokes are filled in bulk, dirty tiles are left to the pixel fill.
final class DirtyTileTree {
   /**
    * Size of the per-level arrays; only levels minLevel to levelCount - 1 are allocated, so
    * indexes 0 to 2 stay empty. FloodFiller also uses this value as the pixel period at which it
    * consults isMarked, which equals the finest tile width 1 << 3.
    */
   final int levelCount = 8;
   // Sides of a tile, as markEdge takes them.
   private final int sideTop = 0;
   private final int sideRight = 1;
   private final int sideBottom = 2;
   private final int sideLeft = 3;
   /**
    * Coarsest level, 7, whose 128-pixel tiles have no parent to hand a run to.
    */
   private final int maxLevelIndex;
   /**
    * Finest level, 3, whose 8-pixel tiles markEdge turns into single pixels.
    */
   private final int minLevel;
   /**
    * Length of scanline; equals the coarsest tile width, so one copy from scanline covers any tile
    * row.
    */
   private final int maxTileSize;
   private final int levelLimit;
   /**
    * Tile side in pixels per level, 1 << level.
    */
   private final int[] blockSize;
   /**
    * Tiles across and down per level, counting a partial last tile.
    */
   private final int[] columnCount;
   private final int[] rowCount;
   /**
    * True when the tile covers a marked pixel; markRect marks every level for the same rectangle,
    * so a dirty tile has a dirty parent and a clean tile has only clean children.
    */
   private final boolean[][][] dirtyGrid;
   /**
    * True until the tile is queued or painted in the current fill; pushDirty and processDirty
    * clear it, so a tile is queued at most once per fill.
    */
   private final boolean[][][] pendingGrid;
   /**
    * Width of the last column and height of the last row per level, smaller than blockSize when
    * the image size is not a multiple of it.
    */
   private final int[] lastColumnSize;
   private final int[] lastRowSize;
   /**
    * Per-level stacks of queued tiles stored as row, column pairs; stackTop points at the top
    * column entry and -1 means empty.
    */
   private final int[][] dirtyStack;
   private final int[] stackTop;
   /**
    * One row of the fill colour, copied into tiles by processDirty.
    */
   private final int[] scanline;
   /**
    * Owner whose width, height and pixels the tree reads and writes, and whose stack receives the
    * pixels of dirty tile sides.
    */
   private final FloodFiller filler;

   // Stores the tile count for the given length and the size of the last, possibly partial, tile.
   private static void computeSplit(int level, int tileSize, int total, int[] lastSizes, int[] counts) {
      int count = total / tileSize;
      int remainder = total % tileSize;
      // Example: total 100 with tileSize 8 gives 12 full tiles and remainder 4, so count 13 and
      // last size 4; total 96 gives 12 tiles with last size 8.
      if(remainder == 0) {
         lastSizes[level] = tileSize;
      } else {
         lastSizes[level] = remainder;
         ++count;
      }

      counts[level] = count;
   }

   /**
    * Reads filler.width and height, so the filler must set them before building the tree.
    */
   DirtyTileTree(FloodFiller filler) {
      this.maxLevelIndex = this.levelCount - 1;
      this.minLevel = 3;
      this.maxTileSize = 128;
      this.levelLimit = 8;
      this.blockSize = new int[this.levelCount];
      this.columnCount = new int[this.levelCount];
      this.rowCount = new int[this.levelCount];
      this.dirtyGrid = new boolean[this.levelCount][][];
      this.pendingGrid = new boolean[this.levelCount][][];
      this.lastColumnSize = new int[this.levelCount];
      this.lastRowSize = new int[this.levelCount];
      this.dirtyStack = new int[this.levelCount][];
      this.stackTop = new int[this.levelCount];
      this.scanline = new int[this.maxTileSize];
      this.filler = filler;
      int width = this.filler.width;
      int height = this.filler.height;

      for(int level = this.minLevel; level < this.levelCount; ++level) {
         this.blockSize[level] = 1 << level;
         computeSplit(level, this.blockSize[level], width, this.lastColumnSize, this.columnCount);
         computeSplit(level, this.blockSize[level], height, this.lastRowSize, this.rowCount);
         this.dirtyGrid[level] = new boolean[this.rowCount[level]][this.columnCount[level]];
         this.pendingGrid[level] = new boolean[this.rowCount[level]][this.columnCount[level]];
         // Room for two queued tiles per column to start; pushDirty grows it.
         this.dirtyStack[level] = new int[this.columnCount[level] * 4];
         this.stackTop[level] = -1;
      }

   }

   /**
    * Pops and paints queued tiles until every level's stack is empty. Each popped tile is widened
    * to a run of clean pending tiles in its row and painted; dirty tiles bordering the run get
    * their facing side passed to markEdge, and clean ones above and below are queued. Pixels
    * pushed back onto the filler stack are scanned by floodFill after this returns.
    */
   final void processDirty() {
      while(true) {
         // Take work from the coarsest level that still has queued tiles.
         int level = this.maxLevelIndex;
         while(level >= this.minLevel && this.stackTop[level] < 0) {
            --level;
         }

         if(level < this.minLevel) {
            return;
         }

         // Column comes off before row because pushDirty pushes the row first.
         int column = this.dirtyStack[level][this.stackTop[level]--];
         int row = this.dirtyStack[level][this.stackTop[level]--];

         // Extends the run left over clean tiles not yet painted or queued; popping column 5 with
         // columns 3 and 4 clean and pending starts the run at 3.
         while(column > 0 && !this.dirtyGrid[level][row][column - 1] && this.pendingGrid[level][row][column - 1]) {
            --column;
         }

         // The left tile is now dirty, or already painted or queued; markEdge passes its right
         // side down so the pixels touching this run get scanned.
         if(column > 0) {
            this.markEdge(level, column - 1, row, this.sideRight);
         }

         // The pushed flags keep one queue entry per stretch of clean tiles above and below, and
         // reset when a dirty tile breaks the stretch; pushedUp records that the run went to the
         // parent level.
         boolean abovePushed = false;
         boolean belowPushed = false;
         boolean pushedUp = false;
         int above = row - 1;
         int below = row + 1;
         int parentLevel = level + 1;
         // Row 5 at level 3 lies in parent row 2 at level 4.
         int parentRow = row >> 1;
         // The last row uses its partial height so the copies stay inside the image.
         int tileHeight = row == this.rowCount[level] - 1?this.lastRowSize[level]:this.blockSize[level];

         while(column < this.columnCount[level] && !this.dirtyGrid[level][row][column]) {
            if(level < this.maxLevelIndex) {
               int parentColumn = column >> 1;
               // Hand the run over to the parent tile if it can be filled as a whole.
               if(!this.dirtyGrid[parentLevel][parentRow][parentColumn] && this.pushDirty(parentLevel, parentColumn, parentRow)) {
                  // The parent is queued and will be painted whole, so this level's run ends here
                  // and the closing markEdge is skipped.
                  pushedUp = true;
                  break;
               }
            }

            int tileWidth = column == this.columnCount[level] - 1?this.lastColumnSize[level]:this.blockSize[level];
            // Index of the tile's top-left pixel, row*blockSize*width + column*blockSize; width
            // 100, level 3, row 2, column 5 gives 8*205 = 1640, pixel (40, 16).
            int offset = this.blockSize[level] * (this.filler.width * row + column);

            // Copies tileWidth fill-colour ints per pixel row, stepping offset down one image row
            // each time.
            for(int line = 0; line < tileHeight; ++line) {
               System.arraycopy(this.scanline, 0, this.filler.pixels, offset, tileWidth);
               offset += this.filler.width;
            }

            // A painted tile is no longer pending, so later pushes of it do nothing.
            this.pendingGrid[level][row][column] = false;
            if(above >= 0) {
               // A dirty neighbour above has its bottom side passed to markEdge; a clean one is
               // queued only at the start of each clean stretch, since popping it widens the run
               // sideways over the rest.
               if(this.dirtyGrid[level][above][column]) {
                  this.markEdge(level, column, above, this.sideBottom);
                  abovePushed = false;
               } else if(!abovePushed) {
                  this.pushDirty(level, column, above);
                  abovePushed = true;
               }
            }

            // Same for the row below, passing the dirty neighbour's top side.
            if(below < this.rowCount[level]) {
               if(this.dirtyGrid[level][below][column]) {
                  this.markEdge(level, column, below, this.sideTop);
                  belowPushed = false;
               } else if(!belowPushed) {
                  this.pushDirty(level, column, below);
                  belowPushed = true;
               }
            }

            ++column;
         }

         // The run stopped at a dirty tile in this row; its left side faces the painted pixels.
         if(!pushedUp && column < this.columnCount[level]) {
            this.markEdge(level, column, row, this.sideLeft);
         }
      }
   }

   /**
    * Marks the tiles a segment of the given width passes over: a circle of radius strokeWidth / 2
    * at the end and, when includeStart is set, at the start, a one-pixel strip for nearly
    * horizontal or vertical segments, and circles spaced along longer slanted ones.
    */
   final void markLine(float startX, float startY, float endX, float endY, float strokeWidth, boolean includeStart) {
      float radius = strokeWidth / 2.0F;
      float absDeltaY = Math.abs(endY - startY);
      float absDeltaX = Math.abs(endX - startX);
      if(includeStart) {
         this.markCircle(startX, startY, radius);
      }

      this.markCircle(endX, endY, radius);
      int roundedY = Math.round(endY);
      // With |dy| at most 1 the segment is a strip at the rounded end y, from the floor of the
      // smaller x to the ceiling of the larger.
      if(absDeltaY <= 1.0F) {
         int left = startX < endX?(int)Math.floor(startX):(int)Math.floor(endX);
         int right = startX < endX?(int)Math.ceil(endX):(int)Math.ceil(startX);
         this.markRect(left, right, roundedY, roundedY);
      } else if(absDeltaX <= 1.0F) {
         int roundedX = Math.round(startX);
         int top = startY < endY?(int)Math.floor(startY):(int)Math.floor(endY);
         int bottom = startY < endY?(int)Math.ceil(endY):(int)Math.ceil(startY);
         this.markRect(roundedX, roundedX, top, bottom);
      } else {
         float length = (float)Math.sqrt(absDeltaY * absDeltaY + absDeltaX * absDeltaX);
         // Segments of length 8 or less rely on the two end circles alone.
         if(length > 8.0F) {
            // Place circles along the line so that neighbours are at most 8 px apart.
            int steps = (int)Math.ceil(length / 8.0F);
            // Intercept of y = slope * x + intercept; absDeltaX is above 1 here, so the slope
            // division is defined.
            float intercept = startY - (endY - startY) / (endX - startX) * startX;
            float step;
            float y;
            // Steps along the longer axis. Example (0,0) to (30,20): length about 36.06, steps 5,
            // x step 6, circles at x 6, 12, 18, 24 with y 4, 8, 12, 16; the loop stops before
            // endX, whose circle is already marked.
            if(absDeltaX > absDeltaY) {
               step = (endX - startX) / steps;
               float x;
               if(step > 0.0F) {
                  for(x = startX + step; x < endX; x += step) {
                     y = (endY - startY) / (endX - startX) * x + intercept;
                     this.markCircle(x, y, radius);
                  }
               } else {
                  for(x = startX + step; x > endX; x += step) {
                     y = (endY - startY) / (endX - startX) * x + intercept;
                     this.markCircle(x, y, radius);
                  }
               }
            } else {
               // Mostly vertical: steps along y and solves x = (y - intercept) / slope.
               step = (endY - startY) / steps;
               if(step > 0.0F) {
                  for(y = startY + step; y < endY; y += step) {
                     this.markCircle((y - intercept) / ((endY - startY) / (endX - startX)), y, radius);
                  }
               } else {
                  for(y = startY + step; y > endY; y += step) {
                     this.markCircle((y - intercept) / ((endY - startY) / (endX - startX)), y, radius);
                  }
               }
            }
         }
      }

   }

   /**
    * Orders the corners, clamps them to the image and marks, at every level, each tile the
    * inclusive rectangle touches. A rectangle wholly left of the image marks nothing: x from -20
    * to -5 keeps right at -5, and -5 >> 3 is -1, so the column loop is empty.
    */
   final void markRect(int x1, int x2, int y1, int y2) {
      int left;
      int right;
      if(x1 < x2) {
         left = Math.max(0, x1);
         right = Math.min(this.filler.width - 1, x2);
      } else {
         left = Math.max(0, x2);
         right = Math.min(this.filler.width - 1, x1);
      }

      int top;
      int bottom;
      if(y1 < y2) {
         top = Math.max(0, y1);
         bottom = Math.min(this.filler.height - 1, y2);
      } else {
         top = Math.max(0, y2);
         bottom = Math.min(this.filler.height - 1, y1);
      }

      for(int level = this.minLevel; level <= this.maxLevelIndex; ++level) {
         // Example: left 10, right 40 gives tiles 1 to 5 at level 3 and tiles 0 to 1 at level 5.
         int firstColumn = left >> level;
         int lastColumn = Math.min(right >> level, this.columnCount[level] - 1);
         int lastRow = Math.min(bottom >> level, this.rowCount[level] - 1);

         for(int row = top >> level; row <= lastRow; ++row) {
            for(int column = firstColumn; column <= lastColumn; ++column) {
               this.dirtyGrid[level][row][column] = true;
            }
         }
      }

   }

   /**
    * Rounds the bounding square outward so the whole disc is covered.
    */
   private void markCircle(float x, float y, float radius) {
      this.markRect((int)Math.floor(x - radius), (int)Math.ceil(x + radius), (int)Math.floor(y - radius), (int)Math.ceil(y + radius));
   }

   /**
    * Queues the tile only while it is pending and clears the flag, returning whether it queued.
    * Entries come in pairs, so stackTop is odd when nonempty: with length 40, top 37 leaves
    * exactly two slots and top 39 triggers growth.
    */
   private boolean pushDirty(int level, int column, int row) {
      boolean pushed = false;
      if(this.pendingGrid[level][row][column]) {
         if(this.stackTop[level] >= this.dirtyStack[level].length - 1) {
            this.dirtyStack[level] = Util.growArray(this.dirtyStack[level], this.columnCount[level] * 2, "DirtyGrid[" + level + "]");
         }

         this.dirtyStack[level][++this.stackTop[level]] = row;
         this.dirtyStack[level][++this.stackTop[level]] = column;
         this.pendingGrid[level][row][column] = false;
         pushed = true;
      }

      return pushed;
   }

   // Queues the largest stroke-free tile containing the pixel; true if one was queued.
   final boolean isMarked(int x, int y) {
      int row = -1;
      int column = -1;
      int foundLevel = 0;

      // Walks from the finest level up and keeps the last clean tile; since a dirty tile's parent
      // is dirty too, stopping at the first dirty level gives the largest clean tile. Clean at
      // levels 3 and 4 but dirty at 5 queues the level-4 tile.
      for(int level = this.minLevel; level <= this.maxLevelIndex; ++level) {
         int levelRow = y >> level;
         int levelColumn = x >> level;
         if(this.dirtyGrid[level][levelRow][levelColumn]) {
            break;
         }

         row = levelRow;
         column = levelColumn;
         foundLevel = level;
      }

      boolean pushed = false;
      // foundLevel stays 0 when the finest tile is already dirty, leaving the pixel to the
      // scanline fill.
      if(foundLevel >= this.minLevel) {
         pushed = this.pushDirty(foundLevel, column, row);
      }

      return pushed;
   }

   // Queues what lies along one side of a tile (0 top, 1 right, 2 bottom, 3 left):
   // pixels at the finest level, otherwise the two child tiles on that side.
   private void markEdge(int level, int column, int row, int side) {
      // At the finest level the side becomes a one-pixel strip of the tile, using partial sizes in
      // the last row or column, and pushRect queues its fillable pixels on the filler.
      if(level - 1 < this.minLevel) {
         int tileWidth = column == this.columnCount[this.minLevel] - 1?this.lastColumnSize[this.minLevel]:this.blockSize[this.minLevel];
         int tileHeight = row == this.rowCount[this.minLevel] - 1?this.lastRowSize[this.minLevel]:this.blockSize[this.minLevel];
         int left = column << this.minLevel;
         int top = row << this.minLevel;
         int right = left + tileWidth - 1;
         int bottom = top + tileHeight - 1;
         switch(side) {
         case 0:
            this.filler.pushRect(left, right, top, top);
            break;
         case 1:
            this.filler.pushRect(right, right, top, bottom);
            break;
         case 2:
            this.filler.pushRect(left, right, bottom, bottom);
            break;
         case 3:
            this.filler.pushRect(left, left, top, bottom);
         }
      } else {
         // Child indexes one level down; level 4, column 3, row 1, right side gives children (7,
         // 2) and (7, 3) at level 3.
         column <<= 1;
         row <<= 1;
         int[] childColumns = new int[2];
         int[] childRows = new int[2];
         switch(side) {
         case 0:
            childColumns[0] = column;
            childColumns[1] = column + 1;
            childRows[0] = row;
            childRows[1] = row;
            break;
         case 1:
            childColumns[0] = column + 1;
            childColumns[1] = column + 1;
            childRows[0] = row;
            childRows[1] = row + 1;
            break;
         case 2:
            childColumns[0] = column;
            childColumns[1] = column + 1;
            childRows[0] = row + 1;
            childRows[1] = row + 1;
            break;
         case 3:
            childColumns[0] = column;
            childColumns[1] = column;
            childRows[0] = row;
            childRows[1] = row + 1;
         }

         for(int child = 0; child < 2; ++child) {
            // Children past the image edge are skipped, since a partial tile can have only one
            // child on a side. Dirty children recurse with the same side; clean ones are queued
            // and will be painted whole.
            if(childColumns[child] < this.columnCount[level - 1] && childRows[child] < this.rowCount[level - 1]) {
               if(this.dirtyGrid[level - 1][childRows[child]][childColumns[child]]) {
                  this.markEdge(level - 1, childColumns[child], childRows[child], side);
               } else {
                  this.pushDirty(level - 1, childColumns[child], childRows[child]);
               }
            }
         }
      }

   }

   /**
    * Prepares one fill: every tile becomes pending and scanline takes the fill colour. Dirty flags
    * and stacks are left as they are.
    */
   final void reset(int fillColor) {
      for(int level = this.minLevel; level <= this.maxLevelIndex; ++level) {
         for(int row = 0; row < this.rowCount[level]; ++row) {
            Arrays.fill(this.pendingGrid[level][row], true);
         }
      }

      Arrays.fill(this.scanline, fillColor);
   }

   /**
    * Removes every dirty mark and empties the stacks; pending flags are restored by the next
    * reset.
    */
   final void clear() {
      for(int level = this.minLevel; level <= this.maxLevelIndex; ++level) {
         this.stackTop[level] = -1;

         for(int row = 0; row < this.dirtyGrid[level].length; ++row) {
            Arrays.fill(this.dirtyGrid[level][row], false);
         }
      }

   }
}

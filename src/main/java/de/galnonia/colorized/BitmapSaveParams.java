/*
 * Wraps a bitmap that is passed to the save task. Instances come only from of(), which stores the
 * bitmap, leaves the file path null and marks the bitmap as present.
 */
package de.galnonia.colorized;

import android.graphics.Bitmap;

final class BitmapSaveParams 
{
    private final Bitmap bitmap;
    private final boolean hasBitmap;
    
    private final String filePath; 


    static BitmapSaveParams of(final Bitmap savedBitmap)
    {
        return new BitmapSaveParams(savedBitmap);
    }
    
    
    private BitmapSaveParams(final Bitmap savedBitmap)
    {
        this.bitmap = savedBitmap;
        this.filePath = null;
        this.hasBitmap = true;
    }


    /**
     * @return the bitmap
     */
    final Bitmap getBitmap()
    {
        return this.bitmap;
    }


    /**
     * @return the filePath
     */
    final String getFilePath()
    {
        return this.filePath;
    }


    /**
     * This is true for every instance, because the only constructor sets hasBitmap.
     */
    final boolean isValid()
    {
        return this.hasBitmap;
    }
}

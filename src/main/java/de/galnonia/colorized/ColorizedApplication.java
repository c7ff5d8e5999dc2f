/*
 * Application object that takes the ImageCache singleton at construction, exposes it through
 * getStorage, and recycles its background and foreground images in onTerminate.
 */
package de.galnonia.colorized;

import android.app.Application;

import de.galnonia.colorized.trial.ImageCache;

public class ColorizedApplication extends Application
{
    private final ImageCache storage;

    
    public ColorizedApplication()
    {
        this.storage = ImageCache.getInstance();
    }

    /**
     * @return the image cache
     */
    public final ImageCache getStorage()
    {
        return storage;
    }

    
    @Override
    public void onCreate()
    {
        super.onCreate();
    }
    
    
    @Override
    public void onTerminate()
    {
        super.onTerminate();
        
        this.storage.recycleBackground();
        
        this.storage.recycleForeground();
    }


}

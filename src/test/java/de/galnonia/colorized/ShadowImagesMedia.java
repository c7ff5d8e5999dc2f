/*
 * Replaces MediaStore.Images.Media.insertImage while tests run. The path of the file to register
 * is kept in a static field for assertions, and a fixed content URI is returned without touching
 * any media store.
 */
package de.galnonia.colorized;

import android.content.ContentResolver;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's media store: Robolectric's default graphics mode cannot decode the file that
 * MediaStore.Images.Media.insertImage reads, so this records the registration instead.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia
{
    static String registeredPath;

    @Implementation
    protected static String insertImage(final ContentResolver resolver, final String imagePath,
            final String name, final String description)
    {
        registeredPath = imagePath;
        return "content://media/external/images/media/1";
    }
}

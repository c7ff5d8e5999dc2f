/*
 * Holds app-wide constants: the file names for the saved drawing state, the text charset, the
 * title used in the EULA dialog, the reflection choices, the intent extra key for colors, and the
 * request and menu ids shared between activities.
 */
package de.galnonia.colorized;

import java.nio.charset.Charset;

public final class AppConstants 
{
    public static final String LIN_BITMAP_FILENAME = "lin";
    public static final String BCK_BITMAP_FILENAME = "bck";

    
    public static final Charset unicodeCharset = Charset.forName("UTF-8");

    public final static CharSequence appTitle = "Colorized!";

    public static long lastUpdate = -1L;
    
    
    /**
     * These are the offered reflection counts as strings. ColorizedActivity.applyReflections uses
     * the last one, "14", as its default.
     */
    public static final String[] reflectionOptions =
    {
        "4", "6", "8", "10", "12", "14"
    };


    public static final String COLOR_KEY = "COLOR_KEY";

    public final static int PICK_IMAGE_RESULT = 3283478;
    public final static int CHOOSE_COLOR_RESULT = 3283479;

    public final static int MENU_PICK_IMAGE = 3283475;
    public final static int MENU_SAVE = 3283476;
    public final static int MENU_PREFERENCES = 3283477;
}

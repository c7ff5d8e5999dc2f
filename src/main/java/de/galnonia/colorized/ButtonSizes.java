/*
 * Static holder for the last measured color-button bitmap size. ColorizedActivity.onCreate writes
 * it through the package-private setters, and any code can read it; both values are 0 until set.
 */
package de.galnonia.colorized;

public final class ButtonSizes
{
    private static int lastButtonWidth;
    private static int lastButtonHeight;


    public static int getLastButtonHeight()
    {
        return lastButtonHeight;
    }

    public static int getLastButtonWidth()
    {
        return lastButtonWidth;
    }

    static void setLastButtonHeight(final int lastButtonHeight)
    {
        ButtonSizes.lastButtonHeight = lastButtonHeight;
    }

    static void setLastButtonWidth(final int lastButtonWidth)
    {
        ButtonSizes.lastButtonWidth = lastButtonWidth;
    }
}

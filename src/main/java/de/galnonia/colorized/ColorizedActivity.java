/*
 * Main drawing screen. onCreate builds the DrawView, links it with two ButtonsLayout instances,
 * applies stored preferences and registers as the ColorListener, so a color button request opens
 * ChooseColorActivity; the chosen color comes back through onActivityResult to ButtonManager. The
 * options menu picks a new outline via PickOutlineActivity, saves the combined image with
 * SaveImageTask, or opens preferences, whose later changes arrive in onSharedPreferenceChanged.
 * onPause writes the base bitmap, and for the "-" file name the overlay bitmap, to private files.
 * onDestroy recycles both bitmaps.
 */
package de.galnonia.colorized;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import de.galnonia.colorized.pickoutline.PickOutlineActivity;
import de.galnonia.colorized.preferences.ColorizePreferencesActivity;
import de.galnonia.colorized.support.ThumbnailRenderer;
import de.galnonia.colorized.support.ThumbnailStore;
import de.galnonia.colorized.support.Util;
import de.galnonia.colorized.ui.drawview.DrawView;
import de.galnonia.colorized.ui.drawview.button.ButtonKind;
import de.galnonia.colorized.ui.drawview.button.ButtonManager;
import de.galnonia.colorized.ui.drawview.button.ButtonsLayout;
import de.galnonia.colorized.ui.drawview.button.ColorButton;
import de.galnonia.colorized.ui.drawview.button.ColorListener;

import java.io.FileOutputStream;
import java.io.IOException;

public final class ColorizedActivity extends Activity 
                                     implements OnSharedPreferenceChangeListener, ColorListener
{
    private DrawView drawView;
    private SharedPreferences preferences;
    
    private ButtonsLayout paintButtonDrawer;
 
    private ColorizedApplication application;
    
    private AlertDialog dialog;
    
    @Override
    public final void onColorChosen(final int color)
    {
        final Intent colorChooser = new Intent(this, ChooseColorActivity.class);
        colorChooser.putExtra(AppConstants.COLOR_KEY, color);
        this.startActivityForResult(colorChooser, AppConstants.CHOOSE_COLOR_RESULT);
    }


    /**
     * Skips null, so callers need not check whether DrawView holds a bitmap.
     */
    private static void recycleBitmap(final Bitmap bitmap)
    {
        if (bitmap != null) bitmap.recycle();
    }
    
    
    
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, 
            final Intent intent)
    {
        // A cancelled result, from either request, changes nothing.
        if (resultCode != RESULT_OK) return;
        
        switch (requestCode)
        {
        case AppConstants.PICK_IMAGE_RESULT: 
            // The position is shifted down by one before the lookup, so position 3 reads store
            // index 2, and a missing position gives index -1.
            final int selected = intent.getExtras().getInt("position", 0);
            final String selectedName = ThumbnailStore.nameAt(this, selected - 1);
            
            final SharedPreferences.Editor prefsEdit = preferences.edit();
            // A blank name is stored as "-", which is also the file name onPause compares against
            // before saving the overlay.
            prefsEdit.putString("foreground", (Util.isBlank(selectedName) ? "-" : selectedName));
            prefsEdit.commit();
            
            drawView.initialize(selectedName);
            break;
        case AppConstants.CHOOSE_COLOR_RESULT : 
            final Bundle extras = intent.getExtras();
            // Without the color extra, the result is dropped.
            if (extras != null && extras.containsKey(AppConstants.COLOR_KEY)) 
            {
                final int result = extras.getInt(AppConstants.COLOR_KEY);
                ButtonManager.getInstance().applyColor(result);
            }
        }
    }
    
    
    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Requested before setContentView below, as Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                       WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        this.application = (ColorizedApplication) this.getApplication();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
        this.preferences.registerOnSharedPreferenceChangeListener(this);
       
        // This instance is discarded. It is only constructed before the static ColorButton size
        // getters are read into ButtonSizes.
        new ColorButton(this, "tmp", ButtonKind.CRAYON, null);
        ButtonSizes.setLastButtonHeight(ColorButton.getBitmapHeight());
        ButtonSizes.setLastButtonWidth(ColorButton.getBitmapWidth());
        
        setContentView(R.layout.draw);
        
        this.drawView = (DrawView) this.findViewById(R.id.drawView);
        
        final ButtonsLayout colorButtonDrawer = (ButtonsLayout) this.findViewById(R.id.layoutForPaintButtons);
        colorButtonDrawer.setDrawView(drawView);
        
        this.paintButtonDrawer = (ButtonsLayout) this.findViewById(R.id.paintButtonDrawerHandle);
        this.paintButtonDrawer.setDrawView(drawView);
        // Both layouts get the same DrawView, and the DrawView gets both layouts back, so each
        // side can reach the other.
        drawView.setButtonLayouts(paintButtonDrawer, colorButtonDrawer);
        
        // Defaults to on. onPause writes the drawer's current setting back under the same key.
        final boolean caleidoscope = this.preferences.getBoolean("useCalleidoscope", true);
        this.paintButtonDrawer.setCaleidoscopic(caleidoscope);

        // Startup uses the same helpers as onSharedPreferenceChanged, so the initial values and
        // later changes are applied the same way.
        this.applyReflections(preferences);
        this.applyKeepScreenOn(preferences);
        
        // Makes this activity the ColorListener held by ButtonManager.
        ButtonManager.getInstance().setListener(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // The order values Menu.NONE (0), FIRST (1) and FIRST+1 sort the items as pick, save,
        // preferences.
        menu.add(Menu.NONE, AppConstants.MENU_PICK_IMAGE, Menu.NONE, R.string.pick_image).setIcon(R.drawable.menu_ic_pick_new_image);
        menu.add(Menu.NONE, AppConstants.MENU_SAVE, Menu.FIRST, R.string.save_image).setIcon(R.drawable.menu_ic_save_image);
        menu.add(Menu.NONE, AppConstants.MENU_PREFERENCES, Menu.FIRST+1, R.string.preferences).setIcon(R.drawable.menu_ic_preferences);
        return true;
    }
    
    @Override
    protected final void onDestroy()
    {
        super.onDestroy();
        // Both DrawView bitmaps are recycled here, so they must not be drawn after this.
        recycleBitmap(drawView.getOverlayBitmap());
        recycleBitmap(drawView.getBaseBitmap());
        
        if (this.preferences != null) 
        {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        if (dialog != null) 
        {
            dialog.dismiss();
        }
    }


    @Override
    public final boolean onMenuItemSelected(final int featureId, final MenuItem item)
    {
        switch (item.getItemId())
        {
        case AppConstants.MENU_PREFERENCES: this.startActivity(new Intent(this, ColorizePreferencesActivity.class)); 
            break;

        // The combined bitmap is wrapped in BitmapSaveParams and handed to SaveImageTask via
        // execute.
        case AppConstants.MENU_SAVE: final Bitmap combined = 
            this.drawView.getCombinedBitmap();
            
            new SaveImageTask(application).execute(BitmapSaveParams.of(combined));
            break;

        case AppConstants.MENU_PICK_IMAGE: final Intent chooseImageIntent = 
            new Intent(this, PickOutlineActivity.class);
        
            this.startActivityForResult(chooseImageIntent, AppConstants.PICK_IMAGE_RESULT);
            break;

        default: break;
        }
        
        // Every item, handled or not, still reaches the superclass.
        return super.onMenuItemSelected(featureId, item);
    }
    
    
    @Override
    protected final void onPause()
    {
        super.onPause();
        
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        ThumbnailRenderer.clearCache();
        
        // State is saved only when a base bitmap exists and is at least as wide as it is tall. For
        // example, 800x480 saves, while 480x800 skips the bitmaps and the kaleidoscope flag alike.
        if (this.drawView.getBaseBitmap() != null && this.drawView.getBaseBitmap().getWidth() >= this.drawView.getBaseBitmap().getHeight()) 
        {
            saveBitmap(AppConstants.BCK_BITMAP_FILENAME, this.drawView.getBaseBitmap());
            final String filename = this.drawView.getFileName();
            final SharedPreferences.Editor prefsEdit = this.preferences.edit();
            prefsEdit.putBoolean("useCalleidoscope", this.paintButtonDrawer.isCaleidoscopic());
            prefsEdit.commit();
            
            // The overlay is saved to the lin file only when DrawView reports the "-" file name,
            // which is the value stored for a blank outline choice.
            if ("-".equals(filename)) 
            {
                saveBitmap(AppConstants.LIN_BITMAP_FILENAME, this.drawView.getOverlayBitmap());
            }
        }
    }
    
    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences sharedPrefs, final String key)
    {
       // Text that does not parse as an int reaches DrawView as null. A missing value gives "-1",
       // which parses to -1.
       if ("fillSensitivity".equals(key)) 
       {
           final String newValue = sharedPrefs.getString(key, "-1");
           final Integer newSensitivity = Util.parseIntOr(newValue, null);
           drawView.setFillSensitivity(newSensitivity); 
       }
       else if ("caleidoscopeNumberOfReflections".equals(key)) 
       {
           applyReflections(sharedPrefs);
       }
       else if ("keepScreenOn".equals(key)) 
       {
           applyKeepScreenOn(sharedPrefs);
       }
    }

    
    /**
     * Writes toSave as a PNG into app-private storage under filename, replacing any earlier file.
     * A null bitmap leaves the old file untouched.
     */
    private void saveBitmap(final String filename, final Bitmap toSave)
    {
        if (toSave != null) 
        {
            try 
            {
                final FileOutputStream fos = this.openFileOutput(filename, Activity.MODE_PRIVATE);
                
                // PNG is lossless, so the quality of 100 has no effect.
                toSave.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            }
            catch (final IOException e) 
            {
                // On a write failure the file is deleted, so no partial file remains.
                this.deleteFile(filename);
            }
        }
    }


    private void applyKeepScreenOn(final SharedPreferences sharedPrefs)
    {
        // Defaults to off. The flag is either added or cleared, so a change in either direction
        // takes effect on the live window.
        final boolean keepScreenOn = sharedPrefs.getBoolean("keepScreenOn", false);
        
        if (keepScreenOn) 
        {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    private void applyReflections(final SharedPreferences sharedPrefs)
    {
        // Without a stored value, the last option, "14", is used. Text that does not parse becomes
        // 1.
        final String stored = sharedPrefs.getString("caleidoscopeNumberOfReflections", 
                              AppConstants.reflectionOptions[AppConstants.reflectionOptions.length - 1]);
        final Integer number = Util.parseIntOr(stored, 1);
        this.drawView.setSymmetry(number.intValue());
    }
}

/*
 * Startup screen that runs several StepThread workers in parallel, shows their combined progress,
 * and gates entry behind a EULA dialog. onCreate builds and starts the parts, then shows the EULA
 * unless it was already accepted for this version generation. finishIfReady launches
 * ColorizedActivity only when every part is stopped and the EULA is accepted; checkParts calls it
 * without the EULA flag. onPause stops and joins all parts under the same lock that finishIfReady
 * holds.
 */
package de.galnonia.colorized;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import de.galnonia.colorized.support.ThumbnailRenderer;
import de.galnonia.colorized.trial.BillingCheckThread;
import de.galnonia.colorized.trial.CacheHelper;
import de.galnonia.colorized.trial.CachePreloadThread;
import de.galnonia.colorized.trial.DeviceIdentityTask;
import de.galnonia.colorized.trial.ImageCache;
import de.galnonia.colorized.trial.StepThread;
import de.galnonia.colorized.trial.ThumbnailThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StartupActivity extends Activity
{
    ProgressBar progressBar;

    /**
     * Total step count for this launch, read after all parts are built. It is also the progress
     * bar maximum.
     */
    private int partCount;
    
    private String eulaKey;
       private final String eulaPrefix = "eula_colorized_";
    
    /**
     * Raw list of StepThread parts, cleared when they are stopped or when the launch proceeds.
     */
    private final List parts = new ArrayList();
    
    private boolean eulaAccepted = false;
    private AlertDialog eulaDialog = null;
    
    
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        						  WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        
        setContentView(R.layout.startup);

        // The shared pending counter is reset before the parts are constructed and read only after
        // all five exist.
        StepThread.resetTotalPending();
        this.parts.clear();
        this.parts.add(new BillingCheckThread(this));
        this.parts.add(new CachePreloadThread(this));
        this.parts.add(new DeviceIdentityTask(this));
        
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.parts.add(new ThumbnailThread(this, displayMetrics));
        this.parts.add(new SplashProgressThread(this, this));
        
        progressBar = (ProgressBar) findViewById(R.id.startupProgressBar);
        partCount = StepThread.getTotalPending();
        progressBar.setMax(partCount);
        
        // All parts start before the EULA dialog, so work proceeds while the user reads it.
        for (final Iterator iter = this.parts.iterator(); iter.hasNext(); ) 
        {
            final StepThread element = (StepThread) iter.next();
            element.start();
        }
        
        final PackageInfo info = CacheHelper.getPackageInfo(this);
        if (info == null) finish();
        
        ImageCache.getInstance().setVersionName(info.versionName);

        // Integer division by 10 groups version codes: 23 gives generation 2 and key
        // eula_colorized_2, so codes 20 through 29 ask only once.
        final int currentGeneration = info.versionCode / 10;
        
        eulaKey = eulaPrefix + currentGeneration;
        
        eulaAccepted = preferences.getBoolean(eulaKey, false);
        
        if (!eulaAccepted) 
        {
            final String title = AppConstants.appTitle + " v" + info.versionName; 
            final String message = String.valueOf(getString(R.string.updates)) + "\n\n" +
                                    getString(R.string.eula);
            
            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.eula_accept, new ConfirmClickListener(this))
            .setNegativeButton(R.string.eula_refuse, new ExitClickListener(this));
            
            builder.setOnKeyListener(new KeyBlocker());
            builder.setOnCancelListener(new CancelFinishListener(this));
            
            this.eulaDialog = builder.create();
            eulaDialog.show();
        }
    }
    
    
    @Override
    protected void onPause()
    {
        super.onPause();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
       
        // Uses the same monitor as finishIfReady, so a launch check cannot run while the parts are
        // torn down.
        synchronized (this)
        {
            // All stop requests go out before any join, so the parts wind down together rather
            // than one after another.
            for (final Iterator iter = this.parts.iterator(); iter.hasNext(); ) 
            {
                final StepThread element = (StepThread) iter.next();
                element.requestStop();
            }
            
            for (final Iterator iter = this.parts.iterator(); iter.hasNext(); ) 
            {
                final StepThread element = (StepThread) iter.next();
                try
                {
                    // An interrupted join is ignored, and the loop moves on to the next part.
                    element.join();
                }
                catch (InterruptedException e)
                {
                    // ok
                }
            }

            this.parts.clear();
        }
    }

    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        if (this.eulaDialog != null) eulaDialog.dismiss();
    }


    /**
     * Progress is the finished step count scaled by the cube of the finished ratio and rounded up,
     * so the bar starts slowly and speeds up. With 10 steps and 5 done, the ratio is 0.5 and
     * ceil(5 × 0.125) = 1; with all 10 done the result is 10.
     */
    public final void updateProgress()
    {
        int doneCurr = partCount;
        for (final Iterator iter = this.parts.iterator(); iter.hasNext(); ) 
        {
            final StepThread element = (StepThread) iter.next();
            doneCurr -= element.getRemaining();
        }
        
        final double ratio = (double) doneCurr / partCount;
        doneCurr = (int) Math.ceil( doneCurr * (ratio * (ratio * ratio)) );
        
        this.sendProgress(doneCurr);
    }


    private final Handler progressHandler = new ProgressHandler(this);
    
    
    public final void checkParts()
    {
        finishIfReady(false);
    }
    
    
    /**
     * Synchronized with onPause. Any part that has not stopped blocks the launch; with an empty
     * list, the loop finds nothing and treats all parts as finished.
     */
    final synchronized void finishIfReady(final boolean wasEulaClick)
    {
        boolean allFinished = true;
        for (final Iterator iter = this.parts.iterator(); iter.hasNext(); ) 
        {
            final StepThread element = (StepThread) iter.next();
            
            if (!element.isStopped()) 
            {
                allFinished = false;
                break;
            }
        }

        // Acceptance is persisted under the generation key before the launch check, so it counts
        // even if parts are still running.
        if (wasEulaClick) 
        {
            this.preferences.edit().putBoolean(eulaKey, true).commit();
            this.eulaAccepted = true;
        }

        if (allFinished && eulaAccepted) 
        {
            // Fills the bar before leaving.
            this.sendProgress(partCount);
            
            ThumbnailRenderer.clearCache();
            this.parts.clear();
            
            final Intent main = new Intent(this, ColorizedActivity.class);
            
            startActivity(main);
            finish();
        }        
    }

    
    private SharedPreferences preferences = null;
    
    /**
     * Progress reaches the bar as arg1 of a message posted to progressHandler.
     */
    private void sendProgress(final int doneTotal)
    {
        final Message m = progressHandler.obtainMessage();
        m.arg1 = doneTotal;
        progressHandler.sendMessage(m);
    }
}

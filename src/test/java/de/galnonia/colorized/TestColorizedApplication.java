/*
 * Registers, after the normal application set-up, a MarketStandIn as the binder Robolectric
 * returns when the app binds with the Market billing action, so billing code reaches it instead of
 * failing to bind.
 */
package de.galnonia.colorized;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.MarketStandIn;

import org.robolectric.Shadows;

/**
 * Robolectric's stand-in for ColorizedApplication in tests and the start run: it answers the
 * billing bind with the stand-in Market, as the device's Market would.
 */
public class TestColorizedApplication extends ColorizedApplication
{
    static final ComponentName MARKET = new ComponentName("com.android.vending", "MarketBillingService");

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The intent must match the app's bind intent in action and package for Robolectric to
        // hand back this binder.
        final Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind, MARKET, new MarketStandIn(this));
    }
}
